package com.telteno.common.util;

/**
 * Encodes to standard Base64 without line breaks. Output length is 4 * ceil(n / 3), and empty
 * input gives "".
 */
public final class Base64Encoder {
	/**
	 * Characters used by the base64 index - translated into a four-characters
	 * group.
	 */
	private final static char[] map = new char[64]; // Base64 number - BASE64
													// character map

	static {
		// Setup a lookup table for translating PEM Base64 numbers to ascii
		int i = 0;

		for (char ch = 'A'; ch <= 'Z'; ++ch) {
			Base64Encoder.map[i++] = ch;
		}
		for (char ch = 'a'; ch <= 'z'; ++ch) {
			Base64Encoder.map[i++] = ch;
		}
		for (char ch = '0'; ch <= '9'; ++ch) {
			Base64Encoder.map[i++] = ch;
		}
		Base64Encoder.map[i++] = '+';
		Base64Encoder.map[i] = '/';
	}

	/**
	 * public static String encodeToBase64 (byte[]). Returns the input as a
	 * Base64 String.
	 * 
	 * @param buffer
	 *            Bytes to convert.
	 * @return Resultant String in 'Ascii'.
	 */
	public static String encodeToBase64(byte[] buffer)

	{
		int numBytes = buffer.length;
		StringBuilder strBuffer = new StringBuilder((numBytes + numBytes) >> 1);
		for (int j = 0; j < numBytes; j += 3) {
			// Only the last group can be shorter than 3 bytes, so padding appears only at the end.
			int length = (j + 3 <= numBytes) ? 3 : (numBytes - j);
			Base64Encoder.encodeAtom(strBuffer, buffer, j, length);
		}
		return strBuffer.toString();
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Base64Encoder() {
		super();
	}

	/**
	 * encodeAtom. Take one to three input bytes, and return four characters
	 * of Base64 (in ASCII), padded with '=' where needed.
	 * 
	 * @param os
	 *            the buffer to append the atom to.
	 * @param data
	 *            the array of bytes from which to construct the appeneded atom.
	 * @param offset
	 *            where to start reading in bytes from the 'data' array.
	 * @param numBytes
	 *            (1,2 or 3) how many bytes can be read after offset in the
	 *            'data' array.
	 * 
	 */
	private static void encodeAtom(StringBuilder os, byte[] data, int offset,
			int numBytes) {
		switch (numBytes) {

		case 3:
			// The 0xff masks turn signed bytes into 0..255 before shifting.
			int c = data[offset] & 0xff;
			int d = data[offset + 1] & 0xff;
			int e = data[offset + 2] & 0xff;
			// Example: "Man" (77, 97, 110) splits into the 6-bit values 19, 22, 5, 46, giving
			// "TWFu".
			os.append(Base64Encoder.map[(c >>> 2) & 0x3f]); // c1
			os.append(Base64Encoder.map[((c << 4) & 0x30) + ((d >>> 4) & 0xf)]);
			// c2
			os.append(Base64Encoder.map[((d << 2) & 0x3c) + ((e >>> 6) & 3)]);
			// c3
			os.append(Base64Encoder.map[e & 0x3f]); //c4
			break;

		case 2:
			c = data[offset] & 0xff;
			d = data[offset + 1] & 0xff;
			os.append(Base64Encoder.map[(c >>> 2) & 0x3f]); // c1
			os.append(Base64Encoder.map[((c << 4) & 0x30) + ((d >>> 4) & 0xf)]); // c2
			os.append(Base64Encoder.map[(d << 2) & 0x3c]); // c3
			os.append('='); // c4
			break;

		case 1:
			// Example: a lone byte 77 gives 19 and 16, written as "TQ==".
			c = data[offset] & 0xff;
			os.append(Base64Encoder.map[(c >>> 2) & 0x3f]); // c1
			os.append(Base64Encoder.map[(c << 4) & 0x30]); // c2
			os.append('='); // c3
			os.append('='); // c4
			break;
		default:
			throw new RuntimeException("invalid atom length: " + numBytes);

		}
	}
}
