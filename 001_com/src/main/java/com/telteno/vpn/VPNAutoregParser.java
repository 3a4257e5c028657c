/*
 * Reads the "vpn+" section of an autoregistration IniFile and applies its VPN identity type and
 * identity list to a Host. initPropertiesFromAutoreg parses the numeric type, checks the identity
 * list with the validator for that type, and for types 1 (IP) and 2 (DNS) merges the identity into
 * the file's "identity" section through correctIdentityList so that it becomes the first item. For
 * those two types the merged list is written both to the Host and back into hrgFile, so the
 * caller's IniFile changes. Every rejected value ends in an IllegalArgumentException carrying a
 * resource message.
 */
package com.telteno.vpn;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.EmailAddress;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.X500DN;
import com.telteno.shaded.common.util.FUtils;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.util.Map;

/**
 * HRG autoregistration reader and writer (parsers)
 * for VPN section.
 *
 */
final class VPNAutoregParser implements Debug {

    static JTrace T = JTrace.CREATE_TRACE();

    // VPN section, that must contain all vpn-related identity attributes
    // to be applied in Host.
    static final IniFile.ByteString vpnSectionName = new IniFile.ByteString("vpn+");

    // Key names in the VPN section below:
    static final IniFile.ByteString idTypeEntry = new IniFile.ByteString("vpn_identity_type");

    /**
     * Holds the identity list itself; how it is read depends on the number stored under
     * idTypeEntry.
     */
    static final IniFile.ByteString idEntry = new IniFile.ByteString("vpn_identity");

    /**
     * Does nothing when the section is missing or the type value is blank; host is only changed
     * when a type is present.
     */
    static void initPropertiesFromAutoreg(final Host host, final IniFile hrgFile) throws IllegalArgumentException {
        final Map vpnSection = hrgFile.getSection(vpnSectionName);
        if (vpnSection != null) {
            final String idTypeStr = (String)vpnSection.get(idTypeEntry);
            if (idTypeStr != null && idTypeStr.trim().length() > 0) {
                int idType;
                try {
                    // The value is not trimmed before parsing, so " 2" passes the blank check but
                    // fails here with invalidVPNIdentityType.
                    idType = Integer.parseInt(idTypeStr);
                }
                catch (final NumberFormatException e) {
                    throw new IllegalArgumentException(Resources.get("invalidVPNIdentityType", idTypeStr));
                }
                // The type is stored before the identity is checked, so a later exception still
                // leaves the new type set on host.
                host.setVPNIdentityType(idType);
                String identity = (String)vpnSection.get(idEntry);
                switch (idType) {
                // A blank identity is accepted for this type and leaves the IP list untouched.
                case 1: // IP address list
                    if (identity != null && identity.trim().length() > 0) {
                        if (!IP.isValidList(identity)) {
                            throw new IllegalArgumentException(Resources.get("vpnIPAddressesHaveInvalidFormat", identity));
                        }

                        // Put the VPN identity first in the autoregistered IP address list.
                        final String ipList = hrgFile.getString("identity", "ip_addresses");
                        if (ipList != null && ipList.length() > 0) {
                            // Passing true makes every list item and the identity compare in
                            // normalized IP form.
                            identity = correctIdentityList(ipList, identity, true);
                        }

                        host.setIPList(identity);
                        // Writing the merged list back keeps hrgFile consistent with host.
                        hrgFile.setString("identity", "ip_addresses", identity);
                    }
                    break;

                case 2: // DNS name list
                    if (identity == null || identity.trim().length() == 0) {
                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        return;
                    }
                    if (!DNSName.isValidList(identity)) {
                        throw new IllegalArgumentException(Resources.get("vpnDNSNamesHaveInvalidFormat", identity));
                    }

                    final String dnsList = hrgFile.getString("identity", "dns_names");
                    if (dnsList != null && dnsList.length() > 0) {
                        // DNS names are compared as exact text, with no normalization.
                        identity = correctIdentityList(dnsList, identity, false);
                    }

                    host.setDNSNameList(identity);
                    hrgFile.setString("identity", "dns_names", identity);
                    break;

                case 3: // e-mail address list
                    if (identity == null || identity.trim().length() == 0) {
                        // Unlike types 1 and 2, types 3 and 4 require an identity; they are also
                        // not merged into the identity section.
                        throw new IllegalArgumentException(Resources.get("missingVPNEmailAddresses"));
                    }
                    if (!EmailAddress.isValidList(identity)) {
                        throw new IllegalArgumentException(Resources.get("vpnEmailAddressesHaveInvalidFormat", identity));
                    }
                    host.setEmailAddressList(identity);
                    break;

                case 4: // X.500 distinguished name list
                    if (identity == null || identity.trim().length() == 0) {
                        throw new IllegalArgumentException(Resources.get("missingVPNX500DistinguishNames"));
                    }
                    if (!X500DN.isValidList(identity)) {
                        throw new IllegalArgumentException(Resources.get("vpnX500DistinguishNamesHaveInvalidFormat", identity));
                    }
                    host.setX500DNList(identity);
                    break;

                // Any other number, such as 0 or 5, is rejected.
                default:
                    throw new IllegalArgumentException(Resources.get("invalidVPNIdentityType", idTypeStr));
                }
            }
        }
    }

    /**
     * Update <code>identityList</code> so that <code>identity</code> occurs there
     * as the first item.
     *
     * @param identityList must be valid identity list, that is, items should be separated by
     * a single space, and no leading and trailing spaces must be present.
     *
     * @param identity sutable identity entry to add (or correct if already present).
     *
     * @return modified identityList or untouched.
     */
    static String correctIdentityList(final String identityList, String identity,
        final boolean normalizeIP)
    {
        if (normalizeIP)
            identity = IP.normalize(identity);

        final int identityLength = identity.length();
        StringBuffer buf = null;
        final int identityListLength = identityList.length();
        int begin = 0;
        boolean firstItem = true;
        boolean found = false;
        // Walks the space-separated items; firstItem stays true only while the current item is the
        // first one.
        while (begin < identityListLength) {
            // Skip leading spaces.
            while (begin < identityListLength && identityList.charAt(begin) == ' ')
                begin++;
            if (begin == identityListLength)
                break;

            // end is the index of the space after the item, or the list length for the last item.
            int end = identityList.indexOf(' ', begin);
            if (end == -1)
                end = identityListLength;

            String id;
            int idBegin, idEnd;
            if (normalizeIP) {
                // When the item cannot be normalized (null), it is compared as raw text instead.
                id = IP.normalize(identityList, begin, end);
                if (id != null) {
                    idBegin = 0;
                    idEnd = id.length();
                }
                else {
                    id = identityList;
                    idBegin = begin;
                    idEnd = end;
                }
            }
            else {
                id = identityList;
                idBegin = begin;
                idEnd = end;
            }

            if (!FUtils.substringsEqual(id, idBegin, idEnd,
                identity, 0, identityLength))
            {
                // Steps past the separating space to the next item.
                begin = end+1;
                if (firstItem) firstItem = false;
                continue;
            }

            // A match at the first position leaves buf null, so the list is returned unchanged.
            if (!firstItem) {
                // Must add leading "<identity> " to identityList and omit it from original place.
                buf = new StringBuffer(identityList.length());
                buf.append(identity);
                buf.append(' ');
                if (end != identityListLength) {
                    // Example: list "a b c" with identity "b" gives begin=2, end=3 and result "b "
                    // + "a " + "c" = "b a c".
                    buf.append(identityList.substring(0, begin)); // trailing space is here
                    buf.append(identityList.substring(end + 1)); // skip trailing space
                } else { // Truncate trailing spaces.
                    while (identityList.charAt(begin-1) == ' ') begin--;
                    buf.append(identityList.substring(0, begin));
                }
            }

            found = true;
            break;
        }

        // Example: list "a b" with identity "x" gives "x a b"; when normalizeIP is true, the added
        // text is the normalized identity.
        if (!found) { // Must add leading "<identity> " to identityList.
            buf = new StringBuffer(identityList.length() + identity.length());
            buf.append(identity);
            buf.append(' ');
            buf.append(identityList);
        }

        if (buf != null) {
            return buf.toString();
        }

        return identityList;
    }

}
