/*
 * String and size constants for handling package JAR archives: entry names under META-INF for the
 * manifest and the .sf and .dfs files, package descriptor file names, and the header prefixes and
 * version lines used in manifest text.
 */
package com.telteno.fsa.product;

public final class ProductConstants {
    public static final String WEB_CLUB_AREA_PROPERTY = "fsa.product.webclub.area";

    // Common constants
    public static final String JAR = ".jar";
    /**
     * Fixed carriage-return line-feed separator, independent of the host platform.
     */
    public static final String NEW_LINE = "\r\n";
    public static final int BUFFER_SIZE = 2048;

    public static final String META_INF = "META-INF";
    public static final String MANIFEST_NAME = META_INF + "/MANIFEST.MF";
    public static final String SF_NAME = META_INF + "/all.sf";
    public static final String DFS_NAME = META_INF + "/all.dfs";
    public static final String ADMIN_SF_NAME = META_INF + "/admin.sf";
    public static final String ADMIN_DFS_NAME = META_INF + "/admin.dfs";
    public static final String PACKAGE_INI_NAME = "package.ini";
    public static final String PACKAGE_HEADER_NAME = "package.hdr";

    public static final String SHA_DIGEST = "SHA1-Digest: ";
    public static final String NAME = "Name: ";

    public static final String MANIFEST_VERSION = "Manifest-Version: 1.0";
    public static final String SIGNATURE_VERSION = "Signature-Version: 1.0";

    /**
     * Private constructor, since the class only holds constants.
     */
    private ProductConstants() {
    }
}
