/*
 * Converts strings between Java chars and UTF-8 bytes and tests whether a string is ASCII or
 * Latin-1. The encoders run DataOutputStream.writeUTF into an in-memory buffer and drop its two
 * leading length bytes, so they emit writeUTF's modified UTF-8. utf2Unicode decodes one-, two- and
 * three-byte sequences and rejects longer ones. The String-based forms carry encoded bytes as
 * chars, one per byte in the range 0–255.
 */
package com.telteno.shaded.common.util;

import com.telteno.shaded.common.io.FByteArrayOutputStream;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public final class Unicoder implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    /** if given string consist only latin_1 chars */
    public static boolean isLatin_1(String s) {
        // Returns true only when every char fits in one byte and at least one is above 0x7F, so
        // empty or pure-ASCII strings yield false.
        char[] cSrc = s.toCharArray();
        int i = cSrc.length;
        while(--i >= 0) {
            if ((cSrc[i]&0xff00) != 0) return false;
        }
        // check if it is ACSII and reject then ;-)
        return ! isASCII(s);
    }

    public static boolean isASCII(String s) {
        char[] cSrc = s.toCharArray();
        int i = cSrc.length;
        while(--i >= 0) {
            // The mask catches any char of 0x80 or more, e.g. 'é' (0xE9) leaves 0x80; an empty
            // string passes.
            if ((cSrc[i]&0xff80) != 0) return false;
        }
        return true;
    }

    public static String getUTFFromUnicode(final String unicode) {
        if (unicode != null	) {
            try {
                // Four bytes per char is the buffer's starting size; writeUTF needs at most three
                // per char plus two length bytes.
                int size = unicode.length() << 2;	// * 4
                FByteArrayOutputStream buffer = new FByteArrayOutputStream(size);
                DataOutputStream dataOutputStream = new DataOutputStream(buffer);
                // writeUTF throws UTFDataFormatException past 65535 encoded bytes, which the catch
                // turns into an Error.
                dataOutputStream.writeUTF(unicode);
                return new String(buffer.getBuffer(), 0, 2, buffer.size()-2); // without the two length bytes at the beginning

            } catch (IOException e) {
                ErrorLog.log(e);
                throw new Error("unexpected exception: "+ e.getMessage());
            }
        }
        return null;
    }

    public static void writeUTF8String(String unicode, DataOutputStream dataOutputStream) throws IOException {
        int size = unicode.length() << 2;	// * 4
        FByteArrayOutputStream buffer = new FByteArrayOutputStream(size);
        DataOutputStream utfOutputStream = new DataOutputStream(buffer);
        utfOutputStream.writeUTF(unicode);
        dataOutputStream.write(buffer.getBuffer(), 2, buffer.size()-2);
    }

    public static void writeUTF8Length(String unicode, DataOutputStream dataOutputStream) throws IOException {
        int size = unicode.length() << 2;	// * 4
        FByteArrayOutputStream buffer = new FByteArrayOutputStream(size);
        DataOutputStream utfOutputStream = new DataOutputStream(buffer);
        utfOutputStream.writeUTF(unicode);
        // Writes the encoded byte count as decimal ASCII text, e.g. "é" writes "2".
        dataOutputStream.writeBytes(Integer.toString(buffer.size()-2));
    }

    public static void writeLatin_1(String unicode, DataOutputStream dataOutputStream) throws IOException {
        int size = unicode.length();
        byte[] buffer = new byte[size];
        // The deprecated getBytes keeps only the low byte of each char, so chars above 0xFF lose
        // their high byte.
        unicode.getBytes(0, buffer.length, buffer, 0);
        dataOutputStream.write(buffer, 0, buffer.length);
    }

    /** Returns a unicode string decoded with UTF-8 encoding scheme  */
    public static String utf2Unicode(String utf) throws UTFDataFormatException {
        int length = utf.length();
        byte[] bytes = new byte[length];
        utf.getBytes(0, length, bytes, 0);
        return utf2Unicode(bytes);
    }
    /** Returns a unicode string decoded with UTF-8 encoding scheme  */
    public static String utf2Unicode(byte[] bytes) throws UTFDataFormatException {
        return utf2Unicode(bytes, 0, bytes.length);
    }
    /** Returns a unicode string decoded from bytes with UTF-8 encoding scheme. */
    public static String utf2Unicode(byte[] bytes, int offset, int length) throws UTFDataFormatException {
        int c, char2, char3;
        int i = offset;
        int fin = offset+length;
        StringBuffer buf = new StringBuffer(fin);
        while(i < fin) {
            c = bytes[i]&0xff;
            // The top nibble gives the sequence length: 0–7 one byte, 12–13 two, 14 three;
            // continuation bytes (8–11) and 15 fail.
            switch (c >> 4) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                    // 0xxxxxxx
                    i++;
                    buf.append((char)c);
                    break;
                case 12: case 13:
                    // 110x xxxx   10xx xxxx
                    i += 2;
                    // i moves past the whole sequence first, so i > fin means it was cut off.
                    if (i > fin) throw new UTFDataFormatException();
                    char2 = bytes[i-1];
                    if ((char2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    // C3 A9 gives (0x03 << 6) | 0x29 = 0xE9; char2 may be sign-extended, but the
                    // masks ignore the high bits.
                    buf.append((char)(((c & 0x1F) << 6) | (char2 & 0x3F)));
                    break;
                case 14:
                    // 1110 xxxx  10xx xxxx  10xx xxxx
                    i += 3;
                    if (i > fin) throw new UTFDataFormatException();
                    char2 = bytes[i-2];
                    char3 = bytes[i-1];
                    if ((char2 & 0xC0) != 0x80 || (char3 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    // E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    buf.append((char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0)));
                    break;
                default:
                    throw new UTFDataFormatException();
            }
        }
        return buf.toString();
    }

    /**
     * Writes a string of characters to the given output stream
     * in a machine-independent manner.
     *
     * @param	str	 a string to be written.
     */
    public static void writeUTF(String str, OutputStream os)
        throws IOException {
            int strlen = str.length();
            for (int i = 0 ; i < strlen ; i++) {
                int c = str.charAt(i);
                // Char 0 falls through to the two-byte form C0 80, as writeUTF does; unlike
                // writeUTF, no length prefix is written.
                if ((c >= 0x0001) && (c <= 0x007F)) {
                    os.write(c);
                } else if (c > 0x07FF) {
                    // Surrogate halves are above 0x7FF, so each becomes its own three-byte group,
                    // e.g. 0x20AC writes E2 82 AC.
                    os.write(0xE0 | ((c >> 12) & 0x0F));
                    os.write(0x80 | ((c >>  6) & 0x3F));
                    os.write(0x80 | ((c >>  0) & 0x3F));
                } else {
                    os.write(0xC0 | ((c >>  6) & 0x1F));
                    os.write(0x80 | ((c >>  0) & 0x3F));
                }
            }
        }
}
