/*
 * Totals the numeric status values of every configured oid for a host, shows the sum as text and
 * sorts hosts by it in ascending order. Display and sorting share one summing helper, so they
 * always agree.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpUnsignedInt;

class AVAllTimeInfectionsTableElement extends AVTableElement {

	AVAllTimeInfectionsTableElement() {
	}

	public String getValue(Host host) {
		return Long.toString(getLongValue(host));
	}

	private long getLongValue(Host host) {
		long result = 0;
		// Walks the oids from last to first; for values 3 and 4 the result is 7.
		for (int i = oids.length; --i >= 0;) {
			result += getLongValue(host, oids[i]);
		}
		return result;
	}

	private long getLongValue(Host host, String oid) {
		long result = 0;
		try {
			ExtendedVar value = fsa.getStatusManagerPrv().getStatus(host, oid);
			// A missing status, or one of any other type, fails both checks and adds 0 for this
			// oid.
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
