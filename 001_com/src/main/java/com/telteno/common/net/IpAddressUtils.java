/*
 * Parses, validates and compares IPv4 and IPv6 addresses written as text, optionally with a
 * /prefix subnet or a hyphenated range. Most parsing goes through ipStringToBinary, which tries
 * dotted IPv4 first and then the IPv6 parser, and returns a BigInteger or null when the text is
 * not an address. Range ordering, subnet alignment and ipMatches all compare these numeric values,
 * so an IPv4 address is a 32-bit number and an IPv6 address a 128-bit number. Most methods take a
 * begin and end index so that a slice of a larger string can be checked in place. normalize
 * rewrites valid addresses into one canonical textual form.
 */
package com.telteno.common.net;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class IpAddressUtils {

    public static boolean isValidIpAddress(String ip) {
        // Checks the whole string; a null ip throws here because length() is called before any
        // null check.
        return isValidIpAddress(ip, 0, ip.length());
    }

    public static boolean isValidIpAddress(String ip, int ipBegin, int ipEnd) {
        // A slice is valid if it parses as dotted IPv4 or, failing that, as IPv6; no subnet or
        // range suffix is accepted here.
        return isValidIpv4Address(ip, ipBegin, ipEnd) || isValidIpv6Address(ip, ipBegin, ipEnd);
    }

    private static boolean isValidIpv4Address(String ip, int ipBegin, int ipEnd) {
        try {
            // Each octet ends at the next dot, and a dot at or past ipEnd means the slice has too
            // few parts; e.g. "10.0.0" finds no third dot and is rejected.
            int end = ip.indexOf('.', ipBegin);
            if (end == -1 || end >= ipEnd)
                return false;
            // Each octet must parse as a number from 0 to 255; anything IntegerUtils rejects
            // surfaces as FNumberFormatException and is reported as invalid below.
            int ip1 = IntegerUtils.parseInt(ip, ipBegin, end);
            if (ip1 < 0 || ip1 > 0xff)
                return false;

            int begin = end + 1;
            end = ip.indexOf('.', begin);
            if (end == -1 || end >= ipEnd)
                return false;
            int ip2 = IntegerUtils.parseInt(ip, begin, end);
            if (ip2 < 0 || ip2 > 0xff)
                return false;

            begin = end + 1;
            end = ip.indexOf('.', begin);
            if (end == -1 || end >= ipEnd)
                return false;
            int ip3 = IntegerUtils.parseInt(ip, begin, end);
            if (ip3 < 0 || ip3 > 0xff)
                return false;

            begin = end + 1;
            // The fourth octet runs to ipEnd with no dot search, so everything after the third dot
            // must parse as one number.
            int ip4 = IntegerUtils.parseInt(ip, begin, ipEnd);
            if (ip4 < 0 || ip4 > 0xff)
                return false;

            return true;
        }
        catch (FNumberFormatException ex) {
            return false;
        }
    }

    private static boolean isValidIpv6Address(String ip, int ipBegin, int ipEnd) {
        // IPv6 validity means the slice parses to a non-null 128-bit value.
        return ipv6StringToBinary(ip, ipBegin, ipEnd) != null;
    }

    public static boolean isValidIpAddress(String ip, boolean subnetAllowed, boolean rangeAllowed) {
        // Subnet alignment is not required in this overload.
        return isValidIpAddress(ip, subnetAllowed, rangeAllowed, false, 0, ip.length());
    }

    public static boolean isValidIpAddress(String ip, boolean subnetAllowed, boolean rangeAllowed, boolean normalizedSubnet) {
        return isValidIpAddress(ip, subnetAllowed, rangeAllowed, normalizedSubnet, 0, ip.length());
    }

    public static boolean isValidIpAddress(String ip, boolean subnetAllowed, boolean rangeAllowed, int ipBegin, int ipEnd) {
        return isValidIpAddress(ip, subnetAllowed, rangeAllowed, false, ipBegin, ipEnd);
    }

    /**
     * Range handling comes first, and each side of a range is checked as a plain address, so a
     * range and a /prefix are never accepted together. When rangeAllowed is set and there is no
     * hyphen, the slice is checked again with only the subnet rule.
     */
    public static boolean isValidIpAddress(String ip, boolean subnetAllowed, boolean rangeAllowed, boolean normalizedSubnet, int ipBegin, int ipEnd) {
        if (rangeAllowed) {
            // Only the first hyphen splits the range; hyphenLastIndex tells whether it is the only
            // one.
            int hyphenIndex = ip.indexOf('-', ipBegin);
            int hyphenLastIndex = ip.lastIndexOf('-', ip.length());
            if (hyphenIndex == -1)
                return isValidIpAddress(ip, subnetAllowed, false, normalizedSubnet, ipBegin, ipEnd);
            if (isValidIpAddress(ip, false, false, normalizedSubnet, ipBegin, hyphenIndex) &&
                isValidIpAddress(ip, false, false, normalizedSubnet, hyphenIndex + 1, ipEnd)) {
                if (hyphenLastIndex == hyphenIndex) {
                    return isValidIpRange(ip, ipBegin, ipEnd);
                }
                return true;
            }
            return false;
        }
        if (subnetAllowed) {
            // Without a slash this is just a plain address check.
            int slashIndex = ip.indexOf('/', ipBegin);
            if (slashIndex == -1)
                return isValidIpAddress(ip, ipBegin, ipEnd);
            boolean ipv6;
            // The family of the part before the slash sets the prefix limit: 32 bits for IPv4, 128
            // for IPv6.
            if (isValidIpv4Address(ip, ipBegin, slashIndex)) {
                ipv6 = false;
            }
            else if (isValidIpv6Address(ip, ipBegin, slashIndex)) {
                ipv6 = true;
            }
            else
                return false;
            try {
                int subnetBits = IntegerUtils.parseInt(ip, slashIndex + 1, ipEnd);
                int maxSubnetBits = ipv6 ? 128 : 32;
                if (subnetBits < 0 || subnetBits > maxSubnetBits)
                    return false;
                // Unless normalized subnets are demanded, any prefix length within the limit is
                // enough.
                if (!normalizedSubnet)
                    return true;
                BigInteger subnetIp = ipStringToBinary(ip, ipBegin, slashIndex);
                if (subnetIp == null)
                    return false;
                BigInteger subnetMask = BigInteger.ONE.shiftLeft(maxSubnetBits - subnetBits).subtract(BigInteger.ONE);
                return subnetIp.andNot(subnetMask).equals(subnetIp);
            }
            catch (FNumberFormatException ex) {
                return false;
            }
        }
        else {
            return isValidIpAddress(ip, ipBegin, ipEnd);
        }
    }

    public static boolean isValidIpAddressesList(String ipList) {
        return isValidIpAddressesList(ipList, false, false);
    }

    public static boolean isValidIpAddressesList(String ipList, boolean subnetAllowed, boolean rangeAllowed) {
        // After trimming the ends, entries are separated by any run of whitespace, and one bad
        // entry fails the whole list.
        String ips[] = ipList.trim().split("\\s+");
        if (ips.length == 0)
            return false;
        for (String ip : ips) {
            if (!isValidIpAddress(ip, subnetAllowed, rangeAllowed))
                return false;
        }
        return true;
    }

    /**
     * Returns the canonical form when it differs from the input, and otherwise the input itself,
     * so a non-null argument never yields null.
     */
    public static String normalize(String ip) {
        String normalizedIp = normalize(ip, 0, ip.length());
        if (normalizedIp != null && !normalizedIp.equals(ip)) {
            return normalizedIp;
        }
        return ip;
    }

    /**
     * Returns the canonical text of the slice, or null when the slice is not a valid address or is
     * already canonical, so null alone does not mean invalid.
     */
    public static String normalize(String ip, int ipBegin, int ipEnd) {
        if (isValidIpv4Address(ip, ipBegin, ipEnd)) {
            // The slice has already passed isValidIpv4Address, so this walk only collects the four
            // values and detects leading zeros.
            try {
                boolean needToNormalize = false;

                int end = ip.indexOf('.', ipBegin);
                if (end == -1 || end >= ipEnd)
                    return null;
                int ip1 = IntegerUtils.parseInt(ip, ipBegin, end);
                if (ip1 < 0 || ip1 > 0xff)
                    return null;
                if (needsNormalization(ip, ipBegin, ipEnd))
                    needToNormalize = true;

                int start = end + 1;
                end = ip.indexOf('.', start);
                if (end == -1 || end >= ipEnd)
                    return null;
                int ip2 = IntegerUtils.parseInt(ip, start, end);
                if (ip2 < 0 || ip2 > 0xff)
                    return null;
                if (needsNormalization(ip, start, ipEnd))
                    needToNormalize = true;

                start = end + 1;
                end = ip.indexOf('.', start);
                if (end == -1 || end >= ipEnd)
                    return null;
                int ip3 = IntegerUtils.parseInt(ip, start, end);
                if (ip3 < 0 || ip3 > 0xff)
                    return null;
                if (needsNormalization(ip, start, ipEnd))
                    needToNormalize = true;

                start = end + 1;
                int ip4 = IntegerUtils.parseInt(ip, start, ipEnd);
                if (ip4 < 0 || ip4 > 0xff)
                    return null;
                if (needsNormalization(ip, start, ipEnd))
                    needToNormalize = true;

                // Octets are printed as plain decimals, which drops the leading zeros; null
                // signals that the text was already canonical.
                return needToNormalize ? new StringBuilder(15).append(ip1).append('.').append(ip2).append('.').append(ip3).append('.').append(ip4).toString() : null;
            }
            catch (FNumberFormatException ex) {
                // A parse failure here would contradict the earlier validation, so it is escalated
                // rather than reported as invalid.
                throw new RuntimeException(ex);
            }
        }
        BigInteger ipv6Binary = ipv6StringToBinary(ip, ipBegin, ipEnd);
        if (ipv6Binary == null)
            return null;
        // IPv6 is written in full uncompressed form: 32 lowercase hex digits, left-padded with
        // zeros, with a colon after each group of four.
        String ipv6String = ipv6Binary.toString(16);
        StringBuilder normalizedStringBuilder = new StringBuilder();
        for (int i = 32 - ipv6String.length(); --i >= 0; ) {
            normalizedStringBuilder.append('0');
        }
        normalizedStringBuilder.append(ipv6String);
        for (int i = 0; i < 7; ++i) {
            // Each insertion shifts later text by one, so colons land at 4, 9, 14 … 34; e.g. ::1
            // becomes 0000:0000:0000:0000:0000:0000:0000:0001.
            normalizedStringBuilder.insert((i + 1) * 5 - 1, ':');
        }
        String normalizedString = normalizedStringBuilder.toString();
        return normalizedString.equals(ip.substring(ipBegin, ipEnd)) ? null : normalizedString;
    }

    /**
     * Looks only at the character at i and the one after it; end keeps that look-ahead inside the
     * slice.
     */
    private static boolean needsNormalization(String ip, int i, int end) {
        if (ip.charAt(i) != '0')
            return false;
        if (++i < end) {
            char nextChar = ip.charAt(i);
            return nextChar >= '0' && nextChar <= '9';
        }
        return false;
    }

    public static boolean isValidIpRange(String ip, int ipBegin, int ipEnd) {
        ip = ip.substring(ipBegin, ipEnd);
        int index = ip.indexOf('-');
        if (index != -1) {
            BigInteger ipRangeLowerBound = ipStringToBinary(ip, 0, index);
            BigInteger ipRangeUpperBound = ipStringToBinary(ip, index + 1, ip.length());
            return ipRangeLowerBound != null && ipRangeUpperBound != null && ipRangeLowerBound.compareTo(ipRangeUpperBound) <= 0;
        }
        return true;
    }

    /**
     * Matches ip against one pattern: a hyphen range with inclusive bounds, a /prefix subnet, or a
     * single address compared numerically. An unparsable ip or pattern never matches.
     */
    public static boolean ipMatches(String ip, String ipPattern) {
        BigInteger binaryIp = ipStringToBinary(ip);
        if (binaryIp == null)
            return false;

        int index = ipPattern.indexOf('-');
        if (index != -1) {
            BigInteger ipRangeLowerBound = ipStringToBinary(ipPattern, 0, index);
            BigInteger ipRangeUpperBound = ipStringToBinary(ipPattern, index + 1, ipPattern.length());
            return (ipRangeLowerBound != null && ipRangeUpperBound != null) && binaryIp.compareTo(ipRangeLowerBound) >= 0 && binaryIp.compareTo(ipRangeUpperBound) <= 0;
        }
        else if ((index = ipPattern.indexOf('/')) != -1) {
            boolean ipv6;
            try {
                // The subnet address is tried as IPv4 first; if that fails, IPv6 is assumed, and a
                // null result is rejected below together with an out-of-range prefix.
                BigInteger subnetIp = ipv4StringToBinary(ipPattern, 0, index);
                if (subnetIp != null) {
                    ipv6 = false;
                }
                else {
                    subnetIp = ipv6StringToBinary(ipPattern, 0, index);
                    ipv6 = true;
                }
                int subnetBits = IntegerUtils.parseInt(ipPattern, index + 1, ipPattern.length());
                int maxSubnetBits = ipv6 ? 128 : 32;
                if (subnetIp == null || subnetBits < 0 || subnetBits > maxSubnetBits)
                    return false;
                BigInteger subnetMask = BigInteger.ONE.shiftLeft(maxSubnetBits - subnetBits).subtract(BigInteger.ONE);
                return binaryIp.andNot(subnetMask).equals(subnetIp.andNot(subnetMask));
            }
            catch (FNumberFormatException e) {
                return false;
            }
        }
        else {
            BigInteger binaryIpPattern = ipStringToBinary(ipPattern);
            return binaryIpPattern != null && binaryIpPattern.equals(binaryIp);
        }
    }

    /**
     * Null input yields null instead of throwing.
     */
    public static BigInteger ipStringToBinary(String ip) {
        if (ip == null)
            return null;
        return ipStringToBinary(ip, 0, ip.length());
    }

    public static BigInteger ipStringToBinary(String ip, int ipBegin, int ipEnd) {
        if (ip == null)
            return null;
        // Only text that fails as dotted IPv4 reaches the IPv6 parser.
        BigInteger ipBinary = ipv4StringToBinary(ip, ipBegin, ipEnd);
        if (ipBinary == null)
            ipBinary = ipv6StringToBinary(ip, ipBegin, ipEnd);
        return ipBinary;
    }

    private static BigInteger ipv4StringToBinary(String ip, int ipBegin, int ipEnd) {
        try {
            long ret = 0;
            int partBeginIndex = ipBegin;
            for (int i = 4; --i >= 0; ) {
                int partEndIndex;
                if (i > 0) {
                    partEndIndex = ip.indexOf('.', partBeginIndex);
                    if (partEndIndex == -1 || partEndIndex > ipEnd)
                        return null;
                }
                else {
                    partEndIndex = ipEnd;
                }
                int ipItem = IntegerUtils.parseInt(ip, partBeginIndex, partEndIndex);
                if (ipItem < 0 || ipItem > 0xff)
                    return null;
                ret |= ((long) ipItem) << (8L * i);
                partBeginIndex = partEndIndex + 1;
            }
            return new BigInteger(String.valueOf(ret));
        }
        catch (FNumberFormatException e) {
            return null;
        }
    }

    /**
     * Expands the slice into eight 16-bit groups and packs them into one 128-bit value, returning
     * null when they cannot form exactly eight hex groups.
     */
    private static BigInteger ipv6StringToBinary(String ip, int ipBegin, int ipEnd) {
        ip = ip.substring(ipBegin, ipEnd);
        // The all-zero and loopback forms return directly, without the general expansion.
        if (ip.equals("::"))
            return BigInteger.ZERO;
        if (ip.equals("::1"))
            return BigInteger.ONE;
        List<String> allParts = new ArrayList<String>(8);
        if (ip.startsWith("::")) {
            // The limit of -1 keeps trailing empty strings, so stray colons stay as empty groups
            // rather than being dropped.
            List<String> parts = new ArrayList<String>(Arrays.asList(ip.substring(2).split(":", -1)));
            if (endsWithIpv4(parts)) { // convert ipv4 part to hex
                List<String> ipv4Parts = getIpv4Parts(parts);
                if (ipv4Parts == null)
                    return null;
                parts.remove(parts.size() - 1);
                parts.addAll(ipv4Parts);
            }
            // At least one group must be compressed by ::, so eight or more explicit groups are
            // rejected.
            if (parts.size() >= 8)
                return null;
            allParts.addAll(Collections.nCopies(8 - parts.size(), "0"));
            allParts.addAll(parts);
        }
        else if (ip.endsWith("::")) {
            // A trailing :: pads with zero groups at the end, e.g. fe80:: becomes fe80 followed by
            // seven zeros.
            String[] parts = ip.substring(0, ip.length() - 2).split(":", -1);
            if (parts.length >= 8)
                return null;
            allParts.addAll(Arrays.asList(parts));
            allParts.addAll(Collections.nCopies(8 - parts.length, "0"));
        }
        else {
            List<String> parts = new ArrayList<String>(Arrays.asList(ip.split(":", -1)));
            if (endsWithIpv4(parts)) { // convert ipv4 part to hex
                List<String> ipv4Parts = getIpv4Parts(parts);
                if (ipv4Parts == null)
                    return null;
                parts.remove(parts.size() - 1);
                parts.addAll(ipv4Parts);
            }
            // An inner :: leaves one empty string in the split, and it is replaced by enough zeros
            // to reach eight. Example: 2001:db8::1 splits into four items; the empty one is
            // removed and five zeros are inserted in its place.
            int placeholderIndex = parts.indexOf("");
            if (placeholderIndex != -1) {
                // An empty first or last item means a single leading or trailing colon, and more
                // than nine items cannot shrink to eight.
                if (placeholderIndex == 0 || placeholderIndex == (parts.size() - 1) || parts.size() > 9)
                    return null;
                parts.remove(placeholderIndex);
                parts.addAll(placeholderIndex, Collections.nCopies(8 - parts.size(), "0"));
            }
            // Without any ::, exactly eight groups are required.
            if (parts.size() != 8)
                return null;
            allParts.addAll(parts);
        }

        try {
            byte bytes[] = new byte[17];
            bytes[0] = 0; // to prevent sign processing
            // Group i fills bytes 2i+1 (high) and 2i+2 (low), giving sixteen big-endian address
            // bytes after the leading zero.
            for (int i = 0; i < 8; i ++) {
                String part = allParts.get(i);
                int partNumber = IntegerUtils.parseInt(part, 16);
                if (partNumber < 0 || partNumber > 0xffff)
                    return null;
                bytes[i * 2 + 1] = (byte) (partNumber >> 8);
                bytes[i * 2 + 2] = (byte) partNumber;
            }
            return new BigInteger(bytes);
        }
        catch (FNumberFormatException ex) {
            return null;
        }
    }

    /**
     * A dot in the last group marks an embedded IPv4 tail such as ::ffff:1.2.3.4.
     */
    private static boolean endsWithIpv4(List<String> parts) {
        return parts.get(parts.size() - 1).indexOf('.') != -1;
    }

    private static List<String> getIpv4Parts(List<String> parts) {
        String ipv4 = parts.get(parts.size() - 1);
        BigInteger ipv4Binary = ipv4StringToBinary(ipv4, 0, ipv4.length()); // convert ipv4 part to hex
        if (ipv4Binary == null)
            return null;
        String str = ipv4Binary.toString(16);
        int strLength = str.length();
        return Arrays.asList(
                strLength > 4 ? str.substring(0, strLength - 4) : "0",
                strLength > 4 ? str.substring(strLength - 4) : str);
    }

    /**
     * The class holds static helpers only, and the private constructor stops it from being
     * instantiated.
     */
    private IpAddressUtils() {}

}
