package com.telteno.shaded.common.util;

import java.io.InputStream;
import java.io.Writer;

/**
 * BASE64 encoder.<p>
 *
 * The implementation handles the encode in chunks, suitable to handle
 * input <code>byte[]</code> of arbitrary size.<p>
 *
 */
public final class BASE64Encoder {

    /**
     * Only static methods are offered, so instances are never created.
     */
    private BASE64Encoder() {}

    //------------------------------------------------------------------------//
    // Constants

    private static final byte[] map;

    static {
	// Fills the 64-entry alphabet in index order: 0-25 'A'-'Z', 26-51 'a'-'z', 52-61 '0'-'9', 62
	// '+', 63 '/'.
	int i = 0;
	map = new byte[64];

	for (int c = 'A'; c <= 'Z'; c++)
	    map[i++] = (byte)c;
	for (int c = 'a'; c <= 'z'; c++)
	    map[i++] = (byte)c;
	for (int c = '0'; c <= '9'; c++)
	    map[i++] = (byte)c;
	map[i++] = '+'; map[i++] = '/' ;
    }

    //------------------------------------------------------------------------//
    // Public methods

    /**
     * Encode the data in a <code>byte[]</code> to
     * produce a <code>String</code>.
     *
     * @param buffer  The binary data to be encoded.
     *
     * @return  A <code>String</code> representing the BASE64 encoded data.
     */
    public static String encode(byte[] buffer) {
	// An empty array yields an empty string.
	try {
	    java.io.StringWriter outStream = 
		new java.io.StringWriter(buffer.length + buffer.length >> 1);
	    encode(new java.io.ByteArrayInputStream(buffer), outStream);
	    return(outStream.toString());
	}
	catch (java.io.IOException ex) {
            ErrorLog.log(ex);
	    // In-memory streams are not expected to fail, so any IOException is logged and turned into
	    // an Error rather than declared.
	    throw new Error("unexpected IOException: " + ex);
	}
    }

    private static void encode(InputStream inStream,
                               Writer outStream)
        throws java.io.IOException
    {
        // 57 bytes is a multiple of 3, so every full chunk encodes as exactly 19 atoms, or 76
        // characters, with no padding in the middle of the output.
        byte [] tmpbuffer = new byte[57];
        int numBytes;

	while (true) {
            numBytes = readFully(inStream, tmpbuffer);
            if (numBytes == -1) break;
	    for (int j = 0; j < numBytes; j+=3) {
		if (j + 3 <= numBytes)
		    encodeAtom(outStream, tmpbuffer, j, 3);
		else
		    encodeAtom(outStream, tmpbuffer, j, numBytes - j);
	    }
	    // A short chunk means the input is exhausted. An input that is an exact multiple of 57
	    // ends with one extra read of 0 bytes.
	    if (numBytes < 57) break;
	}
    }

    /**
     * Encode bytes from the passed array.
     *
     * @param outStream    The writer to write output chars to.
     * @param data         Array from which to get the actual binary data
     *                     to be encoded.
     * @param offset       Position within <code>data</code> from which 
     *                     to start encoding.
     * @param len          The number (1-3) of bytes to encode atom in the
     *                     <code>data</code> array.
     */
    private static void encodeAtom(Writer outStream,
                                   byte[] data,
                                   int offset,
                                   int len)
        throws java.io.IOException 
    {
	// Each 6-bit group is masked because bytes are signed and widen with sign extension. For
	// example, 'M' (0x4D) gives indexes 19 and 16, which is "TQ==".
	if (len == 1) {              // 8 bits=xxxxxxxx => 00xxxxxx 00xx0000
	    byte b0 = data[offset]; byte b1 = 0; byte b2 = 0;
	    outStream.write(map[(b0 >>> 2) & 0x3f]);
	    outStream.write(map[((b0 << 4) & 0x30) + ((b1 >>> 4) & 0xf)]);
	    outStream.write('=');
	    outStream.write('=');
        } else if (len == 2) {       // 8x2 bits=xxxxxxxxyyyyyyyy => 00xxxxxx 
                                     // 00xxyyyy 00yyyy00
	    byte b0 = data[offset]; byte b1 = data[offset + 1]; byte b2 = 0;
	    outStream.write(map[(b0 >>> 2) & 0x3f]);
	    outStream.write(map[((b0 << 4) & 0x30) + ((b1 >>> 4) & 0xf)]);
	    outStream.write(map[((b1 << 2) & 0x3c) + ((b2 >>> 6) & 3)]);
	    outStream.write('=');
	} else {             // 8x3 bits=xxxxxxxxyyyyyyyyzzzzzzzz => 00xxxxxx 
                             // 00xxyyyy 00yyyyzz 00zzzzzz
	    byte b0 = data[offset]; byte b1 = data[offset + 1]; 
            byte b2 = data[offset + 2];
	    outStream.write(map[(b0 >>> 2) & 0x3f]);
	    outStream.write(map[((b0 << 4) & 0x30) + ((b1 >>> 4) & 0xf)]);
	    outStream.write(map[((b1 << 2) & 0x3c) + ((b2 >>> 6) & 3)]);
	    outStream.write(map[b2 & 0x3f]);
	}
    }

    /**
     * Reads one byte at a time until the buffer is full. It returns fewer than buffer.length only
     * at end of stream, and 0 if the stream was already at its end.
     */
    private static int readFully(InputStream in, byte[] buffer)
        throws java.io.IOException
    {
	int len = buffer.length;
	for (int i = 0; i < len; i++) {
	    int value = in.read();
	    if (value == -1)
		return (i);
	    buffer[i] = (byte) value;
	}
	return (len);
    }

}
