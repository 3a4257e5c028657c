/*
 * Checks how LdapUrl splits a URL into scheme, address and DN, the defaults it fills in, and the
 * inputs it rejects.
 */
package com.telteno.fsa.ad.ldap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LdapUrlTest {

    @Test
    void parsesLdapAndLdapsUrlsWithDefaultPorts() {
        LdapUrl ldap = LdapUrl.createLdapUrl("ldap://dc1.corp.local/OU=Sales Team,DC=corp,DC=local");
        assertFalse(ldap.isSSL());
        // Without a port, an ldap URL gets 389.
        assertEquals("dc1.corp.local:389", ldap.getAddress());
        assertEquals("OU=Sales Team,DC=corp,DC=local", ldap.getDn());
        // getUrl rebuilds the URL with the port filled in and the space in the DN percent-encoded,
        // while getDn keeps the DN plain.
        assertEquals("ldap://dc1.corp.local:389/OU=Sales%20Team,DC=corp,DC=local", ldap.getUrl());

        assertTrue(LdapUrl.isSSL("LDAPS://dc1.corp.local"));
        // An explicit port is kept.
        assertEquals("dc1.corp.local:3269", LdapUrl.createLdapUrl("LDAPS://dc1.corp.local:3269").getAddress());
        // a bare domain controller name is taken as LDAPS
        assertEquals("LDAPS://dc1.corp.local:636", LdapUrl.createLdapUrl("dc1.corp.local").getUrl());
        assertTrue(LdapUrl.isIpAddress("10.1.2.3:389"));
        assertFalse(LdapUrl.isIpAddress("dc1.corp.local"));
    }

    @Test
    void refusesBadUrls() {
        assertFalse(LdapUrl.isValid(null));
        assertFalse(LdapUrl.isValid(" "));
        // A scheme without a host is invalid, and isSSL below needs a host too.
        assertFalse(LdapUrl.isValid("LDAP://"));
        assertFalse(LdapUrl.isValid("http://dc1.corp.local"));
        assertFalse(LdapUrl.isSSL("LDAPS://"));
        // createLdapUrl accepts a bare host name, yet query refuses it with LdapException.
        assertThrows(LdapException.class, () -> new JndiLdapDirectoryService().query("dc1.corp.local", LdapExample.ADMINISTRATOR, "(objectClass=*)"));
    }
}
