/*
 * Base for typed SNMP values that carry an optional policy restriction, a display text and a
 * validity flag. The static createSnmpVar overloads all lead to one switch that picks the concrete
 * subclass from an SnmpVarTypes code. The change methods rebuild a var with a new type or with new
 * hidden and final settings. Equality, hashing and isEmpty treat a null value and a blank value
 * alike, while compareTo orders vars by the displayed text from toString.
 */
package NortaZo.TelteNo.policy.impl;

import NortaZo.TelteNo.mib.MIBLeaf;

import java.util.Enumeration;
import java.util.Map;

public abstract class SnmpVar extends ExtendedVar implements NortaZo.TelteNo.policy.SnmpVar,
                                                                  Cloneable,
                                                                  Comparable {

  private static final long serialVersionUID = -3445383763313663006L;

  /** Marks a value as not valid. */
  private boolean notValid=false;
  /**
   * Text shown in place of the raw value; toString prefers it whenever it is not blank.
   */
  private String visibleValue;
  private NortaZo.TelteNo.policy.PolicyRestriction policyRestriction;

  public static SnmpVar createSnmpVar(MIBLeaf entry) {
    return createSnmpVar(entry, null);
  }

  public static SnmpVar createSnmpVar(MIBLeaf entry, String svalue) {
    return createSnmpVar(entry, svalue, null);
  }

  public static SnmpVar createSnmpVar(MIBLeaf entry, String svalue,
                                      PolicyRestriction restr) {
    return createSnmpVar(entry, svalue, restr, null);
  }

  public static SnmpVar createSnmpVar(MIBLeaf entry, String svalue,
                                      PolicyRestriction restr,
                                      String visibleValue) {
    return createSnmpVar(entry, svalue, restr, visibleValue, true);
  }

  public static SnmpVar createSnmpVar(MIBLeaf entry, String svalue,
                                      PolicyRestriction restr,
                                      String visibleValue, 
                                      boolean validValue) {
    // Takes the type code from the MIB leaf, so every MIBLeaf overload ends in the int-based
    // switch.
    return createSnmpVar(entry.getType(), svalue, restr, visibleValue, validValue);
  }

  public static SnmpVar createSnmpVar(int snmpType) {
    return createSnmpVar(snmpType, null);
  }

  public static SnmpVar createSnmpVar(int snmpType, String svalue) {
    return createSnmpVar(snmpType, svalue, (PolicyRestriction)null);
  }

  public static SnmpVar createSnmpVar(int snmpType, String svalue,
                                      PolicyRestriction restr) {
    return createSnmpVar(snmpType, svalue, restr, null);
  }

  public static SnmpVar createSnmpVar(int snmpType, String svalue,
                                      PolicyRestriction restr,
                                      String visibleValue) {
    return createSnmpVar(snmpType, svalue, restr, visibleValue, true);
  }
  
  public static SnmpVar createSnmpVar(int snmpType, String svalue,
      PolicyRestriction restr, String visibleValue, boolean validValue){
    SnmpVar value=null;
    // A code outside the ten SnmpVarTypes constants matches no case, and the method returns null.
    // The NULL type ignores svalue.
    switch (snmpType){
    case SnmpVarTypes.IntegerType: value=new SnmpInt(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.StringType: value=new SnmpDisplayString(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.IpAddressType: value=new SnmpIpAddress(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.CounterType: value=new SnmpCounter(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.GaugeType: value=new SnmpGauge(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.TimeTicksType: value=new SnmpTimeticks(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.OctetStringType: value=new SnmpString(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.OIDType: value=new SnmpOID(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.OpaqueType: value=new SnmpOpaque(svalue, restr, visibleValue, validValue);break;
    case SnmpVarTypes.NULLType: value=new SnmpNull(restr, visibleValue, validValue);break;
    }
    return value;
  }
  
  /**
   * Like the five-argument form, and the new var also gets the given properties and temp
   * properties, either of which may be null.
   */
  public static SnmpVar createSnmpVar(int snmpType, String svalue,
      PolicyRestriction restr, String visibleValue, boolean validValue,
      Map<String, Object> properties, Map<String, Object> tempProperties){
    SnmpVar value = createSnmpVar(snmpType, svalue, restr, visibleValue, validValue);
    if (properties != null) {
      for (Map.Entry<String, Object> e : properties.entrySet()) {
        value.setProperty(e.getKey(), e.getValue());
      }
    }
    if (tempProperties != null) {
      for (Map.Entry<String, Object> e : tempProperties.entrySet()) {
        value.setTempProperty(e.getKey(), e.getValue());
      }
    }
    return value;
  }

  /**
   * Returns a var of varType with the value, visible value, validity and properties of the given
   * one and the given restriction. A null value yields a new empty var of varType.
   */
  public static SnmpVar changeRestriction(SnmpVar value, int varType, PolicyRestriction restr) {
    if (value == null) {
      return createSnmpVar(varType, null, restr);
    }
    return createSnmpVar(varType, value.getValue(), restr, value.getVisibleValue(), value.isValid(),
                         value.getProperties(), value.getTempProperties());
  }

  /**
   * Returns a var of varType whose restriction sets the hidden flag to readValue when readMap is
   * true and the final flag to writeValue when writeMap is true; flags that are not mapped keep
   * their old values. If the var already has a restriction with the requested flags, the same
   * instance is returned unchanged and varType is ignored.
   */
  public static SnmpVar changeAccessRestriction(SnmpVar value, int varType, 
			                                    boolean writeMap, boolean writeValue,
			                                    boolean readMap, boolean readValue) {
	if (value == null) {
		// With no var, an unmapped flag defaults to false. The first argument is the hidden flag
		// and the second is the final flag.
		PolicyRestriction pr = new PolicyRestriction(
										readMap ? readValue : false, 
										writeMap ? writeValue : false);
		value = createSnmpVar(varType, null, pr);
		return value;
	}

	PolicyRestriction pr = value.getPolicyRestriction();
	// Rebuilds only when there is no restriction or a mapped flag differs. For example, writeMap
	// true and writeValue true against a restriction that is already final leave it alone.
	if (pr == null ||
		((writeMap  && pr.isFinal()  != writeValue) || 
		 (readMap && pr.isHidden() != readValue))) {
		if (pr == null) {
	  		pr = new PolicyRestriction(
									readMap ? readValue : false, 
									writeMap ? writeValue : false);
		} else if (pr instanceof PolicyChoice) {
	  		// Choices and range bounds carry over into the new restriction, so only the flags
	  		// change. The choices are copied into a new array.
	  		PolicyChoice choice = (PolicyChoice)pr;
	  		int i, n = choice.size();
	  		SnmpVar[] choices = new SnmpVar[n];
	  		for(i=0; i<n; i++) {
	    		choices[i] = choice.choiceAt(i);
	  		}
	  		pr = new PolicyChoice(choices,
					  (readMap ? readValue : pr.isHidden()), 
					  (writeMap ? writeValue : pr.isFinal()));
		} else if (pr instanceof PolicyRange) {
	  		PolicyRange range = (PolicyRange)pr;
	  		pr = new PolicyRange(range.getLower(), range.getHigher(),
					 (readMap ? readValue : pr.isHidden()), 
					 (writeMap ? writeValue : pr.isFinal()));
		} else {
	  		pr = new PolicyRestriction(
					   (readMap ? readValue : pr.isHidden()),
					   (writeMap ? writeValue : pr.isFinal()) );
		}
	
	 	// The new var keeps the value, visible value and validity of the old one.
	 	value = createSnmpVar(varType, value.getValue(), pr, value.getVisibleValue(), value.isValid());
	}
    return value;
  }

  /**
   * Package-private, so only subclasses in this package build vars. validValue is stored inverted
   * in notValid.
   */
  SnmpVar(PolicyRestriction policyRestriction,String visibleValue, 
			boolean validValue){
    this.policyRestriction = policyRestriction;
    this.visibleValue=visibleValue;
    notValid=!validValue;
  }

  /**
   * Variant for subclasses that pass their raw value, so the visible value can come from a
   * matching choice.
   */
  SnmpVar(PolicyRestriction policyRestriction,String visibleValue, 
			boolean validValue, String value){
    this(policyRestriction,visibleValue,validValue);

    /* Take the visible value from the choice that matches the value */
    if (policyRestriction instanceof PolicyChoice && value != null) {
      // The first choice whose value exactly equals value replaces the given visible value, even
      // when that choice's own visible value is null. With no match, the given visible value
      // stays.
      PolicyChoice pc = (PolicyChoice)policyRestriction;
      Enumeration e = pc.choices();
      while (e.hasMoreElements()) {
        SnmpVar curChoice = (SnmpVar)e.nextElement();
        String curValue = curChoice.getValue();
        if (curValue != null && curValue.equals(value)) {
          this.visibleValue = curChoice.getVisibleValue();
          return;
        }
      }
    }
  }

  public final PolicyRestriction getPolicyRestriction() {
    // Every assignment to the field takes this package's PolicyRestriction type, so the cast
    // holds.
    return (PolicyRestriction)policyRestriction;
  }

  public final void setPolicyRestriction( PolicyRestriction policyRestriction ){
    this.policyRestriction=policyRestriction;
  }
  
  public abstract String getValue();
  /**
   * Subclasses such as SnmpUnsignedInt add their own checks on top of this flag; getValidValue
   * reports the flag alone.
   */
  public boolean isValid() {
    return !notValid;
  }
  
  public final boolean getValidValue(){
    return !notValid;
  }
  
  public String getVisibleValue(){
    return visibleValue;
  }
  
  final void setVisibleValue(String visibleValue){
    this.visibleValue = visibleValue;
  }
  
  public abstract int getType();

  /**
   * A null or blank value counts as empty, as in equals.
   */
  public boolean isEmpty(){
    String value = getValue();
    return value == null || value.trim().length() == 0;
  }
  
  public Object clone(){
    return this;
  }
  
  /**
   * Vars of different types are equal when their texts match exactly. A null or blank value equals
   * any other null or blank one. A non-SnmpVar argument returns false through the caught
   * ClassCastException.
   */
  public boolean equals(Object object){
    if (object == this) {
      return true;
    }
    if (object != null){
      try{
        SnmpVar snmpVar=(SnmpVar)object;
        
        String snmpVarValue=snmpVar.getValue();
        String value=getValue();
        
        if ((snmpVarValue==null || snmpVarValue.trim().length()==0) &&
            (value==null || value.trim().length()==0)){
          return true;
        }
        
        if (snmpVarValue!=null)
          return snmpVarValue.equals(value);
        // Reached only when the other value is null and this one is not blank, so the result is
        // false.
        return value.equals(snmpVarValue);
      }catch(ClassCastException ex){
        return false;
      }
    }
    return false;
  }
  
  public int hashCode(){
    String value=getValue();
    // Null and blank values hash to 0, so the values that equals treats as equal share a hash.
    if (value!=null && value.trim().length()!=0)
      return value.hashCode() ^ 0x19770818;
    return 0;
  }
  
  public int compareTo(Object object){
    SnmpVar snmpVar=(SnmpVar)object;
    // A null argument, or one with a null or blank value, sorts below a var that has a value and
    // level with an empty one. Otherwise the displayed text decides, with the visible value taking
    // precedence over the raw value.
    if (snmpVar==null || snmpVar.getValue()==null || snmpVar.getValue().trim().length()==0){
      if (getValue()!=null && getValue().trim().length()!=0)
        return 1;
      return 0;
    }
    return toString().compareTo(snmpVar.toString());
  }
  
  /**
   * Follows the same rules as compareTo but ignores case in the text comparison.
   */
  public int compareToIgnoreCase(Object object){
    SnmpVar snmpVar=(SnmpVar)object;
    if (snmpVar==null || snmpVar.getValue()==null || snmpVar.getValue().trim().length()==0){
      if (getValue()!=null && getValue().trim().length()!=0)
        return 1;
      return 0;
    }
    return toString().compareToIgnoreCase(snmpVar.toString());
  }
  
  public String toString(){
    String visibleValue = getVisibleValue();
    // A blank visible text, such as spaces only, is passed over in favor of the raw value.
    if (visibleValue != null && visibleValue.trim().length() > 0)
      return visibleValue;
    String s = getValue();
    if (s != null) {
      return s;
    } else {
      return "";
    }
  }
}
