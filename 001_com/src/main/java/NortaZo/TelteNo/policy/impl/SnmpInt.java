/*
 * SNMP integer that keeps its value as the given string and reports type code 0. The int
 * constructors format the number in decimal and continue down the String path. isValid requires a
 * non-blank value to parse as an int before deferring to the base check, and compareTo orders by
 * number when both sides parse, ranking blank values lowest. readObject moves a visible value kept
 * in an older field over through setVisibleValue.
 */
package NortaZo.TelteNo.policy.impl;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SnmpInt extends SnmpVar {
	private static final long serialVersionUID = 3061441196941230990L;

	/**
	 * Kept exactly as given, not trimmed; it may be null or non-numeric.
	 */
	private final String value;
	/**
	 * Set only by reading older serialized forms; readObject moves it and clears it.
	 */
	private String namesValue = null;

	public SnmpInt(int value) {
		this(value, null);
	}

	public SnmpInt(int value, PolicyRestriction policyRestriction) {
		this(value, policyRestriction, null);
	}

	public SnmpInt(int value, PolicyRestriction policyRestriction, String visibleValue) {
		this(value, policyRestriction, visibleValue, true);
	}

	public SnmpInt(int value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		this(Integer.toString(value), policyRestriction, visibleValue, valid);
	}

	public SnmpInt() {
		this(null);
	}

	public SnmpInt(String svalue) {
		this(svalue, null);
	}

	public SnmpInt(String svalue, PolicyRestriction policyRestriction) {
		this(svalue, policyRestriction, null);
	}

	public SnmpInt(String svalue, PolicyRestriction policyRestriction, String visibleValue) {
		this(svalue, policyRestriction, visibleValue, true);
	}

	public SnmpInt(String svalue, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		super(policyRestriction, visibleValue, valid, svalue);
		this.value = svalue;
	}

	public final String getValue() {
		return this.value;
	}

	public final int getIntValue() throws FNumberFormatException {
		return IntegerUtils.parseInt(this.value);
	}

	public final boolean isValid() {
		if ((this.value != null) && (this.value.trim().length() > 0)) {
			try {
				Integer.parseInt(this.value);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return super.isValid();
	}

	public int compareTo(Object obj) {
		SnmpVar snmpVar = (SnmpVar) obj;
		// A null, null-valued or blank other side ranks below a non-blank value and equal to a
		// blank one; e.g. "5" against "" gives 1.
		if ((snmpVar == null) || (snmpVar.getValue() == null) || (snmpVar.getValue().trim().length() == 0)) {
			if ((getValue() == null) || (getValue().trim().length() == 0)) {
				return 0;
			}
			return 1;
		}
		if (!(snmpVar instanceof SnmpInt)) {
			return super.compareTo(snmpVar);
		}
		SnmpInt snmpInt = (SnmpInt) snmpVar;
		try {
			// Each comparison reparses both values; if either fails to parse, the base comparison
			// decides instead.
			if (getIntValue() > snmpInt.getIntValue()) {
				return 1;
			}
			if (getIntValue() >= snmpInt.getIntValue()) {
				return 0;
			}
			return -1;
		} catch (FNumberFormatException e) {
		}
		return super.compareTo(snmpVar);
	}

	public int getType() {
		return 0;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Older serialized forms kept the visible value in namesValue; move it over.
		if (this.namesValue != null) {
			setVisibleValue(this.namesValue);
			this.namesValue = null;
		}
	}

}
