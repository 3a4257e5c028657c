package com.telteno.fsa.alert.editors;

import com.telteno.fsa.alert.Alert;
import com.telteno.fsa.policy.editors.RITableCellRenderer;
import com.telteno.fsa.policy.editors.TableEditor;

import javax.swing.Icon;
import javax.swing.JTable;

final class SeverityTableCellRenderer extends RITableCellRenderer
{

    private static final Icon severityIcons[] = {
        Alert.InfoIcon, Alert.WarnIcon, Alert.ErrorIcon, Alert.FatalErrorIcon, 
        Alert.SecurityAlertIcon
    };

    SeverityTableCellRenderer(TableEditor editor)
    {
        super(editor);
    }

    protected void setValue(JTable jTable, Object value, int row, int column)
    {
        super.setValue(jTable, value, row, column);
        // The icon is chosen by row index, not by value. Rows must follow icon order, and a sixth
        // row would index past the array.
        setIcon(severityIcons[row]);
    }

}
