package com.telteno.shaded.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is an re-implementation of java.io.ByteArrayInputStream that allows
 * re-filling with data without object creation.
 */
public final class FByteArrayInputStream extends InputStream {
    
    /** Increment of buffer size */
    public static final int BUFFER_SIZE = 1024;
    
    /**
     * The readable bytes are buf[pos] up to but not including buf[count]. Here count is an end
     * index, not a length. Arrays passed in are kept as given, not copied.
     */
    protected byte buf[];

    protected int pos;

    /**
     * Holds the position that reset() returns to. It starts at 0, or at offset for the offset
     * constructor.
     */
    protected int mark = 0;

    protected int count;

    /**
     * Creates an empty ByteArrayInputStream
     */
    public FByteArrayInputStream() {
        // An empty stream: count is 0, so read() returns -1 at once.
        buf = new byte[0];
    }
    
    /**
     * Creates ByteArrayInputStream of given size.
     * @param capacity size of buffer
     */
    public FByteArrayInputStream(final int capacity) {
        // Only allocates. count stays 0, so nothing is readable until changeBuffer or fillFrom is
        // called.
        buf = new byte[capacity];
    }

    /**
     * Creates ByteArrayInputStream of given buffer.
     * @param buff the input buffer
     */
    public FByteArrayInputStream(final byte[] buff) {
        this.buf = buff;
        this.pos = 0;
        this.count = buff.length;
    }
    
    /**
     * Creates ByteArrayInputStream of given size and buffer.
     * @param buf the input buffer
     * @param capacity size of buffer
     */
    public FByteArrayInputStream(final byte[] buf, final int capacity) {
        this.buf = buf;
        this.pos = 0;
        this.count = capacity;
        // count is used as an end index into buf, so it may not be larger than the array.
        if (buf.length < count) throw new RuntimeException();
    }
    
    /**
     * Creates ByteArrayInputStream of byte array instance at the given
     * <CODE>offset</CODE> with given <CODE>capacity</CODE>.
     * @param buf the input byte array
     * @param offset array start offset
     * @param capacity  array end offset
     */
    public FByteArrayInputStream(final byte[] buf, final int offset, 
            final int capacity) {
        this.buf = buf;
        this.pos = offset;
        this.mark = offset;
        // capacity is the end index, not a length counted from offset. For example, offset 4 and
        // capacity 10 make bytes 4 to 9 readable, which is 6 bytes.
        this.count = capacity;
        if (buf.length < count) throw new RuntimeException();
    }

    /**
     * Read a single byte from the stream.
     * Does not block. Returns -1 on EOF.
     * Can throw an IOException, but will not since
     * this is a memory-based input stream.
     */
    public synchronized int read() {
        // The & 0xff maps a signed byte to 0..255, so -1 can only mean end of data.
        return (this.pos < this.count) ? (this.buf[this.pos++] & 0xff) : -1;
    }

    /**
     * Fill len bytes starting at offset off from the stream into
     * the provided byte array.
     * Returns the actual number of bytes read (never more than len).
     * Does not block. Returns -1 if at the end of the stream.
     * Can throw an IOException, but will not since
     * this is a memory-based input stream.
     *
     * @param b the array to fill
     * @param off the offset to start filling at
     * @param len the maximum amount to read
     */
    public synchronized int read(final byte[] b, final int off, 
            final int len) {
        int len2 = len;
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len2 < 0) || 
                ((off + len2) > b.length) || ((off + len2) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        
        // This end check comes before the zero-length check, so a read of 0 bytes at the end
        // returns -1, not 0.
        if (this.pos >= this.count) {
            return -1;
        }
        
        // Shortens the copy to what is left. For example, pos 8, count 10 and len 5 copy 2 bytes.
        if ((this.pos + len2) > this.count) {
            len2 = this.count - this.pos;
        }
        
        if (len2 <= 0) {
            return 0;
        }
        
        System.arraycopy(this.buf, this.pos, b, off, len2);
        this.pos += len2;
        return len2;
    }
    
    /**
     * Skips up to n bytes, never past the end of the data.
     * Returns the number of bytes actually skipped.
     */
    public synchronized long skip(long n) {
        long skip = n;
        if ((this.pos + skip) > this.count) {
            skip = (this.count - this.pos);
        }
        // A negative n leaves pos unchanged and returns 0.
        if (skip < 0) {
            return 0;
        }
        this.pos += skip;
        return skip;
    }
    
    /**
     * The number of bytes that can be read from this stream
     * without blocking.
     */
    public synchronized int available() {
        return this.count - this.pos;
    }

    /**
     * Are mark/reset supported? (Yes)
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Set the current marked position in the stream.
     * ByteArrayInputStream objects are marked at position zero by
     * default when constructed.  They may be marked at another
     * position within the buffer by this method.
     */
    public void mark(int readAheadLimit) {
        // readAheadLimit is ignored. The mark stays valid for the whole buffer.
        this.mark = this.pos;
    }

    public synchronized void reset() {
        this.pos = this.mark;
    }
    
    /** 
     * Discards current buffer and set new buffer for reading
     * @throws java.io.IOException not used here
     */
    public void changeBuffer(final byte[] buffer) throws IOException {
        this.pos = 0;
        this.mark = 0;
        // The whole array becomes readable, from index 0 to buffer.length.
        this.count = buffer.length;
        this.buf = buffer;
    }

    /** 
     * Discards current buffer and set new buffer for reading
     * @throws java.io.IOException not used here
     */
    public void changeBuffer(byte[] buffer, final int offset, 
            final int len) throws IOException {
        this.pos = offset;
        this.mark = offset;
        // len is an end index, like capacity in the offset constructor, not a count from offset.
        this.count = len;
        this.buf = buffer;
    }
    
    /** 
     * Fill internal buffer from given InputStream
     * @throws java.io.IOException on IO errors
     */
    public void fillFrom(final InputStream in, final int len) throws IOException {
        this.pos = 0;
        this.mark = 0;
        this.count = len;
        
        // The existing array is reused when it is large enough. Arrays handed out earlier by
        // getBytes are then overwritten.
        if ((this.buf == null) || (len > this.buf.length)) {
            this.buf = new byte[len];
        }
        
        int temp;
        int k;
        
        // Read as much as possible
        temp = in.read(this.buf, 0, len);
        
        // The source was already at its end, so the stream is left empty.
        if (temp == -1) {
            this.count = 0;
            return;
        }
        
        // A single read may return fewer bytes than asked for, so reading repeats until len bytes
        // arrive. If the source ends early, count is the number of bytes actually read.
        while (temp != len) {
            k = in.read(this.buf, temp, len - temp);
            if (k == -1) {
                this.count = temp;
                return;
            }
            temp += k;
        }
    }
    
    /** 
     * Fill internal buffer from given InputStream
     * @throws java.io.IOException on IO errors
     */
    public void fillFrom(final InputStream is) throws IOException {
        this.pos = 0;
        this.mark = 0;
        
        if (this.buf == null) {
            this.buf = new byte[BUFFER_SIZE];
        }
        
        // With the empty array from the no-argument constructor, this reads 0 bytes. Since 0 is
        // not less than 0, it falls through to the growing loop below.
        this.count = is.read(this.buf);
        
        if (this.count == -1) {
            this.count = 0;
            return;
        }
        
        byte []b;
        int k;
        
        // A short first read does not end the fill: the rest of the buffer is filled before
        // growing starts. Only the end of data (-1) ends the fill.
        while (this.count < this.buf.length) {
            k = is.read(this.buf, this.count, this.buf.length - this.count);
            if (k == -1) {
                return;
            }
            this.count += k;
        }
        
        while (true) {
            // The array grows by BUFFER_SIZE each round and the bytes read so far are copied
            // across. For example, count 1024 gives a 2048-byte array, and the next read goes into
            // 1024..2047.
            b = new byte[this.count + BUFFER_SIZE];
            System.arraycopy(this.buf, 0, b, 0, this.count);
            this.buf = b;
            k = is.read(this.buf, count, BUFFER_SIZE);
            if (k == -1) {
                return;
            }
            // A short read is not the end of data; reading goes on until -1 is returned.
            this.count += k;
        }
    }

    public synchronized void close() throws IOException {}

    /**
     * Returns the internal array itself, which may be longer than getSize().
     */
    public synchronized byte[] getBytes() {
        return this.buf;
    }
    
    public int getSize() {
        return this.count;
    }
    
}
