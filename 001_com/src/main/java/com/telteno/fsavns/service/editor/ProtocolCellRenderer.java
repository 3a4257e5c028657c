/*
 * Shows protocol names instead of numbers in the protocol column. A cell holding an SnmpVar whose
 * value is one of the three known protocol number strings gets the matching name. Every value,
 * replaced or not, then goes to the inherited renderer.
 */
package com.telteno.fsavns.service.editor;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.fsa.policy.editors.RITableCellRenderer;
import com.telteno.fsavns.service.ServicesTableConstants;

// Renders the 'protocol' column with protocol names instead of protocol numbers
final class ProtocolCellRenderer extends RITableCellRenderer {

	ProtocolCellRenderer(ServicesEditor editor) {
		super(editor);
	}

	protected void setValue() {
		if (value instanceof SnmpVar) {
			SnmpVar v = (SnmpVar) value;
			if (ObjectUtils.equal(v.getValue(), ServicesTableConstants.TCP_PROTOCOL_NUMBER_STRING)) {
				value = ServicesTableConstants.TCP_PROTOCOL_NAME;
			}
			else if (ObjectUtils.equal(v.getValue(), ServicesTableConstants.UDP_PROTOCOL_NUMBER_STRING)) {
				value = ServicesTableConstants.UDP_PROTOCOL_NAME;
			}
			else if (ObjectUtils.equal(v.getValue(), ServicesTableConstants.ICMP_PROTOCOL_NUMBER_STRING)) {
				value = ServicesTableConstants.ICMP_PROTOCOL_NAME;
			}

		}
		// This runs for every value, so unknown numbers and values that are not SnmpVar are
		// rendered exactly as they came in.
		super.setValue();
	}
}
