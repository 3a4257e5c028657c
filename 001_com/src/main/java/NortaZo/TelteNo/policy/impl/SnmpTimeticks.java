/*
 * Represents an SNMP TimeTicks value, a count of hundredths of a second, which SnmpUnsignedInt
 * stores as text. The static toString splits a tick count into days, hours, minutes and seconds
 * and joins a localized resource string for each nonzero part. The instance toString returns a
 * non-empty visible value when there is one; otherwise it formats the numeric value once and
 * caches the result.
 */
package NortaZo.TelteNo.policy.impl;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;

public class SnmpTimeticks extends SnmpUnsignedInt {
  private static final long serialVersionUID = 8625964923410906102L;
  
  public static String toString(long lsec) {
    StringBuffer tt;
    tt = new StringBuffer(36);
    if (lsec != 0){
      // A day is 8640000 ticks, an hour 360000 and a minute 6000. For example, 9006150 gives 1 day
      // with 366150 left, then 1 hour with 6150 left, then 1 minute with 150 left, which is 1.5
      // seconds.
      long days = lsec/8640000;
      lsec -= (days * 8640000);
      long hours = lsec / 360000;
      lsec -= (hours * 360000);
      long min = lsec / 6000;
      lsec -= (min * 6000);
      float sec = lsec / 100F;
      
      if (days != 0) {
        tt.append(ResourceUtils.getResourceString("days", new Long(days)));
      }
      if (hours != 0){
        tt.append(ResourceUtils.getResourceString("hours", new Long(hours)));
      }
      if (min != 0){
        tt.append(ResourceUtils.getResourceString("min", new Long(min)));
      }
      if (sec != 0f){
        tt.append(ResourceUtils.getResourceString("sec", new Float(sec)));
      }
      // When more than one character was appended, the last character of the joined parts is
      // dropped.
      int len = tt.length();
      if (len > 1) {
        tt.setLength(len-1);
      }
    }else{
      tt.append(ResourceUtils.getResourceString("sec", new Float(0.0F)));
    }
    return tt.toString();
  }
  
  /**
   * Caches the instance toString result. The value is final, so the cache never goes stale, and
   * because the field is transient it is rebuilt after deserialization.
   */
  private transient String timeTicksString = null;
  
  public SnmpTimeticks(long value){
    this(value, null);
  }
  
  public SnmpTimeticks(long value, PolicyRestriction policyRestriction){
    this(value, policyRestriction, null);
  }
  
  public SnmpTimeticks(long value, PolicyRestriction policyRestriction, String visibleValue){
    this(value, policyRestriction, visibleValue, true);
  }
  
  public SnmpTimeticks(long value, PolicyRestriction policyRestriction, String visibleValue,
		  boolean validValue){
    super(value, policyRestriction, visibleValue, validValue);
  }
  
  public SnmpTimeticks(){
    this(null);
  }
  public SnmpTimeticks(String value){
    this(value, null);
  }
  
  public SnmpTimeticks(String value, PolicyRestriction policyRestriction){
    this(value, policyRestriction, null);
  }
  public SnmpTimeticks(String value, PolicyRestriction policyRestriction, String visibleValue){
    this(value, policyRestriction, visibleValue, true);
  }
  public SnmpTimeticks(String value, PolicyRestriction policyRestriction, String visibleValue, boolean validValue){
    super(value, policyRestriction, visibleValue, validValue);
  }
  
  public String toString(){
    String visibleValue = super.getVisibleValue();
    if (visibleValue != null && visibleValue.length() != 0)
      return visibleValue;
    
    try {
      // A null value shows as an empty string. An unparsable value throws, and the catch below
      // returns the raw text instead.
      if (timeTicksString == null)
        timeTicksString=getValue()==null?"":toString(getLongValue());
      return timeTicksString;
    } catch (FNumberFormatException ex) {
      return getValue();
    }
  }
  
  public final int getType(){
    return SnmpVarTypes.TimeTicksType;
  }
  
}
