/*
 * Converts one directory entry's attributes into an LdapItem, and supplies the GUID-to-hex helper
 * that AccountMapper also uses. apply reads each value of each attribute with case-insensitive
 * name matching, collects all objectClass values to pick the object type, decodes the disabled
 * flag from userAccountControl, and for domain entries replaces the name with a dotted name built
 * from the DN. getAttributes lists what a search should return for these fields to be filled.
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.lang.LongUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.codec.binary.Hex;

/**
 * Maps AD LDAP objects to LdapItem objects.
 */
public class LdapItemMapper implements AttributeMapper<LdapItem> {

    // AD attributes that are needed to create LdapItem from
    public static final String DN = "distinguishedName";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String OBJGUID = "objectGUID";
    public static final String OBJCLASS = "objectClass";
    public static final String OPERATING_SYSTEM = "operatingSystem";
    public static final String OPERATING_SYSTEM_VERSION = "operatingSystemVersion";
    public static final String DNS = "dnsHostName";
    public static final String USER_ACCOUNT_CONTROL = "userAccountControl";

    private static final long serialVersionUID = 2243829727983260816L;

    // Supply AD query with these attributes to get LdapItem attribute values
    private static List<String> COMPUTER_ATTRIBUTES = Collections.unmodifiableList(Arrays.asList(
            DN,
            OBJCLASS,
            NAME,
            DESCRIPTION,
            OBJGUID,
            OPERATING_SYSTEM,
            OPERATING_SYSTEM_VERSION,
            DNS,
            USER_ACCOUNT_CONTROL
    ));

    /**
     * Bit value 2 of userAccountControl, the only bit apply tests.
     */
    private static final long DISABLED_COMPUTER_BIT_MASK = 0x00000002;

    @Override
    public List<String> getAttributes() {
        return COMPUTER_ATTRIBUTES;
    }

    //Map values returned from AD to LdapItem properties
    @Override
    public LdapItem apply(Attributes attributes) {
        try {
            // Null input maps to null, not to an empty item.
            if (attributes == null) {
                return null;
            }

            // Empty-string defaults stay for any attribute the entry lacks; the object type falls
            // back to CONTAINER.
            String distinguishedName = "";
            String name = "";
            String guid = "";
            String description = "";
            String operatingSystem = "";
            String operatingSystemVersion = "";
            String dnsName = "";
            boolean disabled = false;
            List<String> objectClasses = new ArrayList<>();

            NamingEnumeration attributesEnumeration = attributes.getAll();
            while (attributesEnumeration.hasMoreElements()) {
                Attribute attribute = (Attribute) attributesEnumeration.next();

                String attributeName = attribute.getID();
                Enumeration values = attribute.getAll();
                while (values.hasMoreElements()) {
                    // GUID and objectClass are handled before the string conversion: the GUID
                    // arrives as bytes, and objectClass keeps every value instead of only the
                    // last. For the other attributes a later value overwrites an earlier one, and
                    // names not listed are read and discarded.
                    if (attributeName.equalsIgnoreCase(OBJGUID)) {
                        guid = guidAsHexString((byte[]) values.nextElement());
                        continue;
                    }
                    if (attributeName.equalsIgnoreCase(OBJCLASS)) {
                        objectClasses.add(values.nextElement().toString());
                        continue;
                    }
                    // Use string if value is not GUID
                    String value = values.nextElement().toString();
                    if (attributeName.equalsIgnoreCase(DN)) {
                        distinguishedName = value;
                        continue;
                    }
                    if (attributeName.equalsIgnoreCase(NAME)) {
                        name = value;
                        continue;
                    }
                    if (attributeName.equalsIgnoreCase(DESCRIPTION)) {
                        description = value;
                        continue;
                    }
                    if (attributeName.equalsIgnoreCase(OPERATING_SYSTEM)) {
                        operatingSystem = value;
                        continue;
                    }
                    if (attributeName.equalsIgnoreCase(OPERATING_SYSTEM_VERSION)) {
                        operatingSystemVersion = value;
                        continue;
                    }
                    if (attributeName.equalsIgnoreCase(DNS)) {
                        dnsName = value;
                        continue;
                    }
                    if (attributeName.equalsIgnoreCase(USER_ACCOUNT_CONTROL)) {
                        // Example: "514" gives 514 & 2 = 2, so disabled; "512" gives 0, so
                        // enabled. 0L is passed to LongUtils as the fallback value.
                        disabled = (LongUtils.parseLongIfValid(value, 0L) & DISABLED_COMPUTER_BIT_MASK) != 0;
                        continue;
                    }
                }
            }

            LdapItem.ObjectType objectType = getObjectType(objectClasses);

            // Domain entries take their display name from the DN instead of the name attribute.
            if (objectType == LdapItem.ObjectType.DOMAIN_CONTROLLER) {
                name = getDomainNameFromLdapDn(distinguishedName);
            }

            return new LdapItem(
                    distinguishedName,
                    name,
                    guid,
                    description,
                    objectType,
                    operatingSystem,
                    operatingSystemVersion,
                    dnsName,
                    disabled
            );
        }
        catch (NamingException e) {
            throw new UncheckedNamingException(e);
        }
    }

    /**
     * The first matching class in list order wins: "domain" gives DOMAIN_CONTROLLER and "computer"
     * gives COMPUTER; anything else, including an empty list, gives CONTAINER.
     */
    private LdapItem.ObjectType getObjectType(List<String> objectClasses) {
        for (String objectClass : objectClasses) {
            if (objectClass.equalsIgnoreCase("domain")) {
                return LdapItem.ObjectType.DOMAIN_CONTROLLER;
            }
            else if (objectClass.equalsIgnoreCase("computer")) {
                return LdapItem.ObjectType.COMPUTER;
            }
        }
        return LdapItem.ObjectType.CONTAINER;
    }

    // Convert GUID into readable hex string
    public static String guidAsHexString(byte[] guid) {
        // Null or shorter-than-16-byte input is replaced by 16 zero bytes; longer input is encoded
        // in full.
        if (guid == null || guid.length < 16) {
            guid = new byte[16];
        }
        // Upper-case hex, two characters per byte, so 16 bytes give 32 characters.
        return Hex.encodeHexString(guid, false);
    }

    /**
     * Example: "OU=x,DC=corp,DC=example,DC=com" keeps "corp,DC=example,DC=com" after the first
     * "DC=", and replacing ",DC=" with "." gives "corp.example.com". The match on "DC=" is
     * case-sensitive; a null DN or one without it returns null.
     */
    private String getDomainNameFromLdapDn(String dn) {
        String domainName = null;
        if (dn != null && dn.contains("DC=")) {
            domainName = dn.substring(dn.indexOf("DC=") +
                                      ("DC=").length())
                                               .replace(",DC=", ".");
        }
        return domainName;
    }
}
