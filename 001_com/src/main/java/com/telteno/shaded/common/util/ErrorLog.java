/*
 * Writes error entries to System.err, each framed by blank lines and led by the current date;
 * setSystemErr can first point System.err at a log file that opens on first write.
 */
package com.telteno.shaded.common.util;

import java.io.PrintStream;

/**
 * Provides centralized interface to logging errors in applications.
 *
 */
public final class ErrorLog 
{
    //------------------------------------------------------------------------//
    // Static methods

    /** Redirects System.err to a <code>PrintStream</code> on the provided logfile */
    public static void setSystemErr(String logName, String appInfo) {
        if (logName == null) {
            throw new IllegalArgumentException("logName must not be null");
        }
        // Pending output is flushed to the old stream before setErr replaces it, and the new
        // stream flushes on every println.
        System.err.flush();
        PrintStream errorLog = 
            new PrintStream(new ErrorLogStream(logName, appInfo), true);
        System.setErr(errorLog);
    }
    
    /**
     * printStackTrace writes to System.err, so the trace goes wherever setSystemErr last pointed
     * it.
     */
    public static void log(Throwable th) {
        System.err.println();
        System.err.println(new java.util.Date());
        th.printStackTrace();
        System.err.println();
    }

    public static void log(String msg) {
        System.err.println();
        System.err.println(new java.util.Date());
        System.err.println(msg);
        System.err.println();
    }
    
    private ErrorLog() {};
}
