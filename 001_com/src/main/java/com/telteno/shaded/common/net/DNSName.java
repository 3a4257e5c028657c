package com.telteno.shaded.common.net;

import java.util.StringTokenizer;

/**
 * DNSName represents DNS Name syntax like "abc.xyz".
 * This class doesn't use the regular expression package.
 */
public final class DNSName {

    /**
     * Return true if the String contains valid name, otherwise return false.
     *
     * @param dnsName a String containing the name. 
     * @return true if the String contains valid name, otherwise return false.
     */
    public static boolean isValid(String dnsName) {
        // A null name throws NullPointerException rather than returning false.
        return isValid(dnsName, 0, dnsName.length());
    }

    /**
     * Return true if the String contains valid name, otherwise return false.
     *
     * @param dnsName a String containing the name. 
     * @param dnsBegin an index where the name begins within the String.
     * @param dnsEnd an index where the name ends within the String.
     * @return true if the String contains valid name, otherwise return false.
     */
    public static boolean isValid(String dnsName, int dnsBegin, int dnsEnd) {
        // Labels are split at dots inside [dnsBegin, dnsEnd). A dot found past dnsEnd is ignored,
        // so nothing outside the range is checked. E.g. "ab.cd" over 0..5 gives labels 0..2 "ab"
        // and 3..5 "cd".
        int begin = dnsBegin;
        int end = dnsName.indexOf('.', begin);
        if (end == -1 || end > dnsEnd) {
            end = dnsEnd;
        }
        while (end < dnsEnd) {
            if (!isPartValid(dnsName, begin, end)) {
                return false;
            }
            begin = end + 1;
            end = dnsName.indexOf('.', begin);
            if (end == -1 || end > dnsEnd) {
                end = dnsEnd;
            }
        }
        // The last label is checked here. A trailing dot or an empty range gives an empty label
        // and fails.
        if (!isPartValid(dnsName, begin, end)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if specified portion of the dnsName is valid,
     * otherwise returns false.
     */
    private static boolean isPartValid(String dnsName, int begin, int end) {
        int len = end - begin;
        // An empty label fails, as from "a..b" or a leading dot. A label may not start or end with
        // '-', '.' or '_'.
        if (len == 0) {
            return false;
        } else if (len > 0) {
            if (isValidSpecialChar(dnsName.charAt(begin)) ||
                isValidSpecialChar(dnsName.charAt(end-1))) {
                return false;
            }
        }
        // Every character must be a letter or digit below 256, or one of '-', '.', '_'.
        for (int i = end; --i >= begin; ) {
            if (!isValidChar(dnsName.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Return true if the String contains valid name list (space separated values),
     * otherwise return false.
     *
     * @param dnsNameList a String containing the name list. 
     * @return true if the String contains valid name list (space separated values),
     * otherwise return false.
     */
    public static boolean isValidList(String dnsNameList) {

        // An empty string is invalid; null throws NullPointerException.
        final int len = dnsNameList.length();
        if (len == 0) {
            return false;
        }
        int i = 0;
        boolean firstItem = true;
        // Only ' ' separates names, not tabs. Runs of spaces are skipped. E.g. " a.b  c " is
        // valid, while an all-space string is not.
        while (i < len) {
            while (i < len && dnsNameList.charAt(i) == ' ') i++;
            
            if (i == len) {
                if (firstItem) {
                    return false;
                } else {
                    return true;
                }
            }
            
            firstItem = false;
            
            int j = dnsNameList.indexOf(' ', i);
            if (j == -1) {
                j = len;
            }

            if (!isValid(dnsNameList, i, j)) {
                return false;
            } else {
                i = j+1;
            }
        }
        return true;
    }
    
    /** Valid punctuation character. */
    public static boolean isValidSpecialChar(char ch) {
        switch(ch) {
            case '-': return true;
            case '.': return true;
            case '_': return true;
        }
        return false;
    }

    /** Valid character. */
    public static boolean isValidChar(char ch) {
        // The 256 bound limits letters and digits to Latin-1. Accented Latin-1 letters pass; other
        // scripts are rejected.
        return (ch < 256 && Character.isLetterOrDigit(ch)) || isValidSpecialChar(ch);
    }

    /**
     * Return true if the two dns name list contain at least one common dns name,
     * otherwise return false.
     *
     * @param list1 a String containing the name list. 
     * @param list2 a String containing the name list. 
     * @return true if the two dns name list contain at least one common dns name,
     * otherwise return false.
     */
    public static boolean intersect(String list1, String list2) {
        // Null or blank on either side gives false. Tokens split on any whitespace, unlike
        // isValidList. Tokens are compared ignoring case and are not validated.
        if (list1 == null || list1.trim().length() <= 0 ||
            list2 == null || list2.trim().length() <= 0) {
            return false;
        }
        StringTokenizer stList1 = new StringTokenizer(list1);
        while (stList1.hasMoreTokens()) {
            String dns1 = stList1.nextToken();
            StringTokenizer stList2 = new StringTokenizer(list2);
            while (stList2.hasMoreTokens()) {
                String dns2 = stList2.nextToken();
                if (dns1.equalsIgnoreCase(dns2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Disallow instance creation. */
    private DNSName() { }
}
