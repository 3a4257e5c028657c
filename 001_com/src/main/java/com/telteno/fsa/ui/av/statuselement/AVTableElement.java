/*
 * Base for table elements: each subclass turns one host's status into display text and may sort
 * hosts by it. Instances are created by class name, then init stores the API handle and the list
 * of oids the subclass reads. Shared Yes, No, NA and Unknown labels come from Resources.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.util.StringTokenizer;

public abstract class AVTableElement {

	static final String Yes = Resources.get("Yes"),
	                   No = 	Resources.get("No"),
	                   NA = 	Resources.get("NA"),
	                   Unknown = Resources.get("Unknown");

	protected FsaPrivateApi fsa = null;

	protected String[] oids = null;

	AVTableElement() {
	}

	/**
	 * 
	 * @param fsa
	 * @param _oids
	 *            a + separated list
	 */
	public void init(FsaPrivateApi fsa, String _oids) {
		this.fsa = fsa;
		if (_oids != null) {
			// StringTokenizer drops empty tokens, so "1.2+1.3" and "1.2++1.3" both give two oids;
			// a null string leaves oids null.
			StringTokenizer tokenizer = new StringTokenizer(_oids, "+");

			int noOid = tokenizer.countTokens();

			oids = new String[noOid];

			for (int i = 0; i < noOid; i++) {
				String token = tokenizer.nextToken();
				oids[i] = token;
			}
		}
	}

	public boolean canCompareValue() {
		return false;
	}

	public int compareValue(Host h1, Host h2) {
		return 0;
	}

	public abstract String getValue(Host host);

	public static AVTableElement getAVTableElement(String className) {
		try {
			Class cls = Class.forName(className);
			AVTableElement avTableElement = (AVTableElement) cls.newInstance();
			return avTableElement;
		} catch (ThreadDeath ex) {
			throw ex;
		} catch (Throwable ex) {
			ErrorLog.log(ex);
		}
		return null;
	}

	protected final boolean isStatusNotEmpty(Host host, String statusName) {
		ExtendedVar statusValue = fsa.getStatusManagerPrv().getStatus(host,
				statusName);

		if (statusValue instanceof SnmpVar) {
			SnmpVar varValue = (SnmpVar) statusValue;
			String stringValue = varValue.getValue();

			// Whitespace-only text counts as empty, and a null or non-SnmpVar status is never
			// reported as non-empty.
			return (stringValue != null && stringValue.trim().length() > 0);
		} else {
			return false;
		}
	}
}
