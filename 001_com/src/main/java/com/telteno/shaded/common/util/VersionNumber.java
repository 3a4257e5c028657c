package com.telteno.shaded.common.util;

import java.util.StringTokenizer;

/**
 * This is a utility class that implements comparison of version number.
 *
 */
public final class VersionNumber {
    /**
     * Checks if specified string consists only of digits, letters and dots.
     * @param vn string.
     * @return <code>true</code> if specified string consists only of digits, letters and dots.
     */
    private static boolean isVersionNumber(String vn) {
        if (vn == null) {
            return false;
        }
        for (int i = 0; i < vn.length(); i++) {
            char c = vn.charAt(i);
            // Character.isDigit and isLetter also accept non-ASCII digits and letters. An empty
            // string passes.
            if (!Character.isDigit(c) && !Character.isLetter(c) && c != '.') {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns <code>0</code> if the first argument is equal to second one,
     * a value less than <code>0</code> if the first argument is less than second one,
     * and a value greater than <code>0</code> if the first argument is greater second one.
     * @param vn1 the first version number to be compared.
     * @param vn2 the second version number to be compared.
     * @return <code>0</code> if the first argument is equal to second one,
     * a value less than <code>0</code> if the first argument is less than second one,
     * and a value greater than <code>0</code> if the first argument is greater second one.
     */
    public static int compareTo(String vn1, String vn2) {
        // The check ignores case, so "1.0b" equals "1.0B". A null vn1 throws NullPointerException.
        if (vn1.equalsIgnoreCase(vn2)) {
            return 0;
        }
        try {
            // When both parse as floats they compare numerically, so "1.10" ranks below "1.9".
            return Float.valueOf(vn1).compareTo(Float.valueOf(vn2));
        } catch (NumberFormatException nfe) {
            // If vn1 is invalid the result is -1, even when vn2 is invalid too.
            if (!isVersionNumber(vn1)) {
                return -1;
            } else if (!isVersionNumber(vn2)) {
                return 1;
            }

            String sparts1[] = parseVersion(vn1);
            String sparts2[] = parseVersion(vn2);
            int result = 0;
            // Compares floor, then major, then minor, each by number and then by suffix. The
            // suffix comparison is case-sensitive and lexicographic.
            for (int i = 0; i <= 4 && result == 0; i += 2) {
                result = Float.valueOf(sparts1[i]).compareTo(Float.valueOf(sparts2[i]));
                if (result == 0) {
                    result = sparts1[i + 1].compareTo(sparts2[i + 1]);
                }
            }
            return result;
        }
    }

    /**
     * Parses version number.
     * @param version Version number
     * @return Array of parsed version number - [fl, lfl, mj, lmj, mn, lmn]<ul>
     *  <li>where fl is floor number, lfl is not numeric part of the floor number,
     *  <li>mj is major number, lmj is not numeric part of the major number,
     *  <li>mn is minor number, lmn is not numeric part of the minor number.</ul>
     */
    private static String[] parseVersion(String version) {
        String items[] = {"0", "", "0", "", "0", ""};

        // StringTokenizer skips empty tokens, so "1..2" parses like "1.2".
        StringTokenizer st = new StringTokenizer(version, ".");
        if (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            StringBuffer sbDigit = new StringBuffer(); // to store digits
            String stLetter = null; // to store letters

            // parsing floor number - fl
            for (int i = 0; i < token.length() && stLetter == null; i++) {
                char c = token.charAt(i);
                if (Character.isDigit(c)) {
                    if (c != '0' || sbDigit.length() != 0) {
                        sbDigit.append(c);
                    }
                } else {
                    // The rest of the token from the first non-digit is the suffix, so "012b"
                    // gives "12" and "b".
                    stLetter = token.substring(i);
                }
            }
            if (sbDigit.length() != 0) {
                items[0] = sbDigit.toString();
                if (stLetter != null) {
                    items[1] = stLetter;
                }
            } else {
                // With no nonzero digits the whole token becomes the suffix, so "0" gives number
                // "0" and suffix "0".
                items[1] = token;
            }
        }

        if (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            StringBuffer sbDigit = new StringBuffer(); // to store digits

            // parsing major number - mj
            int i = token.length();
            while (--i >= 0) {
                char c = token.charAt(i);
                if (Character.isDigit(c)) {
                    if (c != '0' || sbDigit.length() != 0) {
                        // The scan runs from the right, so this drops trailing zeros: "10" keeps
                        // only "1".
                        sbDigit.insert(0, c);
                    }
                } else {
                    // Each non-digit restarts the digits, so the leftmost non-digit wins: "3b2"
                    // gives suffix "b2" and number "0.3".
                    items[3] = token.substring(i);
                    sbDigit.setLength(0);
                }
            }
            if (sbDigit.length() != 0) {
                // The major number compares as a fraction: "5" becomes 0.5 and "12" becomes 0.12,
                // so 5 ranks above 12, and "1" ties with "10".
                items[2] = "0." + sbDigit.toString();
            }
        }

        if (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            StringBuffer sbDigit = new StringBuffer(); // to store digits
            String stLetter = null; // to store letters

            // parsing minor number - mn
            for (int i = 0; i < token.length() && stLetter == null; i++) {
                char c = token.charAt(i);
                if (Character.isDigit(c)) {
                    if (c != '0' || sbDigit.length() != 0) {
                        sbDigit.append(c);
                    }
                } else {
                    stLetter = token.substring(i);
                }
            }
            if (sbDigit.length() != 0) {
                items[4] = sbDigit.toString();
                if (stLetter != null) {
                    items[5] = stLetter;
                }
            } else {
                items[5] = token;
            }
            while (st.hasMoreTokens()) {
                items[5] += "." + st.nextToken();
            }
        }

        return items;
    }
}
