/*
 * Builds the inherited view of a policy table for a domain by layering three row sources: the
 * table's MIB default rows, the rows of the nearest ancestor domain that has the table, and the
 * domain's own overridden rows. Each layer is merged by index values into sorted lists, so a later
 * layer replaces an earlier row with equal index. Ancestor lookups climb parent domains through
 * the policy manager without creating tables, and the fixed-size setting is resolved by the same
 * upward walk.
 */
package com.telteno.fsa.policy.handlers;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.PolicyManagerPrv;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class DefaultTableInheritanceHandler implements TableInheritanceHandler {

	private final FsaPrivateApi fsa;

	public DefaultTableInheritanceHandler(FsaPrivateApi fsa) {
		this.fsa = fsa;
	}

    public void initTable(RITable dest) {
    }

    /**
     * Two lists are filled in place. rowsWithoutDefaults gets ancestor rows, then overridden rows.
     * rowsWithDefaults gets MIB default rows, then ancestor rows, then overridden rows, and
     * rowsWithDefaultsInheritanceInfo records at each position TRUE for an inherited row or FALSE
     * for this domain's own row. The call order sets precedence, so overridden rows win. Both row
     * lists must already be sorted by the index comparator, and the flag list must line up with
     * rowsWithDefaults.
     */
    public void mergeRows(RITable table, Domain domain, MIBTable tableMibNode,
    		PolicyData policyData, int mibVersion, List<Row> overriddenRows,
    		List<Row> rowsWithDefaults, List<Row> rowsWithoutDefaults,
    		List<Boolean> rowsWithDefaultsInheritanceInfo) {
        String oidString = tableMibNode.getNumberedOidString();
        Comparator<Row> rowComparator = tableMibNode.getIndexValuesComparator(mibVersion);

        // getting rows from the closest ancestor domain that has this table
        List<Row> ancestorLocalRows = getAncestorDomainRows(domain, oidString, policyData);

		List<Row> globalRows = Collections.list(tableMibNode.getDefVal(mibVersion).rows());
		addReplaceRows(rowsWithoutDefaults, null,  ancestorLocalRows,   null,     rowComparator, table);
		addReplaceRows(rowsWithoutDefaults, null,  overriddenRows,      null,     rowComparator, table);
		addReplaceRows(rowsWithDefaults, rowsWithDefaultsInheritanceInfo, globalRows, Boolean.TRUE, rowComparator, table);
		addReplaceRows(rowsWithDefaults, rowsWithDefaultsInheritanceInfo, ancestorLocalRows, Boolean.TRUE, rowComparator, table);
		addReplaceRows(rowsWithDefaults, rowsWithDefaultsInheritanceInfo, overriddenRows, Boolean.FALSE, rowComparator, table);
    }

    private List<Row> getAncestorDomainRows(Domain domain, String oidString, PolicyData policyData) {
        RITable rItable = getAncestorRiTable(domain, oidString, policyData);
        return (rItable != null) ? rItable.getRowsWithoutMibDefaults() : Collections.<Row>emptyList();
    }

    /**
     * Returns the table of the first parent, grandparent and so on that has one, or null when none
     * does. The domain itself is not checked.
     */
    private RITable getAncestorRiTable(Domain domain, String oidString, PolicyData policyData) {
        RITable rItable = null;
        PolicyManagerPrv polMan = fsa.getPolicyManagerPrv();
        SuperDomain ancestorDomain = domain.getParent();
        while (ancestorDomain != null && rItable == null) {
            rItable = polMan.getPolicyTable(
                ancestorDomain, oidString, PolicyManager.CreateTable.DO_NOT_CREATE_TABLE, policyData);
            ancestorDomain = ancestorDomain.getParent();
        }
        return rItable;
    }

    /**
     * Merges each source row into destRowList by binary search, so destRowList must be sorted by
     * rowComparator. A matching row is replaced by a copy; otherwise the copy is inserted at the
     * insertion point, which keeps the list sorted. When rowInheritanceInfo is given, it is edited
     * at the same index with inheritanceInfo so that it stays parallel.
     */
    private void addReplaceRows(List<Row> destRowList, List<Boolean> rowInheritanceInfo,
                               List<Row> ancestorLocalRows, Boolean inheritanceInfo,
                               Comparator<Row> rowComparator, RITable table) {
        for (Row row : ancestorLocalRows) {
            int index = Collections.binarySearch(destRowList, row, rowComparator);
            if (index >= 0) {
                destRowList.set(index, table.createCopyOf(row));
                if (rowInheritanceInfo != null)
                    rowInheritanceInfo.set(index, inheritanceInfo);
            } else {
                // binarySearch reports a miss as -(insertion point) - 1, so a result of -3 means
                // insert at position 2.
                index = -index - 1;
                destRowList.add(index, table.createCopyOf(row));
                if (rowInheritanceInfo != null)
                    rowInheritanceInfo.add(index, inheritanceInfo);
            }
        }
    }

	public boolean getInheritedFixedSize(
            Domain domain, MIBTable mibTable, PolicyData policyData, int variant)
    {
        String oid = mibTable.getNumberedOidString();
        SuperDomain ancestorDomain = domain.getParent();
		while (ancestorDomain != null) {
			RITable ancestorRITable = fsa.getPolicyManagerPrv().getPolicyTable(
						ancestorDomain, oid,  PolicyManager.CreateTable.DO_NOT_CREATE_TABLE,
						policyData);
            // An ancestor table that itself inherits its fixed size is skipped, so the first one
            // holding its own setting decides. If no ancestor does, the MIB default for the
            // variant is used.
            if (ancestorRITable != null && ancestorRITable.isFixedSizeInherited() == false) {
                return ancestorRITable.getFixedSize();
            }
            ancestorDomain = ancestorDomain.getParent();
        }
        return mibTable.getDefVal(variant).getFixedSize();
	}

}
