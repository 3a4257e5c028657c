/*
 * Matches a string against a wildcard pattern where '*' stands for any run of characters, possibly
 * empty. Pattern shapes are tried in a fixed order: a lone star, then stars at both ends, a
 * leading star, a trailing star, one inner star, and finally plain equality. Stars anywhere else
 * throw IllegalArgumentException.
 */
package com.telteno.shaded.common.util;

/**
 * Minimal pattern matching class.
 * <p>
 * The only special character in pattern string is asterisk "<b>*</b>".<br>
 * It matches any sequence of characters; a pattern may contain at most one asterisk
 * in the middle, or asterisks at its start and/or end.
 */
public final class Pattern {
    /**
     * Case-sensitive matching.
     */
    public static boolean matches(String string, String pattern) throws IllegalArgumentException {
        return matches(string, pattern, true);
    }

    /**
     * Maching with specified case-sensivity.
     */
    public static boolean matches(String string, String pattern, boolean caseSensitive) throws IllegalArgumentException {
        // Both sides are lowercased with the default locale before any branch, so every later test
        // is case-sensitive.
        if (!caseSensitive) {
            string = string.toLowerCase();
            pattern = pattern.toLowerCase();
        }
        // This check must come first: for "*", substring(1, 0) in the next branch would throw
        // StringIndexOutOfBoundsException.
        if (pattern.equals("*"))
            return true;
        // This runs before the one-sided branches so that "*x*" is not read as the prefix "x*",
        // which contains a star. "**" leaves an empty middle and is rejected.
        if (pattern.startsWith("*") && pattern.endsWith("*")) {
            String substr = pattern.substring(1, pattern.length() - 1);
            if (substr.length() == 0 || substr.indexOf('*') != -1)
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            if (string.indexOf(substr) != -1)
                return true;
            return false;
        }
        if (pattern.startsWith("*")) {
            String end = pattern.substring(1);
            if (end.indexOf('*') != -1)
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            if (string.endsWith(end))
                return true;
            return false;
        }
        if (pattern.endsWith("*")) {
            String start = pattern.substring(0, pattern.length() - 1);
            if (start.indexOf('*') != -1)
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            if (string.startsWith(start))
                return true;
            return false;
        }
        int starIndex = pattern.indexOf('*');
        if (starIndex != -1) {
            String start = pattern.substring(0, starIndex);
            String end = pattern.substring(starIndex + 1);
            if (start.indexOf('*') != -1 || end.indexOf('*') != -1)
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            if (!string.startsWith(start))
                return false;
            if (!string.endsWith(end))
                return false;
            // The prefix and suffix must not overlap. "ab*ba" against "aba" passes both tests, but
            // 2 + 2 > 3, so it fails.
            return start.length() + end.length() <= string.length();
        }
        if (string.equals(pattern))
            return true;
        return false;
    }

    private Pattern() {
    }
}
