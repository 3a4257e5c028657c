package com.telteno.fsa.ad.ldap;

/**
 * Retrieves AD tree using LDAP query.
 */
public interface AdTreeSupplier {

    /**
     * Gets AD objects hierarchically.
     *
     * @param ldapUrl LDAP URL needed by AD.
     * @param credentials credentials.
     * @param onlyStructure retrieve structure, basically, empty containers.
     *
     * @return tree.
     */
    LdapItem getTree(String ldapUrl, Credentials credentials, boolean onlyStructure) throws LdapException;

}
