/*
 * Base for SNMP unsigned 32-bit values; it keeps the value as text and parses it to a long on
 * demand. Validity needs both a range check from 0 to 4294967295 and the flag kept by SnmpVar.
 * compareTo orders two such values by number and falls back to SnmpVar's text ordering for other
 * var types or for text that cannot be parsed.
 */
package NortaZo.TelteNo.policy.impl;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;

public abstract class SnmpUnsignedInt extends SnmpVar {
  private static final long serialVersionUID = -8098185373477467659L;
  
  private final String value;
  
  public SnmpUnsignedInt(long value, PolicyRestriction policyRestriction,String visibleValue, boolean validValue){
    this(Long.toString(value), policyRestriction, visibleValue, validValue);
  }
  
  public SnmpUnsignedInt(String svalue, PolicyRestriction policyRestriction,String visibleValue,  boolean validValue){
    // Passing the text on lets SnmpVar take the visible value from a matching PolicyChoice entry.
    super(policyRestriction,visibleValue, validValue, svalue);
    value=svalue;
  }
  
  public final String getValue(){
    return value;
  }
  
  public final long getLongValue() throws FNumberFormatException{
    return LongUtils.parseLong(value);
  }
  
  public final boolean isValid() {
	// A null or blank value skips the range check, so only the stored flag decides. Long.parseLong
	// does not trim, so " 5" is invalid.
	if (value != null && value.trim().length() > 0)
		try {
	  		long longValue= Long.parseLong(value);
	  		if (longValue < 0 || longValue > 4294967295L) return false;
		} catch (NumberFormatException e) {
	  		return false;
		}
	return super.isValid();
  }

  /**
   * Unlike the instance method, this ignores the validity flag, so null or blank text counts as
   * valid.
   */
  public static boolean isValid(String value) {
    if (value != null && value.trim().length() > 0) {
      try {
        long v = Long.parseLong(value);
        if (v < 0 || v > 4294967295L) return false;
      } catch(NumberFormatException e) {
        return false;
      }
    }
    return true;
  }

  public final int compareTo(Object obj){
    SnmpVar snmpVar=(SnmpVar)obj;
    if (snmpVar==null || snmpVar.getValue()==null || snmpVar.getValue().trim().equals("")){
      if (getValue()!=null && getValue().trim().length()!=0)
        return 1;
      return 0;
    }
    
    if (!(snmpVar instanceof SnmpUnsignedInt))
      return super.compareTo(snmpVar);
    
    SnmpUnsignedInt unsignedInt=(SnmpUnsignedInt)snmpVar;
    try{
      if (getLongValue()>unsignedInt.getLongValue())
        return 1;
      if (getLongValue()<unsignedInt.getLongValue())
        return -1;
      return 0;
    }catch(FNumberFormatException e){
      return super.compareTo(snmpVar);
    }
  }
  
}
