package com.telteno.fsa.mib;

import com.telteno.common.util.Oid;

/**
 * OIDs for fsma.
 */
public final class FsmaOids {

    /**
     * The class only holds constants. The private constructor keeps it from being instantiated
     * outside this class. Each String OID extends FSMA_OID, e.g. FSMA_OID_PLATFORM is
     * "1.3.6.1.4.1.2213.11.2.90.4". FSMA_VERSION_OID repeats the prefix literally, so changing
     * FSMA_OID does not move it. Most Oid constants are built from their string, so editing a
     * string also changes its Oid.
     */
    private FsmaOids() {
        // Nothing to do
    }

    /**
     * OID number for the fsma.
     */
    public static final String FSMA_OID = "1.3.6.1.4.1.2213.11";

    /**
     * OID for the web club area.
     */
    public static final String FSMA_OID_WEB_CLUB_AREA = FSMA_OID + ".1.11.4.1";

    /**
     * OID for platform name.
     */
    public static final String FSMA_OID_PLATFORM = FSMA_OID + ".2.90.4";

    /**
     * OID for platform version.
     */
    public static final String FSMA_OID_PLATFORM_VERSION = FSMA_OID + ".2.90.5";

    /**
     * OID for platform type.
     */
    public static final String FSMA_OID_PLATFORM_TYPE = FSMA_OID + ".2.90.20";

    /**
     * OID for platform architecture.
     */
    public static final String FSMA_OID_PLATFORM_ARCH = FSMA_OID + ".2.90.30";

    /**
     * OID for Windows NetBIOS name.
     */
    public static final String FSMA_OID_WINS_NAME = FSMA_OID + ".2.90.6";

    /**
     * OID for DNS names.
     */
    public static final String FSMA_OID_DNS_NAMES = FSMA_OID + ".2.90.7";

    /**
     * OID for IP addresses.
     */
    public static final String FSMA_OID_IP_ADDRESSES = FSMA_OID + ".2.90.8";

    /**
     * OID for Unique ID.
     */
    public static final String FSMA_OID_UID = FSMA_OID + ".2.90.9";

    /**
     * FSMA version OID.
     */
    public static final Oid FSMA_VERSION_OID = new Oid("1.3.6.1.4.1.2213.11.2.1");

    /**
     * Platform name OID.
     */
    public static final Oid PLATFORM_OID = new Oid(FsmaOids.FSMA_OID_PLATFORM);

    /**
     * Platform version OID.
     */
    public static final Oid PLATFORM_VERSION_OID = new Oid(FsmaOids.FSMA_OID_PLATFORM_VERSION);

    /**
     * Platform type OID.
     */
    public static final Oid PLATFORM_TYPE_OID = new Oid(FSMA_OID_PLATFORM_TYPE);

    /**
     * Platform architecture OID.
     */
    public static final Oid PLATFORM_ARCH_OID = new Oid(FSMA_OID_PLATFORM_ARCH);

}
