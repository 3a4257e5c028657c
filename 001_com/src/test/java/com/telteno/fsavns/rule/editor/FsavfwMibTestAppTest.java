package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBHeader;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FsavfwMibTestAppTest {

    @TempDir
    Path dir;

    @Test
    void aFirewallMibWithWhatTheEditorsReadPasses() throws Exception {
        String out = run(mibFile("fsavfw.mib.ser", "4", true));
        assertTrue(out.contains(System.lineSeparator() + "OK: "), out);
    }

    @Test
    void eachMissingPartIsReported() throws Exception {
        String out = run(mibFile("broken.mib.ser", "3", false));
        assertTrue(out.contains("FAILED: column 3 of the rules table has no choice 4"), out);
        assertTrue(out.contains("FAILED: the services table 1.3.6.1.4.1.2213.25.1.20 is missing"), out);
        assertTrue(out.endsWith("2 test(s) failed." + System.lineSeparator()), out);

        assertTrue(run(new File(dir.toFile(), "none.mib.ser").getPath()).contains("FAILED: cannot read the MIB file"));
    }

    private static String run(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            FsavfwMibTestApp.main(new String[] { path });
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** The FSAVFW MIB (product 2213.25); the rules action column offers "1" and otherAction. */
    private String mibFile(String name, String otherAction, boolean withServices) throws Exception {
        MIB mib = new MIB("FSAVFW");
        MIBCompany company = new MIBCompany(mib);
        node(company, 2213);
        MIBTree product = node(new MIBProduct(company), 25);
        MIBTree settings = node(new MIBTree(product), 1);
        MIBTree rules = node(new MIBTable(settings), 10).getEntry();
        for (int id = 1; id <= 6; id++) {
            // column 2 (ID 3) is the enabled flag, column 3 (ID 4) the action
            leaf(rules, id, id == 3 ? new String[] { "0", "1" } : id == 4 ? new String[] { "1", otherAction } : new String[0]);
        }
        if (withServices) {
            table(settings, 20, 8);
        }
        MIBTree levels = node(new MIBTree(settings), 30);
        table(levels, 10, 8);
        leaf(levels, 20);
        leaf(levels, 30);
        leaf(node(new MIBTree(node(new MIBTree(product), 2)), 50), 10);

        MIBHeader header = new MIBHeader();
        header.initializeFromMIB(mib);
        File file = new File(dir.toFile(), name);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(header);
            out.writeObject(mib);
        }
        return file.getPath();
    }

    private static void table(MIBTree parent, long id, int columns) {
        MIBTree entry = node(new MIBTable(parent), id).getEntry();
        for (int i = 1; i <= columns; i++) {
            leaf(entry, i);
        }
    }

    /** An Integer leaf whose default value is the first choice, or "1" without choices. */
    private static void leaf(MIBTree parent, long id, String... choices) {
        MIBLeaf leaf = node(new MIBLeaf(parent), id);
        leaf.setType(SnmpVarTypes.IntegerType);
        SnmpVar[] items = new SnmpVar[choices.length];
        for (int i = 0; i < choices.length; i++) {
            items[i] = SnmpVar.createSnmpVar(SnmpVarTypes.IntegerType, choices[i]);
        }
        leaf.setDefVal(SnmpVar.createSnmpVar(SnmpVarTypes.IntegerType, choices.length == 0 ? "1" : choices[0],
                choices.length == 0 ? null : new PolicyChoice(items, false, false)));
    }

    private static <N extends MIBNode> N node(N node, long id) {
        node.setID(id);
        node.setName("n" + id);
        node.attach();
        return node;
    }
}
