/*
 * SNMP gauge value, an unsigned integer that reports type code 4. Each constructor chains to one
 * of the two four-argument forms, defaulting the restriction and visible value to null and
 * validity to true, and SnmpUnsignedInt handles storage and checks.
 */
package NortaZo.TelteNo.policy.impl;

public class SnmpGauge extends SnmpUnsignedInt {
	private static final long serialVersionUID = -6944463545801174740L;

	public SnmpGauge(long value) {
		this(value, null);
	}

	public SnmpGauge(long value, PolicyRestriction policyRestriction) {
		this(value, policyRestriction, null);
	}

	public SnmpGauge(long value, PolicyRestriction policyRestriction, String visibleValue) {
		this(value, policyRestriction, visibleValue, true);
	}

	public SnmpGauge(long value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		super(value, policyRestriction, visibleValue, valid);
	}

	/**
	 * this(null) can only match the String constructor, so a gauge made this way has a null value.
	 */
	public SnmpGauge() {
		this(null);
	}

	public SnmpGauge(String value) {
		this(value, null);
	}

	public SnmpGauge(String value, PolicyRestriction policyRestriction) {
		this(value, policyRestriction, null);
	}

	public SnmpGauge(String value, PolicyRestriction policyRestriction, String visibleValue) {
		this(value, policyRestriction, visibleValue, true);
	}

	public SnmpGauge(String value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		super(value, policyRestriction, visibleValue, valid);
	}

	public final int getType() {
		return 4;
	}

}
