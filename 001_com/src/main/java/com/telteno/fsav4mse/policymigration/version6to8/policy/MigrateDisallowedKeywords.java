/*
 * Collects every row of a source keywords table into one KEYWORDS match list row, then points a
 * reference leaf at that row's migrated name. migrate first calls getKeywords, which also fills
 * the source policies for the report. It then searches the match lists table for the new row and
 * adds it unless this domain already holds a matching row. The reference leaf is written only when
 * the row counts as migrated and the domain has no overriding value. Target policies are split
 * into migrated and not-migrated lists, so one call can add a group of each kind under the same
 * groupId.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.Active;
import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.policymigration.version6to8.report.PolicyMigrationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class MigrateDisallowedKeywords extends AbstractMigrationRule {

    private final String keywordsTableOid;
    private final TableEntry tableEntry;
    private final String referenceOid;


    /**
     * No null checks are made here; every field is dereferenced later in migrate or getSourceOids.
     */
    MigrateDisallowedKeywords(String keywordsTableOid, TableEntry tableEntry, String referenceOid) {

        this.keywordsTableOid = keywordsTableOid;
        this.tableEntry = tableEntry;
        this.referenceOid = referenceOid;
    }


    public Set<String> getSourceOids() {

        return Collections.singleton(keywordsTableOid);
    }


    public void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, String groupId) {

        List<Policy> sourcePolicies = new ArrayList<Policy>();
        // getKeywords appends to sourcePolicies while reading rows, so it must run before either
        // report group is built.
        String keywords = getKeywords(fsa, domain, sourcePolicies);

        Row newRow = createRow(fsa, keywords);

        RITable table = PolicyUtils.getTable(fsa, domain, "1.3.6.1.4.1.2213.20.1.100.40.10");

        // searchRow yields the index of a matching row, or -1 when there is none.
        int newRowIndex = table.searchRow(newRow);

        Row resultingRow;
        boolean tableEntryMigrated;

        // A missing or merely inherited row is added, so this domain gets its own copy.
        if (newRowIndex == -1 || table.isRowInheritedAt(newRowIndex)) {
            resultingRow = newRow;
            table.addRow(resultingRow);
            tableEntryMigrated = true;
        }
        else {
            resultingRow = table.rowAt(newRowIndex);
            // An own row is kept as it is and counts as migrated only if it equals the new row.
            tableEntryMigrated = resultingRow.equals(newRow);
        }

        List<Policy> migratedTargetPolicies = new ArrayList<Policy>();
        List<Policy> notMigratedTargetPolicies = new ArrayList<Policy>();

        MIBTable matchListsTableMibNode = PolicyUtils.getTableMibNode(fsa, "1.3.6.1.4.1.2213.20.1.100.40.10");
        List<Policy> tableEntryTargetPolicies = createPoliciesForRow(matchListsTableMibNode, resultingRow);

        if (tableEntryMigrated) {
            migratedTargetPolicies.addAll(tableEntryTargetPolicies);
        }
        else {
            notMigratedTargetPolicies.addAll(tableEntryTargetPolicies);
        }

        MIBLeaf referenceNode = PolicyUtils.getLeafMibNode(fsa, referenceOid);
        // A null value means the domain has no override of the reference leaf.
        SnmpVar existingOverriddenReferenceValue =
            PolicyUtils.getOverriddenLeafValue(fsa, domain, referenceNode);

        if (tableEntryMigrated) {

            SnmpString newValue = PolicyUtils.snmpString(tableEntry.getMigratedName());

            // The reference is written only when nothing overrides it; an equal override counts as
            // migrated without a write, and a different one is left alone and reported.
            if (existingOverriddenReferenceValue == null) {
                fsa.getPolicyManager().setPolicy(domain, referenceNode, newValue);
                migratedTargetPolicies.add(createPolicyForLeaf(referenceNode, newValue));
            }
            else if (existingOverriddenReferenceValue.equals(newValue)) {
                migratedTargetPolicies.add(createPolicyForLeaf(referenceNode,
                    existingOverriddenReferenceValue));
            }
            else {
                notMigratedTargetPolicies.add(createPolicyForLeaf(referenceNode,
                    existingOverriddenReferenceValue));
            }
        }
        else {
            // If the table row was not migrated, the reference leaf is left untouched and reported
            // as not migrated with its current override.
            notMigratedTargetPolicies.add(createPolicyForLeaf(referenceNode,
                existingOverriddenReferenceValue));
        }

        // Both checks can pass in one run, e.g. the row is added but the reference already names
        // another list.
        if (migratedTargetPolicies.size() > 0) {
            report.addMigrated(
                new PolicyMigrationGroup(groupId, domain, sourcePolicies, migratedTargetPolicies));
        }

        if (notMigratedTargetPolicies.size() > 0) {

            report.addNotMigrated(new PolicyMigrationGroup(groupId, domain, sourcePolicies,
                notMigratedTargetPolicies, targetPolicyIsAlreadySet()));
        }
    }


    /**
     * Joins field 1 of each row with newlines in enumeration order, e.g. rows "a" and "b" give
     * "a\nb", and an empty table gives "". Each row's policies are added to sourcePolicies as a
     * side effect.
     */
    private String getKeywords(FsaInternalApi fsa, Domain domain, List<Policy> sourcePolicies) {

        MIBTable keywordsTableMibNode = PolicyUtils.getTableMibNode(fsa, keywordsTableOid);
        RITable keywordsTable = PolicyUtils.getTable(fsa, domain, keywordsTableOid);

        StringBuilder keywordsBuilder = new StringBuilder();

        for (Row row : Collections.list(keywordsTable.rows())) {

            if (keywordsBuilder.length() > 0) {
                keywordsBuilder.append('\n');
            }

            keywordsBuilder.append(row.fieldAt(1));

            sourcePolicies.addAll(createPoliciesForRow(keywordsTableMibNode, row));
        }

        return keywordsBuilder.toString();
    }


    private Row createRow(FsaInternalApi fsa, String keywords) {

        return MatchListsTable.createMatchListRow(fsa, Active.ENABLED, tableEntry.getMigratedName(),
            MatchListsTable.TypeColumn.KEYWORDS, keywords, tableEntry.getMigratedDescription());
    }
}
