/*
 * Static UI helpers that read localized strings and chart colours from resources through
 * ResourceUtils. They also derive darker or brighter hex variants of palette colours and format
 * the current date.
 */
package com.telteno.fspmwr.servlet.ui;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.FSPMWRVersion;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UIResources {
    /**
     * A single shared SimpleDateFormat; getDate locks on it because that class is not thread-safe.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    protected static final int COLORS_COUNT = 8;

    public static String get(String key) {
        return ResourceUtils.getResourceString(key);
    }

    public static String get(String key, String parameter) {
        return ResourceUtils.getResourceString(key, new Object[] { parameter });
    }

    /**
     * Returns a palette color; indexes wrap around the palette size.
     */
    public static String getColor(int idx) {
        // Maps idx 1..8 to color-palette-1..8 and idx 9 back to color-palette-1; Java's % keeps
        // the sign, so idx 0 gives color-palette-0.
        return ResourceUtils.getResourceString("color-palette-" + (((idx - 1) % COLORS_COUNT) + 1));
    }
    
    /**
     * Same idea as getColor but looks what number of layers this trend have.
     * 
     * If there are several layers, let them all have different color.
     * If not, give everything default color.
     */
    public static String getBarColor(int layerNum, int numOfLayers) {
        // A single layer uses defaultBarColor; with more layers, layer numbers wrap through the
        // palette as in getColor.
        if (numOfLayers > 1) {
            return ResourceUtils.getResourceString("color-palette-" + (((layerNum - 1) % COLORS_COUNT) + 1));
        } else {
            return ResourceUtils.getResourceString("defaultBarColor");
        }
    }

    public static String getDarkColor(int idx) {
        // Color.decode parses the palette string as a number such as #RRGGBB, and darker scales
        // each channel down.
        Color color = Color.decode(getColor(idx)).darker();
        String r = Integer.toHexString(color.getRed());
        String g = Integer.toHexString(color.getGreen());
        String b = Integer.toHexString(color.getBlue());
        
        StringBuilder color_str = new StringBuilder(7);
        // Each channel is zero-padded to two hex digits, for example 10 becomes 0a, so the result
        // is always seven characters.
        color_str.append('#').append(r.length() < 2 ? "0" : "").append(r);
        color_str.append(g.length() < 2 ? "0" : "").append(g);
        color_str.append(b.length() < 2 ? "0" : "").append(b);
        
        return color_str.toString();
    }

    public static String getBrightColor(int idx) {
        // brighter scales the channels up, capped at 255, and the hex formatting below matches
        // getDarkColor.
        Color color = Color.decode(getColor(idx)).brighter();
        String r = Integer.toHexString(color.getRed());
        String g = Integer.toHexString(color.getGreen());
        String b = Integer.toHexString(color.getBlue());
        
        StringBuilder color_str = new StringBuilder(7);
        color_str.append('#').append(r.length() < 2 ? "0" : "").append(r);
        color_str.append(g.length() < 2 ? "0" : "").append(g);
        color_str.append(b.length() < 2 ? "0" : "").append(b);
        
        return color_str.toString();
    }

    public static String getDate() {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date());
        }
    }

    public static String getCopyright() {
        return get("copyright", FSPMWRVersion.VERSION_STRING);
    }
    
    // Utility class, not meant to be instantiated.
    private UIResources() { }
}
