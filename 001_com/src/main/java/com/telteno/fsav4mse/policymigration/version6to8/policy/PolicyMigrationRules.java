package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.ChoiceValue;
import com.telteno.fsav4mse.policymigration.version6to8.MessageTemplatesTable;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.ReferenceTable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Static factories for migration rules and table entries; the private constructor keeps the class
 * from being instantiated.
 */
final public class PolicyMigrationRules {
    /**
     * Creates a "metarule" that gathers together a list of rules. Naturally, the policies are created/modified the same
     * way as if the rules were invoked separately.
     * <p>
     * The main advantage of having them in a single group is that they are reported under
     * the same group ID, making the report more readable than if they were spread over multiple groups.
     */
    public static PolicyMigrationRule rulesGroup(PolicyMigrationRule... rules) {
        // The group runs its rules in the order given, and each runs under the group's ID. A null
        // array or a null rule fails in the RulesGroup constructor, not later during migration.
        return new RulesGroup(Arrays.asList(rules));
    }

    /**
     * Creates a rule that migrates nothing and only contributes the given OIDs as its source OIDs.
     */
    public static PolicyMigrationRule triggerGroupIfOverridden(String... oids) {
        // The returned rule's migrate does nothing. These OIDs count only through getSourceOids,
        // so inside rulesGroup they add to the group's source OID set.
        return new RulesGroupTrigger(Arrays.asList(oids));
    }

    /**
     * Creates a rule that only adds irrelevant values to the report rather than copying them.
     */
    public static PolicyMigrationRule reportIrrelevantValues(List<String> sourceOids, List<String> targetOids, String descriptionMessage) {
        // Every OID in either list must name a leaf or a table node. Any other node makes migrate
        // throw IllegalArgumentException.
        return new ReportIrrelevantValues(sourceOids, targetOids, descriptionMessage);
    }

    /**
     * Creates a rule that copies a single simple value.
     */
    public static PolicyMigrationRule copyValue(String sourceOid, List<String> targetOids) {
        return new CopyValue(sourceOid, targetOids);
    }

    /**
     * Creates a rule that either copies a single value, or reports the old value as irrelevant.
     */
    public static PolicyMigrationRule copyValueOrReportAsIrrelevant(String sourceOid, List<String> targetOids, String descriptionMessage) {
        return new CopyValueOrReportAsIrrelevant(sourceOid, targetOids, descriptionMessage);
    }

    /**
     * Same as the four-argument form but without a row converter or per-row grouping.
     */
    public static PolicyMigrationRule copyTable(String sourceTableOid, String targetTableOids) {
        return new CopyTable(sourceTableOid, targetTableOids);
    }

    public static PolicyMigrationRule copyTable(String sourceTableOid, String targetTableOids, RowConverter rowConverter, boolean reportGroupPerRow) {
        return new CopyTable(sourceTableOid, targetTableOids, rowConverter, reportGroupPerRow);
    }

    /**
     * Creates a rule that migrates a file extension list from the source settings into a match list entry.
     */
    public static PolicyMigrationRule migrateFileExtensionList(List<String> sourceOids, TableEntry tableEntry) {
        return new MatchListMigrationRule(sourceOids, tableEntry, FileExtensionListConverter.INSTANCE);
    }

    /** @see #migrateFileExtensionList(List, TableEntry) */
    public static PolicyMigrationRule migrateFilePatternList(List<String> sourceOids, TableEntry tableEntry) {
        return new MatchListMigrationRule(sourceOids, tableEntry, FilePatternListConverter.INSTANCE);
    }

    /**
     * Moves mass mailer worm names from a single table to match lists.
     */
    public static PolicyMigrationRule migrateMassMailerWormsList(String migratedEntryName,
            String migratedEntryDescription,
            String defaultEntryName) {
        // The source is one fixed OID, so callers give only entry names. The migrated entry also
        // gets the given description.
        return new MatchListMigrationRule(Arrays.asList(new String[]{"1.3.6.1.4.1.2213.20.1.37.61"}),
                tableEntryReference(migratedEntryName, migratedEntryDescription,
                        defaultEntryName),
                MassMailerWormsConverter.INSTANCE);
    }

    public static PolicyMigrationRule mapValueToValue(String sourceOid, Map<? extends ChoiceValue, ? extends ChoiceValue> valuesMap, List<String> targetOids) {
        // The single OID and single map are wrapped in one-element lists, the shape the list
        // overload takes. The raw Map array makes this an unchecked conversion.
        return new MapValueToValue(Arrays.asList(new String[]{sourceOid}), (List) Arrays.asList(new Map[]{valuesMap}), targetOids);
    }

    public static PolicyMigrationRule mapValueToValue(PolicySource policySource,
            Map<? extends ChoiceValue, ? extends ChoiceValue> valuesMap,
            List<String> targetOids) {
        // One map is used for all values read from the policy source.
        return new MapValueToValue(policySource, (List) Arrays.asList(new Map[]{valuesMap}), targetOids);
    }

    public static PolicyMigrationRule mapValueToValue(List<String> sourceOid,
            List<? extends Map<? extends ChoiceValue, ? extends ChoiceValue>> valuesMap, List<String> targetOids) {
        return new MapValueToValue(sourceOid, valuesMap, targetOids);
    }

    public static PolicyMigrationRule mapValueToMatchListReference(String sourceOid, Map<? extends ChoiceValue, TableEntry> valueToEntryMap, List<String> targetOids) {
        return new MapValueToMatchListReference(sourceOid, valueToEntryMap, targetOids);
    }

    public static PolicyMigrationRule mapValueToMatchListReference(List<String> sourceOids, List<Map<? extends ChoiceValue, TableEntry>> valueToEntryMaps, List<String> targetOids) {
        return new MapValueToMatchListReference(sourceOids, valueToEntryMaps, targetOids);
    }

    public static PolicyMigrationRule mapValueToMatchListReference(PolicySource policySource,
            List<Map<? extends ChoiceValue, TableEntry>> valueToEntryMap,
            List<String> targetOids) {
        return new MapValueToMatchListReference(policySource, valueToEntryMap, targetOids);
    }

    /**
     * Creates a rule that migrates the entries of the given disallowed keywords table into the given table entry.
     */
    public static PolicyMigrationRule migrateDisallowedKeywords(String tableOid, TableEntry tableEntry, String referenceOid) {
        return new MigrateDisallowedKeywords(tableOid, tableEntry, referenceOid);
    }

    /**
     * Creates a rule that migrates an old message subject and body into a single message template entry.
     */
    public static PolicyMigrationRule migrateMessageTemplate(String oldSubjectOid,
            String oldBodyOid,
            TableEntry templateEntry) {
        return new MigrateMessageTemplate(oldSubjectOid, oldBodyOid,
                templateEntry);
    }

    public static PolicyMigrationRule mapValueToMessageTemplateReference(String sourceOid,
            Map<? extends ChoiceValue, TableEntry> valueToEntryMap, List<String> targetOids) {
        // The anonymous subclass overrides only createReferenceTable; everything else comes from
        // MapValueToTableEntryReference.
        return new MapValueToTableEntryReference(sourceOid, valueToEntryMap, targetOids) {
            // References point into the message templates table
            @Override protected ReferenceTable createReferenceTable(FsaInternalApi fsa, Domain domain) {
                // The table is looked up again for each fsa and domain passed in, not cached in
                // the rule.
                RITable table = PolicyUtils.getTable(fsa, domain, "1.3.6.1.4.1.2213.20.1.100.40.20");
                return new MessageTemplatesTable(table);
            }
        };
    }

    /**
     * Creates a rule using {@link MapValueToMessageTemplateReference}
     * that does not consider the mode setting of templates.
     */
    public static PolicyMigrationRule mapValueToMessageTemplateReference_withoutModeSetting(
            String sourceSubjectOid,
            String sourceBodyOid,
            TableEntry tableEntry,
            List<String> targetOids) {
        // Unlike mapValueToMessageTemplateReference, this takes a subject OID and a body OID
        // instead of a value-to-entry map.
        return new MapValueToMessageTemplateReference(sourceSubjectOid,
                sourceBodyOid, tableEntry, targetOids);
    }

    /**
     * This form gives the migrated entry no description.
     */
    public static TableEntry tableEntryReference(String migratedEntryName, String defaultEntryName) {
        return new TableEntry(migratedEntryName, defaultEntryName);
    }

    public static TableEntry tableEntryReference(String migratedEntryName, String migratedEntryDescription, String defaultEntryName) {
        return new TableEntry(migratedEntryName, migratedEntryDescription, defaultEntryName);
    }


    private PolicyMigrationRules() {
    }
}
