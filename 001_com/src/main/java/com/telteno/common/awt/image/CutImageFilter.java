/*
 * Changes only each pixel's alpha, the same way at every position.
 */
package com.telteno.common.awt.image;

import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

/**
 * Makes an image half transparent, as icons of items that are cut (to be pasted elsewhere) are
 * shown.
 */
public final class CutImageFilter extends RGBImageFilter {
    /**
     * Stateless, so one shared instance serves all callers.
     */
    public static final ImageFilter INSTANCE = new CutImageFilter();

    private CutImageFilter() {
        // Since the result ignores x and y, RGBImageFilter may filter an indexed image's palette
        // instead of every pixel.
        this.canFilterIndexColorModel = true;
    }

    /**
     * Example: alpha 0xFF becomes 0x7F and 0x80 becomes 0x40; the unsigned shift keeps the sign
     * bit out.
     */
    @Override
    public int filterRGB(final int x, final int y, final int rgb) {
        // Halves the alpha and keeps the colour.
        return ((rgb >>> 25) << 24) | (rgb & 0xFFFFFF);
    }
}
