/*
 * Takes the version that FscVersion reports for this class once, at class load, and exposes it as
 * constants: the separate parts, a float and a dotted string.
 */
package com.telteno.fspmwr;

import com.telteno.commons.java.util.version.FscVersion;

final public class FSPMWRVersion {

    public static final float VERSION;
    public static final int MAJOR_VERSION;
    public static final int MINOR_VERSION;
    public static final int SERVICE_PACK_VERSION;
    public static final int BUILD_NUMBER;
    public static final String VERSION_STRING;
    private static final FscVersion FSC_VERSION = FscVersion.versionOf(FSPMWRVersion.class);

    static {
        // The integer sum is cast before dividing, so the division is in float: major 3, minor 2
        // and service release 1 give 321 / 100 = 3.21.
        VERSION = (float) (FSC_VERSION.getMajorVersion() * 100 +
                           FSC_VERSION.getMinorVersion() * 10 +
                           FSC_VERSION.getServiceReleaseVersion()) / 100;
        MAJOR_VERSION = FSC_VERSION.getMajorVersion();
        MINOR_VERSION = FSC_VERSION.getMinorVersion();
        SERVICE_PACK_VERSION = FSC_VERSION.getServiceReleaseVersion();
        BUILD_NUMBER = FSC_VERSION.getBuildNumber();

        // The service pack digit follows the minor with no dot, so 3, 2 and 1 give 3.21.
        VERSION_STRING =
                Integer.toString(MAJOR_VERSION) + '.' +
                Integer.toString(MINOR_VERSION) +
                Integer.toString(SERVICE_PACK_VERSION);
    }

    private FSPMWRVersion() {
    }

}
