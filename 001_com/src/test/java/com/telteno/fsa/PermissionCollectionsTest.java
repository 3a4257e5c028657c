/*
 * Checks how the collections returned by newPermissionCollection decide implies, for GUI command
 * permissions and for policy OID permissions. An empty collection grants nothing; a filled one
 * grants a request when at least one added permission grants it.
 */
package com.telteno.fsa;

import java.security.PermissionCollection;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PermissionCollectionsTest {

    /**
     * Builds a request for a single command; the granting side is built with the constructor that
     * takes a set of commands.
     */
    private static GUIPermission command(String command) {
        GUIPermission permission = new GUIPermission();
        permission.setCommand(command);
        return permission;
    }

    @Test
    void guiCommandIsGrantedWhenOneHeldPermissionGrantsIt() {
        PermissionCollection empty = new GUIPermission().newPermissionCollection();
        assertFalse(empty.implies(command("show")));

        PermissionCollection granted = new GUIPermission().newPermissionCollection();
        granted.add(new GUIPermission(Collections.singleton("show")));
        granted.add(new GUIPermission(Collections.singleton("hide")));
        assertTrue(granted.implies(command("show")));
        assertTrue(granted.implies(command("hide")));
        assertFalse(granted.implies(command("close")));
    }

    /**
     * The held prefix 2213 covers both the sibling product 12 and the leaf under 11, so a held OID
     * is expected to cover each OID beneath it. 2214, a different arc at the same depth, is
     * refused.
     */
    @Test
    void policyOidIsGrantedWhenOneHeldPermissionCoversIt() {
        PermissionCollection empty = new PolicyPermission("1.3.6.1.4.1.2213").newPermissionCollection();
        assertFalse(empty.implies(new PolicyPermission("1.3.6.1.4.1.2213.11")));

        PermissionCollection granted = new PolicyPermission("1.3.6.1.4.1.2213").newPermissionCollection();
        granted.add(new PolicyPermission("1.3.6.1.4.1.2213"));
        granted.add(new PolicyPermission("1.3.6.1.4.1.2213.11"));
        assertTrue(granted.implies(new PolicyPermission("1.3.6.1.4.1.2213.12")));
        assertTrue(granted.implies(new PolicyPermission("1.3.6.1.4.1.2213.11.1")));
        assertFalse(granted.implies(new PolicyPermission("1.3.6.1.4.1.2214")));
    }
}
