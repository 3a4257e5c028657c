/*
 * Builds small MIBs in memory and checks lookups by OID and version, index tracking in tables,
 * string-table loading and the handling of OIDs that are foreign or malformed. company and leaf
 * are public helpers that StatusHandlerImplTest and SchedulingWizardPagesTest reuse. mibFile turns
 * a two-version MIB and its header into serialized bytes, which tests read back with
 * MIB.loadHeader and MIB.loadMIB over fresh streams. Each test builds its own MIB, so nothing is
 * shared between tests.
 */
package NortaZo.TelteNo.mib;

import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class MIBTest {

    /**
     * Numbered OID of product 11 under company 2213; tests append a leaf ID to reach a leaf.
     */
    static final String PRODUCT = "1.3.6.1.4.1.2213.11";

    public static MIBCompany company(MIB mib) {
        MIBCompany company = new MIBCompany(mib);
        company.setID(2213);
        company.setName("Company");
        company.attach();
        return company;
    }

    /** A MIB file: version 0 has leaves 1 and 3, version 1 drops leaf 1 and adds leaf 2. */
    static byte[] mibFile() throws Exception {
        MIB mib = new MIB("Test Product");
        MIBCompany company = company(mib);
        MIBProduct product = new MIBProduct(company);
        product.setID(11);
        product.setName("Product");
        product.attach();
        MIBLeaf dropped = leaf(product, 1, "Dropped");
        leaf(product, 3, "Kept");

        // The detach and the new leaf come after newVersion, so they change version 1 only and
        // version 0 keeps its original leaves.
        mib.newVersion("second");
        dropped.detach();
        leaf(product, 2, "Added");

        // The header is written first and the MIB second; the tests open a new ObjectInputStream
        // over these bytes for each load call.
        MIBHeader header = new MIBHeader();
        header.initializeFromMIB(mib);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(header);
        out.writeObject(mib);
        out.close();
        return bytes.toByteArray();
    }

    public static MIBLeaf leaf(MIBProduct product, long id, String name) {
        MIBLeaf leaf = new MIBLeaf(product);
        leaf.setID(id);
        leaf.setName(name);
        leaf.setType(SnmpVarTypes.IntegerType);
        leaf.attach();
        return leaf;
    }

    /**
     * getNode without a version must find leaf 2, which only version 1 has, and the header must
     * report version 1 for the same file. getLastVersionOfExistence yields 0 for the dropped leaf,
     * 1 for a leaf kept to the end and -1 for an OID never defined.
     */
    @Test
    void nodesAreFoundByOidAndVersionInTheReadBackMib() throws Exception {
        byte[] file = mibFile();
        MIBHeader header = MIB.loadHeader(new ObjectInputStream(new ByteArrayInputStream(file)));
        assertEquals(PRODUCT, header.getProductOIDString());
        assertEquals(1, header.getVersionNumber());

        MIB mib = MIB.loadMIB(new ObjectInputStream(new ByteArrayInputStream(file)));
        assertEquals("Test Product", mib.getName());
        assertEquals(1, mib.getLatestVersion());
        assertEquals("Product", mib.getNode(PRODUCT, 0).getName());
        assertEquals("Dropped", mib.getNode(PRODUCT + ".1", 0).getName());
        assertNull(mib.getNode(PRODUCT + ".1", 1));
        assertNull(mib.getNode(PRODUCT + ".2", 0));
        assertEquals("Added", mib.getNode(PRODUCT + ".2").getName());
        assertEquals(PRODUCT + ".2", mib.getNode(PRODUCT + ".2", 1).getNumberedOidString());
        // The long-array form starts at the company ID, without the prefix the string OIDs carry,
        // and must return the very product object.
        assertSame(mib.getCompany().getProduct(), mib.getNode(new long[] {2213, 11}));

        assertEquals(0, mib.getLastVersionOfExistence(PRODUCT + ".1"));
        assertEquals(1, mib.getLastVersionOfExistence(PRODUCT + ".3"));
        assertEquals(-1, mib.getLastVersionOfExistence(PRODUCT + ".4"));
    }

    @Test
    void anIndexColumnGivenANewIdStaysTheTableIndex() {
        MIB mib = new MIB("Test Product");
        MIBCompany company = company(mib);
        MIBTable table = new MIBTable(company);
        table.setID(5);
        table.setName("Table");
        table.getEntry().setName("Entry");
        table.setIndexes(new long[] {1});
        table.attach();
        MIBLeaf column = new MIBLeaf(table.getEntry());
        column.setID(1);
        column.setName("Key");
        column.setType(SnmpVarTypes.IntegerType);
        column.attach();

        // The rename goes through takeEdit, setID and submitEdit; the table's index list must then
        // hold 2 instead of the column's old ID 1.
        MIBNode edit = column.takeEdit(mib.getCurrentVersion());
        edit.setID(2);
        edit.submitEdit();

        assertArrayEquals(new long[] {2}, table.getIndexes());
    }

    @Test
    void aStringTableStartingWithAUtf8ByteOrderMarkIsRead(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("strings.txt");
        // The text starts with a byte order mark, which must not stop loading.
        Files.write(file, "\uFEFFlanguage = en\nproduct = Product\n".getBytes(StandardCharsets.UTF_8));
        assertDoesNotThrow(() -> new MIB("Product").loadStringTable(file.toString(), new ArrayList<Object>()));
    }

    @Test
    void aStringTableEntryReferringToAnEarlierEntryTakesItsText(@TempDir Path dir) throws Exception {
        MIB mib = new MIB("Product");
        MIBProduct product = new MIBProduct(company(mib));
        product.setID(11);
        product.setName("Product");
        product.attach();
        leaf(product, 1, "First");
        MIBLeaf second = leaf(product, 2, "Second");
        Path file = dir.resolve("strings.txt");
        // Each entry line carries a leaf OID and a text; the second line's text is the reference
        // "&1", which must resolve to the quoted text of the earlier line.
        Files.write(file, ("product = Product\n"
                + "1, " + PRODUCT + ".1, 1, , \"Shared name\"\n"
                + "1, " + PRODUCT + ".2, 1, , &1\n").getBytes(StandardCharsets.UTF_8));
        mib.loadStringTable(file.toString(), new ArrayList<Object>());
        assertEquals("Shared name", second.getName());
    }

    @Test
    void oidsOutsideTheMibAreNotFoundAndMalformedOnesRefused() throws Exception {
        MIB mib = MIB.loadMIB(new ObjectInputStream(new ByteArrayInputStream(mibFile())));
        // A different company ID and an OID outside the company subtree both give null rather than
        // an exception.
        assertNull(mib.getNode("1.3.6.1.4.1.2214.11"));
        assertNull(mib.getNode("1.3.6.1.2.1.1"));
        assertThrows(IllegalArgumentException.class, () -> mib.getNode(PRODUCT + ".x"));
        assertThrows(com.telteno.common.lang.FNumberFormatException.class, () -> MIB.parseOid("1..3"));
    }
}
