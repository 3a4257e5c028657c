/*
 * Resolves table-valued policy for a domain by inheritance: the table comes from the nearest
 * ancestor that has one, else from the MIB default, and the domain's own rows are merged into it.
 * Rows are matched and ordered by their index columns, and mergeRows fills two parallel lists, the
 * rows and an inherited flag per row.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.FsaPrivateApi;

import java.util.List;

final class DefaultTableInheritanceHandler
    implements TableInheritanceHandler {

    private final FsaPrivateApi fsa;

    DefaultTableInheritanceHandler(FsaPrivateApi fsa) {
        this.fsa = fsa;
    }

    /**
     * Compares column by column in the given order and returns the first nonzero result, so
     * earlier index columns dominate; e.g. with indexColumns {0, 1}, rows (5, 7) and (5, 9) tie on
     * column 0 and are decided by 7 against 9.
     */
    public int compare(Row row1, Row row2, int[] indexColumns) {
        int indicesLength = indexColumns.length;

        for(int i = 0; i < indicesLength; i++) {
            int index = indexColumns[i];

            // index is column order number starting from 0
            SnmpVar field1 = row1.fieldAt(index);
            SnmpVar field2 = row2.fieldAt(index);

            int res;
            if(field1 == null) {
                // invert the direction with null values.
                if (field2 == null) {
                    // Both null counts as equal on this column and moves on to the next.
                    continue;
                }
                // field2 does the comparison and the sign is flipped, so the result still orders
                // row1 against row2.
                res = -field2.compareTo(field1);
            }
            else {
                res = field1.compareTo(field2);
            }

            if(res != 0) {
                return res;
            }
        }

        // all index values are same.
        return 0;
    }

    /**
     * Appends to resultRows and rowInheritance without clearing them, keeping them the same
     * length; inherited rows go in first, flagged TRUE.
     */
    public void mergeRows(
        Domain domain,
        String oid,
        String policyDataID,
        int[] indexColumns,
        List overriddenRows,
        List resultRows,
        List rowInheritance) {
        Table inheritedTable = getInheritedTable(domain, oid, policyDataID);
        if (inheritedTable != null) {
            // fill the output list from data which was inherited
            int inheritedTableSize = inheritedTable.size();
            for(int i = 0; i < inheritedTableSize; i++) {
                    resultRows.add(inheritedTable.rowAt(i));
                    rowInheritance.add(Boolean.TRUE);
            }
        }

        int overriddenRowCount = overriddenRows.size();
        // Each own row replaces the first row with equal index values or is inserted before the
        // first row it sorts below; e.g. inherited keys 1, 3, 5 with own rows 3, 4, 7 give 1, 3,
        // 4, 5, 7, with 3, 4 and 7 flagged FALSE.
        for(int i = 0; i < overriddenRowCount; i++) {
            Row overriddenRow = (Row)overriddenRows.get(i);

            // We're looking for a place in output list
            int resultRowsSize = resultRows.size();
            int j = 0;
            for(; j < resultRowsSize; j++) {
                Row existingRow = (Row)resultRows.get(j);

                int comp = compare(overriddenRow, existingRow, indexColumns);
                if(comp == 0) {
                    // old row is to be overridden by new row
                    resultRows.set(j, overriddenRow);
                    rowInheritance.set(j, Boolean.FALSE);
                    break;
                }
                else if (comp < 0) {
                    // Found at the right place based on the index values
                    resultRows.add(j, overriddenRow);
                    rowInheritance.add(j, Boolean.FALSE);
                    break;
                }
            }

            // no place found, the row goes to the end
            if (j == resultRowsSize) {
                // This also covers an empty resultRows, where the scan does not run.
                resultRows.add(overriddenRow);
                rowInheritance.add(Boolean.FALSE);
            }
        }
    }

    public boolean getInheritedFixedSize(Domain domain, String oid, String policyDataID) {
        Table inheritedTable = getInheritedTable(domain, oid, policyDataID);
        if (inheritedTable != null) {
            return inheritedTable.getFixedSize();
        }
        else {
            // No table from any ancestor or the MIB means not fixed size.
            return false;
        }
    }

    public Table getInheritedTable(Domain domain, String oid, String policyDataID) {
        PolicyManagerPrv policyManager = fsa.getPolicyManagerPrv();
        Table table = null;
        SuperDomain parent = domain.getParent();
        // Starts at the parent, so the domain's own table is never used, and stops at the first
        // ancestor that returns a table.
        while(parent != null && table == null) {
            table = policyManager.getPolicyTable(parent, oid, false, policyDataID);
            parent = parent.getParent();
        }
        if (table == null) {
            // fall back to the MIB default value
            MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
            if (mib != null) {
                int mibVersion = fsa.getStatusManagerPrv().obtainMIBVersionForDomain(mib, domain.getParent());
                MIBTable mibTable = (MIBTable)mib.getNode(oid, mibVersion);
                if (mibTable != null) {
                    table = mibTable.getDefVal(mibVersion);
                }
            }
        }
        // Null when neither an ancestor nor the MIB supplies a table.
        return table;
    }
}
