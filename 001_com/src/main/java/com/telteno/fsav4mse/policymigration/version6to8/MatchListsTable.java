/*
 * Wraps a policy RITable of match lists whose rows hold the active flag, name, type, filter and
 * description at field indexes 0 to 4. createMatchListRow builds such rows and addMatchList
 * appends one; findList searches by name, and the getters read fields back by row index.
 * findTableEntry combines these for ReferenceTable callers, trying an entry's migrated name before
 * its default name. The nested classes and TypeColumn hold column OIDs under the table OID.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.policy.TableEntry;

public final class MatchListsTable implements ReferenceTable {
    public static final String OID = "1.3.6.1.4.1.2213.20.1.100.40.10";
    private final RITable table;

    /**
     * Field order fixes the indexes that getName and getFilter read; the integer fields take their
     * restrictions from the MIB leaves at the ActiveColumn and TypeColumn OIDs, which must resolve
     * to leaf nodes.
     */
    public static Row createMatchListRow(final FsaInternalApi fsa, final Active active, final String name,
                                         final TypeColumn type, final String filter, final String description) {
        return PolicyUtils.row(PolicyUtils.snmpInt(fsa, ActiveColumn.OID, active),
                PolicyUtils.snmpString(name),
                PolicyUtils.snmpInt(fsa, TypeColumn.OID, type),
                PolicyUtils.snmpString(filter),
                PolicyUtils.snmpString(description));
    }

    public MatchListsTable(final RITable table) {
        this.table = table;
    }

    public int findList(final String listName) {
        // Only the name field at index 1 is filled in the search row, built with the same type
        // code PolicyUtils.snmpString uses; callers treat -1 as no match.
        return table.searchRow(new Row(new SnmpVar[]{null, SnmpVar.createSnmpVar(6, listName)}));
    }

    @Override
    public String findTableEntry(final TableEntry entry) {
        final String migratedName = entry.getMigratedName();
        final String defaultName = entry.getDefaultName();

        // Example: if migrated "A" is absent and default "B" is at row 4, the result is
        // getName(4); if "B" is also absent, an exception is thrown; if both names are null, or
        // the migrated name misses and there is no default, the result is null.
        int rowIndex = -1;
        if (migratedName != null) {
            rowIndex = findList(migratedName);
        }
        if (rowIndex == -1 && defaultName != null) {
            // fall back to the default row, which must exist
            rowIndex = findList(defaultName);
            if (rowIndex == -1) {
                throw new RuntimeException("'" + defaultName + "' list is not defined in Match Lists table default rows");
            }
        }
        if (rowIndex == -1) {
            return null;
        }
        return getName(rowIndex);
    }

    public String getName(final int rowIndex) {
        return getFieldValue(rowIndex, 1);
    }

    /**
     * Works on a detached Row, such as one from createMatchListRow; a null field or value yields
     * the empty string.
     */
    public static String getName(final Row row) {
        return PolicyUtils.getStringValue(row.fieldAt(1));
    }

    public String getFilter(final int rowIndex) {
        return getFieldValue(rowIndex, 3);
    }

    private String getFieldValue(final int rowIndex, final int columnIndex) {
        final SnmpVar fieldValue = table.rowAt(rowIndex).fieldAt(columnIndex);
        // A missing field reads as an empty string, not null.
        return fieldValue != null ? fieldValue.getValue() : "";
    }

    public Row addMatchList(final FsaInternalApi fsa, final Active active, final String name,
                            final TypeColumn type, final String filter, final String description) {
        final Row row = createMatchListRow(fsa, active, name, type, filter, description);
        table.addRow(row);
        return row;
    }

    public final class ActiveColumn {
        public static final String OID = MatchListsTable.OID + ".1.10";

        private ActiveColumn() {
        }
    }

    public final class ListNameColumn {
        public static final String OID = MatchListsTable.OID + ".1.20";

        private ListNameColumn() {
        }
    }

    public enum TypeColumn implements ChoiceValue {
        KEYWORDS("0"),
        FILE_PATTERNS("1"),
        EMAIL_ADDRESSES("2");

        public static final String OID = MatchListsTable.OID + ".1.30";

        private final String value;

        private TypeColumn(final String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public final class FilterColumn {
        public static final String OID = MatchListsTable.OID + ".1.40";

        private FilterColumn() {
        }
    }

    public final class DescriptionColumn {
        public static final String OID = MatchListsTable.OID + ".1.100";

        private DescriptionColumn() {
        }
    }

}
