/*
 * startDirectory gives a fresh in-memory server, loaded from corp.ldif and already listening on a
 * free loopback port; callers build the LDAP URL from that port and must shut the server down.
 * main uses it to print the full tree and every user and group account. credentials wraps a user
 * name and password for the queries.
 */
package com.telteno.fsa.ad.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

/**
 * Reads the tree and the accounts of the domain corp.local from an in-memory directory server on
 * 127.0.0.1, filled from corp.ldif.
 */
public final class LdapExample {

    static final String BASE_DN = "DC=corp,DC=local";
    /**
     * The user is given as a full DN inside the base, and simple authentication sends it as the
     * bind name.
     */
    static final Credentials ADMINISTRATOR = credentials("CN=Administrator,CN=Users," + BASE_DN, "Secret1");

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = startDirectory();
        try {
            String ldapUrl = "LDAP://127.0.0.1:" + server.getListenPort() + "/" + BASE_DN;
            LdapDirectoryService directory = new JndiLdapDirectoryService();

            print(new AdTreeSupplierImpl(directory).getTree(ldapUrl, ADMINISTRATOR, false), "");

            for (Account account : directory.query(ldapUrl, ADMINISTRATOR, "(|(objectClass=user)(objectClass=group))",
                                                   new AccountMapper("CORP"))) {
                // Groups are printed without a primary group SID.
                System.out.println(account.getType() + " " + account.getUsername()
                                   + (account.isGroup() ? "" : ", primary group " + AccountMapper.getPrimaryGroupSidString(account)));
            }
        }
        finally {
            server.shutDown(true);
        }
    }

    static InMemoryDirectoryServer startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        // No schema: the directory holds Active Directory attributes the standard schema lacks.
        config.setSchema(null);
        // Port 0 lets the system choose a free port, which is read back through getListenPort; the
        // null means no StartTLS.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // true clears the directory before the import; corp.ldif is read from the classpath root.
        server.importFromLDIF(true, new LDIFReader(LdapExample.class.getResourceAsStream("/corp.ldif")));
        // Listening starts after the import, so no client sees a half-filled directory.
        server.startListening();
        return server;
    }

    static Credentials credentials(String username, String password) {
        return new Credentials() {
            @Override
            public String getUsername() {
                return username;
            }

            @Override
            public char[] getPassword() {
                // A new array is made on each call, so a caller that clears its password array
                // does not spoil later calls.
                return password.toCharArray();
            }
        };
    }

    /**
     * Prints depth first, indenting two more spaces per level. A computer shows only a disabled
     * mark; a container shows its computer count and, when hasComputers is false, none below.
     */
    private static void print(LdapItem item, String indent) {
        System.out.println(indent + item.getName() + " [" + item.getObjectType() + "]"
                           + (item.getObjectType() == LdapItem.ObjectType.COMPUTER
                              ? (item.isDisabled() ? " disabled" : "")
                              : " computers: " + item.getComputersCount() + (item.hasComputers() ? "" : ", none below")));
        for (LdapItem child : item.getChildren()) {
            print(child, indent + "  ");
        }
    }
}
