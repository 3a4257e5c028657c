/*
 * Migrates the values of one or more old leaf policies into one row of the match lists table at
 * the fixed table OID. migrate reads each source OID's MIB leaf and its effective value in the
 * domain, then passes the two parallel lists to migrateMatchList. migrateMatchList converts old
 * values and old defaults through the MatchListConverter and merges them with the filter of an
 * optional named default row. It then keeps an existing own row, adds a new row, or points at the
 * default row. The returned row and migrated flag decide whether addMigrationGroup files the group
 * as migrated or not migrated.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.Active;
import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.policymigration.version6to8.report.PolicyMigrationGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

final class MatchListMigrationRule extends AbstractMigrationRule {

    /**
     * Pattern lists are newline-separated; composeFilePatternListString joins with the same
     * character, so a list composed here parses back to the same entries.
     */
    private static final Pattern FILE_PATTERN_LIST_SEPARATOR_PATTERN = Pattern.compile("\n");

    /**
     * Order matters: migrate builds its leaf and value lists in this order, so index i of both
     * lists refers to the same OID.
     */
    private final List<String> sourceOids;
    private final TableEntry newMatchList;
    private final MatchListConverter matchListConverter;

    /**
     * @return association of target policy and migration result, or null if there is nothing to migrate
     */
    public static MatchListMigrationResult migrateMatchList(FsaInternalApi fsa, Domain domain,
        List<MIBLeaf> sourceMibNodes, List<SnmpVar> oldValues, TableEntry newMatchList,
        MatchListConverter matchListConverter) {

        // The two lists are parallel by index, and convertMatchList reads oldValues.get(i) for
        // each leaf i, so a size mismatch is rejected up front.
        AssertUtils.checkParam(sourceMibNodes.size() == oldValues.size());

        RITable table = PolicyUtils.getTable(fsa, domain, "1.3.6.1.4.1.2213.20.1.100.40.10");

        MatchListsTable matchListsTable = new MatchListsTable(table);

        final int newDefaultListIndex;
        final String newDefaultList;

        // The default row is optional, but when named it must already exist; otherwise the default
        // filter is the empty string and the index is -1.
        if (newMatchList.getDefaultName() != null) {
            newDefaultListIndex = matchListsTable.findList(newMatchList.getDefaultName());
            if (newDefaultListIndex == -1) {
                throw new RuntimeException(newMatchList.getDefaultName()
                    + " must be one of the default rows in Match Lists table");
            }
            newDefaultList = matchListsTable.getFilter(newDefaultListIndex);
        }
        else {
            newDefaultList = "";
            newDefaultListIndex = -1;
        }

        // -1 means no row carries the migrated name yet.
        int newListIndex = matchListsTable.findList(newMatchList.getMigratedName());

        String newPatternList =
            convertMatchList(matchListConverter, sourceMibNodes, newDefaultList, oldValues);

        // An empty merged list means nothing to migrate; migrate then skips the report entirely.
        if (StringUtils.isNullOrEmpty(newPatternList)) {
            return null;
        }

        Row newRow = createRow(fsa, newMatchList, newPatternList, matchListConverter.getMatchListType());

        Row resultingRow;

        boolean migrated;

        if (newListIndex != -1) {

            // A row this domain holds itself is never overwritten; it counts as migrated only if
            // it equals the row that would have been written, otherwise it is reported as already
            // set.
            if (!table.isRowInheritedAt(newListIndex)) {
                resultingRow = table.rowAt(newListIndex);
                migrated = resultingRow.equals(newRow);
            }
            else {
                // A row with this name that is only inherited is not treated as set here, so the
                // new row is added to the table.
                resultingRow = newRow;
                table.addRow(resultingRow);
                migrated = true;
            }
        }
        else {
            // With no row of the migrated name, a new row is added only when the converted list
            // differs from the default filter; if it matches, the existing default row stands for
            // the result.
            if (!newDefaultList.equals(newPatternList)) {
                resultingRow = newRow;
                table.addRow(resultingRow);
            }
            else {
                if (newDefaultListIndex == -1) {
                    return null;
                }
                // The converted list equals the default row's filter, so the default row is
                // reported as the target and nothing is added.
                resultingRow = table.rowAt(newDefaultListIndex);
            }

            migrated = true;
        }

        return new MatchListMigrationResult(migrated, resultingRow);
    }


    /**
     * Returns the merged pattern list as one newline-joined string; duplicates are dropped and
     * first-seen order is kept. Each leaf contributes its MIB default to oldDefaultList and its
     * current value to oldList, after conversion. The converter then merges both sets against the
     * parsed new default, e.g. a result set {"*.exe", "*.com"} becomes "*.exe\n*.com".
     */
    public static String convertMatchList(MatchListConverter matchListConverter,
        List<MIBLeaf> sourceMibNodes, String newDefaultValue, List<SnmpVar> oldValues) {

        LinkedHashSet<String> oldDefaultList = new LinkedHashSet<String>();
        LinkedHashSet<String> oldList = new LinkedHashSet<String>();

        for (int i = 0; i < sourceMibNodes.size(); ++i) {

            // getDefVal is the old leaf's MIB default, collected so the converter can tell
            // customised patterns from stock ones.
            String oldDefaultValue = PolicyUtils.getStringValue(sourceMibNodes.get(i).getDefVal());

            oldDefaultList.addAll(matchListConverter.convertList(oldDefaultValue));
            oldList.addAll(matchListConverter.convertList(PolicyUtils.getStringValue(oldValues.get(i))));
        }

        LinkedHashSet<String> newList =
            matchListConverter.mergePatterns(oldList, oldDefaultList, parseFilePatternList(newDefaultValue));

        return composeFilePatternListString(newList);
    }


    /**
     * Splits on newlines into an insertion-ordered set, so a repeated pattern keeps only its first
     * position.
     */
    private static LinkedHashSet<String> parseFilePatternList(String filePatternListString) {

        List<String> filePatternList = StringUtils.parseSeparatedValuesAsList(
            filePatternListString, FILE_PATTERN_LIST_SEPARATOR_PATTERN);

        return new LinkedHashSet<String>(filePatternList);
    }


    /**
     * Puts a newline only between entries, so an empty set yields "" and a single entry yields
     * that entry unchanged.
     */
    private static String composeFilePatternListString(LinkedHashSet<String> filePatternList) {

        StringBuilder builder = new StringBuilder();

        for (String filePattern : filePatternList) {

            if (builder.length() > 0) {
                builder.append('\n');
            }

            builder.append(filePattern);
        }

        return builder.toString();
    }


    /**
     * The row is always created enabled, under the migrated name and description of the table
     * entry.
     */
    private static Row createRow(FsaInternalApi fsa, TableEntry newMatchList, String newPatternList,
        MatchListsTable.TypeColumn matchListType) {

        return MatchListsTable.createMatchListRow(fsa, Active.ENABLED, newMatchList.getMigratedName(),
            matchListType, newPatternList, newMatchList.getMigratedDescription());
    }


    /**
     * All three arguments are required; the OID list is stored as passed.
     */
    MatchListMigrationRule(List<String> sourceOids, TableEntry newMatchList,
        MatchListConverter matchListConverter) {

        AssertUtils.checkParamIsNotNull(sourceOids);
        AssertUtils.checkParamIsNotNull(newMatchList);
        AssertUtils.checkParamIsNotNull(matchListConverter);

        this.sourceOids = sourceOids;
        this.newMatchList = newMatchList;
        this.matchListConverter = matchListConverter;
    }


    /**
     * Returns a fresh HashSet, so callers cannot change the rule's list, and duplicate OIDs
     * collapse into one.
     */
    public Set<String> getSourceOids() {

        return new HashSet<String>(sourceOids);
    }


    /**
     * Leaf nodes and effective values are gathered in sourceOids order to keep the two lists
     * parallel.
     */
    public void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, String groupId) {

        List<MIBLeaf> sourceMibNodes = new ArrayList<MIBLeaf>();
        List<SnmpVar> oldValues = new ArrayList<SnmpVar>();

        for (String oid : sourceOids) {

            MIBLeaf sourceMibNode = PolicyUtils.getLeafMibNode(fsa, oid);
            sourceMibNodes.add(sourceMibNode);
            oldValues.add(PolicyUtils.getEffectiveLeafValue(fsa, domain, sourceMibNode));
        }

        MatchListMigrationResult listMigrationResult = migrateMatchList(
            fsa, domain, sourceMibNodes, oldValues, newMatchList, matchListConverter);

        if (listMigrationResult != null) {

            // The table MIB node is fetched only when a result exists, since it is used just to
            // describe the target row in the report.
            MIBTable targetMibNode = PolicyUtils.getTableMibNode(fsa, "1.3.6.1.4.1.2213.20.1.100.40.10");
            addMigrationGroup(report, groupId, listMigrationResult, domain, sourceMibNodes, oldValues,
                targetMibNode);
        }
    }


    private void addMigrationGroup(MigrationReport report, String groupId,
        MatchListMigrationResult listMigrationResult, Domain domain, List<MIBLeaf> sourceMibNodes,
        List<SnmpVar> oldValues, MIBTable targetMibNode) {

        List<Policy> sourcePolicies = createPoliciesForLeafNodes(sourceMibNodes, oldValues);
        List<Policy> targetPolicies = createPoliciesForRow(targetMibNode, listMigrationResult.getResultingRow());

        // A reason is attached only to not-migrated groups, where the target row already held
        // different content.
        String reason = listMigrationResult.isMigrated() ? null : targetPolicyIsAlreadySet();

        PolicyMigrationGroup group =
            new PolicyMigrationGroup(groupId, domain, sourcePolicies, targetPolicies, reason);

        if (listMigrationResult.isMigrated()) {
            report.addMigrated(group);
        }
        else {
            report.addNotMigrated(group);
        }
    }
}
