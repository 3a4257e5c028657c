/*
 * Parses int values and turns failures into the checked FNumberFormatException. The overloads
 * narrow down to the four-argument String form, which delegates to Integer.parseInt over a
 * character range; the byte-array form first decodes its range to a String. parseIntIfValid and
 * isValidInt build on parseInt to give a default value or a yes or no instead of an exception.
 */
package com.telteno.common.lang;

import java.nio.charset.StandardCharsets;

/**
 * Parsing of decimal (or other radix) int values with the checked {@link FNumberFormatException}.
 */
public final class IntegerUtils {

    /**
     * @throws FNumberFormatException if <code>s</code> is <code>null</code> or not a valid int
     */
    public static int parseInt(String s) throws FNumberFormatException {
        return parseInt(s, 10);
    }

    public static int parseInt(String s, int radix) throws FNumberFormatException {
        if (s == null) {
            throw new FNumberFormatException("null");
        }
        // Parses the whole string, so "12" gives 12 and "" fails.
        return parseInt(s, 0, s.length(), radix);
    }

    /**
     * Parses the characters from <code>begin</code> up to, not including, <code>end</code>.
     */
    public static int parseInt(String s, int begin, int end) throws FNumberFormatException {
        return parseInt(s, begin, end, 10);
    }

    public static int parseInt(String s, int begin, int end, int radix) throws FNumberFormatException {
        if (s == null) {
            throw new FNumberFormatException("null");
        }
        try {
            // Parses the range without creating a substring, e.g. "x12y" from 1 to 3 gives 12; a
            // sign is accepted. A begin or end outside the string throws
            // IndexOutOfBoundsException, which is not caught here.
            return Integer.parseInt(s, begin, end, radix);
        } catch (NumberFormatException e) {
            // Only the message is carried over into the checked exception.
            throw new FNumberFormatException(e.getMessage());
        }
    }

    /**
     * Parses the ASCII characters in <code>buffer</code> from <code>begin</code> up to, not
     * including, <code>end</code>.
     */
    public static int parseInt(byte[] buffer, int begin, int end, int radix) throws FNumberFormatException {
        // ISO-8859-1 maps each byte to one char, so the range keeps its length, e.g. begin 2 and
        // end 5 give three characters; a non-digit byte fails the parse.
        return parseInt(new String(buffer, begin, end - begin, StandardCharsets.ISO_8859_1), radix);
    }

    /**
     * Returns <code>defaultValue</code> instead of failing.
     */
    public static int parseIntIfValid(String s, int defaultValue) {
        try {
            // A null string also yields the default, since parseInt reports it as
            // FNumberFormatException.
            return parseInt(s);
        } catch (FNumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean isValidInt(String s) {
        try {
            parseInt(s);
            return true;
        } catch (FNumberFormatException e) {
            return false;
        }
    }

    private IntegerUtils() {
    }
}
