/*
 * Shows the rules table itself in six columns named by RulesTableConsts.rulesColumns, reading rows
 * from the editor's connectionsTable. The local and remote identity columns come from the
 * superclass's columns 1 and 2, and the type column turns the numeric rule type into a label.
 * Services are parsed from field 28 and cached on the row, and the last column is the raw row
 * field 27.
 */
package com.telteno.dfw.rules.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.dfw.rules.RulesTableConstants;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.vpn.conn.editor.ConnectionsEditor;
import com.telteno.vpn.conn.editor.ConnectionsTableModel;

/**
 * Editor table model implementation which extends <code>ConnectionsTableModel</code>
 * with a new columns & enhancements required by DFW Rules.
 */
public final class RulesTableModel extends ConnectionsTableModel implements RulesTableConstants, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    public RulesTableModel(final ConnectionsEditor connectionsEditor) {
        super(connectionsEditor);
    }

    public final String getColumnName(final int i) {
        return RulesTableConsts.rulesColumns[i];
    }

    public final int getColumnCount() {
        return RulesTableConsts.rulesColumns.length;
    }

    public final Object getValueAt(final int rowIndex, final int columnIndex) {
        Row row = connectionsEditor.connectionsTable.rowAt(rowIndex);

        switch (columnIndex) {
        case 0: {
            return super.getValueAt(rowIndex, 0);
        }
        case 1: {
            final SnmpInt typeValue = (SnmpInt)row.fieldAt(9);
            final int intTypeValue = typeValue.getIntValue();

            // A field 9 value of 2 shows the allow label and 3 shows the deny label; any other
            // value falls back to the superclass's column 3, so non-rule rows keep the base
            // editor's text.
            switch (intTypeValue) {
            case AllowRuleType: {
                return RulesTableConsts.AllowRuleType;
            }
            case DenyRuleType: {
                return RulesTableConsts.DenyRuleType;
            }
            default: {
                return super.getValueAt(rowIndex, 3);
            }
            }
        }
        case 2: {
            return super.getValueAt(rowIndex, 1);
        }
        case 3: {

            final SnmpInt typeValue = (SnmpInt)row.fieldAt(9);
            // A type of 4 leaves the services cell empty. The cached temporary property is reused
            // until RulesEditor.edit clears it after a finished wizard run.
            if(typeValue.getIntValue() == 4) return null;

            Object services = row.getTempProperty("VPNplus@Services");
            if(services == null) {
                Object o = row.fieldAt(28);
                services = RulesEditor.parseServices(o);
                if(services == null) {
                    services = new String[] { "both", RulesTableConsts.AllServicesString };
                }
                row.setTempProperty("VPNplus@Services", services);
            }
            return services;
        }
        case 4: {
            return super.getValueAt(rowIndex, 2);
        }
        default: return row.fieldAt(rulesColumnIndices[columnIndex]);
        }
    }
}
