package com.telteno.shaded.common.net;

/**
 * EmailAddress represents email address syntax like "abc@xyz".
 * This class doesn't use the regular expression package.
 */
public final class EmailAddress {

    /**
     * Return true if the String contains valid e-mail address, otherwise return false.
     *
     * @param address a String containing the address. 
     * @return true if the String contains valid e-mail address, otherwise return false.
     */
    public static boolean isValid(String address) {
        // A null address throws NullPointerException rather than returning false.
        return isValid(address, 0, address.length());
    }

    /**
     * Return true if the String contains valid e-mail address, otherwise return false.
     *
     * @param address a String containing the address. 
     * @param emailBegin an index where the address begins within the String.
     * @param emailEnd an index where the address ends within the String.
     * @return true if the String contains valid e-mail address, otherwise return false.
     */
    public static boolean isValid(String address, int emailBegin, int emailEnd) {

        // Only the first '@' at or after emailBegin splits the local part from the domain. A
        // second '@' falls into the domain and fails there, because '@' is no DNS character.
        int atIndex = address.indexOf('@', emailBegin);
        if (atIndex == -1 || atIndex >= emailEnd) {
            return false;
        } else if (atIndex == emailBegin || atIndex == emailEnd-1) {
            return false;
        }

        // The local part must also satisfy the DNS label rules. So '+' is rejected, and dots may
        // not be doubled or sit at either end.
        if (!DNSName.isValid(address, emailBegin, atIndex)) {
            return false;
        }
        if (!DNSName.isValid(address, atIndex+1, emailEnd)) {
            return false;
        }
        return true;
    }

    /**
     * Return true if the String contains valid e-mail address list (space separated values),
     * otherwise return false.
     *
     * @param addressList a String containing the address list. 
     * @return true if the String contains valid e-mail address list (space separated values),
     * otherwise return false.
     */
    public static boolean isValidList(String addressList) {

        // Same scanning as DNSName.isValidList: only ' ' separates addresses, and an empty or
        // all-space list is invalid.
        final int len = addressList.length();
        if (len == 0) {
            return false;
        }
        int i = 0;
        boolean firstItem = true;
        while (i < len) {
            while (i < len && addressList.charAt(i) == ' ') i++;
            
            if (i == len) {
                if (firstItem) {
                    return false;
                } else {
                    return true;
                }
            }
            
            firstItem = false;
            
            int j = addressList.indexOf(' ', i);
            if (j == -1) {
                j = len;
            }

            if (!isValid(addressList, i, j)) {
                return false;
            } else {
                i = j+1;
            }
        }
        return true;
    }

    /** Valid punctuation character. */
    public static boolean isValidSpecialChar(char ch) {
        // Adds '@' to the DNS punctuation set; isValid does not call this.
        if (DNSName.isValidSpecialChar(ch)) {
            return true;
        }
        switch(ch) {
            case '@': return true;
        }
        return false;
    }

    /** Valid character. */
    public static boolean isValidChar(char ch) {
        // Adds '@' to the DNS character set; isValid does not call this.
        if (DNSName.isValidChar(ch)) {
            return true;
        }
        switch(ch) {
            case '@': return true;
        }
        return false;
    }

    /**
     * Return true if the two mail address list contain at least one common address,
     * otherwise return false.
     *
     * @param list1 a String containing the address list. 
     * @param list2 a String containing the address list. 
     * @return true if the two mail address list contain at least one common address,
     * otherwise return false.
     * @see DNSName
     */
    public static boolean intersect(String list1, String list2) {
        // Whole addresses are compared ignoring case, including the local part.
        return DNSName.intersect(list1, list2);
    }

    /** Disallow instance creation. */
    private EmailAddress() { }
}
