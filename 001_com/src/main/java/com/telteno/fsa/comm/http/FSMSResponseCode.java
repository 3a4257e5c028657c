package com.telteno.fsa.comm.http;

/**
 * Integer codes returned by FSMS. Value 6 has no constant here, so FSMSResponseCodeException
 * reports it as unknown.
 */
public final class FSMSResponseCode {

    // FSMS errors:

    /** FSMS response code: Command completed successfully. No error. */
    public static final int FSMS_ADM_OK = 0;

    /** FSMS response code: Requested feature is not supported by this type of
     * FSMS. */
    public static final int FSMS_ADM_NOT_SUPPORTED = 1;

    /** FSMS response code: The command was discarded temporarily, probably due
     * to some other operation being in progress. */
    public static final int FSMS_ADM_BUSY = 2;

    /** FSMS response code: The command failed to the internal error of FSMS. */
    public static final int FSMS_ADM_ERROR = 3;

    /** FSMS response code: The package failed to install, because information
     * it is trying to write conflicts with information in some existing
     * package.<BR>e.g. if both packages try to install configuration data for
     * the same host. */
    public static final int FSMS_ADM_CONFLICT = 4;

    /** FSMS response code: The application was not found. */
    public static final int FSMS_ADM_NOT_FOUND = 5;

    /** FSMS response code: zip file is not correct. */
    public static final int FSMS_ADM_INVALID_ZIP = 7;

    /** FSMS response code: FSMS is not initialized. */
    public static final int FSMS_ADM_NOT_INITIALIZED = 8;

    /** FSMS response code: Session is not valid. */
    public static final int FSMS_ADM_SESSION_NOT_VALID = 9;

    /** FSMS response code: PollingID is not valid. */
    public static final int FSMS_ADM_POLLINGID_INVALID = 10;



    /**
     * Lower end of the known code range 0..10.
     */
    public static final int MINIMAL_CODE = 0;

    /**
     * FSMSResponseCodeException uses this as the upper limit when it classifies an invalid code.
     */
    public static final int MAXIMAL_CODE = 10;

    /** Sanity check. Should not conflict with any of other error codes. */
    public static final int CODE_IS_NOT_FOUND_IN_FSMS = -13;



    /**
     * Holds constants only, so it cannot be instantiated.
     */
    private FSMSResponseCode() {
    }
}
