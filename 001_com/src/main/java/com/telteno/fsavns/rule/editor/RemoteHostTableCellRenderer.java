/*
 * Draws remote host cells in a top-aligned FLabel, and before the base renderer formats a cell it
 * swaps an SnmpVar value whose text matches the localized any-host string for that plain string.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.RITableCellRenderer;

import javax.swing.SwingConstants;

final class RemoteHostTableCellRenderer extends RITableCellRenderer {
    private static final String ANY_HOST = ResourceUtils.getResourceString("anyHost");

    RemoteHostTableCellRenderer(RulesEditor rulesEditor) {
        super(rulesEditor, new FLabel());
        ((FLabel) getDelegate()).setVerticalAlignment(SwingConstants.TOP);
    }

    @Override
    protected void setValue() {
        if (value != null) {
            final SnmpVar varValue = (SnmpVar) value;
            final String strValue = varValue.getValue();

            // The text is trimmed first, so a padded value still matches; a null text or any other
            // host leaves value as the SnmpVar.
            if (strValue != null && strValue.trim().equals(ANY_HOST)) {
                value = ANY_HOST;
            }
        }

        super.setValue();
    }
}
