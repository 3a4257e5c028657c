/*
 * Shows a host's value for the first installed product's oid, as picked by the parent class. A
 * reported status is shown through the MIB's visual representation when a leaf applies. Without a
 * status, the host's policy value for that node is shown instead, falling back to the domain's
 * default policy, and an empty string when neither exists.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

public class AVBestGuessTableElement extends AVIsInstallTableElement {

	public AVBestGuessTableElement() {
	}

	String getValueForInstalledProduct(Host host, String oid) {
		ExtendedVar value = fsa.getStatusManagerPrv().getStatus(host, oid);
		String stringRepresentation = "";
		if (value != null) {
			stringRepresentation = value.toString();
			MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
			if (mib != null) {
				// The live status is rendered against the latest MIB version, while the policy
				// branch below uses the version tied to the host's domain.
				MIBNode mibNode = mib.getNode(oid, mib.getLatestVersion());
				if (mibNode instanceof MIBLeaf) {
					stringRepresentation = fsa.getStatusManagerPrv()
							.getValueVisualRepresentation((MIBLeaf) mibNode,
									(SnmpVar) value);
				}
			}
		} else {
			MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
			if (mib != null) {
				// Returns the MIB version no on the basis of the domain
				int mibVersion = fsa.getStatusManagerPrv()
						.obtainMIBVersionForDomain(mib, host);
				MIBNode mibNode = mib.getNode(oid, mibVersion);
				if (mibNode != null) {
					value = fsa.getPolicyManagerPrv()
							.getPolicy(host, mibNode);

					// If we do not have a specific policy then return the
					// general domain policy if there is one
					if (value == null) {
						value = fsa.getPolicyManagerPrv().getDefaultPolicy(
								host, mibNode);
					}
					if (value != null) {
						stringRepresentation = value.toString();
					}
				}
			}
		}
		return stringRepresentation;
	}
}
