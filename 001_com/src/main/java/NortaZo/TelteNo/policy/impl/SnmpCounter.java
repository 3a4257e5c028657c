/*
 * SNMP counter value, an unsigned integer that reports type code 3. Each constructor chains to one
 * of the two four-argument forms, defaulting the restriction and visible value to null and
 * validity to true, and SnmpUnsignedInt handles storage and checks.
 */
package NortaZo.TelteNo.policy.impl;

public class SnmpCounter extends SnmpUnsignedInt {
	private static final long serialVersionUID = 2022052285705717974L;

	public SnmpCounter(long value) {
		this(value, null);
	}

	public SnmpCounter(long value, PolicyRestriction policyRestriction) {
		this(value, policyRestriction, null);
	}

	public SnmpCounter(long value, PolicyRestriction policyRestriction, String visibleValue) {
		this(value, policyRestriction, visibleValue, true);
	}

	public SnmpCounter(long value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		super(value, policyRestriction, visibleValue, valid);
	}

	/**
	 * this(null) can only match the String constructor, so a counter made this way has a null
	 * value.
	 */
	public SnmpCounter() {
		this(null);
	}

	public SnmpCounter(String value) {
		this(value, null);
	}

	public SnmpCounter(String value, PolicyRestriction policyRestriction) {
		this(value, policyRestriction, null);
	}

	public SnmpCounter(String value, PolicyRestriction policyRestriction, String visibleValue) {
		this(value, policyRestriction, visibleValue, true);
	}

	public SnmpCounter(String value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		super(value, policyRestriction, visibleValue, valid);
	}

	public final int getType() {
		return 3;
	}

}
