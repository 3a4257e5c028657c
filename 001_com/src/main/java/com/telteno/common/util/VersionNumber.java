package com.telteno.common.util;

import java.util.StringTokenizer;

/**
 * DESCRIPTION: Comparing version numbers.
 * -------------------------------------------------------------------------------------
 * Each version number can be of the form <orderedPart1><nonOrderedPart1>.<orderedPart2><nonOrderedPart2>
 * .... Version Numbers only include letters, digits and dots.
 * -------------------------------------------------------------------------------------
 */

public final class VersionNumber {

	/**
	 * Null gives false, the empty string gives true; any space or punctuation other than a dot
	 * gives false.
	 */
	private static boolean isVersionNumber( final String versionNumber ) {
		if( versionNumber == null ) return false;
		
		char ch;
		for( int i = 0; i < versionNumber.length(); i++ ) {
			ch = versionNumber.charAt( i );
			if( !Character.isDigit( ch ) && !Character.isLetter( ch ) && ( ch != '.' ))
				return false;
		}

		return true;
	}

	/**
	 * Return 0 if versions are equal, a positive value if vn1 is greater version than vn2,
	 * a negative value if opposite is true.
	 */
	public static int compareTo( String vn1, String vn2 ) {

		// check if versionNumber1 equals to versionNumber2.
		if( vn1.equalsIgnoreCase( vn2 ))
			return 0;

		// Checks if the versionNumbers are float numbers and
		// make an additional check
		try {
			// Two plain decimals compare as floats, so "1.5" is greater than "1.10".
			return Float.valueOf( vn1 ).compareTo( Float.valueOf( vn2 ));
		} catch( NumberFormatException e ) {
			// If vn1 is not any version number then return -1, so that others are greater.
			if( !isVersionNumber( vn1 ))
				return -1;
			if( !isVersionNumber( vn2 ))
				return 1;
		}

		String[] items1 = parseVersion( vn1 );
		String[] items2 = parseVersion( vn2 );

		int result = 0;
		
		// Compares the number then the suffix of major, minor and small in turn, stopping at the
		// first difference. Suffixes compare as case-sensitive text, so "" sorts before "b".
		for( int i = 0; i <= 4 && result == 0; i += 2 ) {
			result = Float.valueOf( items1[i]).compareTo( Float.valueOf( items2[i] ));
			if( result == 0 ) {
				result = items1[i + 1 ].compareTo( items2[ i + 1]);
			}
		}
	
		return result;
	}
	
	/**
	 * Parse version to a fixed size string array of few items such as
	 * {major version, major version letter, minor version, minor version letter, small version, small version letter}
	 */
	private static String[] parseVersion( String version ) {
		// Missing parts default to number "0" and empty suffix.
		String[] items = { "0", "", "0", "", "0","" };
		final StringTokenizer st = new StringTokenizer( version, "." );
		
		// parsing 1 (major version)
		if( st.hasMoreTokens()) {
			final String token = st.nextToken().trim();

			StringBuilder sbDigit = new StringBuilder();
			String stLetter = null;
			char ch;
			// Digits up to the first non-digit form the number, with leading zeros dropped; the
			// rest is the suffix, e.g. "10rc" gives "10" and "rc", "1a2" gives "1" and "a2".
			for( int i = 0; i < token.length() && stLetter == null; i++ ) {
				ch = token.charAt( i );
				if( Character.isDigit( ch )) {
					if( ch != '0' || sbDigit.length() != 0 ) 
						sbDigit.append( ch );
				} else {
					stLetter = token.substring( i );
				}
			}

			if( sbDigit.length() != 0 ) {
				items[0] = sbDigit.toString();
				if( stLetter != null )
					items[1] = stLetter; // Premilinary release "test ver 1.2rc"
			} else {
				// Preliminary release "A1acd". Let everything be in Letters.
				items[1] = token;
			}
		}

		// parsing 2 (minor version)
		if( st.hasMoreTokens()) {
			final String token = st.nextToken().trim();

			StringBuilder sbDigit = new StringBuilder();
			char ch;
			// It is done from backwards.
			for( int i = token.length(); --i >= 0; ) {
				ch = token.charAt( i );
				if( Character.isDigit( ch )) {
					if( ch != '0' || sbDigit.length() != 0 ) 
						sbDigit.insert( 0, ch );
				} else {
					// Minor version letter came "ver 1.30b". Let everything be in Letters.
					items[ 3 ] = token.substring(i);
					sbDigit.setLength( 0 ); // Preliminary release "test ver 1.2rc"
				}
			}

			// The minor number is read as a fraction, so "5" (0.5) is greater than "10" (0.1), and
			// trailing zeros vanish: "30" becomes "0.3".
			if( sbDigit.length() != 0 ) {
				// first start comparison from "0."
				items[2] = "0." + sbDigit;
			}
		}

		// parsing 3 (small version)
		if( st.hasMoreTokens()) {
			final String token = st.nextToken().trim();

			StringBuilder sbDigit = new StringBuilder();
			String stLetter = null;
			char ch;
			for( int i = 0; i < token.length() && stLetter == null; i++ ) {
				ch = token.charAt( i );
				if( Character.isDigit( ch )) {
					if( ch != '0' || sbDigit.length() != 0 ) 
						sbDigit.append( ch );
				} else {
					stLetter = token.substring( i );
				} 
			}

			if( sbDigit.length() != 0 ) {
				items[4] = sbDigit.toString();
				if( stLetter != null )
					items[5] = stLetter; // Preliminary release "test ver 1.2rc"
			} else {
				// Preliminary release "test ver 1.2rc". Let everything be in Letters.
				items[5] = token;
			}

			// Store the rest of the string. Characters starte this after a dot(.).
			while( st.hasMoreTokens()) {
				// Parts beyond the third join the small suffix with dots and compare as text.
				items[5] += '.' + st.nextToken();
			}
		}

		return items;
	}

	/** Do not construct this class.
	 */
	private VersionNumber() {}
}
