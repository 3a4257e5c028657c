/*
 * Stores an icon's height and width, fixed at construction, and returns them from Icon's size
 * getters; paintIcon is left to subclasses.
 */
package com.telteno.common.awt.icon;

import javax.swing.Icon;

/**
 * Icon of a size fixed when it is built; subclasses paint it.
 */
public abstract class AbstractIcon implements Icon {
    private final int height;
    private final int width;

    /**
     * Note the order: height first.
     */
    protected AbstractIcon(final int height, final int width) {
        this.height = height;
        this.width = width;
    }

    public int getIconHeight() {
        return height;
    }

    public int getIconWidth() {
        return width;
    }
}
