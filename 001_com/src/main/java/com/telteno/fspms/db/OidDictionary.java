/*
 * Maps OID strings to numeric ids and adds rows for OIDs not yet known; lookups return null for
 * unknown OIDs.
 */
package com.telteno.fspms.db;

import java.util.Collection;

public interface OidDictionary {

	/**
	 * Returns oidId corresponding to the given oid. If oidId is not found, null is returned.
	 *
	 * @param oid an oid to map
	 * @return oidId corresponding to the given oid. Null if not found
	 */
	Integer mapOidToId(String oid);

	/**
	 * Adds new rows to the OID dictionary, if needed.
	 *
	 * @param oids OIDs that must be mapped to OID IDs
	 */
	void registerNewOidsIfAny(Collection<String> oids);

}
