/*
 * Wraps an InputStream so that any IOException from read, skip, available, reset or close is
 * reported to an FsmsStreamEventHandler and then rethrown unchanged. mark and markSupported pass
 * straight through, since they declare no IOException.
 */
package com.telteno.fsa.comm.http;

import java.io.IOException;
import java.io.InputStream;

final class FsmsInputStream extends InputStream {

    private final InputStream stream;

    private final FsmsStreamEventHandler eventHandler;

    FsmsInputStream(final InputStream stream,
                    final FsmsStreamEventHandler eventHandler)
    {
        this.stream = stream;
        this.eventHandler = eventHandler;
    }

    @Override
    public int read() throws IOException {
        try {
            return this.stream.read();
        }
        catch(final IOException ex) {
            // The handler runs before the rethrow. If the handler itself throws, that exception
            // propagates instead of ex.
            this.eventHandler.ioException(ex);
            throw ex;
        }
    }

    /**
     * Delegating the bulk read directly keeps the wrapped stream's own block read, instead of
     * InputStream's default byte-by-byte loop. A -1 at end of stream passes through unchanged.
     */
    @Override
    public int read(final byte[] b, final int off, final int len)
                                                throws IOException
    {
        try {
            return this.stream.read(b, off, len);
        }
        catch(final IOException ex) {
            this.eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        try {
            this.stream.reset();
        }
        catch(final IOException ex) {
            this.eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public long skip(final long n) throws IOException {
        try {
            return this.stream.skip(n);
        }
        catch(final IOException ex) {
            this.eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public int available() throws IOException {
        try {
            return this.stream.available();
        }
        catch(final IOException ex) {
            this.eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            this.stream.close();
        }
        catch(final IOException ex) {
            this.eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void mark(final int readlimit) {
        this.stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }
}
