/*
 * Paints an image icon with its alpha channel scaled by an adjustable factor, building the
 * filtered copy lazily on first paint and building it again after the factor changes.
 */
package com.telteno.common.awt.icon;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.image.AlphaImageFilter;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * Icon with alpha factor that can change.
 */
public final class TranslucentImageIcon extends AbstractIcon {
    private final ImageIcon originalImage;
    private final AlphaImageFilter imageFilter;
    /**
     * Cache of the filtered image; null means it must be rebuilt on the next paint.
     */
    private ImageIcon filteredImage = null;

    public TranslucentImageIcon(final ImageIcon icon,
                               final int alpha) {
        super(icon.getIconHeight(), icon.getIconWidth());

        this.originalImage = icon;
        this.imageFilter = new AlphaImageFilter(alpha);
    }

    @Override
    public void paintIcon(final Component c,
                          final Graphics g,
                          final int x,
                          final int y) {
        getFilteredImage().paintIcon(c, g, x, y);
    }

    private ImageIcon getFilteredImage() {
        if (filteredImage == null) {
            filteredImage = new ImageIcon(UiUtils.createFilteredImage(originalImage.getImage(), imageFilter));
        }
        return filteredImage;
    }

    public int getAlphaFactor() {
        return imageFilter.getAlphaFactor();
    }

    public void setAlphaFactor(final int alpha) {
        imageFilter.setAlphaFactor(alpha);
        // Dropping the cache is what makes the new factor visible, since the cached image was
        // produced with the old one.
        this.filteredImage = null;
    }
}
