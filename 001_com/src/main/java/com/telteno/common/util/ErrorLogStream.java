/*
 * An output stream that opens its log file only on the first write, then appends to it and creates
 * parent directories as needed. Each open writes a header with the time and application details,
 * and close writes a closing line; flush and close do nothing if nothing was written, so an unused
 * stream creates no file.
 */
package com.telteno.common.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

final class ErrorLogStream extends DataOutputStream {
    private static final String NEW_LINE = System.getProperty("line.separator");

    private final File logFile;

    private final String appInfo;

    private boolean opened = false;

    ErrorLogStream(File logFile, String appInfo) {
        // There is no underlying stream yet; ensureOpen assigns the inherited out field on the
        // first write.
        super(null);

        this.logFile = logFile;

        // Spaces in the OS name become underscores, so 'Mac OS X' appears as 'Mac_OS_X' and the
        // info fields stay separated by spaces.
        String osName = System.getProperty("os.name");
        if (osName != null) {
            osName = osName.replace(' ', '_');
        }
        this.appInfo = appInfo + " JRE/" + System.getProperty("java.version")
                + ' ' + osName + '/' + System.getProperty("os.version");
    }

    @Override
    public void write(int b) throws IOException {
        this.ensureOpen();
        super.write(b);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        this.ensureOpen();
        super.write(buf, off, len);
    }

    @Override
    public void close() throws IOException {
        if (this.opened) {
            this.writeBytes(ErrorLogStream.NEW_LINE);
            this.writeBytes("-------Closed on ");
            this.writeBytes(new Date().toString());
            this.writeBytes(ErrorLogStream.NEW_LINE);
            super.close();
        }
    }

    @Override
    public void flush() throws IOException {
        if (this.opened) {
            super.flush();
        }
    }

    private void ensureOpen() throws IOException {
        if (!this.opened) {
            try {
                // The file is opened inside doPrivileged, so it is created under this class's
                // permissions rather than the caller's; an IOException is rethrown as it is and
                // any other exception is wrapped.
                out = AccessController
                        .doPrivileged(new PrivilegedExceptionAction<OutputStream>() {
                            @Override
                            public OutputStream run() throws Exception {
                                File parent = ErrorLogStream.this.logFile
                                        .getParentFile();
                                if (parent != null) {
                                    parent.mkdirs();
                                }
                                return new FileOutputStream(
                                        ErrorLogStream.this.logFile, true);
                            }
                        });
            } catch (PrivilegedActionException pex) {
                Exception ex = pex.getException();
                if (ex instanceof IOException) {
                    throw (IOException) ex;
                }
                throw new RuntimeException("unexpected exception: " + ex);
            }

            // writeBytes writes straight to out, not through this class's write methods, so
            // writing the header does not re-enter ensureOpen.
            this.writeBytes(ErrorLogStream.NEW_LINE);
            this.writeBytes("-------Opened on ");
            this.writeBytes(new Date().toString());

            if (this.appInfo != null && this.appInfo.trim().length() > 0) {
                this.writeBytes(" with ");
                this.writeBytes(this.appInfo);
            }

            this.writeBytes(ErrorLogStream.NEW_LINE);

            // Setting opened last keeps flush and close as no-ops until the file and its header
            // exist.
            this.opened = true;
        }
    }

}
