/*
 * Adapts an OidDictionary to the Converter interface, turning an OID into its id, or null when the
 * dictionary lacks it.
 */
package com.telteno.fspms.db;

import com.telteno.common.util.Converter;

public final class OidToOidIdConverter implements Converter<String, Integer> {

	private final OidDictionary oidDictionary;

	public OidToOidIdConverter(OidDictionary oidDictionary) {
		this.oidDictionary = oidDictionary;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer convert(String oid) {
		return oidDictionary.mapOidToId(oid);
	}

}
