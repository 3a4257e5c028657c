/*
 * JLabel that can draw a one-pixel line under its text. The flag lives in a field, and a real
 * change through setUnderlined repaints. paintComponent repeats the label's layout with
 * SwingUtilities.layoutCompoundLabel to find where the text landed and how much of it is shown.
 */
package com.telteno.common.awt;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Label whose text can be underlined (as links are).
 *
 * @see javax.swing.JLabel
 */
public class FLabel extends JLabel {

    private boolean underlined = false;

    public FLabel() {
        super();
    }

    public FLabel(String text) {
        super(text);
    }

    public FLabel(Icon icon) {
        super(icon);
    }

    public FLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public FLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public FLabel(String text, boolean underlined) {
        super(text);
        this.underlined = underlined;
    }

    public boolean isUnderlined() {
        return this.underlined;
    }

    public void setUnderlined(boolean underlined) {
        // Repaints only on an actual change, so setting the same value again causes no redraw.
        if (this.underlined != underlined) {
            this.underlined = underlined;
            repaint();
        }
    }

    /**
     * Paints the label, then the underline one pixel below the text's baseline in the
     * foreground color.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final String text = getText();
        // With underlining off, or with null or empty text, only the default JLabel painting runs.
        if (this.underlined && text != null && text.length() > 0) {
            final FontMetrics fm = getFontMetrics(getFont());
            final Insets insets = getInsets();
            // The area inside the border, where layoutCompoundLabel places icon and text; the call
            // fills textR with the text's position.
            final Rectangle viewR = new Rectangle(insets.left, insets.top,
                    getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
            final Rectangle iconR = new Rectangle();
            final Rectangle textR = new Rectangle();
            // The returned string may be shortened with an ellipsis when it does not fit, so its
            // width sets the underline length, not the full text's. The disabled icon is passed
            // when disabled because the icon's size shifts where the text sits.
            final String clippedText = SwingUtilities.layoutCompoundLabel(this, fm, text,
                    isEnabled() ? getIcon() : getDisabledIcon(), getVerticalAlignment(),
                    getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(),
                    viewR, iconR, textR, getIconTextGap());
            // textR.y is the top of the text and adding the ascent gives the baseline; e.g.
            // textR.y 2 and ascent 12 put the line at y 15.
            final int y = textR.y + fm.getAscent() + 1;
            g.setColor(getForeground());
            // Ends at x plus width minus one so the line spans exactly the text's pixels; e.g.
            // text at x 4 that is 30 pixels wide draws from 4 to 33.
            g.drawLine(textR.x, y, textR.x + fm.stringWidth(clippedText) - 1, y);
        }
    }
}
