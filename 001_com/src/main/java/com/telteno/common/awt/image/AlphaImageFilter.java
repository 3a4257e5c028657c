/*
 * Scales each pixel's alpha by alphaFactor / 255 while keeping its colour, so 255 leaves opacity
 * unchanged and 0 makes the pixel fully transparent.
 */
package com.telteno.common.awt.image;

import java.awt.image.RGBImageFilter;

/**
 * Produces an alpha channel based translucency on a given image.
 */
public final class AlphaImageFilter extends RGBImageFilter {
    private int alphaFactor;

    public int getAlphaFactor() {
        return alphaFactor;
    }

    public void setAlphaFactor(final int alphaFactor) {
        this.alphaFactor = alphaFactor;
    }

    public AlphaImageFilter(final int alphaFactor) {
        this.alphaFactor = alphaFactor;
    }

    @Override
    @SuppressWarnings("MagicNumber")
    public int filterRGB(final int x,
                         final int y,
                         final int rgb) {
        int a = (rgb >> 24) & 0xff;
        // Integer division truncates: alpha 200 with factor 128 gives 25600 / 255 = 100.
        a = (a * alphaFactor) / 255; // Scale alpha
        return (rgb & 0x00ffffff) | (a << 24);
    }
}
