/*
 * Holds an SNMP octet-string value as an unchangeable String, next to the restriction, visible
 * value and validity kept by SnmpVar. The shorter constructors pass null for each missing argument
 * and true for the valid flag.
 */
package NortaZo.TelteNo.policy.impl;

public class SnmpString extends SnmpVar {
  private static final long serialVersionUID = -8915272614044196051L;
  
  private final String value;
  
  public SnmpString() {
    this(null);
  }
  
  public SnmpString(String value) {
    this(value, null);
  }
  
  public SnmpString(String value,PolicyRestriction policyRestriction) {
    this(value, policyRestriction, null);
  }
  
  public SnmpString(String value,PolicyRestriction policyRestriction,
                    String visibleValue) {
    this(value, policyRestriction, visibleValue, true);
  }
  
  public SnmpString(String value, PolicyRestriction policyRestriction, String visibleValue,
		  boolean validValue) {
	    // Uses the three-argument SnmpVar constructor, so no visible value is looked up from a
	    // PolicyChoice.
	    super(policyRestriction, visibleValue, validValue);
	    this.value=value;
	  }
  
  public final String getValue() {
    return value;
  }
  
  public int getType(){
    return SnmpVarTypes.OctetStringType;
  }
  
}
