/*
 * Turns one directory entry's attributes into an Account stamped with a fixed domain name, and
 * derives a primary-group SID string from an Account's binary SID. getAttributes names the
 * attributes a search should return so apply can find them; apply scans every value of every
 * attribute and decides the account type from objectCategory alone. getPrimaryGroupSidString
 * copies the stored SID, overwrites its last four bytes with the primary group id, and renders the
 * result through getSidString.
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.lang.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class AccountMapper implements AttributeMapper<Account> {

    // AD attributes that are needed to create Account from
    public static final String NAME = "sAMAccountName";
    public static final String DN = "distinguishedName";
    public static final String OBJGUID = "objectGUID";
    public static final String OBJCLASS = "objectClass";
    public static final String OBJCATEGORY = "objectCategory";
    public static final String PRIMARY_GROUP_ID = "primaryGroupID";
    public static final String OBJECT_SID = "objectSid";

    private static final long serialVersionUID = 7126328072387114164L;

    // Supply AD query with these attributes to get account attribute values
    private static List<String> ACCOUNT_ATTRIBUTES = Collections.unmodifiableList(Arrays.asList(
            NAME,
                            DN,
                            OBJGUID,
                            OBJCLASS,
                            OBJCATEGORY,
                            PRIMARY_GROUP_ID,
                            OBJECT_SID
    ));

    /**
     * Copied into every Account built by apply, and the only field compared by equals and
     * hashCode.
     */
    private final String domainName;

    public AccountMapper(String domainName) {
        this.domainName = domainName;
    }

    @Override
    public List<String> getAttributes() {
        return ACCOUNT_ATTRIBUTES;
    }

    // Map returned AD attributes to appropriate user account properties
    @Override
    public Account apply(Attributes attributes) {

        try {
            // A null attribute set yields null rather than an exception.
            if (attributes == null) {
                return null;
            }

            // Defaults kept when an attribute is absent; type stays null unless objectCategory
            // matches, and that alone decides whether any Account is returned.
            String name = "";
            String objectGuid = "";
            String dn = "";
            AccountType type = null;
            int primaryGroupId = 0;
            byte[] objectSid = new byte[0];

            NamingEnumeration attributesEnumeration = attributes.getAll();
            while (attributesEnumeration.hasMoreElements()) {
                Attribute attribute = (Attribute) attributesEnumeration.next();

                Enumeration values = attribute.getAll();
                while (values.hasMoreElements()) {
                    Object value = values.nextElement();
                    // Matching on getID is exact and case-sensitive, and objectClass has no case,
                    // so its values are read and discarded. For a multi-valued attribute each
                    // value overwrites the previous one, so the last value wins.
                    switch (attribute.getID()) {
                        case AccountMapper.NAME: {
                            name = (String) value;
                            break;
                        }
                        case AccountMapper.OBJGUID: {
                            objectGuid = LdapItemMapper.guidAsHexString((byte[]) value);
                            break;
                        }
                        case AccountMapper.DN: {
                            dn = (String) value;
                            break;
                        }
                        case OBJCATEGORY: {
                            type = identifyType(value.toString());
                            break;
                        }
                        case PRIMARY_GROUP_ID:
                            // primaryGroupID arrives as a decimal string, e.g. "513" gives 513; a
                            // non-numeric value throws NumberFormatException out of apply.
                            primaryGroupId = Integer.parseInt((String) value);
                            break;
                        case OBJECT_SID: {
                            objectSid = (byte[]) value;
                            break;
                        }
                    }
                }
            }

            // Entries whose objectCategory is neither person nor group map to null, so callers
            // receive null for every other kind of object.
            return type != null
                    ? new Account(type, name, dn, objectGuid, domainName, primaryGroupId, objectSid)
                    : null;

        }
        catch (NamingException e) {
            // Wraps the checked NamingException so apply can run where checked exceptions are not
            // allowed, such as inside a stream map.
            throw new UncheckedNamingException(e);
        }
    }

    // Distinguish between AD user and AD group accounts
    private AccountType identifyType(String objectCategory) {
        // Example: "CN=Person,CN=Schema,DC=x" lower-cases to "cn=person,cn=schema,dc=x" and yields
        // AD_USER; the trailing comma in the prefix keeps a value such as "CN=PersonX,..." from
        // matching.
        if (StringUtils.toLowerCase(objectCategory).startsWith("cn=person,")) {
            return AccountType.AD_USER;
        }
        else if (StringUtils.toLowerCase(objectCategory).startsWith("cn=group,")) {
            return AccountType.AD_GROUP;
        }
        else {
            return null;
        }
    }

    // Returns default group sid by replacing the last sub-authority of user's sid with primary group id
    public static String getPrimaryGroupSidString(Account user) {
        // Works on a copy, so the Account's own SID bytes stay unchanged.
        byte[] userSid = Arrays.copyOf(user.getObjectSid(), user.getObjectSid().length);
        // More than four bytes are needed so the last four can be replaced; a shorter SID yields
        // an empty string.
        if (userSid.length > 4) {
            // Example: a 28-byte SID with 5 sub-authorities and primary group id 513 gets the
            // little-endian bytes 01 02 00 00 written at offsets 24 to 27, so its final
            // sub-authority now reads 513.
            byte[] primaryGroupBytes =
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(user.getPrimaryGroupId()).array();
            System.arraycopy(primaryGroupBytes, 0, userSid, userSid.length - 4, 4);
            return getSidString(userSid);
        }
        else {
            return "";
        }
    }

    /**
     * Renders a binary SID as "S-revision-authority-sub1-...": byte 0 is the revision, byte 1 the
     * sub-authority count, bytes 2 to 7 the authority, then four bytes per sub-authority starting
     * at offset 8.
     */
    private static String getSidString(byte[] sid) {
        StringBuilder strSid = new StringBuilder("S-");
        int revision = sid[0];
        strSid.append(Integer.toString(revision));

        // get count of sub-authorities
        int i = sid[1];
        // Masking reads the count as unsigned, 0 to 255.
        int countSubAuths = i & 0xFF;

        // get SID authority
        long authority = 0;
        // The six authority bytes are read big-endian: byte 2 shifts by 40 bits and byte 7 by 0,
        // so bytes 00 00 00 00 00 05 give 5, appended in hex.
        for (int count = 2; count <= 7; count++) {
            authority |= ((long) sid[count]) << (8 * (5 - (count - 2)));
        }
        strSid.append("-");
        strSid.append(Long.toHexString(authority));

        // iterate all the sub-authorities
        int offset = 8;
        int size = 4;
        for (int j = 0; j < countSubAuths; j++) {
            long subAuthority = 0;
            for (int k = 0; k < size; k++) {
                // Each sub-authority is read little-endian with each byte masked unsigned, so
                // bytes 15 00 00 00 give 21, appended in decimal.
                subAuthority |= ((long) (sid[offset + k] & 0xFF)) << (8 * k);
            }
            strSid.append("-");
            strSid.append(subAuthority);
            offset += size;
        }

        return strSid.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccountMapper)) {
            return false;
        }
        AccountMapper that = (AccountMapper) o;
        // Two mappers count as equal when they stamp the same domain name.
        return Objects.equals(domainName, that.domainName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domainName);
    }
}
