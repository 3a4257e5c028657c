/*
 * Per-OID status contract: getValue fetches a host's value for an OID, and getVisualRepresentation
 * turns it into display text.
 */
package com.telteno.fsa.status.handlers;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

public interface StatusValueHandler {
	String getVisualRepresentation(MIBLeaf mibLeaf, SnmpVar value);

	ExtendedVar getValue(Host host, String oid);
}
