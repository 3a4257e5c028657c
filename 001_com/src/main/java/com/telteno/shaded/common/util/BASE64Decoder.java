package com.telteno.shaded.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * This is an implementation for decoding BASE64 data.
 * Line breaks before each atom are skipped.
 */

public final class BASE64Decoder {
    /** Number of encoded bytes read per decodeAtom call */
    private static final int BYTES_PER_ATOM = 4;
    /** Number of encoded bytes per decoded line */
    private static final int BYTES_PER_LINE = 72;

    /**
     * BASE64 character map.
     * Maps indexes to corresponding encoded characters.
     */
    private static final byte[] pem_array = new byte[64];

    /**
     * Reverse map of pem_array, translating encoded characters into their values.
     * -1 for characters outside the alphabet.
     */
    private static final byte[] pem_convert_array = new byte[256];

    static {
        // Standard alphabet: indexes 0-25 'A'-'Z', 26-51 'a'-'z', 52-61 '0'-'9', 62 '+', 63 '/'.
        int i = 0;

        for (int ch = 'A'; ch <= 'Z'; ch++) {
            pem_array[i++] = (byte) ch; // 'A' - 'Z'
        }

        for (int ch = 'a'; ch <= 'z'; ch++) {
            pem_array[i++] = (byte) ch; // 'a' - 'z'
        }

        for (int ch = '0'; ch <= '9'; ch++) {
            pem_array[i++] = (byte) ch; // '0' - '9'
        }

        pem_array[i++] = '+';
        pem_array[i] = '/';

        // Every byte outside the alphabet maps to -1, including '=' and line breaks.
        for (int i1 = 0; i1 < 256; i1++) {
            pem_convert_array[i1] = -1;
        }

        for (int i1 = 0; i1 < 64; i1++) {
            pem_convert_array[pem_array[i1]] = (byte) i1;
        }
    }

    /**
     * Marker thrown by decodeAtom at end of input and caught in decode to stop the loop.
     */
    private static final class StreamExhausted extends IOException { }

    /**
     * Decode and return a BASE64-encoded string.
     */
    public static byte[] decode(final String inputString) throws BASE64FormatException {
        try {
            final byte[] inputBuffer = new byte[inputString.length()];

            // This deprecated getBytes keeps only the low 8 bits of each char, one byte per char.
            inputString.getBytes(0, inputString.length(), inputBuffer, 0);

            final ByteArrayInputStream inStream = new ByteArrayInputStream(inputBuffer);
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            decode(inStream, outStream);

            return outStream.toByteArray();
        } catch (final IOException ex) {
            // The in-memory streams are not expected to throw, so an IOException here is logged
            // and escalated as Error.
            ErrorLog.log(ex);

            throw new Error("unexpected IOException: " + ex);
        }
    }

    private static void decode(final InputStream aStream, final OutputStream bStream) throws BASE64FormatException,
        IOException {
        try {
            // Exits only through StreamExhausted, raised when input ends before an atom's first
            // byte.
            while (true) {
                int i = 0;
                // 72 is 18 atoms of 4: the inner loop reads 17, and the 18th is full size too. The
                // else branch runs only if BYTES_PER_LINE is not a multiple of 4.
                final int length = BYTES_PER_LINE;

                while (i + 4 < length) {
                    decodeAtom(aStream, bStream, BYTES_PER_ATOM);
                    i += 4;
                }

                if (i + 4 == length) {
                    decodeAtom(aStream, bStream, BYTES_PER_ATOM);
                } else {
                    decodeAtom(aStream, bStream, length - i);
                }
            }
        } catch (StreamExhausted e) {
        // Thrown by decodeAtom at end of input, normal termination
        }
    }

    /**
     *  Fully read len bytes from in and store them in buffer, beginning at
     *  offset.
     *  @return the number of bytes actually read, or -1 if end of stream was met before any byte was read
     */
    private static int readFully(final InputStream in, final byte[] buffer, final int offset, final int len)
        throws IOException {
        for (int i = 0; i < len; i++) {
            final int q = in.read();

            if (q == -1) {
                // -1 only when the very first read hits end of stream; a partial read returns its
                // count.
                return i == 0 ? -1 : i;
            }

            buffer[i + offset] = (byte) q;
        }

        return len;
    }

    /**
     * Read <code>rem</code> encoded bytes from the stream <code>inStream</code>, skipping leading
     * line breaks, and write the decoded bytes to stream <code>outStream</code>.
     * '=' padding shortens the atom.
     */
    private static void decodeAtom(final InputStream inStream, final OutputStream outStream, int rem)
        throws BASE64FormatException, IOException {
        // A fresh buffer per atom, so bytes not read stay zero.
        final byte[] decode_buffer = new byte[BYTES_PER_ATOM];
        byte a = -1;
        byte b = -1;
        byte c = -1;
        byte d = -1;

        // Fewer than 2 characters cannot yield a byte.
        if (rem < 2) {
            throw new BASE64FormatException(Resources.get("notEnoughBytes"));
        }

        int i;

        // Line breaks are skipped only before an atom's first character; one inside an atom is
        // read as data.
        do {
            i = inStream.read();

            if (i == -1) {
                throw new StreamExhausted();
            }
        } while (i == '\n' || i == '\r');

        decode_buffer[0] = (byte) i;

        i = readFully(inStream, decode_buffer, 1, rem - 1);

        if (i == -1) {
            throw new StreamExhausted();
        }

        // Checking index 3 before index 2 handles "xx==" (rem 2, one byte) as well as "xxx=" (rem
        // 3, two bytes).
        if (rem > 3 && decode_buffer[3] == '=') {
            rem = 3;
        }

        if (rem > 2 && decode_buffer[2] == '=') {
            rem = 2;
        }

        switch (rem) {
            case 4:
                // & 0xFF turns the signed byte into a table index 0-255.
                d = pem_convert_array[decode_buffer[3] & 0xFF];
                // fall

            case 3:
                c = pem_convert_array[decode_buffer[2] & 0xFF];
                // fall

            case 2:
                b = pem_convert_array[decode_buffer[1] & 0xFF];
                a = pem_convert_array[decode_buffer[0] & 0xFF];
                break;
        }

        // Generate original bytes
        switch (rem) {
            case 4:
                // E.g. "TWFu": a=19, b=22, c=5, d=46 gives 77, 97, 110, the bytes of "Man".
                outStream.write((a << 2 & 0xFC | b >>> 4 & 0x03));
                outStream.write((b << 4 & 0xF0 | c >>> 2 & 0x0F));
                outStream.write((c << 6 & 0xC0 | d & 0x3F));
                break;

            case 3:
                outStream.write((a << 2 & 0xFC | b >>> 4 & 0x03));
                outStream.write((b << 4 & 0xF0 | c >>> 2 & 0x0F));
                break;

            case 2:
                outStream.write((a << 2 & 0xFC | b >>> 4 & 0x03));
                break;
        }
    }

    /** Disallow instance creation. */
    private BASE64Decoder() { }
}
