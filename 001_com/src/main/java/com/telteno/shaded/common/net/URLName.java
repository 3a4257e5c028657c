package com.telteno.shaded.common.net;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Handles URL validation.
 */

public final class URLName {

    /** Characters which are not allowed in URLs. */
    private static final char[] disallowedChars = {'*','?','"', '<', '>','|'};
    
    /**
     * Checks whether a character is ASCII and is acceptable in this context.
     *
     * @param ch  character to check
     * @return  true if the character is acceptable, false if unacceptable or non-ASCII
     *
     */
    public static boolean isCharASCIIandAcceptable(char ch) {
        // Non-ASCII is always rejected. ASCII control characters and spaces pass, since only the
        // six listed characters are refused.
        if (ch < 128 && isCharAcceptable(ch)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks a whole name if it contains unacceptable characters.
     *
     * @param name  name string containing the url to be validated
     * @return  true if the url contains no unacceptable chars, false if it does
     *
     */
    public static boolean isURLValid(String name) {
        // Null and the empty string both count as valid.
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                if (!isCharASCIIandAcceptable(ch)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes all non-ASCII or unacceptable characters from a String.
     *
     * @param name input string to be corrected
     * @return  output string containing all acceptable chars
     *
     */
    public static String cutInvalidChars(String name) {
        // Null input yields an empty string, never null.
        StringBuffer buffer = new StringBuffer("");
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                if (isCharASCIIandAcceptable(ch)) {
                    buffer.append(ch);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Checks whether a character is not one of the disallowed characters.
     *
     * @param ch  character to check
     * @return  true if the character is acceptable, false if it is disallowed
     *
     */
    public static boolean isCharAcceptable(char ch) {
        int i = URLName.disallowedChars.length;
        while (--i >= 0) {
            if (ch == URLName.disallowedChars[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines whether the given address is "localhost"
     * or equals local host name.
     *
     * @param url the URL to be checked
     * @return true if the URL is "localhost", false in other cases
     * @throws MalformedURLException if URL string is not valid URL
     */
    public static boolean isLocalHost(String url) throws MalformedURLException, UnknownHostException {
        String hostName = new URL(url).getHost();
        if (hostName.equals("127.0.0.1") ||
            hostName.equals("localhost") ||
            InetAddress.getLocalHost().getHostName().equals(hostName)) {
            return true;
        }
        return false;
    }
}
