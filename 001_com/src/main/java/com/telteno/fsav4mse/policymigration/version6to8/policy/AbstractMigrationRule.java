/*
 * Shared base for migration rules that turns MIB leaves and table rows into report Policy entries.
 * createPoliciesForRow pairs a row's fields with the table entry's columns in the MIB's latest
 * version. createPolicyForLeaf and createPoliciesForLeafNodes handle single leaves. Both paths get
 * display text from getDisplayValue, which renders the two listed OIDs through the local-time
 * handler and defers to PolicyUtils for all other OIDs.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.mib.MibUtils;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.status.handlers.LocalTimeValueHandler;
import com.telteno.fsav4mse.policymigration.version6to8.PathUtils;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

abstract class AbstractMigrationRule implements PolicyMigrationRule {
    public static final List<Policy> EMPTY_POLICIES = Collections.emptyList();

    /**
     * OIDs whose display text comes from LOCAL_TIME_VALUE_HANDLER; they are matched by exact
     * string equality against the numbered OID string.
     */
    private static final Set<String> LOCAL_TIME_SETTINGS = FCollections.asSet(new String[]{
        "1.3.6.1.4.1.2213.20.1.30.1.10", "1.3.6.1.4.1.2213.20.1.300.40.10.1.30"
    });

    private static final LocalTimeValueHandler LOCAL_TIME_VALUE_HANDLER =
        new LocalTimeValueHandler(new FsaPrivateApiImpl(null));

    /**
     * Reason attached to not-migrated groups whose target already holds a different overridden
     * value; it is looked up by resource key on each call.
     */
    protected static String targetPolicyIsAlreadySet() {
        return ResourceUtils.getResourceString("targetPolicyIsAlreadySet");
    }

    /**
     * A null row gives an empty list. Field i is paired with child i of the table entry, so the
     * row's field order must match the entry's column order. Hidden columns are skipped, so the
     * list can be shorter than the row. A cell path is table path, row name and column name joined
     * by '/', for example "T/r1/colA".
     */
    protected static List<Policy> createPoliciesForRow(MIBTable tableMibNode, Row row) {
        if (row == null) {
            return Collections.emptyList();
        }
        // The same latest version is used for the index columns that name the row and for the
        // column lookup, so both agree.
        int latestVersion = tableMibNode.getMIB().getLatestVersion();
        String rowName = MibUtils.createRowName(row, tableMibNode.getIndexColumns(latestVersion));

        String targetMibNodePath = PathUtils.getPath(tableMibNode);

        List<Policy> policies = new ArrayList<>();
        for (int i = 0; i < row.size(); i++) {
            MIBNode columnNode = tableMibNode.getEntry(latestVersion).getChildAt(i, latestVersion);
            if (columnNode.isVisible()) {
                String oid = columnNode.getNumberedOidString();
                String cellPath = targetMibNodePath + '/' + rowName + '/' + columnNode.getName();
                SnmpVar cellValue = row.fieldAt(i);

                String cellValueStr = PolicyUtils.getStringValue(cellValue);
                String cellDisplayValue = getDisplayValue(oid, cellValue);

                policies.add(new Policy(oid, cellPath, cellValueStr, cellDisplayValue, true));
            }
        }
        return policies;
    }

    protected static Policy createPolicyForLeaf(MIBLeaf mibNode, SnmpVar value) {
        String oid = mibNode.getNumberedOidString();
        return new Policy(
            oid,
            PathUtils.getPath(mibNode),
            PolicyUtils.getStringValue(value),
            getDisplayValue(oid, value));
    }

    /**
     * The OID is matched before any value formatting, so an OID in LOCAL_TIME_SETTINGS never
     * reaches the generic display path.
     */
    private static String getDisplayValue(String oid, SnmpVar value) {

        if (LOCAL_TIME_SETTINGS.contains(oid)) {
            // Local time settings are displayed in their local time representation.
            return getLocalTime(value);
        }

        return PolicyUtils.getDisplayValueIfDiffersFromValue(value);
    }

    private static String getLocalTime(SnmpVar value) {
        return LOCAL_TIME_VALUE_HANDLER.getVisualRepresentation(null, value);
    }

    /**
     * Nodes and values are paired by position, so both lists must be the same size; the assertion
     * enforces this, and the result follows the order of mibNodes.
     */
    protected static List<Policy> createPoliciesForLeafNodes(List<MIBLeaf> mibNodes,
        List<SnmpVar> values) {
        AssertUtils.assertTrue(mibNodes.size() == values.size());

        List<Policy> policies = new ArrayList<>();
        for (int i = 0; i < mibNodes.size(); i++) {
            policies.add(createPolicyForLeaf(mibNodes.get(i), values.get(i)));
        }
        return policies;
    }
}
