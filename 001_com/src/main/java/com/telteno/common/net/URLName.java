/*
 * Screens URL text character by character and checks whether a URL points at the local machine.
 * isCharAcceptable rejects a fixed set of six punctuation characters, isCharASCIIandAcceptable
 * also rejects codes above 0x80, and isURLValid and cutInvalidChars apply that combined test to
 * whole strings, either to reject them or to strip the offending characters.
 */
package com.telteno.common.net;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class URLName {

    private static final char disallowedChars[] = {'*', '?', '"', '<', '>', '|'};

    public static boolean isCharASCIIandAcceptable(char ch) {
        if (ch > 0x80)
            return false;
        if (!isCharAcceptable(ch))
            return false;
        return true;
    }

    /**
     * A null or empty name counts as valid.
     */
    public static boolean isURLValid(String name) {
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                if (!isCharASCIIandAcceptable(ch))
                    return false;
            }
        }
        return true;
    }

    /**
     * Keeps only characters that pass the combined test; null yields an empty string.
     */
    public static String cutInvalidChars(String name) {
        StringBuilder buffer = new StringBuilder("");
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                if (isCharASCIIandAcceptable(ch))
                    buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    public static boolean isCharAcceptable(char ch) {
        for (int i = disallowedChars.length; --i >= 0; ) {
            if (ch == disallowedChars[i])
                return false;
        }
        return true;
    }

    /**
     * The host is compared case-sensitively with the loopback literal, localhost and this
     * machine's own host name. A malformed URL throws MalformedURLException, and a failed
     * local-name lookup throws UnknownHostException.
     */
    public static boolean isLocalHost(String url) throws MalformedURLException, UnknownHostException {
        String hostName = new URL(url).getHost();
        if (hostName.equals("127.0.0.1") || hostName.equals("localhost"))
            return true;
        if (InetAddress.getLocalHost().getHostName().equals(hostName))
            return true;
        return false;
    }

    private URLName() {}

}
