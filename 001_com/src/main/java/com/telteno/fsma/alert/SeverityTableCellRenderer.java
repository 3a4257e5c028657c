/*
 * Renders the severity column with its usual text plus an icon chosen by row index.
 */
package com.telteno.fsma.alert;

import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.policy.editors.RITableCellRenderer;
import com.telteno.fsa.policy.editors.TableEditor;

import javax.swing.Icon;

final class SeverityTableCellRenderer extends RITableCellRenderer
{

    /**
     * Row i gets icon i, so the rows must follow this order and number no more than five.
     */
    private static final Icon severityIcons[] = {
        Alert.INFO_ICON, Alert.WARN_ICON, Alert.ERROR_ICON, Alert.FATAL_ERROR_ICON,
        Alert.SECURITY_ALERT_ICON
    };

    SeverityTableCellRenderer(TableEditor editor)
    {
        super(editor);
    }

    protected void setValue()
    {
        super.setValue();
        setIcon(severityIcons[row]);
    }

}
