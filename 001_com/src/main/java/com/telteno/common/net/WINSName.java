/*
 * Validates names of 1 to 15 characters made of letters, digits, non-ASCII characters and a fixed
 * set of punctuation including space, and requires at least one non-space character.
 */
package com.telteno.common.net;

public final class WINSName {

    public static final int MAX_LENGTH = 15;

    private static final String ALLOWED_CHARS = "!@#$%^&`')(.-_{}~ ";

    /**
     * A name made only of spaces, such as "   ", fails, and a null name throws on length().
     */
    public static boolean isValid(String winsName) {
        int winsNameLength = winsName.length();
        if (winsNameLength == 0 || winsNameLength > MAX_LENGTH)
            return false;
        boolean containsNonSpaceChars = false;
        for (int i = winsNameLength; --i >= 0; ) {
            char ch = winsName.charAt(i);
            if (!isValidChar(ch))
                return false;
            if (ch != ' ')
                containsNonSpaceChars = true;
        }
        return containsNonSpaceChars;
    }

    public static boolean isValidChar(char ch) {
        return ch >= 0x80 || Character.isLetterOrDigit(ch) || ALLOWED_CHARS.indexOf(ch) != -1;
    }

    private WINSName() {}

}
