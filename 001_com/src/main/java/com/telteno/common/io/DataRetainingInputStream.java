/*
 * Wraps an input stream and copies every byte that passes through it into a growing private
 * buffer, so the part already consumed can be replayed later. Both read methods call the wrapped
 * stream first and append only what it actually delivered, and skip goes through read so skipped
 * bytes are kept too. getReadBytesBuffer switches retaining off for good and hands out the buffer
 * itself, whose first getReadBytesCount bytes are valid.
 */
package com.telteno.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Input stream that keeps the bytes read from it, so that a stream whose beginning was read (e.g.
 * a header) can still be copied whole: write the retained bytes, then copy the rest.
 * Retaining stops when the buffer is handed out by {@link #getReadBytesBuffer()}, so the caller
 * may then use the buffer for copying.
 */
public class DataRetainingInputStream extends FilterInputStream {

    /**
     * Only the first count bytes are meaningful; the array is replaced, never shrunk, when it
     * grows.
     */
    private byte[] buffer = new byte[IOUtils.DEFAULT_BUFFER_SIZE];
    private int count = 0;
    private boolean retaining = true;

    public DataRetainingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // The end-of-stream value -1 is never stored, and nothing is stored once the buffer has
        // been handed out.
        if (b != -1 && retaining) {
            ensureCapacity(count + 1);
            buffer[count++] = (byte) b;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // The bytes are copied from the caller's array after the read, so only the n bytes
        // delivered are kept, and a result of 0 or -1 adds nothing.
        if (n > 0 && retaining) {
            ensureCapacity(count + n);
            System.arraycopy(b, off, buffer, count, n);
            count += n;
        }
        return n;
    }

    /**
     * Skipped bytes are read, so that they are retained too.
     */
    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        // The scratch array is capped at 4096 bytes, so a large skip is read in chunks; a skip of
        // 0 returns 0 without reading.
        byte[] scratch = new byte[(int) Math.min(n, 4096)];
        while (skipped < n) {
            int r = read(scratch, 0, (int) Math.min(n - skipped, scratch.length));
            if (r <= 0) {
                break;
            }
            skipped += r;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Returns the buffer whose first {@link #getReadBytesCount()} bytes are the bytes read so far,
     * and stops retaining.
     */
    public byte[] getReadBytesBuffer() {
        retaining = false;
        return buffer;
    }

    public int getReadBytesCount() {
        return count;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            // Grows to at least double the length, e.g. a 100-byte buffer that must hold 150
            // becomes 200, and one that must hold 250 becomes 250.
            buffer = Arrays.copyOf(buffer, Math.max(capacity, buffer.length << 1));
        }
    }
}
