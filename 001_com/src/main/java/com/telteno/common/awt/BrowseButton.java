package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

import java.awt.Insets;

/**
 * Convenience button that has some of its defaults set to something
 * useful as "choice" buttons.
 */
public class BrowseButton extends FButton {
    
    /**
     * Creates a new BrowseButton object.
     */
    public BrowseButton() {
        super(ResourceUtils.getResourceString("..."));
        // Not fixed-size, so the button fits its short label instead of FButton's 12.5-character
        // minimum width.
        setFixedSize(false);
        setFocusPainted(false);
        setMargin(new Insets(0, 2, 0, 2));
    }
    
}
