/*
 * Turns each pixel into a light gray of its average brightness while keeping its alpha, through
 * one shared instance.
 */
package com.telteno.common.awt.image;

import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

public final class DisabledImageFilter extends RGBImageFilter {
    public static final ImageFilter INSTANCE = new DisabledImageFilter();

    private DisabledImageFilter() {
        // Lets RGBImageFilter filter the colour table of indexed images instead of every pixel.
        this.canFilterIndexColorModel = true;
    }

    @Override
    @SuppressWarnings("MagicNumber")
    public int filterRGB(final int x,
                         final int y,
                         final int rgb) {
        float color = ((float) ((rgb >> 16) & 0xFF) / 0xFF + (float) ((rgb >> 8) & 0xFF) / 0xFF + (float) (rgb & 0xFF) / 0xFF) / 3f;
        float alpha = (float) ((rgb >> 24) & 0xFF) / 0xFF;

        // Lighten the image
        color = Math.min(1f, color + (1f - color) / 2.857143f);

        // Black becomes 0 + 1 / 2.857143 = 0.35, so gray 89, while white stays at 255.
        return ((int) (alpha * 0xFF) << 24) | ((int) (color * 0xFF) << 16) | ((int) (color * 0xFF) << 8) | (int) (color * 0xFF);
    }
}
