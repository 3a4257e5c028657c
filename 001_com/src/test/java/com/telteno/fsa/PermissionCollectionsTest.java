package com.telteno.fsa;

import java.security.PermissionCollection;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PermissionCollectionsTest {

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
}
