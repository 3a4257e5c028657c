/*
 * Table model for the scheduled task list, showing active, name, id, start time and frequency. It
 * renders the start time column as a date and makes only the active column toggleable.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;

import java.text.DateFormat;
import java.util.Date;

final class ScheduledTaskTableModel extends PolicyTableModel {

    /**
     * These are positions in the createColumnIndexes array, so 0 is ACTIVE and 3 is START_TIME;
     * reordering that array means updating both constants.
     */
    private static final int ACTIVE_COLUMN_INDEX = 0;
    private static final int TIME_COLUMN_INDEX = 3;

    private static final DateFormat TIME_COLUMN_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    ScheduledTaskTableModel(FsaInternalApi fsa, TableEditor editor) {
        super(fsa, editor);
    }

    @Override
    protected int[] createColumnIndexes() {
        return new int[]{
                    TaskSetting.ACTIVE.getFieldIndex(),
                    TaskSetting.NAME.getFieldIndex(),
                    TaskSetting.ID.getFieldIndex(),
                    TaskSetting.START_TIME.getFieldIndex(),
                    TaskSetting.FREQUENCY.getFieldIndex()
                };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = super.getValueAt(rowIndex, columnIndex);
        if (columnIndex != TIME_COLUMN_INDEX) {
            return value;
        }

        try {
            // The stored value is seconds and is scaled to milliseconds in long arithmetic, so
            // 86400 shows as one day after the epoch. If the value cannot be read as a number, the
            // raw value is shown.
            return TIME_COLUMN_FORMAT.format(new Date(((SnmpInt) value).getIntValue() * 1000L));
        } catch (FNumberFormatException ex) {
        }

        return value;
    }

    @Override
    protected boolean isToggleColumn(int columnIndex) {
        return columnIndex == ACTIVE_COLUMN_INDEX;
    }
}
