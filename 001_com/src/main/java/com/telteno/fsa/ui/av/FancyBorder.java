/*
 * Paints a tab-shaped background with stepped, rounded-looking corners and an outline that cuts
 * off each corner. The fill and the corner bars use a gradient running from gradientColor1 to
 * gradientColor2, either top to bottom or left to right. The colours depend on the device's pixel
 * depth: below 16 bits a white fill and gray outline, 16 to 23 bits the single altColor, and 24
 * bits or more the gradient colours. A thickness of 0 fills the whole area with no outline and no
 * insets; 1 adds the outline and 5-pixel insets.
 */
package com.telteno.fsa.ui.av;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Polygon;

import javax.swing.border.AbstractBorder;

public final class FancyBorder extends AbstractBorder
{
    private final int thickness;
    private final Color gradientColor1;
    private final Color gradientColor2;
    private final Color altColor;
    private final boolean verticalGradient;

    public FancyBorder(int thickness, Color gradientColor1, Color gradientColor2, Color altColor, boolean verticalGradient)
    {
        // Only thickness 0 or 1 gets past this check.
        if (thickness>1)
            throw new UnsupportedOperationException("thickness more than 1 is not supported (yet)");
        this.thickness = thickness;
        this.gradientColor1 = gradientColor1;
        this.gradientColor2 = gradientColor2;
        this.altColor = altColor;
        this.verticalGradient = verticalGradient;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Graphics2D g2 = (Graphics2D) g;
        // The pixel size of the device's colour model chooses the palette used by all of the setup
        // methods below.
        int colorBits = g2.getDeviceConfiguration().getColorModel().getPixelSize();

        // With no gradientColor1 no fill is painted at all, and only the outline is drawn when
        // thickness is non-zero.
        if (gradientColor1 != null)
        {
            if (thickness != 0)
            {
                if (verticalGradient)
                {
                    Paint prevPaint = g2.getPaint();
                    Color prevColor = g2.getColor();

                    // The gradient body leaves 7 pixels at the top and bottom. Those ends are
                    // filled with three 2-pixel bands inset 2, 3 and 5 pixels on each side, in the
                    // gradient's end colours, which gives stepped corners that match the outline.
                    setupInsideFill(g2, x, y+7, x, y+height-7, colorBits);
                    g2.fillRect(x+1, y+7, width-2, height-14);

                    g2.setPaint(prevPaint);

                    setupStartingFill(g2, colorBits);
                    g2.fillRect(x+2, y+5, width-4, 2);
                    g2.fillRect(x+3, y+3, width-6, 2);
                    g2.fillRect(x+5, y+1, width-10, 2);

                    setupEndingFill(g2, colorBits);
                    g2.fillRect(x+2, y+height-2-5, width-4, 2);
                    g2.fillRect(x+3, y+height-2-3, width-6, 2);
                    g2.fillRect(x+5, y+height-2-1, width-10, 2);

                    g2.setColor(prevColor);
                } else
                {
                    Paint prevPaint = g2.getPaint();
                    Color prevColor = g2.getColor();

                    // Horizontal version of the same shape: the gradient runs across the width,
                    // and the stepped 2-pixel bands fill the left and right ends.
                    setupInsideFill(g2, x+7, y, x+width-7, y, colorBits);
                    g2.fillRect(x+7, y+1, width-14, height-2);

                    g2.setPaint(prevPaint);
                    setupStartingFill(g2, colorBits);
                    g2.fillRect(x+5, y+2, 2, height-4);
                    g2.fillRect(x+3, y+3, 2, height-6);
                    g2.fillRect(x+1, y+5, 2, height-10);

                    setupEndingFill(g2, colorBits);
                    g2.fillRect(x+width-2-5, y+2, 2, height-4);
                    g2.fillRect(x+width-2-3, y+3, 2, height-6);
                    g2.fillRect(x+width-2-1, y+5, 2, height-10);

                    g2.setColor(prevColor);
                }
            } else
            {
                Paint prevPaint = g2.getPaint();
                Color prevColor = g2.getColor();
                // With thickness 0 the whole rectangle is filled, and the gradient runs down the
                // height or across the width according to verticalGradient.
                setupInsideFill(g2, x, y, verticalGradient ? x : x+width, verticalGradient ? y+height : y, colorBits);
                g2.fillRect(x, y, width, height);
                g2.setPaint(prevPaint);
                g2.setColor(prevColor);
            }
        }

        if (thickness != 0)
        {
            // With thickness 1, x0 and y0 equal x and y, and w and h are one less than the size,
            // so the right and bottom edges fall at the last pixel.
            int x0 = x+thickness-1;
            int y0 = y+thickness-1;
            int w = width - thickness;
            int h = height - thickness;

            // The 24 points trace the outline clockwise from the left edge, stepping diagonally
            // near each corner. For example, with w = 100 the straight top edge runs from x0+7 to
            // x0+93.
            int[] xpoints = {
                x0+1, x0+1, x0+5, x0+6,
                x0+7, x0+w-7, x0+w-6, x0+w-5,
                x0+w-1, x0+w-1, x0+w, x0+w,
                x0+w-1, x0+w-1, x0+w-5,
                x0+w-6, x0+w-7, x0+7, x0+6, x0+5,
                x0+1, x0+1, x0, x0
               };

               int ypoints[] = {
                y0+6, y0+5, y0+1, y0+1,
                y0, y0, y0+1, y0+1, y0+5, y0+6,
                y0+7, y0+h-7, y0+h-6, y0+h-5,
                y0+h-1, y0+h-1, y0+h, y0+h,
                y0+h-1, y0+h-1, y0+h-5, y0+h-6,
                y0+h-7, y0+7
               };

            Polygon polygon = new Polygon(xpoints, ypoints, xpoints.length);
            Color prevColor = g2.getColor();
            g2.setColor(getBorderColor(colorBits));
            g2.draw(polygon);
            g2.setColor(prevColor);
        }
    }

    private void setupInsideFill(Graphics2D g2, int x1, int y1, int x2, int y2, int colorBits)
    {
        if (colorBits < 16)
        {
            g2.setColor(Color.white);
        } else if (colorBits < 24)
        {
            g2.setColor(altColor);
        } else
        {
            // Equal colours are set as a plain colour instead of a GradientPaint with identical
            // ends.
            if (gradientColor1.equals(gradientColor2))
            {
                g2.setColor(gradientColor1);
            } else
            {
                g2.setPaint(new GradientPaint(x1, y1, gradientColor1, x2, y2, gradientColor2));
            }
        }
    }

    private void setupStartingFill(Graphics2D g2, int colorBits)
    {
        if (colorBits < 16)
        {
            g2.setColor(Color.white);
        } else if (colorBits < 24)
        {
            g2.setColor(altColor);
        } else
        {
            g2.setColor(gradientColor1);
        }
    }

    private void setupEndingFill(Graphics2D g2, int colorBits)
    {
        if (colorBits < 16)
        {
            g2.setColor(Color.white);
        } else if (colorBits < 24)
        {
            g2.setColor(altColor);
        } else
        {
            g2.setColor(gradientColor2);
        }
    }

    private Color getBorderColor(int colorBits)
    {
        // Low-colour displays get plain gray; otherwise the outline uses AVLF.borderColor.
        if (colorBits < 16)
            return Color.gray;
        else
            return AVLF.borderColor;
    }

    public Insets getBorderInsets(Component c)
    {
        // Thickness 1 gives 5 pixels on every side, which clears the outline and the stepped
        // corners; thickness 0 gives none.
        int inset = thickness != 0 ? thickness + 4 : 0;
        return new Insets(inset, inset, inset, inset);
    }

    /**
     * Fills the caller's Insets object in place with the same values as the one-argument form.
     */
    public Insets getBorderInsets(Component c, Insets insets)
    {
        int inset = thickness != 0 ? thickness + 4 : 0;
        insets.bottom = inset;
        insets.right = inset;
        insets.top = inset;
        insets.left = inset;
        return insets;
    }

    public boolean isBorderOpaque()
    {
        // The cut-off corners are left unpainted, so the border does not cover its whole area.
        return false;
    }
}
