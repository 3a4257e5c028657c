/*
 * Adapts Oid values to the Converter interface by returning each one's numbered string, using one
 * shared instance handed out by getInstance.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.util.Converter;
import com.telteno.common.util.Oid;

/**
 * Converts OIDs to numbered strings.
 */
public final class OidToStringConverter implements Converter<Oid, String> {
	private static final OidToStringConverter INSTANCE = new OidToStringConverter();

	public static OidToStringConverter getInstance() {
		return INSTANCE;
	}

	private OidToStringConverter() {
	}

	/**
	 * Converts to string.
	 */
	@Override
	public String convert(final Oid element) {
		// A null element throws NullPointerException here, since nothing checks it first.
		return element.getNumberedString();
	}
}
