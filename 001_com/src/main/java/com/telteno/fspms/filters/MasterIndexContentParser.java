/*
 * Parses master.idx bytes in the constructor into a map from host id to identity. Records are
 * newline-terminated lines: H with an identity, an optional second H that replaces it, then L with
 * the id in base 36. Anything else, or a final line without a newline, throws
 * InvalidMasterIndexFormat.
 */
package com.telteno.fspms.filters;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parses master.idx content and provides access to IDs and identities.
 */
public class MasterIndexContentParser {

	public static Long getHostIdAsLong(String value) {
		// Example: 1z gives 1*36+35 = 71; a value that is not base 36 throws
		// NumberFormatException.
		return Long.parseLong(value, 36);
	}

	private final byte[] data;

	private int pos = 0;

	private final Map<Long, String> hostIdToIdentity = new HashMap<Long, String>();

	public MasterIndexContentParser(byte[] data) throws InvalidMasterIndexFormat {
		this.data = data;
		parseData();
	}

	private void parseData() throws InvalidMasterIndexFormat {
		while (pos < data.length) {
			String currentLine = readLine();
			if (!currentLine.startsWith("H")) { // HOST_IDENTIFIER is expected
				throw new InvalidMasterIndexFormat();
			}
			String hostIdentity = currentLine.substring(1);
			currentLine = readLine();
			if (currentLine.startsWith("H")) {
				hostIdentity = currentLine.substring(1);
				currentLine = readLine();
			}
			if (!currentLine.startsWith("L")) { // ENTITY_LOCATION is expected
				throw new InvalidMasterIndexFormat();
			}
			// A repeated id keeps the identity from its last record.
			hostIdToIdentity.put(getHostIdAsLong(currentLine.substring(1)), hostIdentity);
		}
	}

	private String readLine() throws InvalidMasterIndexFormat {
		StringBuilder buffer = new StringBuilder();
		while (pos < data.length) {
			// Each byte becomes one char by its unsigned value.
			int b = data[pos++] & 0xFF;
			if (b == '\n') {
				return buffer.toString();
			}
			buffer.append((char)b);
		}
		throw new InvalidMasterIndexFormat();
	}

	public Set<Long> getAvailableHostIds() {
		return hostIdToIdentity.keySet();
	}

	public String getHostIdentity(Long hostId) {
		return hostIdToIdentity.get(hostId);
	}
}
