/*
 * Command-line check that a serialized MIB file holds everything the firewall editors read from
 * it. main deserializes the MIB from MIB_PATH, runs test and prints each failure followed by a
 * summary line; a file that cannot be opened or loaded becomes a single failure. test collects
 * failures instead of stopping at the first one. It compares the product OID with the one
 * InternetShieldContext expects, checks three tables for a minimum column count and a default on
 * every column, checks the choice lists of two rules columns and checks that three security level
 * leaves exist.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsavns.InternetShieldContext;
import com.telteno.fsavns.rule.RulesTableConstants;
import com.telteno.fsavns.securitylevel.SecurityLevelConstants;
import com.telteno.fsavns.service.ServicesTableConstants;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests a FSAVFW MIB file against what the firewall editors read from it: the product, the rules,
 * services and security levels tables with the columns the editors fill from the column
 * defaults, and the security level leaves.
 */
final class FsavfwMibTest
{
    /** The MIB file to test, set by {@link FsavfwMibTestApp}. */
    static String MIB_PATH;

    /** Rules table fields the rule wizard fills, up to the flags. */
    private static final int RULES_COLUMNS = RulesTableConstants.FLAGS_INDEX + 1;
    /** Service fields the service wizard fills, up to extra filtering. */
    private static final int SERVICES_COLUMNS = ServicesTableConstants.EXTRA_FILTERING_INDEX + 1;
    /** Security level fields the security level wizard fills, up to the enabled flag. */
    private static final int SECURITY_LEVELS_COLUMNS = SecurityLevelConstants.EnabledIndex + 1;

    /**
     * MIB_PATH must be set before this runs; a null path makes FileInputStream throw, which ends
     * up as the single cannot-read failure.
     */
    public static void main(String args[]) {
        List<String> failures;
        // Try-with-resources closes the stream whether loading succeeds or fails.
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(MIB_PATH)))) {
            failures = test(MIB.loadMIB(in));
        } catch (Exception ex) {
            failures = new ArrayList<String>();
            failures.add("cannot read the MIB file " + MIB_PATH + ": " + ex);
        }
        for (String failure : failures) {
            System.out.println("FAILED: " + failure);
        }
        // Example: two failures print two FAILED lines and then "2 test(s) failed.".
        System.out.println(failures.isEmpty() ? "OK: " + MIB_PATH + " is a valid FSAVFW MIB."
                : failures.size() + " test(s) failed.");
    }

    /** Returns one line for every failed test, none for a valid MIB. */
    static List<String> test(MIB mib) {
        // The context is built only to read the OIDs the editors expect, with null passed as its
        // argument.
        InternetShieldContext context = new InternetShieldContext(null);
        List<String> failures = new ArrayList<String>();
        String productOid = mib.getCompany().getProduct().getNumberedOidString();
        if (!productOid.equals(context.getProductOid())) {
            failures.add("the product is " + productOid + ", not " + context.getProductOid());
        }
        // testTable returns the entry even when it has too few columns, so the rules choices are
        // still checked; only a missing table gives null.
        MIBTableEntry rules = testTable(mib, context.getRulesTableOid(), "rules", RULES_COLUMNS, failures);
        if (rules != null) {
            // the rule wizard writes allow or deny, the rules editor the user-definable rules
            // row, which it enables or disables by "1" or "0"
            testChoices(rules, RulesTableConstants.TYPE_INDEX, new String[] {
                    String.valueOf(RulesTableConstants.ALLOW_TYPE), String.valueOf(RulesTableConstants.DENY_TYPE),
                    RulesTableConstants.USER_DEFINABLE_RULES_STRING }, failures);
            testChoices(rules, RulesTableConstants.ENABLED_INDEX, new String[] { "0", "1" }, failures);
        }
        // The services and security levels entries are not needed further, so their return values
        // are dropped.
        testTable(mib, context.getServicesTableOid(), "services", SERVICES_COLUMNS, failures);
        testTable(mib, context.getSecurityLevelsTableOid(), "security levels", SECURITY_LEVELS_COLUMNS, failures);
        // Each of the three security level values must be a leaf node; a missing node and a node
        // of another kind fail alike.
        testLeaf(mib, context.getActiveSecurityLevelOid(), "active security level", failures);
        testLeaf(mib, context.getDefaultSecurityLevelOid(), "default security level", failures);
        testLeaf(mib, context.getActiveSecurityLevelStatusOid(), "active security level status", failures);
        return failures;
    }

    /**
     * Adds one failure when the node at oid is not a table, one when the entry has fewer than the
     * required columns, and one for every column without a default value. The default check covers
     * all columns the entry has, including any beyond the required count, so an entry of 4 columns
     * tested against 6 gives the count failure plus one failure per column lacking a default.
     */
    private static MIBTableEntry testTable(MIB mib, String oid, String name, int columns, List<String> failures) {
        MIBNode node = mib.getNode(oid);
        if (!(node instanceof MIBTable)) {
            failures.add("the " + name + " table " + oid + " is missing");
            return null;
        }
        MIBTableEntry entry = ((MIBTable) node).getEntry();
        // The column constants are zero-based indices, so a last index of n requires n + 1
        // columns.
        if (entry.getChildrenNumber() < columns) {
            failures.add("the " + name + " table has " + entry.getChildrenNumber() + " columns, not " + columns);
        }
        for (int i = 0; i < entry.getChildrenNumber(); i++) {
            MIBNode column = entry.getChildAt(i);
            // A column that is not a leaf cannot carry a default, so it is reported the same way.
            if (!(column instanceof MIBLeaf) || ((MIBLeaf) column).getDefVal() == null) {
                failures.add("column " + i + " of the " + name + " table has no default value");
            }
        }
        return entry;
    }

    /**
     * Reports one failure for every listed value that the column's default does not offer as a
     * choice. An absent or non-leaf column is skipped silently because testTable already reported
     * it, while a leaf without a default fails for every listed value.
     */
    private static void testChoices(MIBTableEntry entry, int column, String[] values, List<String> failures) {
        if (column >= entry.getChildrenNumber() || !(entry.getChildAt(column) instanceof MIBLeaf)) {
            return;
        }
        SnmpVar defVal = ((MIBLeaf) entry.getChildAt(column)).getDefVal();
        for (String value : values) {
            if (defVal == null || !(defVal.getPolicyRestriction() instanceof PolicyChoice)
                    || !((PolicyChoice) defVal.getPolicyRestriction()).getValueToChoiceItemMap().containsKey(value)) {
                // The message always names the rules table, the only table this is called for.
                failures.add("column " + column + " of the rules table has no choice " + value);
            }
        }
    }

    private static void testLeaf(MIB mib, String oid, String name, List<String> failures) {
        if (!(mib.getNode(oid) instanceof MIBLeaf)) {
            failures.add("the " + name + " leaf " + oid + " is missing");
        }
    }
}
