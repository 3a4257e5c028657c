package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes standard Base64 ('+' and '/') from ASCII text. Line breaks are skipped only in front of
 * an atom, so they must fall on four-character boundaries.
 */
public final class Base64Decoder {
	private static final class StreamExhaustedException extends IOException {
	}

	private static final int BYTES_PER_ATOM = 4;

	/*
	 * Input (Base64) line length.
	 */
	private static final int BYTES_PER_LINE = 72;

	static private final byte[] pem_array = new byte[64]; // PEM Base64 number -
															// BASE64 character
															// map

	static private final byte[] pem_convert_array = new byte[256]; // BASE64
																	// character
																	// - PEM
																	// Base64
																	// number
																	// map

	static {
		// Setup a lookup table for translating ascii to PEM Base64 numbers
		int i = 0;
		int ch;
		for (ch = 'A'; ch <= 'Z'; ++ch) {
			pem_array[i++] = (byte) ch;
		}
		for (ch = 'a'; ch <= 'z'; ++ch) {
			pem_array[i++] = (byte) ch;
		}
		for (ch = '0'; ch <= '9'; ++ch) {
			pem_array[i++] = (byte) ch;
		}
		pem_array[i++] = '+';
		pem_array[i] = '/';

		for (i = 0; i < 255; i++) {
			pem_convert_array[i] = -1;
		}
		for (i = 0; i < pem_array.length; i++) {
			// pem_array holds only ASCII values below 128, so each value is a valid index here.
			pem_convert_array[pem_array[i]] = (byte) i;
		}
	}

	/**
	 * decodeFromBase64.
	 * 
	 * @param inputString
	 *            String 'Ascii' characters
	 * 
	 * @return byte[]
	 */
	public static byte[] decodeFromBase64(String inputString)
			throws Base64FormatException {
		try {
			ByteArrayInputStream inStream = new ByteArrayInputStream(
					StringUtils.getAsciiBytes(inputString));
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			decode(inStream, outStream);
			return outStream.toByteArray();
		} catch (IOException ex) {
			// Both streams are in memory, so no real I/O can fail here.
			throw new RuntimeException("unexpected IOException", ex);
		}
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Base64Decoder() {
		super();
	}

	/**
	 * decode Given a BASE64 value stream, return a byte value stream.
	 * 
	 * @param aStream
	 *            InputStream
	 * @param bStream
	 *            OutputStream
	 */
	private static void decode(InputStream aStream, OutputStream bStream)
			throws Base64FormatException, IOException {
		try {
			while (true) {
				// With 72 and 4, each pass decodes 18 atoms of four characters. The loop ends only
				// when decodeAtom throws StreamExhaustedException at end of input.
				int l = Base64Decoder.BYTES_PER_LINE;
				int linePtr;

				for (linePtr = 0; linePtr + Base64Decoder.BYTES_PER_ATOM < l; linePtr += Base64Decoder.BYTES_PER_ATOM) {
					Base64Decoder.decodeAtom(aStream, bStream,
							Base64Decoder.BYTES_PER_ATOM);
				}
				// pick up leftover bytes.
				if (linePtr + Base64Decoder.BYTES_PER_ATOM == l) {
					Base64Decoder.decodeAtom(aStream, bStream,
							Base64Decoder.BYTES_PER_ATOM);
				} else {
					Base64Decoder.decodeAtom(aStream, bStream, l - linePtr);
				}
			}
		} catch (StreamExhaustedException ex) {
			// thrown by Base64Decoder.decodeAtom() when stream is exhausted
		}
	}

	/**
	 * Try to fill wholly a buffer with input from a stream, at specified
	 * location, for that many bytes, or until stream is exhausted.
	 * 
	 * If stream is already exhausted, but value of len is non-zero, -1 is
	 * returned.
	 * 
	 * @param in
	 *            stream to read from
	 * @param buf
	 *            buffer to read into
	 * @param ofs
	 *            offset at which to start filling buffer
	 * @param len
	 *            length of data to attempt to read in
	 * @return number of bytes successfully read in if greater than zero, -1 if
	 *         no data was available.
	 */
	private static int readFully(InputStream in, byte[] buf, int ofs, int len)
			throws IOException {
		int i = 0;

		for (i = 0; i < len; i++) {
			int q;
			if ((q = in.read()) == -1) {
				// Returns -1 only if nothing was read; a short read returns the count, and len 0
				// returns 0 without reading.
				return (i == 0) ? -1 : i;
			}
			buf[i + ofs] = (byte) q;
		}
		return len;
	}

	/**
	 * decodeAtom (private utility method) Take up to four characters of input
	 * Base64 (in ASCII), and write up to three bytes of actual value.
	 * 
	 * @param inStream
	 *            input stream of Base64 characters
	 * @param outStream
	 *            output stream for the decoded bytes
	 * @param rem
	 *            int
	 */
	private static void decodeAtom(InputStream inStream, OutputStream outStream,
			int rem) throws Base64FormatException, IOException {
		byte[] decodeBuffer = new byte[Base64Decoder.BYTES_PER_ATOM];
		int i;
		byte a = -1, b = -1, c = -1, d = -1;

		// An atom needs at least two characters to carry one byte's 8 bits.
		if (rem < 2) {
			throw new Base64FormatException(
					ResourceUtils.getDefaultResourceString("notEnoughBytes"),
					ResourceUtils.getResourceString("notEnoughBytes"));
		}

		// Carriage returns and line feeds before an atom are skipped; end of input here is the
		// normal way decoding stops.
		do {
			i = inStream.read();
			if (i == -1) {
				throw new StreamExhaustedException();
			}
		} while (i == '\n' || i == '\r');
		decodeBuffer[0] = (byte) i;
		i = Base64Decoder.readFully(inStream, decodeBuffer, 1, rem - 1);
		int result = i;
		if (result == -1) {
			throw new StreamExhaustedException();
		}

		// Padding shortens the atom: "xyz=" leaves 3 characters for two bytes, "xy==" leaves 2 for
		// one byte. The fourth position is checked first so "==" brings rem down to 2.
		if (rem > 3 && decodeBuffer[3] == '=') {
			rem = 3;
		}
		if (rem > 2 && decodeBuffer[2] == '=') {
			rem = 2;
		}
		switch (rem) {
		case 4:
			// The 0xFF mask turns the signed byte into an index from 0 to 255.
			d = Base64Decoder.pem_convert_array[0xFF & decodeBuffer[3]];
			//$FALL-THROUGH$
		case 3:
			c = Base64Decoder.pem_convert_array[0xFF & decodeBuffer[2]];
			//$FALL-THROUGH$
		case 2:
			b = Base64Decoder.pem_convert_array[0xFF & decodeBuffer[1]];
			//$FALL-THROUGH$
		case 1:
			a = Base64Decoder.pem_convert_array[0xFF & decodeBuffer[0]];
			break;
		}
		switch (rem) {
		case 4:
			// Four 6-bit values become three bytes. Example: "TWFu" gives 19, 22, 5, 46, which
			// pack into 77, 97, 110 ("Man").
			outStream.write(0xFF & (a << 2 & 0xFC | b >>> 4 & 3));
			outStream.write(0xFF & (b << 4 & 0xF0 | c >>> 2 & 0xF));
			outStream.write(0xFF & (c << 6 & 0xC0 | d & 0x3F));
			break;
		case 3:
			outStream.write(0xFF & (a << 2 & 0xFC | b >>> 4 & 3));
			outStream.write(0xFF & (b << 4 & 0xF0 | c >>> 2 & 0xF));
			break;
		case 2:
			outStream.write(0xFF & (a << 2 & 0xFC | b >>> 4 & 3));
			break;
		}
	}
}
