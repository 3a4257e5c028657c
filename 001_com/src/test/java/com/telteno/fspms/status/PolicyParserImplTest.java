/*
 * Feeds text to PolicyParserImpl and records each PolicyBuilder callback as one string, so that a
 * whole call sequence can be compared at once. The valid case checks full OIDs, value types and
 * tables. The malformed cases check which parser exception PolicyParserException wraps as its
 * cause.
 */
package com.telteno.fspms.status;

import com.telteno.fspms.status.parser.ParseException;
import com.telteno.fspms.status.parser.TokenMgrError;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PolicyParserImplTest {

    /**
     * A signature block, the version line, a number line and a host line that ends in a //
     * comment; every parsed input starting with HEADER passes through these lines.
     */
    static final String HEADER = "------------------------BEGIN SIGNATURE------------------------\n"
            + "c2lnbmVk\n-------------------------END SIGNATURE-------------------------\n"
            + "8:version1\n42\nH6:host-a // alias\n";

    @Test
    void reportsLeavesAndTablesWithFullOids() throws Exception {
        // Nested braces join into one OID, so {1.3.6.1.4.1 {2213 {11 {5...}}}} reports
        // 1.3.6.1.4.1.2213.11.5. The parenthesised attributes and the // comments add no calls.
        List<String> calls = parse(HEADER
                + "{1.3.6.1.4.1 // enterprises\n"
                + " {2213 {11\n"
                + "  {5:Integer=-7 (final,range:-10:10)} // name\n"
                + "  {6:DisplayString=4:\u00e4)b (choice:2:ab:4:\u00e4)b)}\n"
                + "  {7:IpAddress=10.0.0.1} {8:OID=1.3.6} {9:Null=} {10:Counter=}\n"
                + "  {20:Table(iInteger,String)= // table\n"
                + "   {{1}{1:x}} {{2}{}} (fixedsize)}}}\n"
                + "}\n");

        // Integer values go to putLong, while DisplayString, IpAddress and OID values go to
        // putString. Null and Counter entries without a value make no call. The prefix 4 covers
        // all of "ä)b", so the bracket stays in the value. A table gives startTable, one putRow
        // per row with null for an empty cell, and then endTable.
        assertEquals(List.of("long 1.3.6.1.4.1.2213.11.5=-7", "string 1.3.6.1.4.1.2213.11.6=\u00e4)b",
                "string 1.3.6.1.4.1.2213.11.7=10.0.0.1", "string 1.3.6.1.4.1.2213.11.8=1.3.6",
                "table 1.3.6.1.4.1.2213.11.20", "row [1, x]", "row [2, null]", "end"), calls);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "8:version2\\n1\\n{1}|ParseException",
            "8:version1\\n{1}|ParseException",
            "8:version1\\n1\\n{1{2:Integer=1}|ParseException",
            "8:version1\\n1\\n{1{2:Float=1}}|ParseException",
            "8:version1\\n1\\n{1{2:Table(Integer)={{1}{2}}}}|ParseException",
            "8:version1\\n1\\n{1{2:Integer=99999999999999999999}}|ParseException",
            "8:version1\\n1\\n{1{2:String=9:abc}}|TokenMgrError",
            "8:version1\\n1\\n{1{2:Integer=#}}|TokenMgrError",
            "-----BEGIN SIGNATURE-----\\nabc\\n|TokenMgrError"})
    void refusesMalformedInput(String input, String cause) {
        // CsvSource keeps a literal backslash-n, so it is turned into a real newline before
        // parsing.
        PolicyParserException ex = assertThrows(PolicyParserException.class, () -> parse(input.replace("\\n", "\n")));
        assertEquals(cause.equals("ParseException") ? ParseException.class : TokenMgrError.class, ex.getCause().getClass());
    }

    private static List<String> parse(String input) throws PolicyParserException {
        final List<String> calls = new ArrayList<String>();
        // The input is encoded as UTF-8, and the anonymous builder appends one entry per callback
        // in call order.
        new PolicyParserImpl().parse(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), new PolicyBuilder() {
            public void putLong(String oid, long value) {
                calls.add("long " + oid + "=" + value);
            }

            public void putString(String oid, String value) {
                calls.add("string " + oid + "=" + value);
            }

            public void startTable(String oid) {
                calls.add("table " + oid);
            }

            public void putRow(List<String> row) {
                calls.add("row " + row);
            }

            public void endTable() {
                calls.add("end");
            }
        });
        return calls;
    }
}
