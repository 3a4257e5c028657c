/*
 * Lays several icons side by side as one icon: added icons are painted left to right in insertion
 * order, each from the same top edge, and null entries are skipped and take no space. The width is
 * the sum and the height the maximum of the member sizes. getIconIndex maps a point back to the
 * member painted under it, using the same layout as paintIcon.
 */
package com.telteno.common.awt.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class CompoundIcon implements Icon {
    /**
     * Each single add, clear, get and size call is synchronized on the list; null icons may be
     * stored and are ignored when sizing, painting and hit testing.
     */
    private final List<Icon> icons = Collections.synchronizedList(new ArrayList<Icon>(1));

    public final void addIcon(Icon icon) {
        icons.add(icon);
    }

    public final void removeAllIcons() {
        icons.clear();
    }

    /**
     * Two compound icons are equal when they hold the same number of entries and, position by
     * position, both entries are null or both have the same width and height; the member icons
     * themselves are not compared.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof CompoundIcon) {
            CompoundIcon compoundIcon = (CompoundIcon) obj;

            if (this.icons.size() == compoundIcon.icons.size()) {
                for (int i = this.icons.size(); --i >= 0;) {
                    Icon thisIcon = this.icons.get(i);

                    Icon icon = compoundIcon.icons.get(i);

                    if ((thisIcon == null) && (icon != null)) {
                        return false;
                    } else if ((thisIcon != null) && (icon == null)) {
                        return false;
                    }

                    if ((icon != null) || (thisIcon != null)) {
                        if ((icon.getIconHeight() != thisIcon.getIconHeight()) || (icon.getIconWidth() != thisIcon.getIconWidth())) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * x0, y0 is where the icon is painted and x, y the point to test. With widths 16 and 10,
     * heights 16 and 8 and origin 0,0, the point 20,5 falls in the second span, 16 to 26, and
     * returns 1; the point 20,12 lies below that icon and returns -1.
     */
    public final int getIconIndex(int x0, int y0, int x, int y) {
        int x1 = x0;
        int len = icons.size();

        for (int i = 0; i < len; i++) {
            Icon icon = icons.get(i);

            if (icon == null) {
                continue;
            }

            int x2 = x1 + icon.getIconWidth();

            if ((x >= x1) && (x < x2)) {
                if ((y >= y0) && (y < (y0 + icon.getIconHeight()))) {
                    return i;
                }
            }

            x1 = x2;
        }

        return -1;
    }

    @Override
    public int getIconWidth() {
        int iconWidth = 0;

        for (int i = icons.size(); --i >= 0;) {
            Icon icon = icons.get(i);

            if (icon != null) {
                iconWidth += icon.getIconWidth();
            }
        }

        return iconWidth;
    }

    @Override
    public int getIconHeight() {
        int iconHeight = 0;

        for (int i = icons.size(); --i >= 0;) {
            Icon icon = icons.get(i);

            if (icon != null) {
                int height = icon.getIconHeight();

                if (height > iconHeight) {
                    iconHeight = height;
                }
            }
        }

        return iconHeight;
    }

    @Override
    public String toString() {
        return "CompoundIcon [ size = " + icons.size() + ']';
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int len = icons.size();

        for (int i = 0; i < len; i++) {
            Icon icon = icons.get(i);

            if (icon == null) {
                continue;
            }

            icon.paintIcon(c, g, x, y);

            x += icon.getIconWidth();
        }
    }
}
