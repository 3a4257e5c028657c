/*
 * Table model that shows scheduled tasks in four columns: the active, name, time and frequency
 * leaves, in that order. The time column turns stored seconds into a date and time text, and the
 * active column is marked as a toggle.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;

import java.text.DateFormat;
import java.util.Date;

final class SchedulingTableModel extends PolicyTableModel {
    
    private static final int ACTIVE_COLUMN_INDEX = 0;
    
    private static final int TIME_COLUMN_INDEX = 2;
    
    private static final DateFormat TIME_COLUMN_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
        DateFormat.SHORT);
    
    SchedulingTableModel(FsaInternalApi fsa, TableEditor editor) {
        super(fsa, editor);
    }

    /**
     * The column constants 0 and 2 rely on this order; each index is looked up in the editor's
     * current MIB version.
     */
    protected int[] createColumnIndexes() {
        int currentMIBVersion = editor.getCurrentMIBVersion();
        MIBTableEntry entry = editor.getCurrentMIBNode().getEntry(currentMIBVersion);
        return new int[] { entry.indexOf(SchedulingEditor.ACTIVE_NODE_ID, currentMIBVersion),
            entry.indexOf(SchedulingEditor.NAME_NODE_ID, currentMIBVersion),
            entry.indexOf(SchedulingEditor.TIME_NODE_ID, currentMIBVersion),
            entry.indexOf(SchedulingEditor.FREQUENCY_NODE_ID, currentMIBVersion) };
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = super.getValueAt(rowIndex, columnIndex);
        if (columnIndex == TIME_COLUMN_INDEX && value instanceof SnmpInt) {
            try {
                // The value counts seconds since 1970 UTC, and multiplying by 1000L in long
                // arithmetic gives milliseconds without int overflow, so 86400 shows as one day
                // after the epoch in local time. If the int cannot be read, the raw value is shown
                // instead.
                return TIME_COLUMN_FORMAT.format(new Date(1000L * ((SnmpInt) value).getIntValue()));
            } catch (FNumberFormatException ex) {
                return value;
            }
        } else {
            return value;
        }
    }

    protected boolean isToggleColumn(int columnIndex) {
        return columnIndex == ACTIVE_COLUMN_INDEX; 
    }
}
