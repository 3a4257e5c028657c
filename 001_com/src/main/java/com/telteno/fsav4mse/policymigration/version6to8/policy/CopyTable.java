/*
 * Rule that copies the overridden rows of a source table into a target table of a domain. Each
 * source row goes through a RowConverter, its fields get the target column restrictions, and it is
 * looked up with searchRow. A new row, or one matching an inherited row, is added as an override.
 * A matching existing override is left unchanged and counts as migrated only when it is equal.
 * Report groups are emitted per source row or once per table, and a source fixed-size override is
 * copied last.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.policymigration.version6to8.report.PolicyMigrationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class CopyTable extends AbstractMigrationRule {

    private final String sourceTableOid;
    private final String targetTableOid;
    private final RowConverter rowConverter;
    /**
     * When true, each source row gets its own migrated and not-migrated groups; otherwise one pair
     * covers the whole table.
     */
    private final boolean reportGroupPerRow;

    /**
     * Default form: copies rows field by field and reports one group pair for the whole table.
     */
    CopyTable(String sourceTableOid, String targetTableOid) {
        this(sourceTableOid, targetTableOid, CopyRowConverter.INSTANCE, false);
    }

    CopyTable(String sourceTableOid, String targetTableOid, RowConverter rowConverter, boolean reportGroupPerRow) {
        this.sourceTableOid = sourceTableOid;
        this.targetTableOid = targetTableOid;
        this.rowConverter = rowConverter;
        this.reportGroupPerRow = reportGroupPerRow;
    }

    @Override
    public Set<String> getSourceOids() {
        return Collections.singleton(sourceTableOid);
    }

    @Override
    public void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, final String groupId) {

        List<Policy> sourcePolicies = new ArrayList<>();
        List<Policy> migratedTargetPolicies = new ArrayList<>();
        List<Policy> notMigratedTargetPolicies = new ArrayList<>();

        MIBTable sourceTableMibNode = PolicyUtils.getTableMibNode(fsa, sourceTableOid);
        MIBTable targetTableMibNode = PolicyUtils.getTableMibNode(fsa, targetTableOid);

        RITable sourceTable = PolicyUtils.getTable(fsa, domain, sourceTableOid);
        RITable targetTable = PolicyUtils.getTable(fsa, domain, targetTableOid);

        // Only overridden source rows are migrated; inherited rows are not copied.
        for (Row row : sourceTable.getOverriddenRows()) {
            sourcePolicies.addAll(createPoliciesForRow(sourceTableMibNode, row));

            // The converter gets the shared report lists and may add entries to them itself. A
            // null result skips the row, though its source policies are still recorded.
            Row convertedRow = rowConverter.convert(fsa, domain, targetTable, row, migratedTargetPolicies, notMigratedTargetPolicies);
            if (convertedRow != null) { // if there is no conversion, just skip the row
                convertedRow = adjustRestrictions(convertedRow, targetTableMibNode);
                // -1 means no row of the target table matches the converted row.
                int rowIndex = targetTable.searchRow(convertedRow);
                if (rowIndex != -1) {
                    // A match at an overridden index is never replaced; only an inherited match is
                    // shadowed by adding the converted row as an override.
                    if (!targetTable.isRowInheritedAt(rowIndex)) {
                        // Existing row is overridden; it is kept as is.
                        Row existingRow = targetTable.rowAt(rowIndex);
                        if (existingRow.equals(convertedRow)) {
                            migratedTargetPolicies.addAll(createPoliciesForRow(targetTableMibNode, existingRow));
                        } else {
                            notMigratedTargetPolicies.addAll(createPoliciesForRow(targetTableMibNode, existingRow));
                        }
                    } else {
                        targetTable.addRow(convertedRow); // add overridden row
                        migratedTargetPolicies.addAll(createPoliciesForRow(targetTableMibNode, convertedRow));
                    }
                } else {
                    targetTable.addRow(convertedRow);
                    migratedTargetPolicies.addAll(createPoliciesForRow(targetTableMibNode, convertedRow));
                }
            }

            // In per-row mode the lists are cleared after each row's groups are added, so the next
            // row starts empty.
            if (reportGroupPerRow) {
                if (migratedTargetPolicies.size() > 0) {
                    report.addMigrated(new PolicyMigrationGroup(groupId, domain, sourcePolicies, migratedTargetPolicies, null));
                    migratedTargetPolicies.clear();
                }
                if (notMigratedTargetPolicies.size() > 0) {
                    report.addNotMigrated(new PolicyMigrationGroup(groupId, domain, sourcePolicies, notMigratedTargetPolicies,
                        targetPolicyIsAlreadySet()));
                    notMigratedTargetPolicies.clear();
                }
                sourcePolicies.clear();
            }

        }

        // Whole-table mode emits nothing if no row produced a target policy, for example when the
        // source has no overridden rows.
        if (!reportGroupPerRow) {
            if (migratedTargetPolicies.size() > 0) {
                report.addMigrated(new PolicyMigrationGroup(groupId, domain, sourcePolicies, migratedTargetPolicies, null));
            }
            if (notMigratedTargetPolicies.size() > 0) {
                report.addNotMigrated(new PolicyMigrationGroup(groupId, domain, sourcePolicies, notMigratedTargetPolicies,
                    targetPolicyIsAlreadySet()));
            }
        }

        // This runs after all rows, and only when the source overrides its fixed size; otherwise
        // the target keeps its own setting.
        copyFixedSizeIfOverridden(sourceTable, targetTable);
    }

    /**
     * Field i is restricted by child i of the target entry in the latest MIB version, cast to
     * MIBLeaf. A new Row with the same properties is returned, and the input row is not changed.
     */
    private Row adjustRestrictions(final Row row, MIBTable targetTableMibNode) {
        int mibVersion = targetTableMibNode.getMIB().getLatestVersion();
        final MIBTableEntry mibTableEntry = targetTableMibNode.getEntry(mibVersion);

        final SnmpVar[] fields = new SnmpVar[row.size()];
        for (int i = 0; i < row.size(); i++) {
            fields[i] = PolicyUtils.setRestriction(row.fieldAt(i), (MIBLeaf)mibTableEntry.getChildAt(i, mibVersion));
        }
        return new Row(fields, row.getProperties());
    }


    private void copyFixedSizeIfOverridden(RITable sourceTable, RITable targetTable) {
        if (!sourceTable.isFixedSizeInherited()) {
            targetTable.setFixedSize(sourceTable.getFixedSize());
        }
    }
}
