/*
 * Builds a platform name for a host through Platform from two status values, an integer type and a
 * version string.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.product.Platform;

final class AVPlatformTableElement extends AVTableElement {

	AVPlatformTableElement() {
	}

	public String getValue(Host host) {
		SnmpVar intOsType = (SnmpVar)fsa.getStatusManagerPrv().getStatus(host, "1.3.6.1.4.1.2213.11.2.90.4");
		SnmpVar intOsVersion = (SnmpVar)fsa.getStatusManagerPrv().getStatus(host, "1.3.6.1.4.1.2213.11.2.90.5");
		int intOsTypeValue = 0;
		// Any missing status or value, or a type that is not an integer, yields an empty string
		// instead of a name.
		if (intOsType == null || intOsVersion == null || intOsType.getValue() == null || intOsVersion.getValue() == null) {
			return "";
		}
		try {
			intOsTypeValue = Integer.parseInt(intOsType.getValue());
			return Platform.getExtendedPlatformName(intOsTypeValue, intOsVersion.getValue());
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
