package com.telteno.shaded.common.net;

/**
 * WINSName represents advanced DNS Name (Microsoft WINS Name) syntax.
 */
public final class WINSName {

    /** Maximum allowed length. */
    public static final int MAX_LENGTH = 15;

    /**
     * Return true if the String contains valid name, otherwise return false.
     * Valid WINSName contains word and punctuation characters and spaces.
     * WINSName contains at least one non-space and is not longer than 15 characters.
     *
     * @param winsName a String containing the name. 
     * @return true if the String contains valid name, otherwise return false.
     */
    public static boolean isValid(String winsName) {
        // Null throws NullPointerException. The length is counted in chars and must be 1 to 15.
        final int winsNameLength = winsName.length();
        if (winsNameLength == 0 || winsNameLength > WINSName.MAX_LENGTH) {
            return false;
        }
        boolean containsNonSpaceChars = false;
        for (int i = winsNameLength; --i >= 0; ) {
            final char ch = winsName.charAt(i);
            if (!isValidChar(ch)) {
                return false;
            }
            // Spaces may appear anywhere, but a name made only of spaces, e.g. "   ", is rejected
            // below.
            if (ch != ' ') {
                containsNonSpaceChars = true;
            }
        }
        if (!containsNonSpaceChars) {
            return false;
        }
        return true;
    }

    /**
     * Return true if <code>ch</code> is WINSName valid character, otherwise return false.
     * Valid WINSName character is word character, one of "!@#$%^&`'().-_{}~" or space.
     *
     * @param ch a char.
     * @return true if <code>ch</code> is WINSName valid character, otherwise return false.
     */
    public static boolean isValidChar(char ch) {
        // Unlike DNSName, there is no 256 bound, so letters and digits of any script pass.
        if (Character.isLetterOrDigit(ch)) {
            return true;
        }
        // allowedChars includes the space, so isValidChar(' ') is true.
        for (int j = allowedChars.length; --j >= 0; ) {
            if (ch == allowedChars[j]) {
                return true;
            }
        }
        return false;
    }

    /** Allowed WINS Name Special Chars. */
    private static final char[] allowedChars = new char[] {
        '!','@','#','$','%','^','&','`','\'',')','(','.','-','_','{','}','~',' '
    };
}
