package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The Duplicates functionality of javax.swing.JSeparator, as described below:
 * <i>JSeparator provides a general purpose component for implementing divider
 * lines.  It will most commonly be used as a divider between gui components
 * in various menu elements.  An instance can also be used as a divider
 * between various components in any size configuration of a gui component
 * display (i.e. ToolBar buttons).</i>
 */
public final class FSeparator
    extends FPanel
{
    /**
     * This one object is returned as the preferred, minimum and maximum size, so layouts cannot
     * stretch the separator; callers must not modify it.
     */
    private final Dimension dimension;
    private final boolean isHorizontal;
    private final Color color;
    private final int thickness;

    /** Creates a horizontal separator. */
    public FSeparator() {
        this(true);
    }

    /** Creates a separator. */
    public FSeparator(boolean isHorizontal)
    {
        // A null color selects the etched two-line look; thickness is then not used for painting.
        this(isHorizontal, null, -1);
    }
    
    /** Creates a separator. */
    public FSeparator(boolean isHorizontal, Color color, int thickness)
    {
        // The default length along the separator is 100 pixels.
        this(isHorizontal, color, thickness, 100);
    }

    public FSeparator(boolean isHorizontal, Color color, int thickness,
                      int heightOrWidth)
    {
        this.isHorizontal = isHorizontal;
        int preferredSide;
        // Without a color the cross size is 2, one pixel for each etched line. With a color it
        // equals thickness; for example, a horizontal thickness-3 separator is 100x3.
        if (color == null) {
            preferredSide = 2;
        } else {
            preferredSide = thickness;
        }
        
        if (isHorizontal) {
            dimension = new Dimension(heightOrWidth, preferredSide);
        } else {
            dimension = new Dimension(preferredSide, heightOrWidth);
        }
        this.color = color;
        this.thickness = thickness;
    }

    public Dimension getPreferredSize() {
        return dimension;
    }
    
    public Dimension getMinimumSize() {
        return dimension;
    }
    
    public Dimension getMaximumSize() {
        return dimension;
    }

    public void paint(Graphics g)
    {
        if (color == null) {
            if (isHorizontal) {
                int width = getWidth();
                // A dark line with a light line one pixel below it and shifted right gives the
                // etched look; both colors are derived from the background.
                g.setColor(getBackground().darker());
                g.drawLine(0, 0, width-2, 0);
                g.drawLine(0, 1, 0, 1);
                g.setColor(getBackground().brighter());
                g.drawLine(1, 1, width, 1);
                g.drawLine(width-1, 0, width-1, 0);
            } else {
                int height = getHeight();
                g.setColor(getBackground().darker());
                g.drawLine(0, 0, 0, height-2);
                g.drawLine(0, 1, 0, 1);
                g.setColor(getBackground().brighter());
                g.drawLine(1, 1, 1, height);
                g.drawLine(0, height-1, 0, height-1);
            }
        } else {
            g.setColor(color);
            if (isHorizontal) {
                int rightX = getWidth()-1;
                int i = thickness;
                // Draws thickness lines, from index thickness-1 down to 0; a thickness of zero or
                // less draws nothing.
                while (--i >= 0) {
                    g.drawLine(0, i, rightX, i);
                }
            } else {
                int bottomY = getHeight()-1;
                int i = thickness;
                while (--i >= 0) {
                    g.drawLine(i, 0, i, bottomY);
                }
            }
        }
    }
}
