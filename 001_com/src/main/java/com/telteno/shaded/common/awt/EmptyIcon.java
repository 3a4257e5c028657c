package com.telteno.shaded.common.awt;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * <code>Icon</code> of given size optionally displaying an inner
 * <code>Icon</code>.
 */
public class EmptyIcon implements Icon {

    private final int height;
    private final int width;
    private final Icon innerIcon;

    /**
     * Creates icon which doesn't have inner icon it wraps.
     */
    public EmptyIcon(final int height, final int width) {
        // Height comes before width here, the reverse of Dimension.
        this(height, width, null);
    }

    /**
     * Creates icon of given size and optionally <code>innerIcon</code>.
     */
    public EmptyIcon(final int height, final int width, final Icon innerIcon) {
        this.height = height;
        this.width = width;
        this.innerIcon = innerIcon;
    }

    public int getIconHeight() {
        return height;
    }

    public int getIconWidth() {
        return width;
    }

    /**
     * Paints just inner icon, if there is one, else this only occupies
     * its size on the screen.
     */
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        // The inner icon is drawn at the top-left. This code neither centres nor clips it to this
        // icon's size.
        if (innerIcon != null) {
            innerIcon.paintIcon(c, g, x, y);
        }
    }
} // class EmptyIcon
