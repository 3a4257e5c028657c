/*
 * Holds a font's name, style and size as an immutable value, and can create the matching AWT font
 * on demand. Equality and hashing ignore the case of the name, so specs differing only in capitals
 * are equal and hash alike.
 */
package com.telteno.common.style;

import java.awt.Font;
import java.util.Locale;

/**
 * Name, style and size of a font, without the font itself. Font names compare ignoring case.
 */
public final class FontSpec {

    private final String name;
    private final int style;
    private final int size;

    public FontSpec(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a {@link java.awt.Font} style, e.g. {@link java.awt.Font#BOLD}.
     */
    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    public Font createFont() {
        return new Font(name, style, size);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FontSpec)) {
            return false;
        }
        FontSpec spec = (FontSpec) obj;
        // "Arial" and "ARIAL" give equal specs if style and size also match.
        return name.equalsIgnoreCase(spec.name) && style == spec.style && size == spec.size;
    }

    public int hashCode() {
        // Locale.ENGLISH keeps lowercasing from changing with the default locale, so equal names
        // hash alike, e.g. both "Arial" and "ARIAL" hash as "arial".
        return name.toLowerCase(Locale.ENGLISH).hashCode() ^ style ^ size;
    }

    public String toString() {
        // E.g. "Arial,1,12" for Arial, bold, size 12.
        return name + ',' + style + ',' + size;
    }
}
