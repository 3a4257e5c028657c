package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.util.Resources;

import java.awt.Insets;

/**
 * FButton that shows "...", without margins and focus painting.
 */
public class BrowseButton extends FButton {
    
    private static final Insets NullMargin = new Insets(0, 0, 0, 0);
    private static final String Ellipsis = Resources.get("...");

    /**
     * Create a new BrowseButton.
     *
     */
    public BrowseButton() {
	// Passes false so the button sizes to its short text instead of the fixed sample-based width.
	super(Ellipsis, false);
        setFocusPainted(false); 
        // Replaces the horizontal margins that the FButton constructor narrowed.
        setMargin(NullMargin); 
    } // BrowseButton()


} // class BrowseButton
