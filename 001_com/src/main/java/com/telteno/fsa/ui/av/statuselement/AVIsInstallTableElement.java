/*
 * Picks, per host, the first configured product whose presence oid has a non-empty status, and
 * shows NA when none does.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;

abstract class AVIsInstallTableElement extends AVTableElement {

	AVIsInstallTableElement() {
	}

	public final String getValue(Host host) {
		String oidForInstalledProduct = getOidForInstalledProduct(host);
		if (oidForInstalledProduct != null) {
			return getValueForInstalledProduct(host, oidForInstalledProduct);
		} else {
			return NA;
		}
	}

	abstract String getValueForInstalledProduct(Host host,
			String oidForInstalledProduct);

	final String getOidForInstalledProduct(Host host) {
		// oids is read as pairs of shown oid then presence oid: for {A, B, C, D} with B empty and
		// D set, C is returned.
		for (int i = 0; i < oids.length; i += 2) {
			if (isStatusNotEmpty(host, oids[i + 1])) {
				return oids[i];
			}
		}
		return null;
	}

}
