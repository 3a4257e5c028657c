/*
 * Lists one field from each row of a table status as a comma-separated string, or an empty string
 * when the host has no such table.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.Table;

final class AVTableIDsElement extends AVTableElement {

	AVTableIDsElement() {
	}

	public String getValue(Host host) {
		StringBuffer buffer = new StringBuffer();
		Table table = (Table) fsa.getStatusManagerPrv().getStatus(host,
				oids[0]);
		if (table != null) {
			for (int i = 0; i < table.size(); i++) {
				Row row = table.rowAt(i);
				
				if (row.size() >= 1) {
					SnmpDisplayString value = (SnmpDisplayString) row.fieldAt(1);
					// The separator is added before the null checks, so a row whose field has
					// neither a visible nor a plain value adds only ", "; the visible value is
					// preferred.
					if (buffer.length() != 0) {
						buffer.append(", ");
					}
					if (value.getVisibleValue() != null) {
						buffer.append(value.getVisibleValue());						
					} else if (value.getValue() != null) {
						buffer.append(value.getValue());
					}
				}
			}
		}
		return buffer.toString();
	}
}
