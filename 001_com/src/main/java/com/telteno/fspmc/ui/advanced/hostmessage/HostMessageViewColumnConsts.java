package com.telteno.fspmc.ui.advanced.hostmessage;

public final class HostMessageViewColumnConsts {
    /**
     * The values must stay consecutive from FIRST_COLUMN to LAST_COLUMN, because COLUMN_NUMBER is
     * derived from the two ends.
     */
    public static final int ACK         = 0; // acknowledged
    public static final int SEVERITY    = 1; // severity
    public static final int TIME        = 2; // time of the message
    public static final int DESCRIPTION = 3; // description
    public static final int SOURCE      = 4; // source
    public static final int PRODUCT     = 5; // name of the product
    public static final int FILE        = 6; // file name

    public static final int FIRST_COLUMN = ACK;
    public static final int LAST_COLUMN  = FILE;
    /**
     * 6 - 0 + 1 = 7 columns.
     */
    public static final int COLUMN_NUMBER = LAST_COLUMN - FIRST_COLUMN + 1;


    private HostMessageViewColumnConsts() {
        super();
    }
}
