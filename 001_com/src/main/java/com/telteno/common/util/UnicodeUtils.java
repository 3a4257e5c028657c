/*
 * Encodes Java chars into a modified UTF-8 form, decodes that form back, and tells whether strings
 * are ASCII or Latin-1. Char 0 is written as two bytes, and each char above 0x7FF, surrogates
 * included, is written as three bytes. getUtfLength predicts exactly the byte count that
 * addUtfBytes and writeUtf produce. utf2Unicode accepts only the one-, two- and three-byte forms
 * that these encoders emit.
 */
package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public final class UnicodeUtils {
    
    /**
     * Returns true only when every char fits in one byte and at least one char is 0x80 or above,
     * so pure ASCII and the empty string give false.
     */
    public static boolean isLatin1( String str ) {
        
        char[] chars = str.toCharArray();
        
        for( int i = chars.length; --i >= 0; ) 
        {
            if( ( chars[i] & 0xFF00 ) != 0 ) return false;
        }

        return !isASCII( str );
    }
    
    public static boolean isASCII( String str ) {
        
        char[] chars = str.toCharArray();
        
        for( int i = chars.length; --i >= 0; )
        {
            if( ( chars[i] & 0xFF80 ) != 0 ) return false;
        }

        return true;
    }

	/** Converts CharSequence containing unicode into CharSequence 
	 * containing UTF8.
     * @throws NullPointerException if <code>str</code> is null.
	 */
	public static String unicode2Utf( CharSequence str ) {
        
        if( str == null ) throw new NullPointerException();
        
		// Four bytes per char is more than the three-byte worst case.
		final ByteArray byteOut = new ByteArray( str.length() << 2 );
		
		addUtfBytes( str, byteOut );
		
		return byteOut.toAsciiString();
	}
    
	public static void writeLatin1( String str, DataOutputStream outStream )
	throws IOException {
        
		final byte[] bytes = StringUtils.getAsciiBytes( str );
        
		outStream.write( bytes, 0, bytes.length );
	}
    
	public static String utf2Unicode( String utfBytes )
	throws UTFDataFormatException {
        return utf2Unicode( StringUtils.getAsciiBytes( utfBytes ));
	}
    
	public static String utf2Unicode( byte[] utfBytes )
	throws UTFDataFormatException {
        return utf2Unicode( utfBytes, 0, utfBytes.length );
	}

	/* 
	 * already UTF-8 bytes => CharSequence containing unicode 
	 */
	public static String utf2Unicode( byte[] utfBytes, int offset, int length )
	throws UTFDataFormatException {
		int c, char2, char3;
		// utflen is an end index, not a byte count; it also sizes the builder, since no sequence
		// yields more chars than bytes.
		final int utflen = offset + length;

		final StringBuilder buf = new StringBuilder(utflen);
		int byteIndex = offset;
		while( byteIndex < utflen ) {
			c = utfBytes[byteIndex] & 0xff;
			// The high nibble picks the sequence length: 0-7 is one byte, 12-13 two bytes and 14
			// three bytes, while continuation bytes (8-11) and 15 as a lead byte are rejected.
			switch( c >> 4 ) {
			case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
				// 0xxxxxxx
                byteIndex++;
                buf.append((char)c);
				break;	
			case 12: case 13:
				// 110x.xxx 10xx.xxxx
				byteIndex += 2;
				// Checking after advancing rejects a sequence cut off by the end of the range.
				if(byteIndex > utflen) {
					throw new UTFDataFormatException();
                }
				char2 = utfBytes[byteIndex-1];
				if((char2 & 0xC0) != 0x80) {
					throw new UTFDataFormatException();
                }
                c = (char)(((c & 0x1F) << 6) | (char2 & 0x3F));
                // An overlong form, e.g. 0xC1 0x81 giving 0x41, becomes one U+FFFD per byte; 0xC0
                // 0x80 gives char 0, which getUtfLength counts as 2, so it is kept.
                if( getUtfLength( (char)c ) == 2 ) buf.append((char)c);
                else {
                    buf.append((char)0xFFFD);
                    buf.append((char)0xFFFD);
                }
				break;
			case 14:
				// 1110.xxxx 10xx.xxxx 10xx.xxxx
				byteIndex += 3;
				if(byteIndex > utflen) {
					throw new UTFDataFormatException();
                }
				char2 = utfBytes[byteIndex-2];
				char3 = utfBytes[byteIndex-1];
				if( (char2 & 0xC0) != 0x80 || (char3 & 0xC0) != 0x80) {
					throw new UTFDataFormatException();
                }
                c = (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) |
                    ((char3 & 0x3F) << 0));
                // A three-byte form must decode to a value above 0x7FF, otherwise three U+FFFD are
                // emitted.
                if( getUtfLength( (char)c ) == 3 ) buf.append((char)c);
                else {
                    buf.append((char)0xFFFD);
                    buf.append((char)0xFFFD);
                    buf.append((char)0xFFFD);
                }
				break;
			default:
				// 10xx.xxxx, 1111.xxxx
				throw new UTFDataFormatException();
			}
		}
		return buf.toString();
    }
	
	public static void writeUtf( CharSequence str, OutputStream out ) 
	throws IOException {
		int c;
        final int strlen = str.length();
        
		for( int i = 0; i < strlen; i++ ) {
			c = str.charAt( i );
            
			// Char 0 falls through to the two-byte branch and becomes 0xC0 0x80, so no zero byte
			// is written; OutputStream.write keeps only the low eight bits of each value.
			if( c >= 1 && c <= 127 )
				out.write( (char)c );
			else if( c > 2047 ) {
				out.write((char)(0xE0 | ((c >> 12) & 0x0F)));
				out.write((char)(0x80 | ((c >>  6) & 0x3F)));
				out.write((char)(0x80 | ((c >>  0) & 0x3F)));
			} else {
				// Example: 'é' (0xE9) becomes 0xC0|3 = 0xC3, then 0x80|0x29 = 0xA9.
				out.write((char)(0xC0 | ((c >>  6) & 0x1F)));
				out.write((char)(0x80 | ((c >>  0) & 0x3F)));
			}
		}
	}
	
	/**
	 * Same encoding as writeUtf, appended to a ByteArray instead of a stream.
	 */
	public static void addUtfBytes( CharSequence str, ByteArray out ) {
		int c;
        final int strlen = str.length();

		for( int i = 0; i < strlen; i++ ) {
			c = str.charAt( i );
            
			if( c >= 1 && c <= 127 )
				out.addByte( c );
			else if( c > 2047 ) {
				out.addByte(0xE0 | ((c >> 12) & 0x0F));
				out.addByte(0x80 | ((c >>  6) & 0x3F));
				out.addByte(0x80 | ((c >>  0) & 0x3F));
			} else {
				out.addByte(0xC0 | ((c >>  6) & 0x1F));
				out.addByte(0x80 | ((c >>  0) & 0x3F));
			}
		}
	}
	
	public static int getUtfLength( CharSequence str ) {
		int utflen = 0;
        final int strlen = str.length();
		
		for( int i = 0; i < strlen; i++ ) {
			utflen += getUtfLength( str.charAt( i ));
		}
		
		return utflen;
	}
	
	/**
	 * Byte count of one char under the encoding above, with char 0 counting as 2.
	 */
	public static int getUtfLength( char c ) {
		
		if( c >= 0x01 && c <= 0x7F )
			return 1;
		else if( c > 0x7FF )
			return 3;
		else
			return 2;
	}
    
    private UnicodeUtils() {}
}
