/*
 * Paints a background icon and then a logo icon over it, and reports its whole size from the
 * background alone. The logo is placed relative to the component being painted rather than to the
 * background: it is centred horizontally and pushed to the bottom edge, leaving bottomIndent
 * pixels below it.
 */
package com.telteno;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A composite icon paints one icon over the other in horizontal direction.
 * The area occupied by this icon is equal to backgorund icon area.
 */
public final class HorizontalCompoundIcon implements Icon {

    private final int bottomIndent;
    private final Icon backgroundIcon;
    private final Icon logoIcon;

    public HorizontalCompoundIcon(final Icon backgroundIcon, final Icon logoIcon, final int bottomIndent) {
        this.backgroundIcon = backgroundIcon;
        this.logoIcon = logoIcon;
        this.bottomIndent = bottomIndent;
    }

    public int getIconHeight() {
        return backgroundIcon.getIconHeight();
    }

    public int getIconWidth() {
        return backgroundIcon.getIconWidth();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        backgroundIcon.paintIcon(c, g, x, y);
        logoIcon.paintIcon(c, g, getLogoIconXPos(c, x), getLogoIconYPos(c, y));
    }

    private int getLogoIconXPos(final Component c, final int x) {
        return c.getWidth() > logoIcon.getIconWidth() ?
            (x + ((c.getWidth() - logoIcon.getIconWidth()) >> 1)) : x;
    }

    /**
     * Example: with a component height of 300, a logo height of 40 and a bottomIndent of 11, the
     * logo is drawn at y + 249; if the component is 51 or less high, it is drawn at y.
     */
    private int getLogoIconYPos(final Component c, final int y) {
        return c.getHeight() > logoIcon.getIconHeight() + bottomIndent ?
            (y + c.getHeight() - (logoIcon.getIconHeight() + bottomIndent)) : y;
    }
}
