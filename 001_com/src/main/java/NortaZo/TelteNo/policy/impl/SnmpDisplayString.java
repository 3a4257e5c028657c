/*
 * SNMP display string that reports type code 1; each constructor chains to the four-argument one,
 * defaulting the restriction and visible value to null and validity to true, and SnmpString does
 * the rest.
 */
package NortaZo.TelteNo.policy.impl;

public class SnmpDisplayString extends SnmpString {
	private static final long serialVersionUID = -4570529633432772352L;

	/**
	 * Creates a display string whose value is null.
	 */
	public SnmpDisplayString() {
		this(null);
	}

	public SnmpDisplayString(String value) {
		this(value, null);
	}

	public SnmpDisplayString(String value, PolicyRestriction policyRestriction) {
		this(value, policyRestriction, null);
	}

	public SnmpDisplayString(String value, PolicyRestriction policyRestriction, String visibleValue) {
		this(value, policyRestriction, visibleValue, true);
	}

	public SnmpDisplayString(String value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		super(value, policyRestriction, visibleValue, valid);
	}

	public final int getType() {
		return 1;
	}

}
