/*
 * Shows Yes only when the status text is exactly "1" and No otherwise, skipping the MIB rendering;
 * sorting then puts No before Yes.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.policy.impl.SnmpVar;

class AVRealtimeScaningTableElement extends AVFSAVInstallTableElement {

	AVRealtimeScaningTableElement() {
	}

	protected String getVisualValueRepresentation(SnmpVar value, String oid) {
		String strValue = value.getValue();
		if (strValue.equals("1")) {
			return Yes;
		} else {
			return No;
		}
	}

}
