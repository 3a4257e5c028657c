package com.telteno.shaded.common.util;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

/**
 * Extension of {@link DataOutputStream} which opens the underlying
 * {@link FileOutputStream} lazily just before data is written in it,
 * writes a header when it is opened and a footer when it is closed.
 *
 */
final class ErrorLogStream extends DataOutputStream {
    
    private final static String NEW_LINE = 
        System.getProperty("line.separator");

    /** Used as a parameter to <code>FileOutputStream</code> */
    private final String logFilename;
    
    /** String info about the application. */
    private final String appInfo;

    /** 
     * Flag to indicate whether the underlying file output stream is actually
     * opened or not yet.
     */
    private boolean opened;

    /** Creates the stream without opening the log file yet. */
    ErrorLogStream(String logFilename, String appInfo) {
        // There is no underlying stream until the first write, so an unused log never creates a
        // file.
        super(null);
        this.opened = false;
        this.logFilename = logFilename;
        this.appInfo = appInfo;
    }

    public void write(int b) throws IOException {
        ensureOpen();
        super.write(b);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        ensureOpen();
        super.write(buf, off, len);
    }

    public void close() throws IOException {
        // A stream that was never opened writes no footer and leaves no file behind.
        if (opened) {
            writeBytes(NEW_LINE);
            writeBytes("-------Closed on ");
            writeBytes(new Date().toString());
            writeBytes(NEW_LINE);
            super.close();
        }
    }

    public void flush() throws IOException {
        // Guarded because the underlying stream is null until the file is opened.
        if (opened) {
            super.flush();
        }
    }

    private void ensureOpen() throws IOException {
        if (!opened) {
            try {
                // Runs privileged so that opening the file depends on this code's permissions, not
                // on those of whoever is writing to System.err.
                out = (OutputStream) AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            return new FileOutputStream(logFilename, true);
                        }
                    }
                );
            } catch (PrivilegedActionException pex) {
                Exception ex = pex.getException();
                if (ex instanceof IOException) {
                    throw (IOException) ex;
                } else {
                    // Only IOException is declared here, so any other failure is wrapped in a
                    // RuntimeException.
                    throw new RuntimeException("unexpected exception: " + ex);
                }
            }
            writeBytes(NEW_LINE);
            writeBytes("-------Opened on ");
            writeBytes(new Date().toString());
            if (appInfo != null && appInfo.trim().length() > 0) {
                writeBytes(" with ");
                writeBytes(appInfo);
            }
            writeBytes(NEW_LINE);
            // This is set only after the header is written. If opening fails, opened stays false
            // and the next write tries again.
            opened = true;
        }
    }
}
