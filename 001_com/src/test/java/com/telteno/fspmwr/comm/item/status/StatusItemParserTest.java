/*
 * Feeds StatusItemParser whole status files built in memory, then checks either the values it
 * keeps, gathered into a map by OID, or the type of the StatusItemFormatException it throws. parse
 * supplies the fixed header of three signature lines, a version line and a number line, so each
 * test varies only the version and the brace-delimited OID tree.
 */
package com.telteno.fspmwr.comm.item.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StatusItemParserTest {

    private static Map<Oid, Object> parse(String version, String tree) throws StatusItemFormatException {
        byte[] bytes = ("signature 1\nsignature 2\nsignature 3\n" + version + "\n1234\n" + tree)
                .getBytes(StandardCharsets.UTF_8);
        Map<Oid, Object> values = new HashMap<Oid, Object>();
        for (StatusItem item : new StatusItemParser(0).parseInternal(null, 7, bytes, bytes.length, 1000L)) {
            values.put(item.getOid(), item.getValue());
        }
        return values;
    }

    @Test
    void storesKnownValuesSkipsUnknownOnesAndJoinsTableColumns() throws Exception {
        // a table's columns are <table>.1.<column>
        String attackTable = Oid.FSFW_ATTACK_DATE.getCode().replaceAll("\\.1\\.1$", "");
        // Relative OIDs nest under 1.3.6.1.4.1. Item 99 and the whole 9999 branch are unknown and
        // leave nothing, and neither does the Integer with an empty value. DisplayString=5:8.0.1
        // (final) yields 8.0.1, because the count before the colon takes five characters and the
        // rest is dropped.
        String tree = "{1.3.6.1.4.1\n"
                + " {2213.11 {2 {1:DisplayString=5:8.0.1 (final)} {14.8:Integer=1700000000} {99:Integer=5}}}\n"
                + " {9999 {1:DisplayString=2:ab}}\n"
                + " {" + Oid.FSAV_SCANNING_ENABLED.getCode() + ":Integer=}\n"
                + " {" + attackTable + ":table(DisplayString,DisplayString,IpAddress)=\n"
                + "   {{3:Mon} {4:scan} {10.0.0.1}}\n"
                + "   {{3:Tue} {5:flood} {10.0.0.2}}}\n"
                + "}\n";
        // Each table column becomes one value, with its cells in row order joined by a comma and a
        // space.
        assertEquals(Map.of(Oid.FSMA_VERSION, "8.0.1", Oid.FSMA_LAST_CONNECTION, "1700000000",
                Oid.FSFW_ATTACK_DATE, "Mon, Tue", Oid.FSFW_ATTACK, "scan, flood",
                Oid.FSFW_ATTACK_SOURCE, "10.0.0.1, 10.0.0.2"), parse("8:version1", tree));
    }

    @Test
    void skipsAnUnknownOpaqueValueHoldingABrace() throws Exception {
        // The unknown Opaque value 3:a}b counts a closing brace among its three characters, so the
        // parser must skip by the count to reach the version after it.
        String tree = "{1.3.6.1.4.1 {2213.11 {2 {98:Opaque=3:a}b} {1:DisplayString=5:8.0.1}}}}\n";
        assertEquals(Map.of(Oid.FSMA_VERSION, "8.0.1"), parse("8:version1", tree));
    }

    @Test
    void readsAFileEndingInACommentOrInBlanksWithoutAFinalNewline() throws Exception {
        String tree = "{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=5:8.0.1}}}}\n// end";
        assertEquals(Map.of(Oid.FSMA_VERSION, "8.0.1"), parse("8:version1", tree));
        assertEquals(Map.of(), parse("8:version1", "\n  "));
    }

    @Test
    void rejectsAnotherVersionAndAnUnclosedTree() {
        assertEquals(StatusItemFormatException.EXCEPTION_TYPE_INVALID_VERSION, assertThrows(
                StatusItemFormatException.class, () -> parse("8:version2", "{1.3.6.1.4.1}\n")).getType());
        // Four braces open but only two close before the input ends.
        assertEquals(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, assertThrows(
                StatusItemFormatException.class,
                () -> parse("8:version1", "{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=1:8}}\n")).getType());
    }
}
