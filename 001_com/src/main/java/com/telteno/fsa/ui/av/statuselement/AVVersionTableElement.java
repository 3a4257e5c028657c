/*
 * Shows a host's version from oids[0], rendered through the latest MIB leaf, and wraps it in the
 * avCSVersion resource text when any status exists at oids[1]. If the status, the MIB or a leaf
 * node is missing, an empty string is shown.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.shaded.common.util.Resources;

public class AVVersionTableElement extends AVTableElement {

	public AVVersionTableElement() {
	}

	public String getValue(Host host) {
		String avVersion = getAVVersion(host);
		if(avVersion  != null) {
			if(isCS(host,oids[1])) {
				return Resources.get("avCSVersion",avVersion);
			} else {
				return avVersion;
			}
		} else {
			return "";
		}
	}
	
	private String getAVVersion(Host host) {
		ExtendedVar value = fsa.getStatusManagerPrv().getStatus(host, oids[0]);
		if(value != null) {
			MIB mib = fsa.getMIBManagerPrv().getMIB(oids[0]);
			if (mib != null) {
				MIBNode node = mib.getNode(oids[0], mib.getLatestVersion());
				if (node instanceof MIBLeaf) {
					return fsa.getStatusManagerPrv().getValueVisualRepresentation((MIBLeaf) node, (SnmpVar) value);
				}
			} 
		} 
		return null;
	}
	
	private boolean isCS(Host host,String snmpoid) {
		Object cs =  fsa.getStatusManagerPrv().getStatus(host, snmpoid);
		// Only presence matters here; the value itself is not read.
		if(cs != null) {
			return true;
		} else {
			return false;
		}
	}
}
