/*
 * Maps raw OS data to platform IDs and localized display names, and also serves as a value object
 * of ID, name and version. getExtendedPlatformId turns an OS number, a version prefix and a
 * workstation/server type into one of the twelve constants. getExtendedPlatformName then uses that
 * ID to choose which resource strings to nest into a name. The Type and Architecture enums parse
 * raw string codes and print themselves through resource keys. Instances compare by ID and version
 * only, and matches offers a version-prefix test.
 */
package com.telteno.fsa.product;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;

/**
 * Platform ID constants and helper methods.
 *
 */
public final class Platform {
    /**
     * Unknown platform ID.
     */
    public static final int STANDARD = 0;
    /** Windows 2000. */
    public static final int WIN_2K = 1;
    /** Windows 2000 Server. */
    public static final int WIN_2K_SERVER = 2;
    /** Windows XP. */
    public static final int WIN_XP = 3;
    /** Windows 2003. */
    public static final int WIN_2003 = 4;
    /** Windows 95. */
    public static final int WIN_95 = 5;
    /** Windows 98. */
    public static final int WIN_98 = 6;
    /** Windows ME. */
    public static final int WIN_ME = 7;
    /** Windows Vista. */
    public static final int WIN_VISTA = 8;
    /** Windows Server 2008. */
    public static final int WIN_2008 = 9;
    /** Windows Server 2008 R2. */
    public static final int WIN_2008_R2 = 10;
    /** Windows 7. */
    public static final int WIN_7 = 11;

    /**
     * Operating system type
     */
    public enum Type {
        UNKNOWN,
        WORKSTATION,
        SERVER;

        @Override
        public String toString() {
            // Display text comes from the resource key Type. plus the constant name, for example
            // Type.SERVER.
            return ResourceUtils.getResourceString("Type." + name());
        }

        /**
         * Codes "2" and "3" both map to SERVER and "1" maps to WORKSTATION. Null or any other
         * string yields UNKNOWN, because the literal is the receiver of equals.
         */
        public static Type fromWindowsType(String windowsType) {
            if ("1".equals(windowsType)) {
                return WORKSTATION;
            } else if ("2".equals(windowsType)) {
                return SERVER;
            } else if ("3".equals(windowsType)) {
                return SERVER;
            } else {
                return UNKNOWN;
            }
        }
    }

    /**
     * Processor architecture
     */
    public enum Architecture {
        UNKNOWN,
        X86,
        X64;

        @Override
        public String toString() {
            return ResourceUtils.getResourceString("Architecture." + name());
        }

        /**
         * Only "0" and "9" are recognized; any other value, including null, gives UNKNOWN.
         */
        public static Architecture fromWindowsArch(String windowsArch) {
            if ("0".equals(windowsArch)) {
                return X86;
            } else if ("9".equals(windowsArch)) {
                return X64;
            } else {
                return UNKNOWN;
            }
        }
    }

    /**
     * Extracts a more detailed platform ID based on the platform ID, platform
     * version and OS type. Currently only Windows platforms are
     * distinguished.
     *
     * @param os OS
     * @param osVersion Operating system version
     * @param osType Operating system type
     * @return ID
     */
    public static int getExtendedPlatformId(int os, String osVersion, Type osType) {

        // Null is treated as an empty version, which matches no prefix below and so ends in
        // STANDARD.
        if (osVersion == null) {
            osVersion = "";
        }

        switch (os) {
        case 1:
            // Tests are prefix checks, so a version such as 5.0.2195 matches 5.0. Any type other
            // than SERVER, including UNKNOWN, counts as the non-server variant.
            if (osVersion.startsWith("5.0")) {
                if (osType == Type.SERVER) {
                    return WIN_2K_SERVER;
                } else {
                    return WIN_2K;
                }
            } else if (osVersion.startsWith("5.1") ||
                       (osType == Type.WORKSTATION && osVersion.startsWith("5.2"))) {
                // Version 5.2 yields XP only for a workstation type; for a server or UNKNOWN type
                // it falls to the next branch and yields WIN_2003.
                return WIN_XP;
            } else if (osVersion.startsWith("5.2")) {
                return WIN_2003;
            } else if (osVersion.startsWith("6.0")) {
                // Windows Vista or Server 2008
                if (osType == Type.SERVER) {
                    return WIN_2008;
                } else {
                    return WIN_VISTA;
                }
            } else if (osVersion.startsWith("6.1")) {
                // Windows 7 or server 2008 R2
                if (osType == Type.SERVER) {
                    return WIN_2008_R2;
                } else {
                    return WIN_7;
                }
            }
            // An os value of 1 with an unmatched version leaves the switch and yields STANDARD.
            break;

        case 2:
            // For an os value of 2 only these three version prefixes are recognized; otherwise
            // control falls out of the switch.
            if (osVersion.startsWith("4.0")) {
                return WIN_95;
            } else if (osVersion.startsWith("4.1")) {
                return WIN_98;
            } else if (osVersion.startsWith("4.9")) {
                return WIN_ME;
            }
        }
        return STANDARD;
    }

    public static String getExtendedPlatformName(int os, String osVersion, Type osType, Architecture osArch) {
        // osType and osArch are dereferenced with name() below, so unlike getExtendedPlatformId
        // this method needs both to be non-null.
        int extendedPlatformId = getExtendedPlatformId(os, osVersion, osType);

        // Each resource is used as a format pattern: the OS text is wrapped by the type-suffix
        // pattern with osType, and that result is wrapped by the architecture-suffix pattern with
        // osArch.
        String typeKey = "typeSuffix." + osType.name();
        String archKey = "archSuffix." + osArch.name();

        switch (extendedPlatformId) {
        case STANDARD: {
            // Whitespace-only versions count as empty and select the _nover keys.
            boolean osVersionIsEmpty = (osVersion == null || osVersion.trim().length() == 0);
            String osStr = Integer.toString(os);

            // For os values 1 to 5 the key is the number itself, so os 3 with version 7.2 formats
            // key 3 with argument 7.2. Other values use the generic unknown keys with the number
            // as an argument.
            if (os >= 1 && os <= 5) {
                if (osVersionIsEmpty) {
                    return ResourceUtils.getResourceString(archKey, new Object[]{
                            ResourceUtils.getResourceString(typeKey, new Object[]{
                                ResourceUtils.getResourceString(osStr + "_nover"), osType
                            }),
                            osArch
                    });
                } else {
                    return ResourceUtils.getResourceString(archKey, new Object[]{
                            ResourceUtils.getResourceString(typeKey, new Object[]{
                                ResourceUtils.getResourceString(osStr, new Object[]{osVersion}), osType
                            }),
                            osArch
                    });
                }
            } else {
                if (osVersionIsEmpty) {
                    return ResourceUtils.getResourceString(archKey, new Object[]{
                            ResourceUtils.getResourceString(typeKey, new Object[]{
                                ResourceUtils.getResourceString(
                                "unknown_nover", new Object[] {osStr}), osType
                            }),
                            osArch
                    });
                } else {
                    return ResourceUtils.getResourceString(archKey, new Object[]{
                            ResourceUtils.getResourceString(typeKey, new Object[]{
                                ResourceUtils.getResourceString("unknown", new Object[]{osStr, osVersion}),
                                osType
                            }),
                            osArch});
                }

            }
        }

        // Recognized Windows IDs skip the type suffix and wrap only the fixed name with the
        // architecture pattern.
        case WIN_2K:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win2k"), osArch
            });
        case WIN_2K_SERVER:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win2kserver"), osArch
            });
        case WIN_XP:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("winxp"), osArch
            });
        case WIN_2003:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win2003"), osArch
            });
        case WIN_95:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win95"), osArch
            });
        case WIN_98:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win98"), osArch
            });
        case WIN_ME:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("winme"), osArch
            });
        case WIN_VISTA:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("winvista"), osArch
            });
        case WIN_2008:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win2008"), osArch
            });
        case WIN_2008_R2:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win2008r2"), osArch
            });
        case WIN_7:
            return ResourceUtils.getResourceString(archKey, new Object[]{
                    ResourceUtils.getResourceString("win7"), osArch
            });
        default:
            // Reached only if getExtendedPlatformId returns an ID that has no case above.
            throw new RuntimeException("unknown extended platform ID: " + extendedPlatformId);
        }
    }

    /**
     * equals and hashCode use id and version; name only appears in getName and toString.
     */
    private final int id;
    private final String version;
    private final String name;

    /**
     * Creates a new platform object.
     *
     * @param id ID
     * @param name name
     * @param version version string - can be <code>null</code>
     */
    public Platform(int id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    /**
     * Returns the name of this platform.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the platform ID.
     *
     * @return ID
     */
    public int getID() {
        return id;
    }

    /**
     * Returns the platform version information.
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Name is not compared, so two platforms with the same ID and version but different names are
     * equal. Versions are compared through ObjectUtils.equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Platform) {
            // compare ID and version
            Platform that = (Platform)obj;
            return that.id == this.id
                && ObjectUtils.equal(that.version, this.version);
        } else {
            return false;
        }
    }

    /**
     * Requires equal IDs plus a version prefix match: 5.1.2600 matches a pattern of 5.1. If either
     * version is null the result is false, and a null patternPlatform throws.
     */
    public boolean matches(Platform patternPlatform) {
        return id == patternPlatform.id
            && version != null
            && patternPlatform.version != null
            && version.startsWith(patternPlatform.version);
    }

    public String toString() {
        // A null version prints as the text null after the name.
        return name + ' ' + version;
    }

    public int hashCode() {
        // Mixes version, then id, the same fields equals uses. For example, id 3 with a null
        // version gives 17+37*17 = 646, then 646+37*646+3 = 24551.
        int hash = 17;
        hash += 37 * hash + (version == null ? 0 : version.hashCode());
        hash += 37 * hash + id;
        return hash;
    }

}
