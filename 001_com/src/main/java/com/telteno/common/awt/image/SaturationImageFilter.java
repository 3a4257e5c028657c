/*
 * Scales each pixel's HSB saturation by saturationFactor while keeping hue, brightness and alpha;
 * a factor of 0 yields gray and 0.5 halves the colourfulness.
 */
package com.telteno.common.awt.image;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public final class SaturationImageFilter extends RGBImageFilter {
    private float saturationFactor;

    public float getSaturationFactor() {
        return saturationFactor;
    }

    public void setSaturationFactor(final float saturationFactor) {
        this.saturationFactor = saturationFactor;
    }

    /**
     * Scratch buffer reused by every filterRGB call instead of allocating one per pixel.
     */
    private final float[] hsb = new float[3];

    public SaturationImageFilter(final float saturationFactor) {
        this.saturationFactor = saturationFactor;
    }

    @Override
    public int filterRGB(final int x,
                         final int y,
                         final int rgb) {
        int alpha = (rgb >> 24) & 0xff;
        int red = (rgb >> 16) & 0xff;
        int green = (rgb >> 8) & 0xff;
        int blue = rgb & 0xff;

        Color.RGBtoHSB(red, green, blue, hsb);

        hsb[1] = hsb[1] * saturationFactor;

        // The mask drops the alpha bits that HSBtoRGB sets, so the original alpha can be put back.
        int newRgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00ffffff;

        return newRgb | (alpha << 24);
    }
}
