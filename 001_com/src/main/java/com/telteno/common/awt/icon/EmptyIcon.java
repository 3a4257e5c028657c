/*
 * Reserves a fixed-size blank area and can paint an inner icon offset into it by the top and left
 * insets, either centred inside a given size or surrounded by given margins.
 */
package com.telteno.common.awt.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;

public class EmptyIcon extends AbstractIcon {
    private final Icon innerIcon;
    private final Insets insets;

    public Icon getInnerIcon() {
        return innerIcon;
    }

    public Insets getInsets() {
        return (Insets) insets.clone();
    }

    public EmptyIcon(final int height,
                     final int width) {
        this(height, width, null);
    }

    public EmptyIcon(final int height,
                     final int width,
                     final Icon innerIcon) {
        super(height, width);

        this.innerIcon = innerIcon;

        if (innerIcon != null) {
            int innerIconWidth = innerIcon.getIconWidth();
            int innerIconHeight = innerIcon.getIconHeight();

            // For a 22 by 22 area and a 16 by 16 inner icon, top and left are 3 and bottom and
            // right are 19; paintIcon uses only top and left.
            this.insets = new Insets((height - innerIconHeight) / 2, (width - innerIconWidth) / 2,
                    height - (height - innerIconHeight) / 2, width - (width - innerIconWidth) / 2);
        } else {
            this.insets = new Insets(0, 0, 0, 0);
        }
    }

    public EmptyIcon(final Icon innerIcon,
                     final Insets insets) {
        // The size is the inner icon's size plus the margins, so a null inner icon gives just the
        // margins; the insets are cloned so that later changes by the caller don't move the icon.
        super(((innerIcon != null) ? innerIcon.getIconHeight() : 0) + insets.top + insets.bottom,
                ((innerIcon != null) ? innerIcon.getIconWidth() : 0) + insets.left + insets.right);

        this.innerIcon = innerIcon;
        this.insets = (Insets) insets.clone();
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        if (innerIcon != null) {
            innerIcon.paintIcon(c, g, x + insets.left, y + insets.top);
        }
    }
}
