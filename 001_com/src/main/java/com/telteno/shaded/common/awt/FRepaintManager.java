/*
 * Keeps a single offscreen image that every caller shares, and reuses it while it is at least as
 * large as the clamped request; otherwise a new image is built at the clamped size. The maximum
 * size is taken from the screen size the first time it is needed, unless it has been set. Setting
 * a smaller maximum drops a buffer that no longer fits. Graphics from the image get a
 * text-antialias hint from the UIManager and speed-first rendering.
 */
package com.telteno.shaded.common.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.ColorModel;

import javax.swing.RepaintManager;
import javax.swing.UIManager;

import sun.awt.image.OffScreenImage;

public class FRepaintManager extends RepaintManager
{
    private Image doubleBuffer = null;
    private Dimension doubleBufferSize = null;
    private Dimension doubleBufferMaxSize = null;

    public Image getOffscreenBuffer(Component comp, int proposedWidth,
                                    int proposedHeight)
    {
        Dimension maxSize = getDoubleBufferMaximumSize();

        // Clip the passed in values to be something smaller. If the width/height
        // is bogus we don't want to allocate a huge array.
        int width;
        // Each side is clamped to the range 1 to the maximum. For example, a width of 0 becomes 1,
        // and 5000 with a 1920-wide maximum becomes 1920.
        if(proposedWidth < 1)
            width = 1;
        else if(proposedWidth > maxSize.width)
            width = maxSize.width;
        else
            width = proposedWidth;
        
        int height;
        if(proposedHeight < 1)
            height = 1;
        else if(proposedHeight > maxSize.height)
            height = maxSize.height;
        else
            height = proposedHeight;
        
        // If the offscreen buffer is there.
        if (doubleBuffer != null){
            // A buffer narrower or shorter than the clamped request is dropped, so only a buffer
            // large enough on both sides is kept.
            if (doubleBuffer.getWidth(null) < width ||
                doubleBuffer.getHeight(null) < height) {
                // The buffer is too small, drop it.
                doubleBuffer = null;
            }
        }

        int go_width = width;
        int go_height = height;

        // If this double buffer is set to something less than big widget, then compute new one.
        if (doubleBuffer !=null){
            // A kept buffer keeps its recorded size, which can be larger than this request;
            // callers get the whole image and use only the part they need.
            go_width = doubleBufferSize.width;
            go_height = doubleBufferSize.height;

            if (doubleBufferSize.width < width){
                go_width = width;
                doubleBuffer = null;
            }
            if (doubleBufferSize.height < height){
                go_height = height;
                doubleBuffer = null;
            }
        }
        
        Image retValue;
  
        retValue = doubleBuffer;

        if(doubleBuffer == null) {
            // The image uses the component's opaque color model, so the component must be
            // displayable to have a graphics configuration.
            ColorModel model = comp.getGraphicsConfiguration().getColorModel(Transparency.OPAQUE);
                
            retValue=new OffScreenImage(comp, model,
                                        model.createCompatibleWritableRaster(go_width, go_height),
                                        model.isAlphaPremultiplied()){
                    // Both ways of getting a Graphics pass through setRenderingHints, so painting
                    // into the buffer always uses the same hints.
                    public Graphics getGraphics() {
                        return FRepaintManager.setRenderingHints((Graphics2D)super.getGraphics());
                    }
                    public Graphics2D createGraphics() {
                        return FRepaintManager.setRenderingHints(super.createGraphics());
                    }
                };

            // The size is recorded so the next call can compare against it without asking the
            // image.
            doubleBufferSize = new Dimension(go_width, go_height);
            doubleBuffer = retValue;
        }

        return retValue;
    }


    public void setDoubleBufferMaximumSize(Dimension d) {
        doubleBufferMaxSize = d;
        if (doubleBuffer != null) {
            // A buffer larger than the new maximum on either side is dropped, and the next request
            // allocates within the new limit.
            if ((doubleBuffer.getWidth(null) > doubleBufferMaxSize.width) ||
                (doubleBuffer.getHeight(null) > doubleBufferMaxSize.height)){
                doubleBuffer = null;
            }
        }
    }

    public Dimension getDoubleBufferMaximumSize() {
        if (doubleBufferMaxSize == null) {
            doubleBufferMaxSize = Toolkit.getDefaultToolkit().getScreenSize();
        }
        return doubleBufferMaxSize;
    }

    static Graphics2D setRenderingHints(Graphics2D g) {
        // When the UIManager has no textAntialiasing value, the text-antialias hint falls back to
        // VALUE_TEXT_ANTIALIAS_DEFAULT.
        Object hint = UIManager.get("textAntialiasing");

        if (hint == null) {
            hint = RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT;
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hint);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        return g;
    }

}
