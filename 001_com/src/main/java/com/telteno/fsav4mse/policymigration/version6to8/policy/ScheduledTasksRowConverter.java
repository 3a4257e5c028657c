/*
 * Converts one row of an old scheduled-task table into a row of a new table during policy
 * migration. convert starts from the target table's defaults and copies a fixed set of columns by
 * index. It rewrites the mailbox and public folder lists into a newline-separated form. It then
 * turns the scan and strip extension lists into entries of a separate match-list table and records
 * each entry's policies in the caller's migrated or not-migrated list. If any required match list
 * is not migrated, convert returns null; otherwise it fills three replacement-text columns from
 * the domain's effective value.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import static java.util.Arrays.asList;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.Active;
import com.telteno.fsav4mse.policymigration.version6to8.ChoiceValue;
import com.telteno.fsav4mse.policymigration.version6to8.ChoiceValueToStringConverter;
import com.telteno.fsav4mse.policymigration.version6to8.MatchListsTable;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.ScanningMode;
import com.telteno.fsav4mse.policymigration.version6to8.StrippingMode;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.scheduling.QuotedStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields beyond constants, so the single shared instance can serve every conversion.
 */
public final class ScheduledTasksRowConverter implements RowConverter
{
    /**
     * The constructor is private, so this is the only instance callers can obtain.
     */
    public static final ScheduledTasksRowConverter INSTANCE = new ScheduledTasksRowConverter();
    
    /**
     * OIDs of the source and target scheduled-task tables.
     */
    public static final String OLD_SCHEDULED_TASKS_TABLE_OID = "1.3.6.1.4.1.2213.20.1.30";
    public static final String NEW_SCHEDULED_TASKS_TABLE_OID = "1.3.6.1.4.1.2213.20.1.300.40.10";
    
    static final String START_TIME_OID = "1.3.6.1.4.1.2213.20.1.30.1.10";
    
    /**
     * Zero-based positions read from the old row with fieldAt; they are not in numeric order, for
     * example the active flag sits at 54 while the name sits at 1.
     */
    static final int ID_OLD_COLUMN_INDEX = 0;
    static final int ACTIVE_OLD_COLUMN_INDEX = 54;
    static final int NAME_OLD_COLUMN_INDEX = 1;
    static final int START_TIME_OLD_COLUMN_INDEX = 2;
    static final int FREQUENCY_OLD_COLUMN_INDEX = 3;
    static final int INCREMENTAL_PROCESSING_OLD_COLUMN_INDEX = 4;
    
    static final int EXAMINE_MAILBOXES_OLD_COLUMN_INDEX = 6;
    static final int INCLUDED_MAILBOXES_OLD_COLUMN_INDEX = 7;
    static final int EXCLUDED_MAILBOXES_OLD_COLUMN_INDEX = 8;
    
    static final int EXAMINE_PUBLIC_FOLDERS_OLD_COLUMN_INDEX = 29;
    static final int INCLUDED_PUBLIC_FOLDERS_OLD_COLUMN_INDEX = 30;
    static final int EXCLUDED_PUBLIC_FOLDERS_OLD_COLUMN_INDEX = 31;
    
    static final int MAILBOXES_ATTACHMENTS_TO_SCAN_OLD_COLUMN_INDEX = 9;
    static final int MAILBOXES_INCLUDED_EXTENSIONS_OLD_COLUMN_INDEX = 10;
 
    static final int MAILBOXES_EXCLUDED_EXTENSIONS_OLD_COLUMN_INDEX = 11;
    
    static final int PUBLIC_FOLDERS_ATTACHMENTS_TO_SCAN_OLD_COLUMN_INDEX = 32;
    static final int PUBLIC_FOLDERS_INCLUDED_EXTENSIONS_OLD_COLUMN_INDEX = 33;
    
    static final int PUBLIC_FOLDERS_EXCLUDED_EXTENSIONS_OLD_COLUMN_INDEX = 34;
    
    static final int MAILBOXES_ATTACHMENTS_TO_STRIP_OLD_COLUMN_INDEX = 20;
    static final int MAILBOXES_ALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX = 21;
    static final int MAILBOXES_DISALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX = 22;
    
    static final int PUBLIC_FOLDERS_ATTACHMENTS_TO_STRIP_OLD_COLUMN_INDEX = 43;
    static final int PUBLIC_FOLDERS_ALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX = 44;
    static final int PUBLIC_FOLDERS_DISALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX = 45;
    
    
    /**
     * Positions written into the new row; any new column not set by this class keeps the default
     * from createRowWithDefaults.
     */
    static final int ID_NEW_COLUMN_INDEX = 0;
    static final int ACTIVE_NEW_COLUMN_INDEX = 1;
    static final int NAME_NEW_COLUMN_INDEX = 2;
    static final int START_TIME_NEW_COLUMN_INDEX = 4;
    static final int FREQUENCY_NEW_COLUMN_INDEX = 3;
    static final int INCREMENTAL_SCANNING_NEW_COLUMN_INDEX = 11;
    
    static final int SCAN_MAILBOXES_NEW_COLUMN_INDEX = 5;
    static final int INCLUDED_MAILBOXES_NEW_COLUMN_INDEX = 6;
    static final int EXCLUDED_MAILBOXES_NEW_COLUMN_INDEX = 7;
    
    static final int SCAN_PUBLIC_FOLDERS_NEW_COLUMN_INDEX = 8;
    static final int INCLUDED_PUBLIC_FOLDERS_NEW_COLUMN_INDEX = 9;
    static final int EXCLUDED_PUBLIC_FOLDERS_NEW_COLUMN_INDEX = 10;
    
    static final int SCAN_MESSAGES_FOR_VIRUSES_NEW_COLUMN_INDEX = 18;
    static final int ATTACHMENTS_TO_SCAN_NEW_COLUMN_INDEX = 19;
    static final int ATTACHMENTS_NOT_TO_SCAN_NEW_COLUMN_INDEX = 20;
    
    static final int STRIP_ATTACHMENTS_NEW_COLUMN_INDEX = 12;
    static final int ATTACHMENTS_TO_STRIP_NEW_COLUMN_INDEX = 13;
    static final int ATTACHMENTS_NOT_TO_STRIP_NEW_COLUMN_INDEX = 14;
    
    /**
     * Old-to-new column pairs whose values are moved unchanged, for example old 54 (active) goes
     * to new 1 and old 4 (incremental processing) goes to new 11.
     */
    private static final Map<Integer, Integer> COPY_VALUE_COLUMN_INDEXES = FCollections.map(asList(
    
            intEntry(ID_OLD_COLUMN_INDEX, ID_NEW_COLUMN_INDEX),
            intEntry(ACTIVE_OLD_COLUMN_INDEX, ACTIVE_NEW_COLUMN_INDEX),
            intEntry(NAME_OLD_COLUMN_INDEX, NAME_NEW_COLUMN_INDEX),
            intEntry(START_TIME_OLD_COLUMN_INDEX, START_TIME_NEW_COLUMN_INDEX),
            intEntry(FREQUENCY_OLD_COLUMN_INDEX, FREQUENCY_NEW_COLUMN_INDEX),
            intEntry(INCREMENTAL_PROCESSING_OLD_COLUMN_INDEX, INCREMENTAL_SCANNING_NEW_COLUMN_INDEX),
            intEntry(EXAMINE_MAILBOXES_OLD_COLUMN_INDEX, SCAN_MAILBOXES_NEW_COLUMN_INDEX),
            intEntry(EXAMINE_PUBLIC_FOLDERS_OLD_COLUMN_INDEX, SCAN_PUBLIC_FOLDERS_NEW_COLUMN_INDEX),
    
            intEntry(12, 23),
            intEntry(16, 24),
            intEntry(19, 40),
            intEntry(26, 15)
    
    ));
    
    /**
     * Boxes both ints so the pair can go into the Integer-keyed map above.
     */
    private static Map.Entry<Integer, Integer> intEntry(int key, int value)
    {
        return FCollections.entry(Integer.valueOf(key), Integer.valueOf(value));
    }
    
    private ScheduledTasksRowConverter()
    {
    }
    
    /**
     * Returns null when a required match list cannot be migrated. The policy lists are still
     * changed in that case: policies for match-list entries already handled stay in them, for
     * example the include list's policies land in notMigratedTargetPolicies before the null
     * return.
     */
    @Override
    public Row convert(FsaInternalApi fsa, Domain domain, RITable targetTable, Row oldRow, List<Policy> migratedTargetPolicies, List<Policy> notMigratedTargetPolicies)
    {
        // Starting from defaults lets every column this method never writes keep a valid value.
        Row newRow = targetTable.createRowWithDefaults();
        
        for (Map.Entry<Integer, Integer> entry : COPY_VALUE_COLUMN_INDEXES.entrySet())
        {
            int oldIndex = entry.getKey().intValue();
            int newIndex = entry.getValue().intValue();
            
            // The old SnmpVar is placed as-is, with no conversion of its type or value.
            newRow.setFieldAt(oldRow.fieldAt(oldIndex), newIndex);
        }
        
        // These list columns change format between tables, so they go through a parse and rewrite
        // instead of the plain copy above.
        copyMailBoxes(newRow, oldRow, INCLUDED_MAILBOXES_OLD_COLUMN_INDEX, INCLUDED_MAILBOXES_NEW_COLUMN_INDEX);
        copyMailBoxes(newRow, oldRow, EXCLUDED_MAILBOXES_OLD_COLUMN_INDEX, EXCLUDED_MAILBOXES_NEW_COLUMN_INDEX);
        copyPublicFolders(newRow, oldRow, INCLUDED_PUBLIC_FOLDERS_OLD_COLUMN_INDEX, INCLUDED_PUBLIC_FOLDERS_NEW_COLUMN_INDEX);
        copyPublicFolders(newRow, oldRow, EXCLUDED_PUBLIC_FOLDERS_OLD_COLUMN_INDEX, EXCLUDED_PUBLIC_FOLDERS_NEW_COLUMN_INDEX);
        
        // Virus scanning runs first; if it fails, stripping is never attempted and none of its
        // match-list entries or policies are recorded.
        if (!migrateVirusScanning(fsa, domain, oldRow, newRow, migratedTargetPolicies, notMigratedTargetPolicies))
        {
            return null;
        }
        
        if (!migrateAttachmentStripping(fsa, domain, oldRow, newRow, migratedTargetPolicies, notMigratedTargetPolicies))
        {
            return null;
        }
        
        // Reached only when both match-list migrations succeeded.
        setReplacementTextReferences(fsa, domain, newRow);
        
        return newRow;
    }
    
    /**
     * Returns false when the include list is not migrated, or when the exclude list produced a
     * result that is not migrated. Otherwise it writes the enable flag and the two list-reference
     * columns from the stronger of the mailbox and public folder scan modes.
     */
    private boolean migrateVirusScanning(
            FsaInternalApi fsa,
            Domain domain,
            Row oldRow,
            Row newRow,
            List<Policy> migratedTargetPolicies,
            List<Policy> notMigratedTargetPolicies)
    {
        // The include list is given "Unsafe Files" as its default entry name.
        MatchListMigrationResult scanningIncludesMigrationResult =
            migrateTaskMatchList(fsa, domain,
                oldRow,
                migratedTargetPolicies,
                notMigratedTargetPolicies,
                "1.3.6.1.4.1.2213.20.1.30.1.111",
                "1.3.6.1.4.1.2213.20.1.30.1.211",
                MAILBOXES_INCLUDED_EXTENSIONS_OLD_COLUMN_INDEX,
                PUBLIC_FOLDERS_INCLUDED_EXTENSIONS_OLD_COLUMN_INDEX,
                "scanningIncludesMatchListName",
                "Unsafe Files",
                FileExtensionListConverter.INSTANCE);
        
        // The include result is required to be non-null here; the exclude result below may be null
        // and is checked before every use.
        AssertUtils.checkParamIsNotNull(scanningIncludesMigrationResult);
        if (!scanningIncludesMigrationResult.isMigrated())
        {
            return false;
        }
        
        // No default entry name is given here; when the result is null, the not-to-scan column is
        // left at its default.
        MatchListMigrationResult scanningExcludesMigrationResult =
            migrateTaskMatchList(fsa, domain,
                oldRow,
                migratedTargetPolicies,
                notMigratedTargetPolicies,
                "1.3.6.1.4.1.2213.20.1.30.1.112",
                "1.3.6.1.4.1.2213.20.1.30.1.212",
                MAILBOXES_EXCLUDED_EXTENSIONS_OLD_COLUMN_INDEX,
                PUBLIC_FOLDERS_EXCLUDED_EXTENSIONS_OLD_COLUMN_INDEX,
                "scanningExcludesMatchListName",
                null,
                FileExtensionListConverter.INSTANCE);
        
        if (scanningExcludesMigrationResult != null && !scanningExcludesMigrationResult.isMigrated())
        {
            return false;
        }
        
        // The old table has separate scan modes for mailboxes and public folders but the new row
        // has one, so StrongestMode reduces both to a single value, given NONE as its starting
        // value and ScanningMode.values() as the candidates.
        SnmpVar strongestMode =
            StrongestMode.getStrongestMode(SnmpVar.createSnmpVar(0, ScanningMode.NONE.getValue()),
                Arrays.asList(ScanningMode.values()),
                Arrays.asList(
                    oldRow.fieldAt(MAILBOXES_ATTACHMENTS_TO_SCAN_OLD_COLUMN_INDEX),
                    oldRow.fieldAt(PUBLIC_FOLDERS_ATTACHMENTS_TO_SCAN_OLD_COLUMN_INDEX)));
        
        // NONE disables scanning and any other mode enables it; a value missing from the map
        // leaves the column at its default.
        setFieldToMappedValueIfAny(
            FCollections.map(asList(
                FCollections.<ChoiceValue, ChoiceValue>entry(ScanningMode.NONE, Active.DISABLED),
                FCollections.<ChoiceValue, ChoiceValue>entry(ScanningMode.ALL, Active.ENABLED),
                FCollections.<ChoiceValue, ChoiceValue>entry(ScanningMode.ONLY_INCLUDED, Active.ENABLED),
                FCollections.<ChoiceValue, ChoiceValue>entry(ScanningMode.ALL_EXCEPT_EXCLUDED, Active.ENABLED))),
            strongestMode,
            newRow,
            SCAN_MESSAGES_FOR_VIRUSES_NEW_COLUMN_INDEX);
        
        // Example: when the strongest mode is ONLY_INCLUDED, column 19 gets the name of the
        // migrated include entry; ALL and ALL_EXCEPT_EXCLUDED point at "All Files"; NONE is
        // absent, so the default stays.
        setFieldToTableEntryNameIfAny(
            FCollections.map(asList(
                FCollections.<ChoiceValue, String>entry(ScanningMode.ALL, "All Files"),
                FCollections.<ChoiceValue, String>entry(ScanningMode.ONLY_INCLUDED,
                    MatchListsTable.getName(scanningIncludesMigrationResult.getResultingRow())),
                FCollections.<ChoiceValue, String>entry(ScanningMode.ALL_EXCEPT_EXCLUDED, "All Files"))),
            strongestMode,
            newRow,
            ATTACHMENTS_TO_SCAN_NEW_COLUMN_INDEX);
        
        // The not-to-scan column names the exclude entry only for ALL_EXCEPT_EXCLUDED; the empty
        // string written for ALL and ONLY_INCLUDED still overwrites the default.
        if (scanningExcludesMigrationResult != null)
        {
            setFieldToTableEntryNameIfAny(
                FCollections.map(asList(
                    FCollections.<ChoiceValue, String>entry(ScanningMode.ALL, ""),
                    FCollections.<ChoiceValue, String>entry(ScanningMode.ONLY_INCLUDED, ""),
                    FCollections.<ChoiceValue, String>entry(ScanningMode.ALL_EXCEPT_EXCLUDED,
                        MatchListsTable.getName(scanningExcludesMigrationResult.getResultingRow())))),
                strongestMode,
                newRow,
                ATTACHMENTS_NOT_TO_SCAN_NEW_COLUMN_INDEX);
        }
        
        return true;
    }
    
    /**
     * Same steps as migrateVirusScanning, with the disallowed list in the include role, the
     * allowed list in the exclude role and StrippingMode in place of ScanningMode.
     */
    private boolean migrateAttachmentStripping(
            FsaInternalApi fsa,
            Domain domain,
            Row oldRow,
            Row newRow,
            List<Policy> migratedTargetPolicies,
            List<Policy> notMigratedTargetPolicies)
    {
        // The disallowed list is given "Disallowed Files" as its default entry name.
        MatchListMigrationResult strippingDisallowedMigrationResult =
            migrateTaskMatchList(fsa, domain,
                oldRow,
                migratedTargetPolicies,
                notMigratedTargetPolicies,
                "1.3.6.1.4.1.2213.20.1.30.1.143",
                "1.3.6.1.4.1.2213.20.1.30.1.243",
                MAILBOXES_DISALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX,
                PUBLIC_FOLDERS_DISALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX,
                "strippingIncludesMatchListName",
                "Disallowed Files",
                FilePatternListConverter.INSTANCE);
        
        AssertUtils.checkParamIsNotNull(strippingDisallowedMigrationResult);
        if (!strippingDisallowedMigrationResult.isMigrated())
        {
            return false;
        }
        
        MatchListMigrationResult strippingAllowedMigrationResult =
            migrateTaskMatchList(fsa, domain,
                oldRow,
                migratedTargetPolicies,
                notMigratedTargetPolicies,
                "1.3.6.1.4.1.2213.20.1.30.1.142",
                "1.3.6.1.4.1.2213.20.1.30.1.242",
                MAILBOXES_ALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX,
                PUBLIC_FOLDERS_ALLOWED_ATTACHMENTS_OLD_COLUMN_INDEX,
                "strippingExcludesMatchListName",
                null,
                FilePatternListConverter.INSTANCE);
        
        if (strippingAllowedMigrationResult != null && !strippingAllowedMigrationResult.isMigrated())
        {
            return false;
        }
        
        // Reduces the mailbox and public folder strip modes to one value, starting from
        // StrippingMode.NONE.
        SnmpVar strongestMode =
            StrongestMode.getStrongestMode(SnmpVar.createSnmpVar(0, StrippingMode.NONE.getValue()),
                Arrays.asList(StrippingMode.values()),
                Arrays.asList(
                    oldRow.fieldAt(MAILBOXES_ATTACHMENTS_TO_STRIP_OLD_COLUMN_INDEX),
                    oldRow.fieldAt(PUBLIC_FOLDERS_ATTACHMENTS_TO_STRIP_OLD_COLUMN_INDEX)));
        
        // NONE turns stripping off and any other mode turns it on.
        setFieldToMappedValueIfAny(
            FCollections.map(asList(
                FCollections.<ChoiceValue, ChoiceValue>entry(StrippingMode.NONE, Active.DISABLED),
                FCollections.<ChoiceValue, ChoiceValue>entry(StrippingMode.ALL, Active.ENABLED),
                FCollections.<ChoiceValue, ChoiceValue>entry(StrippingMode.ONLY_DISALLOWED, Active.ENABLED),
                FCollections.<ChoiceValue, ChoiceValue>entry(StrippingMode.ALL_EXCEPT_ALLOWED, Active.ENABLED))),
            strongestMode,
            newRow,
            STRIP_ATTACHMENTS_NEW_COLUMN_INDEX);
        
        // ONLY_DISALLOWED references the migrated disallowed entry; the two other active modes
        // point at "All Files".
        setFieldToTableEntryNameIfAny(
            FCollections.map(asList(
                FCollections.<ChoiceValue, String>entry(StrippingMode.ALL, "All Files"),
                FCollections.<ChoiceValue, String>entry(StrippingMode.ONLY_DISALLOWED,
                    MatchListsTable.getName(strippingDisallowedMigrationResult.getResultingRow())),
                FCollections.<ChoiceValue, String>entry(StrippingMode.ALL_EXCEPT_ALLOWED, "All Files"))),
            strongestMode,
            newRow,
            ATTACHMENTS_TO_STRIP_NEW_COLUMN_INDEX);
        
        // Only ALL_EXCEPT_ALLOWED names the allowed entry; the other active modes write an empty
        // reference.
        if (strippingAllowedMigrationResult != null)
        {
            setFieldToTableEntryNameIfAny(
                FCollections.map(asList(
                    FCollections.<ChoiceValue, String>entry(StrippingMode.ALL, ""),
                    FCollections.<ChoiceValue, String>entry(StrippingMode.ONLY_DISALLOWED, ""),
                    FCollections.<ChoiceValue, String>entry(StrippingMode.ALL_EXCEPT_ALLOWED,
                        MatchListsTable.getName(strippingAllowedMigrationResult.getResultingRow())))),
                strongestMode,
                newRow,
                ATTACHMENTS_NOT_TO_STRIP_NEW_COLUMN_INDEX);
        }
        
        return true;
    }
    
    /**
     * Merges the mailbox and public folder columns of one list into a single match-list entry. The
     * entry's name and description come from resource strings keyed by migratedTableEntryNameId
     * and that key plus ".description", formatted with the task name and id.
     * MatchListMigrationRule does the merge using the two old leaf nodes. Policies for the
     * resulting row are appended to the migrated or not-migrated list, and the result, possibly
     * null, is returned unchanged.
     */
    private MatchListMigrationResult migrateTaskMatchList(
            FsaInternalApi fsa,
            Domain domain,
            Row oldRow,
            List<Policy> migratedTargetPolicies,
            List<Policy> notMigratedTargetPolicies,
            String oldSourceMibNodeOid1,
            String oldSourceMibNodeOid2,
            int oldColumnIndex1,
            int oldColumnIndex2,
            String migratedTableEntryNameId,
            String newDefaultEntryName,
            MatchListConverter matchListConverter)
    {
        // Name and id are read only to fill the resource-string arguments.
        String taskName = PolicyUtils.getStringValue(oldRow.fieldAt(NAME_OLD_COLUMN_INDEX));
        String taskId = PolicyUtils.getStringValue(oldRow.fieldAt(ID_OLD_COLUMN_INDEX));
        
        // The match-list table node is used only to build policies for the resulting row.
        MIBTable matchListsMibNode = PolicyUtils.getTableMibNode(fsa, "1.3.6.1.4.1.2213.20.1.100.40.10");
        
        MatchListMigrationResult matchListMigrationResult =
            MatchListMigrationRule.migrateMatchList(fsa, domain,
                asList(
                    PolicyUtils.getLeafMibNode(fsa, oldSourceMibNodeOid1),
                    PolicyUtils.getLeafMibNode(fsa, oldSourceMibNodeOid2)),
                asList(
                    oldRow.fieldAt(oldColumnIndex1),
                    oldRow.fieldAt(oldColumnIndex2)),
                new TableEntry(
                    ResourceUtils.getResourceString(
                        migratedTableEntryNameId, new Object[] {taskName, taskId}),
                    ResourceUtils.getResourceString(
                        migratedTableEntryNameId + ".description", new Object[] {taskName, taskId}),
                    newDefaultEntryName),
                    matchListConverter);
        // A null result records no policies in either list.
        if (matchListMigrationResult != null)
        {
            // Holds the resulting row for whichever of the four lists is being migrated, not only
            // the scanning includes.
            Row scanningIncludesRow = matchListMigrationResult.getResultingRow();
            List<Policy> policiesForScanningIncludesRow =
                AbstractMigrationRule.createPoliciesForRow(matchListsMibNode, scanningIncludesRow);
            if (matchListMigrationResult.isMigrated())
            {
                migratedTargetPolicies.addAll(policiesForScanningIncludesRow);
            }
            else
            {
                notMigratedTargetPolicies.addAll(policiesForScanningIncludesRow);
            }
        }
        
        return matchListMigrationResult;
    }
    
    /**
     * Reads the effective value of one leaf for this domain and writes the same SnmpVar into three
     * columns of the new row.
     */
    private void setReplacementTextReferences(FsaInternalApi fsa, Domain domain, Row newRow)
    {
        MIBLeaf mibNode = PolicyUtils.getLeafMibNode(fsa, "1.3.6.1.4.1.2213.20.1.300.10.20.340");
        SnmpVar replacementTextTemplateName = PolicyUtils.getEffectiveLeafValue(fsa, domain, mibNode);
        newRow.setFieldAt(replacementTextTemplateName, 17);
        newRow.setFieldAt(replacementTextTemplateName, 26);
        newRow.setFieldAt(replacementTextTemplateName, 39);
    }
    
    /**
     * Keeps only the mailbox names from the old list and writes them back one per line.
     */
    private void copyMailBoxes(
            Row newRow, Row oldRow,
            int oldIndex, int newIndex)
    {
        String oldMailboxesList = PolicyUtils.getStringValue(oldRow.fieldAt(oldIndex));
        newRow.setFieldAt(serializeMailboxes(deserializeMailboxes(oldMailboxesList)), newIndex);
    }
    
    /**
     * Example: ["a", "b"] becomes "a\nb"; an empty list becomes an empty string. Unlike public
     * folders, the names are not quoted.
     */
    private SnmpVar serializeMailboxes(List<String> mailboxes)
    {
        StringBuilder builder = new StringBuilder();
        for (String mailbox : mailboxes)
        {
            if (builder.length() > 0)
            {
                builder.append("\n");
            }
            builder.append(mailbox);
        }
        return PolicyUtils.snmpString(builder.toString());
    }
    
    private List<String> deserializeMailboxes(String oldMailboxesList)
    {
        // Empty fields between commas are dropped, so they do not count toward the six fields of
        // a mailbox. Commas inside quoted names do not split them.
        Iterator<String> st = QuotedStringUtils.split(oldMailboxesList).iterator();
        
        // Counts kept tokens across the whole list, which is how the six-field grouping is
        // tracked.
        int index = 0;
        List<String> mailboxes = new ArrayList<String>();
        while (st.hasNext())
        {
            String token = st.next();
            // each mailbox takes six fields; only the first one is kept
            if (index % 6 == 0)
            {
                // Example: with twelve tokens, those at positions 0 and 6 are kept; a trailing
                // group shorter than six still contributes its first token.
                mailboxes.add(unquote(token));
            }
            
            index++;
        }
        return mailboxes;
    }
    
    /**
     * Rewrites the old folder list as one name and recursion flag per line.
     */
    private void copyPublicFolders(
            Row newRow, Row oldRow,
            int oldIndex, int newIndex)
    {
        String oldPublicFoldersList = PolicyUtils.getStringValue(oldRow.fieldAt(oldIndex));
        newRow.setFieldAt(serializePublicFolders(deserializePublicFolders(oldPublicFoldersList)), newIndex);
    }
    
    /**
     * Example: {Sales=true, HR=false} becomes "\"Sales\",1\n\"HR\",0". Names are not escaped here;
     * removeQuotes has already stripped every quote character, so the wrapping quotes stay
     * balanced.
     */
    private SnmpVar serializePublicFolders(LinkedHashMap<String, Boolean> folders)
    {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : folders.entrySet())
        {
            if (builder.length() > 0)
            {
                builder.append("\n");
            }
            builder.append("\"").append(entry.getKey()).append("\"");
            builder.append(",");
            builder.append(convertBooleanToString(entry.getValue().booleanValue()));
        }
        return PolicyUtils.snmpString(builder.toString());
    }
    
    /**
     * Reads tokens in pairs of folder name and recursion flag. A name with no following token
     * counts as recursive. A repeated name keeps its first position but takes the later flag, as
     * LinkedHashMap.put does.
     */
    private LinkedHashMap<String, Boolean> deserializePublicFolders(String oldPublicFoldersList)
    {
        Iterator<String> st = QuotedStringUtils.split(oldPublicFoldersList).iterator();
        
        LinkedHashMap<String, Boolean> publicFolders = new LinkedHashMap<String, Boolean>();
        while (st.hasNext())
        {
            // After the outer quotes are removed and doubled quotes collapsed, every remaining
            // quote character is dropped as well.
            String publicFolderName = removeQuotes(unquote(st.next()));
            Boolean recursive = st.hasNext()
                ? convertStringToBoolean(st.next().trim())
                : Boolean.TRUE;
            publicFolders.put(publicFolderName, recursive);
        }
        return publicFolders;
    }
    
    /**
     * Only exactly "1" is true, so "true" or "yes" become false.
     */
    private Boolean convertStringToBoolean(String value)
    {
        return value.equals("1");
    }
    
    private String convertBooleanToString(boolean value)
    {
        return value ? "1" : "0";
    }
    
    private String removeQuotes(String s)
    {
        return s.replaceAll("\"", "");
    }

    private String unquote(String s)
    {
        // Outer quotes come off before doubled quotes collapse; in the other order a value such as
        // "a""" would lose its closing quote pair wrongly.
        return removeQuoteEscaping(removeSurroundingQuotes(s));
    }
    
    private String removeQuoteEscaping(String s)
    {
        // Example: a""b becomes a"b.
        return s.replaceAll("\"\"", "\"");
    }
    
    // Remove ^"(.*)"$ and replace with $1
    private String removeSurroundingQuotes(String s)
    {
        // (?s) lets the dot match line breaks so multi-line values are unwrapped; a string without
        // both an opening and a closing quote is returned unchanged, and "" becomes empty.
        return s.replaceFirst("(?s)^\"(.*)\"$", "$1");
    }
    
    /**
     * Leaves the column untouched when the old value has no mapping.
     */
    private void setFieldToMappedValueIfAny(
            Map<? extends ChoiceValue, ? extends ChoiceValue> choiceValuesMap,
            SnmpVar oldVar,
            Row newRow,
            int columnIndex)
    {
        SnmpVar newVar = mapValueToValue(choiceValuesMap, oldVar);
        
        if (newVar != null)
        {
            newRow.setFieldAt(newVar, columnIndex);
        }
    }
    
    /**
     * Both sides of the map are turned into strings by ChoiceValueToStringConverter so the map can
     * be looked up with the old field's string value. The result is built from oldVar by
     * PolicyUtils.changeValue; null means there is no mapping. Example: the string for
     * ScanningMode.NONE maps to the string for Active.DISABLED.
     */
    private SnmpVar mapValueToValue(
            Map<? extends ChoiceValue, ? extends ChoiceValue> choiceValuesMap,
            SnmpVar oldVar)
    {
        Map<String, String> valuesMap =
            FCollections.convert(choiceValuesMap,
                ChoiceValueToStringConverter.choiceValueToString(),
                ChoiceValueToStringConverter.choiceValueToString());
        
        String oldValue = PolicyUtils.getStringValue(oldVar);
        String newValue = valuesMap.get(oldValue);
        if (newValue != null)
        {
            return PolicyUtils.changeValue(oldVar, newValue);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Same pattern as setFieldToMappedValueIfAny, but the value written is a string reference to a
     * match-list entry name.
     */
    private void setFieldToTableEntryNameIfAny(
            Map<? extends ChoiceValue, String> choiceValuesToTableEntryNameMap,
            SnmpVar oldVar,
            Row newRow,
            int columnIndex)
    {
        SnmpVar newVar = mapValueToMatchListReference(choiceValuesToTableEntryNameMap, oldVar);
        
        if (newVar != null)
        {
            newRow.setFieldAt(newVar, columnIndex);
        }
    }
    
    /**
     * Map values are already strings, so only the keys are converted. Any non-null value,
     * including "", becomes a new string SnmpVar; only a missing key returns null.
     */
    private SnmpVar mapValueToMatchListReference(
            Map<? extends ChoiceValue, String> choiceValuesToTableEntryNameMap,
            SnmpVar oldVar)
    {
        Map<String, String> valuesMap =
            FCollections.convert(choiceValuesToTableEntryNameMap,
                ChoiceValueToStringConverter.choiceValueToString(),
                FCollections.asIs(String.class));
        
        String oldValue = PolicyUtils.getStringValue(oldVar);
        String newValue = valuesMap.get(oldValue);
        if (newValue != null)
        {
            return PolicyUtils.snmpString(newValue);
        }
        else
        {
            return null;
        }
    }

}
