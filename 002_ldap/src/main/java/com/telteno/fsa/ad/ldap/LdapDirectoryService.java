package com.telteno.fsa.ad.ldap;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

public interface LdapDirectoryService {

    List<LdapItem> query(String ldapUrl, Credentials credentials, String searchQuery) throws LdapException;

    <T extends Serializable> List<T> query(String ldapUrl,
                                           Credentials credentials,
                                           String searchQuery,
                                           AttributeMapper<T> attributeMapper) throws LdapException;

    /**
     * Allows customising the fields populated on the result.
     *
     * @param ldapUrl LDAP URL.
     * @param credentials LDAP credentials.
     * @param searchQuery LDAP query.
     * @param itemMapper mapper for populating the results.
     *
     * @throws LdapException in case of LDAP failure.
     */
    default <T extends Serializable> List<T> query(String ldapUrl,
                                                   Credentials credentials,
                                                   String searchQuery,
                                                   SerializableMapper<LdapItem, T> itemMapper) throws LdapException {
        // Runs the plain query, then maps each item in order. Nulls returned by the mapper remain
        // in the list, and mapper exceptions propagate unchanged.
        List<LdapItem> ldapItems = query(ldapUrl, credentials, searchQuery);
        return ldapItems.stream().map(itemMapper).collect(Collectors.toList());
    }
}
