package com.telteno.common.net;

public final class EmailAddress
{
    /**
     * 1.valid is alias@dnsName. Eg. user@mail.example
     * 2.alias can't have whitespace (' ').
     * 
     * @param address address to check
     * @return true if the address is valid
     */
    public static boolean isValid(String address)
    {
        return isValid(address, 0, address.length());
    }

    /**
     * Uses the first '@' at or after emailBegin. Rejects a missing '@', an '@' past the range, and
     * an empty alias or domain.
     */
    public static boolean isValid(String address, int emailBegin, int emailEnd)
    {
        int atIndex = address.indexOf('@', emailBegin);
        if (atIndex == -1 || atIndex >= emailEnd || atIndex == emailBegin || atIndex == emailEnd - 1)
        {
            return false;
        }
        // The alias is held to the same label rules as the domain, so a second '@' or a '+' in the
        // alias is rejected.
        return (DNSName.isValid(address, emailBegin, atIndex) &&
                DNSName.isValid(address, atIndex + 1, emailEnd));
    }

    /**
     * Checks a space separated list of addresses.
     * 1.valid is alias@dnsName. Eg. user@mail.example
     * 2.alias can't have whitespace (' ').
     * 
     * @param addressList space separated addresses
     * @return true if all addresses are valid
     */
    public static boolean isValidList(String addressList)
    {
        int len = addressList.length();
        if (len == 0)
        {
            return false;
        }

        boolean firstItem = true;
        int begin = 0;
        int end;

        while (begin < len)
        {
            while (begin < len && addressList.charAt(begin) == ' ')
            {
                begin++; //skip spaces
            }
            if (begin == len)
            {
                if (firstItem)
                {
                    return false;
                }
                return true;
            }
            firstItem = false;
            end = addressList.indexOf(' ', begin);
            if (end == -1)
            {
                end = len; //no space found
            }
            if (!isValid(addressList, begin, end))
            {
                return false;
            }
            begin = end + 1;
        }
        return true;
    }

    /**
     * The DNS name sets plus '@'.
     */
    public static boolean isValidSpecialChar(char ch)
    {
        return DNSName.isValidSpecialChar(ch) || ch == '@';
    }

    public static boolean isValidChar(char ch)
    {
        return DNSName.isValidChar(ch) || ch == '@';
    }

    /**
     * Addresses match as whole tokens, ignoring case.
     */
    public static boolean intersect(String list1, String list2)
    {
        return DNSName.intersect(list1, list2);
    }

    private EmailAddress()
    {
    }
}
