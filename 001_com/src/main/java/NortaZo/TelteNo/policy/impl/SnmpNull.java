/*
 * SNMP null value that stores no value of its own: getValue always returns "Null", the type code
 * is 9, and any two SnmpNull objects are equal.
 */
package NortaZo.TelteNo.policy.impl;

public class SnmpNull extends SnmpVar
{
  private static final long serialVersionUID = -1510739495848734113L;

  public SnmpNull()
  {
    this(null);
  }

  public SnmpNull(String visibleValue)
  {
    this(visibleValue, true);
  }

  /**
   * This path always passes a null restriction to SnmpVar.
   */
  public SnmpNull(String visibleValue, boolean valid) {
    this(null, visibleValue, valid);
  }

  public SnmpNull(PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
    super(policyRestriction, visibleValue, valid);
  }

  public final String getValue()
  {
    return "Null";
  }

  public final boolean equals(Object obj)
  {
    return (obj == this) || ((obj instanceof SnmpNull));
  }

  public final int getType()
  {
    return 9;
  }
}
