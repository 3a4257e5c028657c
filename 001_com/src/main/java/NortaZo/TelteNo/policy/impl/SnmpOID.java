/*
 * SNMP object identifier kept as the given string and reporting type code 7, with a check on its
 * dotted form in isValid.
 */
package NortaZo.TelteNo.policy.impl;

import java.util.StringTokenizer;

public class SnmpOID extends SnmpVar
{
  private static final long serialVersionUID = -7278664337852315085L;
  private final String value;

  public SnmpOID()
  {
    this(null);
  }

  public SnmpOID(String value) {
    this(value, null);
  }

  public SnmpOID(String value, PolicyRestriction policyRestriction) {
    this(value, policyRestriction, null);
  }

  public SnmpOID(String value, PolicyRestriction policyRestriction, String visibleValue) {
    this(value, policyRestriction, visibleValue, true);
  }

  public SnmpOID(String value, PolicyRestriction policyRestriction, String visibleValue, boolean valid) {
    super(policyRestriction, visibleValue, valid, value);
    this.value = value;
  }

  public final String getValue() {
    return this.value;
  }

  /**
   * A null or blank value counts as valid. Otherwise the trimmed text may not start or end with a
   * dot or hold two dots in a row, and each part between dots must parse as a long above zero;
   * e.g. "1.3.6" passes, while "1..3" and "1.0.2" fail.
   */
  public final boolean isValid() {
    if ((this.value != null) && (this.value.trim().length() > 0)) {
      try {
        String v = this.value.trim();
        if ((v.startsWith(".")) || (v.endsWith("."))) {
          throw new NumberFormatException();
        }
        // Returning the dots as tokens lets the loop spot a doubled dot by comparing each token
        // with the previous one.
        StringTokenizer oidTokenizer = new StringTokenizer(v, ".", true);

        String prevToken = "";
        while (oidTokenizer.hasMoreTokens()) {
          String token = oidTokenizer.nextToken().trim();
          if (((token.equals(".")) && (token.equals(prevToken))) || ((!token.equals(".")) && (Long.parseLong(token) <= 0L)))
          {
            throw new NumberFormatException();
          }
          prevToken = token;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
    return true;
  }

  public final int getType() {
    return 7;
  }
}
