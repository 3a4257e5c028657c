/*
 * Exposes rule rows to the editor as read-only cells. It also gives typed access to the fields the
 * wizards use: field 0 executable name, 1 digest, 2 and 3 client and server rule types, 4
 * description, 5 message mode, 6 message, 8 publisher, 9 version. Sorting on the message field is
 * changed so that rows with message mode "0" come before others whenever a message is empty.
 * Column 4 shows a resource text instead of the raw message when there is no message or the
 * message is empty.
 */
package com.telteno.fsavns.app.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.SortedPolicyTableModel;
import com.telteno.fsa.policy.editors.SortedPolicyTableModelComparator;
import com.telteno.fsavns.app.Application;

import java.util.HashSet;
import java.util.Set;

final class AppRulesTableModel extends SortedPolicyTableModel {

    AppRulesTableModel(FsaInternalApi fsa, AppRulesEditor editor, SortingSettingsSource sortingSettingsSource) {
        super(fsa, editor, sortingSettingsSource);
    }

    /**
     * When either row has an empty or null message (field 6), the mode (field 5) decides the
     * order: a row with "0" sorts first. For example, if r1 has no message and mode "0" and r2 has
     * mode "1", the result is -1. If both rows have "0", the result is 0.
     */
    @Override
    protected SortedPolicyTableModelComparator createComparator() {
        return new SortedPolicyTableModelComparator(currentTable, false) {

            @Override
            protected int compareFields(Row r1, Row r2, int index) {
                if (index == 6) {
                    SnmpVar message1 = r1.fieldAt(6);
                    SnmpVar message2 = r2.fieldAt(6);
                    boolean message1Emtpy = message1 == null || StringUtils.isNullOrEmpty(message1.getValue());
                    boolean message2Emtpy = message2 == null || StringUtils.isNullOrEmpty(message2.getValue());
                    if (message1Emtpy || message2Emtpy) {
                        SnmpInt showMessage1 = (SnmpInt) r1.fieldAt(5);
                        SnmpInt showMessage2 = (SnmpInt) r2.fieldAt(5);
                        if (ObjectUtils.equal(showMessage1.getValue(), "0")) {
                            if (ObjectUtils.equal(showMessage2.getValue(), "0")) {
                                return 0;
                            }
                            return -1;
                        }
                        if (ObjectUtils.equal(showMessage2.getValue(), "0")) {
                            return +1;
                        }
                    }
                }
                // Both messages are present, or neither row has mode "0": the ordinary field
                // comparison applies.
                return super.compareFields(r1, r2, index);
            }
        };
    }

    /**
     * Always false, so every change goes through the wizards.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Duplicates collapse into a single entry. Rows are taken from currentTable by position from 0
     * to getRowCount() - 1.
     */
    Set<String> getDigests() {
        Set<String> digests = new HashSet<String>();
        for (int i = 0; i < getRowCount(); i++) {
            Row row = currentTable.rowAt(i);
            SnmpVar digest = row.fieldAt(1);
            digests.add(digest.getValue());
        }
        return digests;
    }

    /**
     * These getters read currentTable directly by the index given. editRule calls them only after
     * converting the view row with getRealRowIndex.
     */
    String getMessage(int selected) {
        Row row = currentTable.rowAt(selected);
        SnmpVar value = row.fieldAt(6);
        return value.getValue();
    }

    int getMessageMode(int selected) {
        Row row = currentTable.rowAt(selected);
        SnmpInt value = (SnmpInt) row.fieldAt(5);
        // A value that cannot be parsed is rethrown unchecked, so callers have no checked
        // exception to handle.
        try {
            return value.getIntValue();
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    int getClientRuleType(int selected) {
        Row row = currentTable.rowAt(selected);
        SnmpInt value = (SnmpInt) row.fieldAt(2);
        try {
            return value.getIntValue();
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    int getServerRuleType(int rowIndex) {
        Row row = currentTable.rowAt(rowIndex);
        SnmpInt value = (SnmpInt) row.fieldAt(3);
        try {
            return value.getIntValue();
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    void removeAll() {
        clearAllRows();
    }

    void remove(int rowIndex) {
        removeRows(new int[] { rowIndex });
    }

    /**
     * Reads through getRow, not currentTable.rowAt. editRule passes the unconverted view index
     * here.
     */
    Application getApplication(int rowIndex) {
        Row row = getRow(rowIndex);
        SnmpVar publisher = row.fieldAt(8);
        SnmpVar exeName = row.fieldAt(0);
        SnmpVar version = row.fieldAt(9);
        SnmpVar digest = row.fieldAt(1);
        SnmpVar description = row.fieldAt(4);
        return new Application(digest.getValue(), exeName.getValue(), version.getValue()
                , publisher.getValue(), description.getValue());
    }

    /**
     * Column 4 is worked out from fields 5 and 6. Mode 0 gives the "noneMessage" text whatever the
     * message holds. A null or empty message gives "defaultMessage". Otherwise the SnmpVar itself
     * is returned, not its string.
     */
    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        if (colIndex == 4) {
            Row row = getRow(rowIndex);
            SnmpInt value = (SnmpInt) row.fieldAt(5);
            int intValue;
            try {
                intValue = value.getIntValue();
            } catch (FNumberFormatException ex) {
                throw new RuntimeException(ex);
            }
            if (intValue == 0) {
                return ResourceUtils.getResourceString("noneMessage");
            }
            SnmpVar messageValue = row.fieldAt(6);
            if (messageValue.getValue() == null || messageValue.getValue().length() == 0) {
                return ResourceUtils.getResourceString("defaultMessage");
            }
            return messageValue;
        }
        return super.getValueAt(rowIndex, colIndex);
    }
}
