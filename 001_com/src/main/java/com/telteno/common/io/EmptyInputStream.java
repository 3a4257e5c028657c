/*
 * Supplies a shared input stream that holds no bytes, for callers that need a stream but have no
 * data.
 */
package com.telteno.common.io;

import java.io.InputStream;

/**
 * Input stream with no data: every read reports the end of the stream.
 */
public final class EmptyInputStream extends InputStream {

    /**
     * Stateless, so one shared instance can serve all callers.
     */
    public static final EmptyInputStream INSTANCE = new EmptyInputStream();

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private EmptyInputStream() {
    }

    @Override
    public int read() {
        return -1;
    }
}
