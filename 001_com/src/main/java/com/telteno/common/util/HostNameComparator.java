/*
 * Orders host-name strings so that names ending in digits compare first by the text before the
 * digits, ignoring case, and then by the numeric value of the digits, so host9 precedes host10.
 * Nulls sort before any string, and every other case falls back to compareToIgnoreCase on the
 * whole strings.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;

import java.util.Comparator;

public final class HostNameComparator implements Comparator {

    private static final HostNameComparator SINGLETON = new HostNameComparator();

    public static HostNameComparator getInstance() {
        return SINGLETON;
    }

    private HostNameComparator() {
    }

    public int compare(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        // Non-String arguments fail here with ClassCastException.
        String s1 = (String) o1;
        String s2 = (String) o2;
        int s1Length = s1.length();
        int i1 = s1Length;
        // find where the trailing digits start
        for ( ; --i1 >= 0 && Character.isDigit(s1.charAt(i1)); )
            ;
        // The loop stops on the last non-digit or at -1, so the increment gives the start of the
        // trailing digits: 4 for host12, 0 for 123.
        ++i1;
        if (s1Length - i1 > 0) {
            int s2Length = s2.length();
            int i2 = s2Length;
            for ( ; --i2 >= 0 && Character.isDigit(s2.charAt(i2)); )
                ;
            ++i2;
            if (s2Length - i2 > 0) {
                int res = StringUtils.compareSubstringsIgnoreCase(s1, 0, i1, s2, 0, i2);
                if (res != 0) {
                    return res;
                }
                try {
                    int num1 = IntegerUtils.parseInt(s1, i1, s1Length);
                    int num2 = IntegerUtils.parseInt(s2, i2, s2Length);
                    if (num2 != num1) {
                        return num1 - num2;
                    } else {
                        // When the values are equal, the shorter digit run comes first, so host1
                        // precedes host01.
                        return s1Length - i1 - (s2Length - i2);
                    }
                }
                catch (FNumberFormatException ex) {
                    // fall through
                }
            }
        }
        // Reached when a string has no trailing digits or when parsing throws
        // FNumberFormatException.
        return s1.compareToIgnoreCase(s2);
    }
}
