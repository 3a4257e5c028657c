/*
 * Restricts integer values to an inclusive range whose bounds are kept as decimal strings.
 * isCorrect checks that the bounds parse and are ordered for a given SNMP type, isAcceptable
 * compares an SnmpInt or SnmpUnsignedInt value with the bounds parsed as longs, and
 * getIntersectionWith narrows two ranges to their overlap. Bounds are parsed on each call, so a
 * non-numeric bound only shows up when one of these methods runs.
 */
package NortaZo.TelteNo.policy.impl;

import com.telteno.common.lang.FNumberFormatException;

public final class PolicyRange extends PolicyRestriction {
  private static final long serialVersionUID = 5587362302103243969L;
  /**
   * May be null or non-numeric when built from strings; the long getters then throw
   * NumberFormatException.
   */
  private String higher = null;
  private String lower = null;

  /**
   * Long bounds are stored as their decimal strings, e.g. 5 becomes "5".
   */
  public PolicyRange(long lower, long higher, boolean Hidden, boolean Final) {
    super(Hidden, Final);
    this.lower = Long.toString(lower);
    this.higher = Long.toString(higher);
  }

  public PolicyRange(String lower, String higher, boolean Hidden, boolean Final) {
    super(Hidden, Final);
    this.lower = lower;
    this.higher = higher;
  }

  public final String getHigher() {
    return this.higher;
  }

  public final long getLongHigher() {
    return Long.parseLong(this.higher);
  }

  public final String getLower() {
    return this.lower;
  }

  public final long getLongLower() {
    return Long.parseLong(this.lower);
  }

  /**
   * Signed types need both bounds to fit in an int, and unsigned types need both in 0..4294967295,
   * the 32-bit unsigned range; e.g. lower "0" with higher "4294967296" fails as unsigned. Any
   * other type, or a bound that does not parse, gives false.
   */
  public final boolean isCorrect(int snmpType) {
    long lowerBound;
    long higherBound;
    try {
      if (SnmpVarTypes.isSignedIntType(snmpType)) {
        int lowerBound1 = Integer.parseInt(this.lower);
        int higherBound1 = Integer.parseInt(this.higher);
        return lowerBound1 <= higherBound1;
      }
      if (SnmpVarTypes.isUnsignedIntType(snmpType)) {
        lowerBound = Long.parseLong(this.lower);
        if ((lowerBound < 0L) || (lowerBound > 4294967295L)) {
          return false;
        }
        higherBound = Long.parseLong(this.higher);
        if ((higherBound < 0L) || (higherBound > 4294967295L)) {
          return false;
        }
        return lowerBound <= higherBound;
      }
    } catch (NumberFormatException e) {
      return false;
    }
    return false;
  }

  /**
   * Null or empty values pass. Only SnmpInt and SnmpUnsignedInt values are compared, and other
   * types are rejected. Parse errors of the bounds or the value propagate.
   */
  public final boolean isAcceptable(SnmpVar value) throws NumberFormatException {
    if (value == null) {
      return true;
    }
    String stringValue = value.toString();
    if ((stringValue == null) || (stringValue.length() == 0)) {
      return true;
    }
    try {
      if ((value instanceof SnmpInt)) {
        int i = ((SnmpInt) value).getIntValue();
        // The int is widened to long, so it is compared with the bounds by value even when a bound
        // lies outside the int range.
        return (getLongLower() <= i) && (getLongHigher() >= i);
      }
      if ((value instanceof SnmpUnsignedInt)) {
        long i = ((SnmpUnsignedInt) value).getLongValue();
        return (getLongLower() <= i) && (getLongHigher() >= i);
      }
    } catch (FNumberFormatException e) {
      throw new NumberFormatException(e.getMessage());
    }
    return false;
  }

  public final PolicyRestriction getIntersectionWith(PolicyRestriction another) {
    if (another == null) {
      return this;
    }
    try {
      // The overlap is the larger of the two lowers and the smaller of the two highers, e.g. 1..10
      // with 5..20 gives 5..10, while 1..3 with 5..20 gives empty since 5 > 3; the result keeps
      // this range's flags.
      PolicyRange anotherPR = (PolicyRange) another;

      long interLower = getLongLower();
      long interHigher = getLongHigher();
      long lower = anotherPR.getLongLower();
      long higher = anotherPR.getLongHigher();
      if (interLower < lower) {
        interLower = lower;
      }

      if (interHigher > higher) {
        interHigher = higher;
      }

      if (interLower > interHigher) {
        return EmptyRestriction;
      }
      return new PolicyRange(interLower, interHigher, isHidden(), isFinal());
    } catch (ClassCastException ex) {
      if ((another instanceof PolicyChoice)) {
        return EmptyRestriction;
      }
    }
    return this;
  }

  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    try {
      PolicyRange pr = (PolicyRange) obj;

      if (!super.equals(obj)) {
        return false;
      }
      // Bounds are compared as strings, so "05" and "5" differ even though they parse to the same
      // number.
      if ((this.lower != pr.lower) && (this.lower == null || (!this.lower.equals(pr.lower)))) {
        return false;
      }
      if ((this.higher == pr.higher) || ((this.higher != null) && (this.higher.equals(pr.higher)))) {
        return true;
      }
    } catch (ClassCastException ex) {
    }
    return false;
  }

  public final int hashCode() {
    String lower = this.lower;
    String higher = this.higher;
    return (lower != null ? lower.hashCode() : 0) ^ (higher != null ? higher.hashCode() : 0) ^ super.hashCode();
  }
}
