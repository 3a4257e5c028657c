/*
 * Presents the all-templates view in the rule column layout, with six headings from
 * RulesTableConsts.templateColumns. The type and endpoint columns reuse the superclass's own
 * columns, a services column is built from row field 28, and the last column is read straight from
 * the row. Parsed services are cached on the row under a temporary property, so later calls skip
 * parsing until something clears that property.
 */
package com.telteno.dfw.rules.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.dfw.rules.RulesTableConstants;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.vpn.conn.editor.AllTemplatesTableModel;
import com.telteno.vpn.conn.editor.ConnectionsEditor;

public final class DFWAllTemplatesTableModel extends AllTemplatesTableModel implements RulesTableConstants, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    public DFWAllTemplatesTableModel(final ConnectionsEditor connectionsEditor) {
        super(connectionsEditor);
    }

    public final String getColumnName(final int i) {
        return RulesTableConsts.templateColumns[i];
    }

    public final int getColumnCount() {
        return RulesTableConsts.templateColumns.length;
    }

    /**
     * Column 1 shows the superclass's column 3, column 2 its column 1 and column 4 its column 2.
     * Column 5 reaches the default branch and reads row field ruleTemplateColumnIndices[5], which
     * is 27.
     */
    public final Object getValueAt(final int rowIndex, final int columnIndex) {
        Row row = connectionsEditor.templatesTable.rowAt(rowIndex);

        switch (columnIndex) {
        case 0: {
            return super.getValueAt(rowIndex, 0);
        }
        case 1: {
            return super.getValueAt(rowIndex, 3);
        }
        case 2: {
            return super.getValueAt(rowIndex, 1);
        }
        case 3: {

            final SnmpInt typeValue = (SnmpInt)row.fieldAt(9);
            if(typeValue.getIntValue() == 4) return null;

            Object services = row.getTempProperty("VPNplus@Services");
            if(services == null) {
                services = RulesEditor.parseServices(row.fieldAt(28));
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
        default: return row.fieldAt(ruleTemplateColumnIndices[columnIndex]);
        }
    }
}
