/*
 * Exposes ByteArrayOutputStream's internal array uncopied; only its first size() bytes hold data,
 * and growth replaces it.
 */
package com.telteno.common.io;

import java.io.ByteArrayOutputStream;

public class FByteArrayOutputStream extends ByteArrayOutputStream {
    
    public FByteArrayOutputStream() {
        super();
    }
    
    public FByteArrayOutputStream(int size) {
        super(size);
    }
    
    public final byte[] getBuffer() {
        return buf;
    }
    
}
