/*
 * Runs AdTreeSupplierImpl and JndiLdapDirectoryService against one in-memory directory, started
 * once for the class from LdapExample's data and stopped after the last test. The tests read the
 * container tree with and without computers, list computers through Computer's mapper, parse the
 * active-computers filter, and check that a wrong password fails. Child lookups by index rely on
 * the order of names asserted first.
 */
package com.telteno.fsa.ad.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdTreeSupplierImplTest {

    private static InMemoryDirectoryServer server;
    private static String ldapUrl;

    /**
     * A new instance is made for each test; the service opens and closes its own connection in
     * each query.
     */
    private final LdapDirectoryService directory = new JndiLdapDirectoryService();
    private final AdTreeSupplier supplier = new AdTreeSupplierImpl(directory);

    @BeforeAll
    static void startDirectory() throws Exception {
        server = LdapExample.startDirectory();
        ldapUrl = "LDAP://127.0.0.1:" + server.getListenPort() + "/" + LdapExample.BASE_DN;
    }

    @AfterAll
    static void stopDirectory() {
        server.shutDown(true);
    }

    @Test
    void buildsTreeOfContainersAndComputers() throws LdapException {
        // false keeps computers in the tree; structureOnlyDropsComputersButKeepsCounts passes
        // true.
        LdapItem root = supplier.getTree(ldapUrl, LdapExample.ADMINISTRATOR, false);

        assertEquals("corp.local", root.getName());
        assertEquals(LdapItem.ObjectType.DOMAIN_CONTROLLER, root.getObjectType());
        // CN=System is shown in the advanced view only
        assertEquals(List.of("Computers", "Empty", "Sales", "Users"), names(root));
        // Index 2 is Sales, by the order asserted above.
        LdapItem sales = root.getChildren().get(2);
        assertEquals(List.of("Laptops", "SRV1"), names(sales));
        // Sales counts 1 although Laptops below it holds 2, so the count covers only computers
        // directly in a container.
        assertEquals(1, sales.getComputersCount());
        LdapItem laptops = sales.getChildren().get(0);
        assertEquals(2, laptops.getComputersCount());
        assertTrue(laptops.getChildren().get(0).isDisabled());
        assertFalse(laptops.getChildren().get(1).isDisabled());
        assertTrue(root.hasComputers());
        assertFalse(root.getChildren().get(1).hasComputers());
    }

    @Test
    void structureOnlyDropsComputersButKeepsCounts() throws LdapException {
        // With true only containers remain. SRV1 is gone from Sales, yet Sales and Laptops keep
        // the counts of the full tree.
        LdapItem sales = supplier.getTree(ldapUrl, LdapExample.ADMINISTRATOR, true).getChildren().get(2);

        assertEquals(List.of("Laptops"), names(sales));
        assertEquals(1, sales.getComputersCount());
        assertTrue(sales.getChildren().get(0).hasComputers());
        assertEquals(2, sales.getChildren().get(0).getComputersCount());
    }

    @Test
    void listsComputers() throws LdapException {
        List<Computer> computers = directory.query(ldapUrl, LdapExample.ADMINISTRATOR, Computer.ALL_COMPUTERS_SEARCH_QUERY,
                                                   Computer.computerMapper());

        // The all-computers query also returns disabled computers, as LAPTOP1 shows.
        assertEquals(4, computers.size());
        Computer laptop1 = computers.stream().filter(c -> c.getHostName().equals("LAPTOP1")).findFirst().get();
        assertTrue(laptop1.isDisabled());
        assertEquals("laptop1.corp.local", laptop1.getDnsName());
        // ObjectGuid values are compared by their exact hex string.
        assertEquals(ObjectGuid.objectGuid("0A0A0A0A000102030405060708090A0B"), laptop1.getGuid());
    }

    @Test
    void activeComputersQueryIsAValidFilter() throws LDAPException {
        // the in-memory server has no extensible match, so the filter is only parsed here
        Filter filter = Filter.create(Computer.ACTIVE_COMPUTERS_SEARCH_QUERY);

        // Filter.create throws LDAPException on text it cannot parse; here the text must also be
        // an AND of exactly two parts.
        assertEquals(Filter.FILTER_TYPE_AND, filter.getFilterType());
        assertEquals(2, filter.getComponents().length);
    }

    @Test
    void wrongPasswordIsRefused() {
        // This uses the administrator's DN with another password, so only the bind can fail.
        Credentials wrong = LdapExample.credentials(LdapExample.ADMINISTRATOR.getUsername(), "wrong");
        assertThrows(LdapException.class, () -> supplier.getTree(ldapUrl, wrong, false));
    }

    private static List<String> names(LdapItem item) {
        return item.getChildren().stream().map(LdapItem::getName).collect(Collectors.toList());
    }
}
