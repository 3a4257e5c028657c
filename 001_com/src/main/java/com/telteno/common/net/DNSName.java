/*
 * Checks that text is a dot-separated host name. isValid splits a [begin, end) range at each dot
 * and passes every label to isPartValid, which rejects empty labels, labels that open or close
 * with '-', '.' or '_', and chars other than Latin-1 letters, digits and those specials.
 * isValidList splits on single spaces and validates each name in turn, and EmailAddress reuses
 * these checks for both halves of an address. intersect only compares whitespace-separated tokens
 * case-insensitively and does not validate them.
 */
package com.telteno.common.net;

import java.util.StringTokenizer;

public final class DNSName
{
    /**
     * Checks whether the whole string is a valid DNS name.
     * 
     * @param dnsName name to check
     * @return true if dnsName is ok
     */
    public static boolean isValid(String dnsName)
    {
        return isValid(dnsName, 0, dnsName.length());
    }

    public static boolean isValid(String dnsName, int dnsBegin, int dnsEnd)
    {
        int begin = dnsBegin;
        // indexOf scans past dnsEnd, so a dot beyond the range is treated as absent and end is
        // clamped to dnsEnd.
        int end = dnsName.indexOf('.', begin);
        if (end == -1 || end > dnsEnd)
        {
            end = dnsEnd; //no dot found
        }

        // For "a.b" the loop checks "a" in [0,1), then the last label "b" in [2,3) is checked
        // after the loop; for "a." the last label is [2,2), which is empty, so the name is
        // rejected.
        while (end < dnsEnd)
        {
            if (!isPartValid(dnsName, begin, end))
            {
                return false;
            }
            begin = end + 1;
            end = dnsName.indexOf('.', begin);
            if (end == -1 || end > dnsEnd)
            {
                end = dnsEnd; //no dot found
            }
        }

        return isPartValid(dnsName, begin, end);
    }

    private static boolean isPartValid(String dnsName, int begin, int end)
    {
        //Note: dnsName can't be null at this point
        int len = end - begin;
        // Empty labels, produced by leading, trailing or doubled dots, are invalid.
        if (len == 0)
        {
            return false;
        }
        if (len > 0 &&
            (isValidSpecialChar(dnsName.charAt(begin)) ||
             isValidSpecialChar(dnsName.charAt(end - 1))))
        {
            return false; //special character at the beginning or end
        }

        // No length limit applies to a label or a name; only emptiness and the chars are checked.
        for (int i = end; --i >= begin;)
        {
            if (!isValidChar(dnsName.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks a space separated list of DNS names.
     * 
     * @param dnsNameList space separated names
     * @return true if all dnsNames are valid
     */
    public static boolean isValidList(String dnsNameList)
    {
        int len = dnsNameList.length();
        if (len == 0)
        {
            return false;
        }        

        boolean firstItem = true;
        int begin = 0;
        int end;

        while (begin < len)
        {
            // Runs of spaces are skipped; only ' ' separates names, so a tab stays inside a name
            // and fails isValidChar.
            while (begin < len && dnsNameList.charAt(begin) == ' ')
            {
                begin++; //skip spaces    
            }
            if (begin == len)
            {
                // An all-space list holds no names and is invalid, while trailing spaces after a
                // valid name are accepted.
                if (firstItem)
                {
                    return false;
                }
                return true;
            }
            firstItem = false;
            end = dnsNameList.indexOf(' ', begin);
            if (end == -1)
            {
                end = len; //no space found
            }
            if (!isValid(dnsNameList, begin, end))
            {
                return false;
            }
            // Steps past the separating space; the inner loop skips any further spaces.
            begin = end + 1;
        }
        return true;
    }

    public static boolean isValidSpecialChar(char ch)
    {
        if (ch == '-')
        {
            return true;
        }
        if (ch == '.')
        {
            return true;
        }
        if (ch == '_')
        {
            return true;
        }
        return false;
    }

    public static boolean isValidChar(char ch)
    {
        // Letters and digits count only below 0x100, so Latin-1 letters such as 'é' pass but
        // letters from other scripts fail.
        return ((ch < 0X100) && Character.isLetterOrDigit(ch)) || isValidSpecialChar(ch);
    }

    public static boolean intersect(String list1, String list2)
    {
        if (list1 == null || list1.trim().length() <= 0 || list2 == null || list2.trim().length() <= 0)
        {
            return false;
        }

        // StringTokenizer's default delimiters are space, tab, newline, carriage return and form
        // feed, so any of them separates names here.
        StringTokenizer stList1 = new StringTokenizer(list1);
        while (stList1.hasMoreTokens())
        {
            String dns1 = stList1.nextToken();
            // list2 is tokenized again for each token of list1, and the first case-insensitive
            // match returns true; e.g. "a.example B.example" and "b.EXAMPLE" share one name.
            StringTokenizer stList2 = new StringTokenizer(list2);
            while (stList2.hasMoreTokens())
            {
                String dns2 = stList2.nextToken();
                if (dns1.equalsIgnoreCase(dns2))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private DNSName()
    {
    }    
}
