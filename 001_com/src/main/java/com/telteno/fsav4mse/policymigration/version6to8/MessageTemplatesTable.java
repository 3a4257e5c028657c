/*
 * Wraps a policy RITable of message templates whose rows hold the active flag, name, subject, body
 * and description at field indexes 0 to 4. findTemplate searches by name, the getters read fields
 * by row index, and findTableEntry resolves a ReferenceTable entry by its migrated name, then by
 * its default name.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.policy.TableEntry;

public final class MessageTemplatesTable implements ReferenceTable {
    public static final String OID = "1.3.6.1.4.1.2213.20.1.100.40.20";
    private final RITable table;

    public MessageTemplatesTable(final RITable table) {
        this.table = table;
    }

    public static Row createMessageTemplateRow(final FsaInternalApi fsa, final Active active, final String name,
                                               final String subject, final String body, final String description) {
        // Field order fixes the indexes read by getName, getSubject and getBody; only the active
        // flag is an integer, restricted by the MIB leaf at ActiveColumn.OID.
        return PolicyUtils.row(PolicyUtils.snmpInt(fsa, ActiveColumn.OID, active),
                PolicyUtils.snmpString(name),
                PolicyUtils.snmpString(subject),
                PolicyUtils.snmpString(body),
                PolicyUtils.snmpString(description));
    }

    public int findTemplate(final String templateName) {
        // Only the name field at index 1 is set in the search row; -1 means no row matched.
        return table.searchRow(new Row(new SnmpVar[]{null, SnmpVar.createSnmpVar(6, templateName)}));
    }

    @Override
    public String findTableEntry(final TableEntry entry) {
        final String migratedName = entry.getMigratedName();
        final String defaultName = entry.getDefaultName();

        // The default row is required: if the migrated name misses and the default name is also
        // absent, a RuntimeException is thrown, but when no default name is given the result is
        // null.
        int rowIndex = -1;
        if (migratedName != null) {
            rowIndex = findTemplate(migratedName);
        }
        if (rowIndex == -1 && defaultName != null) {
            // fall back to the default row, which must exist
            rowIndex = findTemplate(defaultName);
            if (rowIndex == -1) {
                throw new RuntimeException("'" + defaultName + "' template is not defined in Message Templates table default rows");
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

    public String getSubject(final int rowIndex) {
        return getFieldValue(rowIndex, 2);
    }

    public String getBody(final int rowIndex) {
        return getFieldValue(rowIndex, 3);
    }

    private String getFieldValue(final int rowIndex, final int columnIndex) {
        final SnmpVar fieldValue = table.rowAt(rowIndex).fieldAt(columnIndex);
        // A missing field reads as an empty string.
        return fieldValue != null ? fieldValue.getValue() : "";
    }

    public final class ActiveColumn {
        public static final String OID = MessageTemplatesTable.OID + ".1.10";

        private ActiveColumn() {
        }
    }
}
