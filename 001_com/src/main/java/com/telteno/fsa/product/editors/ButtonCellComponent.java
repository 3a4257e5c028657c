package com.telteno.fsa.product.editors;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JButton;

/**
 * The swing component for the policy table installations cell in cases where there is a button in the cell
 */
final class ButtonCellComponent extends FPanel {

    //--------------------------------------------------------------------------
    //--------- Data -----------------------------------------------------------
    //--------------------------------------------------------------------------
    private final JButton button = new BrowseButton() {
        // Always reports itself as the default button, whatever the root pane's default is, so
        // look-and-feels that consult this paint it in the default-button style.
        @Override
        public boolean isDefaultButton() {
            return true;
        }

    };
    private FLabel label = new FLabel(ResourceUtils.getResourceString("triplePoint"));

    //--------------------------------------------------------------------------
    //--------- Constructors ---------------------------------------------------
    //--------------------------------------------------------------------------

    /**
     * Constructs this cell component with a label and a button.
     */
    ButtonCellComponent() {
	super(new BorderLayout());
        // A fixed 9-point font keeps the browse button small. Only the button gets it; the label
        // keeps its inherited font.
        Font newFont = new Font("Serif", Font.PLAIN, 9);
        this.button.setFont(newFont);
	// BorderLayout gives the label all remaining width and the button only its preferred width at
	// the right edge.
	this.add(label, BorderLayout.CENTER);
	this.add(button, BorderLayout.EAST);
    }

    //--------------------------------------------------------------------------
    //--------- Public methods -------------------------------------------------
    //--------------------------------------------------------------------------

    /**
     * Sets the text of label.
     * @param text text which will set.
     */
    void setText(String text) {
        this.label.setText(text);
    }

    /**
     * Sets foreground color.
     * @param color foreground color.
     */
    @Override
    public void setForeground(Color color) {
	// The superclass constructor can call setForeground before this class's field initializers
	// run, when label is still null. Only the label is recolored; the panel's own foreground is
	// left unchanged.
	if (this.label != null) {
	    label.setForeground(color);
	}
    }

    //--------------------------------------------------------------------------
    //--------- Package methods ------------------------------------------------
    //--------------------------------------------------------------------------

    /**
     * Makes the button visible or invisible.
     * @param visible <code>true</code> - makes button visible.
     */
    void setButtonVisible(boolean visible) {
	this.button.setVisible(visible);
    }

    /**
     * Returns whether the button is visible.
     * @return <code>true</code> if the button is visible.
     */
    boolean isButtonVisible() {
        return this.button.isVisible();
    }

    /**
     * Returns the bounds of the button.
     * @return the bounds of the button.
     */
    public Rectangle getButtonBounds() {
	// Coordinates are relative to this panel, not to the enclosing table.
	return this.button.getBounds();
    }
}
