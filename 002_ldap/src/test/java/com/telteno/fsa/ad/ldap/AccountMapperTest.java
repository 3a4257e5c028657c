/*
 * Tests AccountMapper in two ways: through a real JNDI query against the in-memory directory from
 * LdapExample, and by calling apply directly on hand-built attributes that hold only a name and a
 * category.
 */
package com.telteno.fsa.ad.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccountMapperTest {

    @Test
    void mapsUsersAndGroups() throws Exception {
        InMemoryDirectoryServer server = LdapExample.startDirectory();
        List<Account> accounts;
        try {
            accounts = new JndiLdapDirectoryService().query("LDAP://127.0.0.1:" + server.getListenPort() + "/" + LdapExample.BASE_DN,
                                                            LdapExample.ADMINISTRATOR,
                                                            "(|(objectClass=user)(objectClass=group))",
                                                            new AccountMapper("CORP"));
        }
        finally {
            // The server is shut down in finally, so a failed query does not leave it listening.
            server.shutDown(true);
        }

        // computers are users too, but neither persons nor groups
        Map<String, Account> byName = accounts.stream().collect(Collectors.toMap(Account::getUsername, Function.identity()));
        // toMap throws on a repeated key, so reaching this size also proves the three usernames
        // distinct.
        assertEquals(3, byName.size());
        // Each username is the domain given to the mapper, a backslash and the name.
        Account alice = byName.get("CORP\\alice");
        assertEquals(AccountType.AD_USER, alice.getType());
        assertFalse(alice.isGroup());
        assertEquals("CN=Alice Smith,CN=Users,DC=corp,DC=local", alice.getDn());
        // The GUID comes out as upper-case hex.
        assertEquals("0D0D0D0D000102030405060708090A0B", alice.getObjectGuid());
        assertEquals("S-1-5-21-1111-2222-3333-513", AccountMapper.getPrimaryGroupSidString(alice));
        assertTrue(byName.get("CORP\\Domain Users").isGroup());
        assertEquals(AccountType.AD_USER, byName.get("CORP\\Administrator").getType());
    }

    @Test
    void mapsEntriesWithoutDomainSidOrCategory() {
        // true makes attribute IDs match regardless of case.
        BasicAttributes attributes = new BasicAttributes(true);
        attributes.put(AccountMapper.NAME, "bob");
        attributes.put(AccountMapper.OBJCATEGORY, "CN=Person,CN=Schema,CN=Configuration,DC=corp,DC=local");
        Account bob = new AccountMapper("").apply(attributes);

        // An empty domain gives the bare name with no backslash, and an entry without SID
        // attributes has an empty primary group SID.
        assertEquals("bob", bob.getUsername());
        assertEquals("", AccountMapper.getPrimaryGroupSidString(bob));
        attributes.put(AccountMapper.OBJCATEGORY, "CN=Computer,CN=Schema,CN=Configuration,DC=corp,DC=local");
        // Only the category changed, to a computer, and apply returns null; query would leave such
        // an entry out of its result.
        assertNull(new AccountMapper("CORP").apply(attributes));
    }
}
