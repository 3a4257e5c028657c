/*
 * Exercises Oid, the dotted numeric identifier. The tests cover level counting, prefix checks,
 * trimming to a level, relative paths, numeric sorting and rejection of malformed text.
 */
package com.telteno.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OidTest {

    @Test
    void levelsAndRelations() {
        Oid oid = new Oid("1.3.6.1.4.1.2213.11.2.1");

        // The level is the number of components, so ten dotted numbers give level 10, and
        // atLevel(0) keeps only the first one.
        assertEquals(10, oid.getLevel());
        assertEquals("1", oid.atLevel(0).getNumberedString());
        assertEquals(oid, oid.atLevel(oid.getLevel() - 1));
        assertTrue(oid.isUnder(Oid.TELTENO_OID));
        // isUnder is strict: an OID is never under itself.
        assertFalse(Oid.TELTENO_OID.isUnder(Oid.TELTENO_OID));
        // The prefix test works on whole components, so 22130 does not match a last prefix
        // component of 2213 even though the strings share a start.
        assertFalse(new Oid("1.3.6.1.4.1.22130").isUnder(Oid.TELTENO_OID));
        // Ten levels minus the constant's seven leave "11.2.1", which is the same component that
        // getShortProductOid keeps as the product id.
        assertEquals("11.2.1", oid.relativeTo(Oid.TELTENO_OID).getNumberedString());
        assertEquals("1.3.6.1.4.1.2213.11", Oid.getShortProductOid(oid).getNumberedString());
        assertArrayEquals(new long[] {2213, 11}, Oid.getCompanyAndProductIds(oid));
    }

    @Test
    void sortsNumericallyWithParentsFirst() {
        List<Oid> oids = new ArrayList<Oid>(Arrays.asList(new Oid("1.10"), new Oid("1.9.1"), new Oid("1.9"), new Oid("1")));
        // The comparator compares component by component as numbers, so 9 sorts before 10, and a
        // parent sorts before its children.
        oids.sort(Oid.comparator());
        assertEquals(Arrays.asList(new Oid("1"), new Oid("1.9"), new Oid("1.9.1"), new Oid("1.10")), oids);
    }

    @Test
    void rejectsMalformedOids() {
        for (String bad : new String[] {"", "1..2", ".1.3", "1.3.", "1.a", null}) {
            assertThrows(IllegalArgumentException.class, () -> new Oid(bad), String.valueOf(bad));
        }
        // The constant itself has no product component after it, so no short product OID can be
        // built.
        assertThrows(IllegalArgumentException.class, () -> Oid.getShortProductOid(Oid.TELTENO_OID));
    }
}
