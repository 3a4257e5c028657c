package com.telteno.fsa.comm.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Combines an {@link OutputStream output stream} to an HTTP request,
 * whose response is checked when the stream is closed.
 */
final class HttpPackageLocationOutputStream extends OutputStream {
    
    private final OutputStream stream;
    private final HttpManager httpManager;
    private final HttpURLConnection urlConnection;
    
    /**
     * Set before the inner stream closes, so a second close does nothing, even if the first one
     * threw.
     */
    private boolean isClosed = false;
    
    /**
     * The constructor for the link.
     * @param stream The output stream that is used to fill the request.
     * @param manager the manager that handles connections. Used for the socket
     *		creation and communication.
     * @param urlConnection the connection the request is sent through
     */
    HttpPackageLocationOutputStream(final OutputStream stream, final HttpManager manager,
            final HttpURLConnection urlConnection) {
        this.stream = stream;
        this.httpManager = manager;
        this.urlConnection = urlConnection;
    }
    
    /**
     * Closes the link and sends the request.
     */
    public void close() throws IOException, FSMSResponseCodeException,
            HttpStatusConflictException {
        
        if (!isClosed) {
            isClosed = true;
            stream.close();
            analyseResponseCode();
        }
    }
    
    /**
     * Flushes the buffer
     */
    public void flush() throws IOException {
        stream.flush();
    }
    
    /**
     * Used to fill the request with data.
     * @param buffer data to be put to data buffer.
     * @param off offset in data buffer.
     * @param len length of data to put to data buffer.
     */
    public void write(byte[] buffer, int off, int len) throws IOException {
        stream.write(buffer, off, len);
    }
    
    /**
     * Used to fill the request with data.
     * @param b integer, that contains data to be put to data buffer.
     */
    public void write(int b) throws IOException {
        stream.write(b);
    }
    
    /**
     * Any non-zero code fails the write. Code 4 maps to an ACCESS_PACKAGE conflict; codes 1, 2, 3,
     * 8 and 9 get the one-argument exception; all others get the two-argument form.
     */
    private void analyseResponseCode() throws IOException {
        int code = httpManager.getResponseCode(urlConnection);
        
        if (code != FSMSResponseCode.FSMS_ADM_OK) {
            if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                throw new HttpStatusConflictException(HttpStatusConflictException.ACCESS_PACKAGE);
                
            } else if (code == FSMSResponseCode.FSMS_ADM_BUSY
                    || code == FSMSResponseCode.FSMS_ADM_ERROR
                    || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED
                    || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED
                    || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                
                throw new FSMSResponseCodeException(code);
            }
            
            throw new FSMSResponseCodeException(true, code);
        }
    }
    
}
