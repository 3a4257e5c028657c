/*
 * Holds the database connection settings, the text-literal quoting pieces and a shared
 * minute-precision date formatter; there are no instances, and the private constructor keeps it
 * so.
 */
package com.telteno.fspmwr.db;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Constants for table definition.
 * 
 */

public final class DBConstants {

    public static final String DB_ENCODING_UTF8 = "UNICODE_FSS";
    public static final String DB_ENCODING_SELECTED = DB_ENCODING_UTF8;
    public static final String DB_SEPARATOR_START = "'";
    /**
     * Opens a literal with the selected character-set prefix, so with UNICODE_FSS it gives
     * _UNICODE_FSS ' in front of the text.
     */
    public static final String DB_SEPARATOR_START_ENC = "_" + DB_ENCODING_SELECTED + " '";
    public static final String DB_SEPARATOR_END = "'";
    public static final String DB_HINT = "fspmwrfdb";
    public static final String DB_NAME = "fspmwr.fdb";
    public static final String DB_USER = "fspmwr";
    /** The password is set on the server, outside the code: system property firebirdPassword. */
    public static final String DB_PASS = System.getProperty("firebirdPassword");
    public static final int DB_PAGE_SIZE = 2048;
    public static final String DB_DIALECT = "3";
    public static final int DB_VERSION = 11;
    public static final String DB_NULL = "NULL";

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    public static String formatDate(Date date) {
        // SimpleDateFormat is not thread-safe, so every caller locks the one shared instance while
        // formatting.
        synchronized (DB_DATE_FORMAT) {
            return DB_DATE_FORMAT.format(date);
        }
    }
    private static final DateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private DBConstants() {
    }
}
