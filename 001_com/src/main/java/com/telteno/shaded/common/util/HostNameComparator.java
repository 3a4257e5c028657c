package com.telteno.shaded.common.util;

import java.util.Comparator;

/**
 * Compares two host names in such a order that names suffixed with
 * a number are ordered by the name and then by the number
 */
public final class HostNameComparator implements Comparator
{
  /**
   * Example: "web2" sorts before "web10". Nulls sort first, and a non-String argument throws
   * ClassCastException.
   */
  public int compare(Object s1, Object s2)
  {
      if (s1 == s2) return 0;
      if (s1 == null) return -1;
      if (s2 == null) return 1;
      
      String host1 = (String)s1;
      String host2 = (String)s2;

      int len1 = host1.length();
      int index = len1;
      
      // Walk back over the trailing digits. For "web12" the walk stops at 'b' (index 2), so index
      // becomes 3 and the digit run is "12".
      while(--index >= 0) {
          if (!Character.isDigit(host1.charAt(index)))
              break;
      }

      index++;
      
      if (len1 - index > 0) {
          int len2 = host2.length();
          int index2 = len2;
          
          while(--index2 >= 0) {
              if (!Character.isDigit(host2.charAt(index2)))
                  break;
          }

          index2++;
          if (len2 - index2 > 0) {
              // both have number
              int result = FUtils.compareSubstringsIgnoreCase(host1, 0, index, host2, 0, index2);
              if (result != 0) {
                  return result;
              }
              // names is equal, so check the numbers
              try {
                  // A digit run beyond int range throws here, and the whole names are then
                  // compared case-insensitively.
                  int num1 = FUtils.parseInt(host1, index, len1);
                  int num2 = FUtils.parseInt(host2, index2, len2);
                  
                  if (num2 != num1) {
                      return num1 - num2;
                  }
                  return (len1 - index) - (len2 - index2); // same number, so the longer digit run sorts later
              } catch(NumberFormatException nfe) {
              }

              // fall-through, when number format exception was thrown
          }
      }

      // one of the strings did not end with a number
      return host1.compareToIgnoreCase(host2);
  }


  @Override
  public boolean equals(Object other)
  {
      // The comparator keeps no state, so any two instances order identically.
      if (other instanceof HostNameComparator) {
          return true;
      } else {
          return false;
      }
  }
}
