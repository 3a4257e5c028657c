/*
 * SNMP IP address kept as a string and reporting type code 2. Its constructors follow the
 * SnmpString chain, defaulting the restriction and visible value to null and validity to true.
 */
package NortaZo.TelteNo.policy.impl;

import com.telteno.common.net.IpAddressUtils;

public class SnmpIpAddress extends SnmpString {
	private static final long serialVersionUID = -6159079882156568542L;

	/**
	 * Creates an address with a null value, whose validity isValid leaves to the base check.
	 */
	public SnmpIpAddress() {
		this(null);
	}

	public SnmpIpAddress(String value) {
		this(value, null);
	}

	public SnmpIpAddress(String value, PolicyRestriction policyRestriction) {
		this(value, policyRestriction, null);
	}

	public SnmpIpAddress(String value, PolicyRestriction policyRestriction, String visibleValue) {
		this(value, policyRestriction, visibleValue, true);
	}

	public SnmpIpAddress(String value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
		super(value, policyRestriction, visibleValue, valid);
	}

	/**
	 * A non-blank value is judged only by IpAddressUtils.isValidIpAddress; a blank or null value
	 * defers to the base check.
	 */
	public final boolean isValid() {
		String value = getValue();
		if ((value != null) && (value.trim().length() > 0)) {
			return IpAddressUtils.isValidIpAddress(value);
		}
		return super.isValid();
	}

	public final int getType() {
		return 2;
	}

}
