package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.util.FArrayList;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * Useful class for drawing several icons next to each other, e.g. in a custom renderer.
 */
public class CompoundIcon implements Icon {

    /**
     * Each call is synchronized on its own. The loops below make separate size and get calls.
     * Icons are kept in insertion order, which is also left-to-right paint order.
     */
    private final java.util.List icons = Collections.synchronizedList(new FArrayList(1));

    /**
     * Adds specified <code>icon</code> to compound icon. Paint methods
     * will traverse list of icons to draw compound icons.
     */
    public final void addIcon(final Icon icon) {
        icons.add(icon);
    }

    /**
     * Removes specified <code>icon</code> from compound icon. Paint
     * methods will traverse list of icons to draw compound icons.
     */
    public final void removeIcon(final Icon icon) {
        icons.remove(icon);
    }

    /**
     * Removes all icons from compound icon.
     */
    public final void removeAllIcons() {
        icons.clear();
    }

    /**
     * Compares the specified object with this icon for equality.  Returns
     * <code>true</code> if the given object is also a <code>CompoundIcon</code>
     * and the two icons are equal. Icons are considered equal if they
     * contain the same number of icons with matching sizes.
     * @param   obj   the object to be compared for equality with this icon
     * @return  <code>true</code> if the specified object is equal to
     *          this <code>Icon</code>
     */
    public boolean equals(final Object obj) {
        // Equality is by position, count and icon sizes only. Two different images of the same
        // size compare equal, and a null matches only a null.
        if (obj instanceof CompoundIcon) {
            final CompoundIcon ci = (CompoundIcon) obj;
            if (icons.size() == ci.icons.size()) {
                for (int i = icons.size(); --i >= 0; ) {
                    final Icon i1 = (Icon) icons.get(i);
                    final Icon i2 = (Icon) ci.icons.get(i);
                    if ((i1 == null && i2 != null) || (i1 != null && i2 == null)) {
                        return false;
                    }
                    if (i2 != null || i1 != null) {
                        if (i2.getIconHeight() == i1.getIconHeight()
                                && i2.getIconWidth() == i1.getIconWidth()) {
                            /* Icons are the same. */
                        } else {
                            return false;
                        }
                    }
                }


                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Gets icon index by given coordinates (x, y).
     * @param iconX horizontal location of the compound icon.
     * @param iconY vertical location of the compound icon.
     * @param x horizontal coordinate to look up.
     * @param y vertical coordinate to look up.
     * @return index of the icon at (x, y), or -1 if none.
     */
    public final int getIconIndex(int iconX, int iconY, int x, int y) {
        // Hit test mirrors paintIcon's layout. With iconX 10 and widths 16 and 8, x 10..25 gives
        // 0, x 26..33 gives 1 and x 34 gives -1.
        int offset = iconX;
        final int s = icons.size();
        for (int i = 0; i < s; i++) {
            final Icon icon = (Icon) icons.get(i);
            if (icon == null) {
                continue;
            }
            final int w = offset + icon.getIconWidth();
            // Each icon is hit only within its own height, so the area below a shorter icon
            // returns -1.
            if (x >= offset && x < w && y >= iconY
                    && y < iconY + icon.getIconHeight()) {
                return i;
            } else {
                /* Next location of following icon. */
                offset = w;
            }
        }
        return -1;
    } // getIconIndex();

    /**
     * Gets compound icon's width.
     */
    public int getIconWidth() {
        // Width is the sum and height the maximum of the icons. Icons of 16x16 and 8x24 give 24
        // wide and 24 high.
        int width = 0;
        for (int i = icons.size(); --i >= 0; ) {
            final Icon icon = (Icon) icons.get(i);
            if (icon != null) {
                width = width + icon.getIconWidth();
            }
        }
        return width;
    }

    /**
     * Gets compound icon's height.
     */
    public int getIconHeight() {
        int height = 0;
        for (int i = icons.size(); --i >= 0; ) {
            final Icon icon = (Icon) icons.get(i);
            if (icon != null) {
                final int ih = icon.getIconHeight();
                if (ih > height) {
                    height = ih;
                }
            }
        }
        return height;
    }

    public String toString() {
        return "CompoundIcon [ size = " + icons.size() + "]";
    }

    /**
     * Paints the icon. Icons are drawn horizontally next to each
     * other with no gap.
     *
     * @param c the component we are painting the icon on, if any
     * @param g the graphics context
     * @param x the X coordinate of the icon's top-left corner
     * @param y the Y coordinate of the icon's top-left corner
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Icons are top-aligned at y with no gap. A shorter icon is not centred vertically.
        int xOffset = x;
        for (int i = 0, s = icons.size(); i < s; i++) {
            Icon icon = (Icon) icons.get(i);
            if (icon == null) {
                continue;
            }
            icon.paintIcon(c, g, xOffset, y);
            /* Next location to draw following icon. */
            xOffset += icon.getIconWidth();
        }
    }
} // class CompoundIcon
