/*
 * Defines integer codes for the SNMP value types that SnmpVar.createSnmpVar switches on. The
 * predicates group these codes into integer, signed, unsigned and string kinds.
 */
package NortaZo.TelteNo.policy.impl;

public final class SnmpVarTypes{
  public static final int IntegerType=0;
  public static final int StringType=1;
  public static final int IpAddressType=2;
  public static final int CounterType=3;
  public static final int GaugeType=4;
  public static final int TimeTicksType=5;
  public static final int OctetStringType=6;
  public static final int OIDType=7;
  public static final int OpaqueType=8;
  public static final int NULLType=9;
  
  /**
   * TimeTicks, Counter and Gauge count as integer types as well as unsigned ones. IP address, OID
   * and NULL belong to none of these groups.
   */
  public static boolean isIntegerType(int type){
    switch (type){
    case IntegerType:
    case CounterType:
    case GaugeType :
    case TimeTicksType: return true;
    default: return false;
    }
  }
  
  public static boolean isSignedIntType(int type){
    switch (type){
      case IntegerType: return true;
      default: return false;
    }
  }
  
  public static boolean isUnsignedIntType(int snmpType){
    switch(snmpType){
      case CounterType:
      case TimeTicksType:
      case GaugeType: return true;
      default:
        return false;
    }
  }
  
  public static boolean isStringType(int snmpType){
    switch (snmpType){
      case StringType :
      case OctetStringType :
      case OpaqueType : return true;
      default: return false;
    }
  }
  
  private SnmpVarTypes(){}
  
}
