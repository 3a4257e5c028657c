/*
 * Builds a URI from a path appended to a fixed scheme-and-host prefix, and checks a path by
 * parsing it the same way and requiring the resulting host to be unchanged.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.lang.StringUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public final class FscUrlUtils {

    private FscUrlUtils() {
    }

    public static URI createFscUri(final String url) {
        return URI.create("http://www.vendor.example" + url);
    }

    /**
     * Null or empty input is rejected at once, and unparsable input also gives false.
     */
    public static boolean isValidFscUrl(final String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return false;
        }
        try {
            final URL mUrl = new URL("http://www.vendor.example" + url);
            // A path such as "/page" keeps the prefix host and gives true, but ".org/x" lengthens
            // the host and gives false.
            return mUrl.getHost().equals("www.vendor.example");
        } catch (MalformedURLException e) {
        }
        return false;
    }

}
