/*
 * Parses long values and turns failures into the checked FNumberFormatException. Every overload
 * ends in the four-argument String form, which calls Long.parseLong over a character range; the
 * byte-array form first decodes its range as one char per byte. parseLongIfValid gives a default
 * in place of the exception.
 */
package com.telteno.common.lang;

import java.nio.charset.StandardCharsets;

/**
 * Parsing of decimal (or other radix) long values with the checked {@link FNumberFormatException}.
 */
public final class LongUtils {

    /**
     * @throws FNumberFormatException if <code>s</code> is <code>null</code> or not a valid long
     */
    public static long parseLong(String s) throws FNumberFormatException {
        return parseLong(s, 10);
    }

    public static long parseLong(String s, int radix) throws FNumberFormatException {
        if (s == null) {
            throw new FNumberFormatException("null");
        }
        // Covers the whole string, so an empty string fails.
        return parseLong(s, 0, s.length(), radix);
    }

    /**
     * Parses the characters from <code>begin</code> up to, not including, <code>end</code>.
     */
    public static long parseLong(String s, int begin, int end) throws FNumberFormatException {
        return parseLong(s, begin, end, 10);
    }

    public static long parseLong(String s, int begin, int end, int radix) throws FNumberFormatException {
        if (s == null) {
            throw new FNumberFormatException("null");
        }
        try {
            // Parses the range without a substring, e.g. "id=42" from 3 to 5 gives 42; bad bounds
            // throw IndexOutOfBoundsException, which is not caught.
            return Long.parseLong(s, begin, end, radix);
        } catch (NumberFormatException e) {
            throw new FNumberFormatException(e.getMessage());
        }
    }

    /**
     * Parses the ASCII characters in <code>buffer</code> from <code>begin</code> up to, not
     * including, <code>end</code>.
     */
    public static long parseLong(byte[] buffer, int begin, int end, int radix) throws FNumberFormatException {
        // One char per byte, so the decoded string is end - begin characters long.
        return parseLong(new String(buffer, begin, end - begin, StandardCharsets.ISO_8859_1), radix);
    }

    /**
     * Returns <code>defaultValue</code> instead of failing.
     */
    public static long parseLongIfValid(String s, long defaultValue) {
        try {
            // A null string also gives the default.
            return parseLong(s);
        } catch (FNumberFormatException e) {
            return defaultValue;
        }
    }

    private LongUtils() {
    }
}
