package com.telteno.common.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

/**
 * Provides a set of utility methods that are, generally speaking, used
 * to get access to various application resources.
 */
public final class Resources {
    /**
     * Loads the image resource from the image file named by <code>filename</code>.
     * If the image resource can not be loaded, prints the problem and returns
     * a {@link BufferedImage} with a single pixel.
     * @param filename the resource name, resolved relative to the calling class.
     * @return the {@link ImageIcon} object for an image resource.
     */
    public static ImageIcon createIcon(String filename) {
        // Get the class that last called us
        Class caller = getCaller();
        Image image = null;

        // getResource resolves a relative filename against the caller class's package; a leading
        // "/" makes it absolute.
        URL url = caller.getResource(filename);
        if (url == null) {
            // Report the missing resource without throwing and fall back
            // to a single transparent pixel.
            String className = caller.getName();
            MissingResourceException mre =
                new MissingResourceException("Cannot load image \"" + filename +
                    "\" for class " + className, className, filename);
            // A missing resource is only printed to stderr, so callers always get an icon, never
            // null.
            mre.printStackTrace();
            // A new 1x1 ARGB image is fully transparent, so the icon is valid but invisible.
            image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        } else {
            // createImage loads asynchronously; ImageIcon waits for the load to finish before
            // returning.
            image = Toolkit.getDefaultToolkit().createImage(url);
        }
        return new ImageIcon(image);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private stuff
    ///////////////////////////////////////////////////////////////////////////

    private static Class getCaller() {
        // Climbs to the outermost declaring class, so member classes resolve resources the same
        // way as their enclosing class.
        return getTopOuterClass(CallTracker.getCallerClass(1));
    }

    private static Class getTopOuterClass(Class cls) {
        while (cls.getDeclaringClass() != null)
            cls = cls.getDeclaringClass();
        return cls;
    }


    // Private constructor to deny instantiation
    private Resources() {
    }
}
