/*
 * Base for columns that show a status of the first installed product. The value is rendered
 * through the latest MIB leaf, or is Unknown when the host has no status. Sorting ranks the four
 * shared labels first, and compares text, or a subclass's own rule, only when neither value is one
 * of them.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.SnmpVar;

abstract class AVFSAVInstallTableElement extends AVIsInstallTableElement {

	/**
	 * Rank order used by compareValue, lowest to highest: No, Unknown, NA, Yes.
	 */
	private static String[] compareHelper = { AVFSAVInstallTableElement.No,
			AVFSAVInstallTableElement.Unknown, AVFSAVInstallTableElement.NA,
			AVFSAVInstallTableElement.Yes };

	AVFSAVInstallTableElement() {
	}

	public String getValueForInstalledProduct(Host host, String oid) {
		SnmpVar value = (SnmpVar) fsa.getStatusManagerPrv().getStatus(host,
				oid);

		if (value == null)
			return Unknown;

		return getVisualValueRepresentation(value, oid);
	}

	protected String getVisualValueRepresentation(SnmpVar value, String oid) {
		MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
		if (mib != null) {
			// need to get the version used to grab the vars (or get latest?)
			MIBNode node = mib.getNode(oid, mib.getLatestVersion());
			if (node instanceof MIBLeaf) {
				return fsa.getStatusManagerPrv().getValueVisualRepresentation(
						(MIBLeaf) node, value);
			}
		}
		return value.getValue();
	}

	public boolean canCompareValue() {
		return true;
	}

	public int compareValue(Host h1, Host h2) {
		// A value not in the rank list gets -1, so free text sorts before No; e.g. No (0) against
		// "5.1" (-1) returns 1.
		int value1 = getCompareHelperIndex(getValue(h1));
		int value2 = getCompareHelperIndex(getValue(h2));

		if (value1 == value2) {
			if (value1 == -1) {
				return getCompareRealValue(h1, h2);
			} else {
				return 0;
			}
		} else if (value1 < value2) {
			return -1;
		}

		return 1;
	}

	protected int getCompareRealValue(Host h1, Host h2) {
		String str1 = getValue(h1);
		String str2 = getValue(h2);
		if (str1 == str2)
			return 0;
		if (str1 == null)
			return 1;
		if (str2 == null)
			return -1;
		return String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
	}

	static int getCompareHelperIndex(String avin) {
		int i = compareHelper.length;
		while (--i >= 0) {
			// Matches by identity, so only the shared label objects themselves are found; equal
			// text held in another string object gets -1.
			if (avin == compareHelper[i]) {
				return i;
			}
		}
		return -1;
	}
}
