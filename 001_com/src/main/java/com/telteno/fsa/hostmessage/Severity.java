/*
 * Maps the five host message severities to the fixed levels 1 through 5. Each level gets a display
 * name, looked up from resources by the level's decimal text. isValidSeverity checks that
 * contiguous range, and getByLevel turns a level back into its constant.
 */
package com.telteno.fsa.hostmessage;

import com.telteno.common.util.ResourceUtils;

public enum Severity {
  INFO(1), WARNING(2), ERROR(3), FATAL_ERROR(4), SECURITY_ALERT(5);
  
  public static boolean isValidSeverity(int severity) {
    return (severity >= FIRST_SEVERITY_LEVEL && severity <= LAST_SEVERITY_LEVEL);
  }
  
  /**
   * Returns null for any level outside 1..5, e.g. 0 or 6, so a caller passing unchecked input must
   * test the result or call isValidSeverity first.
   */
  public static Severity getByLevel(int severity) {
    if (severity == INFO.getLevel()) {
      return INFO;
    } else if (severity == WARNING.getLevel()) {
      return WARNING;
    } else if (severity == ERROR.getLevel()) {
      return ERROR;
    } else if (severity == FATAL_ERROR.getLevel()) {
      return FATAL_ERROR;
    } else if (severity == SECURITY_ALERT.getLevel()) {
      return SECURITY_ALERT;
    } else {
      return null;
    }
  }
  
  private final int level;
  private final String name;
  
  Severity(int level) {
    this.level = level;
    this.name = ResourceUtils.getResourceString(Integer.toString(level));
  }
  
  public int getLevel() {
    return level;
  }
  
  public String getName() {
    return name;
  }
  
  public String toString() {
    return name;
  }
 
  public static final int FIRST_SEVERITY_LEVEL = INFO.level;
  public static final int LAST_SEVERITY_LEVEL = SECURITY_ALERT.level;
}
