/*
 * Supplies the baseline status handling: getValue reads the host's value for an OID from the
 * private status manager, and getVisualRepresentation shows that value as text.
 */
package com.telteno.fsa.status.handlers;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.FsaPrivateApi;

public class DefaultValueHandler implements StatusValueHandler {

	private final FsaPrivateApi fsa;
	
	public DefaultValueHandler(FsaPrivateApi fsa) {
		this.fsa = fsa;
	}

	public String getVisualRepresentation(MIBLeaf mibLeaf, SnmpVar varValue) {
		if (varValue == null)
			return "";
		String valueToShow = varValue.toString();
		// A null value has already returned an empty string; non-empty text is folded to one line
		// only when the MIB leaf reports a multiline form.
		if (!StringUtils.isNullOrEmpty(valueToShow) && mibLeaf.hasMultilineRepresentation())
			valueToShow = StringUtils.convertToSingleLine(valueToShow);
		return valueToShow;
	}

	public ExtendedVar getValue(Host host, String oid) {
		return fsa.getStatusManagerPrv().getStatusImpl(host, oid);
	}

}
