/*
 * Renders the send-alert column as an alert icon. The superclass sets the cell text first, then
 * setValue maps the SnmpInt level to an icon: 1 is info, 2 is warning and 3 is security alert.
 * Level 0 clears both the icon and the text.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.common.awt.FLabel;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.policy.editors.RITableCellRenderer;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Renderer for the "Send Alert" column
 */
final class SendAlertTableCellRenderer extends RITableCellRenderer
{

    /**
     * Constructor
     *
     * @param rulesEditor The rules editor
     */
    SendAlertTableCellRenderer(final RulesEditor rulesEditor)
    {
        super(rulesEditor, new FLabel());
        ((FLabel)getDelegate()).setVerticalAlignment(SwingConstants.TOP);
    }

    protected void setValue()
    {
        super.setValue();
        // The icon starts as null, so a null value, an unknown level or a number format failure
        // all leave the cell without an icon while keeping the superclass text.
        Icon icon = null;
        if (value != null) {

            try {
                final SnmpInt sendAlert = (SnmpInt)value;
                switch (sendAlert.getIntValue()) {
                    case 0:
                        icon = null;
                        setText(null);
                        break;
                    case 1:
                        icon = Alert.INFO_ICON;
                        break;
                    case 2:
                        icon = Alert.WARN_ICON;
                        break;
                    case 3:
                        icon = Alert.SECURITY_ALERT_ICON;
                        break;
                    // default: ignore the unknown value.
                }
            } catch (FNumberFormatException nfe) {
                // ignore
            }
        }
        setIcon(icon);
    }

}
