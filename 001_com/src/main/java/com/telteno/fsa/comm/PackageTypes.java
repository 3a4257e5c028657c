/*
 * Lists the integer IDs of package types, grouped by comments into configuration,
 * client-generated, feature-directory and client packages. The values are neither sequential nor
 * sorted, so each one is looked up by its name. A new type needs a number not already used here.
 * The private constructor keeps the class to constants only.
 */
package com.telteno.fsa.comm;

/**
 * Defines types of packages.
 */
public final class PackageTypes {

    /**
     * Listed first, outside the commented groups below.
     */
    public static final int REPOSITORY_CONFIG_FILE = 27;

    /*
            configuration
    */

    public static final int BASE_POLICY_FILE = 4;

    public static final int INCREMENTAL_POLICY_FILE = 5;

    /*
            client generated
    */

    public static final int TRAP = 6;

    public static final int AV_REPORT = 7;
    
    public static final int HOST_AUTOREG_REQUEST = 13;

    /*
            feature directories
    */

    public static final int MIB_FILE = 15;

    public static final int MIB_STRING_TABLE = 37;

    public static final int PRODUCT_EXTENSION_JAR = 14;

    public static final int PRODUCT_IMAGE = 23;

    public static final int PRODUCT_XML_VIEW_FILES = 48;

    public static final int DOMAIN_DB_METAINFO = 16;

    public static final int DOMAIN_DB_AUTOREG_IMPORT_RULES = 55;

    public static final int DOMAIN_DB_DOMAIN_FILE = 17;

    public static final int DOMAIN_DB_POLICY_DATA_FILE = 19;

    /*
            client packages
    */

    public static final int INCOMING_INSTALLATION_PACKAGE = 21;

    public static final int ORIGINAL_INSTALLATION_PACKAGE = 22;

    /**
     * Value 3, the lowest ID here, although it is grouped with the client packages.
     */
    public static final int DISTRIBUTION_INSTALLATION_PACKAGE = 3;


    /* Virus database directory for virus database installation packages */
    public static final int VIRUS_DB = 24;

    /**
     * Also the polling-period key that PollingThreadBase.getPollingPeriodId uses for
     * SPYWARE_DB_HEADER and SPLIT_DB_HEADERS.
     */
    public static final int VIRUS_DB_INDEX = 25;

    public static final int VIRUS_DB_HEADER = 59;

    public static final int SPYWARE_DB = 57;

    public static final int SPYWARE_DB_HEADER = 56;
    
    /**
     * Maps to VIRUS_DB_INDEX when a polling period is chosen, just as SPYWARE_DB_HEADER does.
     */
    public static final int SPLIT_DB_HEADERS = 60;

    public static final int POLICY_MASTER_IDX_FILE = 28;

    /**
     * Status package type.
     */
    public static final int STATUS_MASTER_IDX_FILE = 29;


    /**
     * Host ID package.
     */
    public static final int STATUS_HOST_ID_FILE = 33;

    /**
     * Unknown application report package.
     */
    public static final int UNKNOWN_APPLICATION_REPORT = 54;

    /**
     * Security news.
     */
    public static final int SECURITY_NEWS = 58;

    /**
     * Private constructor - class not meant to be instantiated.
     */
    private PackageTypes() {

    }
}
