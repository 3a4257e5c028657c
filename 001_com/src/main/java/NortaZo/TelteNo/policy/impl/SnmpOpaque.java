/*
 * SNMP opaque value kept as a string and reporting type code 8; its constructors chain down to
 * SnmpString, defaulting the restriction and visible value to null and validity to true.
 */
package NortaZo.TelteNo.policy.impl;

public class SnmpOpaque extends SnmpString
{
  private static final long serialVersionUID = 2754804809748401465L;

  /**
   * Creates an opaque value whose content is null.
   */
  public SnmpOpaque()
  {
    this(null);
  }

  public SnmpOpaque(String value)
  {
    this(value, null);
  }

  public SnmpOpaque(String value, PolicyRestriction policyRestriction) {
    this(value, policyRestriction, null);
  }

  public SnmpOpaque(String value, PolicyRestriction policyRestriction, String visibleValue) {
    this(value, policyRestriction, visibleValue, true);
  }

  public SnmpOpaque(String value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
    super(value, policyRestriction, visibleValue, valid);
  }

  public final int getType() {
    return 8;
  }
}
