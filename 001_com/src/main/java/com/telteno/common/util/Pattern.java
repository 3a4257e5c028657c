/*
 * Matches a string against a wildcard pattern whose asterisks may appear only as a single leading
 * one, a single trailing one, both of these, or one in the middle; "*" alone matches everything.
 * Each shape reduces to one String test: contains, endsWith, startsWith, or a prefix-plus-suffix
 * check. Any other use of '*' throws IllegalArgumentException. Case-insensitive mode first
 * lower-cases both sides with Locale.ENGLISH.
 */
package com.telteno.common.util;

import java.util.Locale;

/**
 * Simple wildcard pattern matching, case sensitive by default.
 *
 */
public final class Pattern {
    private Pattern() {
    }

    public static boolean matches(String str, String pattern) throws IllegalArgumentException {
        return matches(str, pattern, true);
    }

    public static boolean matches(String str, String pattern, boolean caseSensitive) throws IllegalArgumentException {
        if (!caseSensitive) {
            str = str.toLowerCase(Locale.ENGLISH);
            pattern = pattern.toLowerCase(Locale.ENGLISH);
        }

        if (pattern.equals("*")) {
            return true;
        } else if (pattern.startsWith("*") && pattern.endsWith("*")) {
            String substring = pattern.substring(1, pattern.length()-1);
            int ast = substring.indexOf('*');
            // An empty middle, as in "**", or another asterisk inside, as in "*a*b*", is rejected.
            if (substring.length() == 0 || ast != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }
            return str.contains(substring);
        } else if (pattern.startsWith("*")) {
            String end = pattern.substring(1);
            int ast = end.indexOf('*');
            if (ast != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }
            return str.endsWith(end);
        } else if (pattern.endsWith("*")) {
            String start = pattern.substring(0, pattern.length()-1);
            int ast = start.indexOf('*');
            if (ast != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }
            return str.startsWith(start);
        } else {
            int indexOfAsterisk = pattern.indexOf('*');
            if (indexOfAsterisk != -1) {
                String start = pattern.substring(0, indexOfAsterisk);
                String end = pattern.substring(indexOfAsterisk+1);
                // Example: "a*b*c" splits into "a" and "b*c", and the second asterisk makes it
                // throw.
                if (start.indexOf('*') != -1 || end.indexOf('*') != -1) {
                    throw new IllegalArgumentException("invalid pattern: " + pattern);
                }
                // The length check stops the prefix and suffix from overlapping. "ab*ba" against
                // "aba" passes startsWith and endsWith, but 2+2 > 3, so it fails.
                return str.startsWith(start) && str.endsWith(end) && start.length()+end.length() <= str.length();
            } else {
                // With no asterisk only exact equality matches, so the empty pattern matches only
                // the empty string.
                return str.equals(pattern);
            }
        }
    }
}
