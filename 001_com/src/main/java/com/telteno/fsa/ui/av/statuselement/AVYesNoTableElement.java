/*
 * Shows Yes when the host's status at oids[0] has non-blank text and No otherwise, sorting No
 * before Yes.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;

final class AVYesNoTableElement extends AVTableElement {

	AVYesNoTableElement() {
	}

	public String getValue(Host host) {
		if(isYes(host)) 
			return Yes;
		else
			return No;
	}
	
	private boolean isYes(Host host) {
		return isStatusNotEmpty(host, oids[0]);
	}

	
	public boolean canCompareValue() {
		return true;
	}

	public int compareValue(Host h1, Host h2) {
		boolean yes1 = isYes(h1);
		boolean yes2 = isYes(h2);
		
		// If only h2 is Yes, h1 sorts first with -1.
		if (yes1 == yes2) {
			return 0;
		} else if (yes2) {
			return -1;
		}
		
		return 1;
	}
}
