/*
 * Shows the numeric status of a single oid for a host and sorts hosts by it in ascending order;
 * display and sorting share one reader.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpUnsignedInt;

public class AVRecentAttackTableElement extends AVTableElement {

	public AVRecentAttackTableElement() {
	}
	
	public String getValue(Host host) {
		return Long.toString(getLongValue(host));
	}

	private long getLongValue(Host host) {
		// Only oids[0] is read; any further oids are ignored.
		long result = getLongValue(host, oids[0]);
		return result;
	}
	
	private long getLongValue(Host host, String oid) {
		long result = 0;
		try {
			ExtendedVar value = fsa.getStatusManagerPrv().getStatus(host, oid);
			// A null status or any other type fails both checks and gives 0, as does a
			// NumberFormatException raised while reading the value.
			if (value instanceof SnmpInt) {
				result += ((SnmpInt) value).getIntValue();
			} else if (value instanceof SnmpUnsignedInt) {
				result += ((SnmpUnsignedInt) value).getLongValue();
			}
		} catch (NumberFormatException ex) {
		}
		return result;
	}

	public boolean canCompareValue() {
		return true;
	}

	public int compareValue(Host h1, Host h2) {
		long i1 = getLongValue(h1);
		long i2 = getLongValue(h2);
		if (i1 < i2) {
			return -1;
		}
		if (i1 > i2) {
			return 1;
		}
		return 0;
	}
}
