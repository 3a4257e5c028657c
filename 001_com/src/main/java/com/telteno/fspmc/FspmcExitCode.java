package com.telteno.fspmc;

/**
 * Predefined FSPMC exit codes
 *
 */
public enum FspmcExitCode {

    /**
     * OK
     */
    OK (0),
    /**
     * Internal error
     */
    INTERNAL_ERROR(100),

    /**
     * Non graphic environment
     */
    NO_GRAPHIC_ENVIRONMENT(101),

    /**
     * Connection lost
     */
    SERVER_CONNECTION_LOST(102);


    /**
     * Value used as the system exit code, for example 102 for SERVER_CONNECTION_LOST and 0 for OK.
     */
    private final int codeValue;

    /**
     * Constructor
     *
     * @param codeValue Exit code value
     */
    private FspmcExitCode(int codeValue) {
        this.codeValue = codeValue;
    }

    /**
     * Returns exit code value
     * @return exit code value
     */
    public int getCodeValue() {
        return codeValue;
    }    
}
