/*
 * Sorts hosts by the integer status value when the display text alone cannot order them.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpInt;

class AVDBTimestampTableElement extends AVFSAVInstallTableElement {

	AVDBTimestampTableElement() {
	}

	/**
	 * Reached from the parent's compareValue only when neither display value is one of the shared
	 * labels, so both hosts have an oid and a status there; each status is read as an integer, and
	 * the larger value sorts later.
	 */
	protected int getCompareRealValue(Host h1, Host h2) {
		String oidForInstalledProduct1 = getOidForInstalledProduct(h1);
		String oidForInstalledProduct2 = getOidForInstalledProduct(h2);

		SnmpInt status1 = (SnmpInt) fsa.getStatusManagerPrv().getStatus(h1,
				oidForInstalledProduct1);
		SnmpInt status2 = (SnmpInt) fsa.getStatusManagerPrv().getStatus(h2,
				oidForInstalledProduct2);
		if (status1.getIntValue() == status2.getIntValue()) {
			return 0;
		} else if (status1.getIntValue() > status2.getIntValue()) {
			return 1;
		} else {
			return -1;
		}
	}
}
