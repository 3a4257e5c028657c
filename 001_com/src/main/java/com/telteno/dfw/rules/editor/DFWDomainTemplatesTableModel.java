/*
 * Shows the templates affecting one domain in the rule column layout, reading rows from the
 * superclass's affectedTemplatesTable so row indices match that table. Headings and the column
 * count come from RulesTableConsts.templateColumns. Columns 0, 1, 2 and 4 reuse the superclass's
 * columns 0, 3, 1 and 2, column 3 holds services built from row field 28, and column 5 is row
 * field 27 through ruleTemplateColumnIndices.
 */
package com.telteno.dfw.rules.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.dfw.rules.RulesTableConstants;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.vpn.conn.editor.ConnectionsEditor;
import com.telteno.vpn.conn.editor.DomainTemplatesTableModel;

public final class DFWDomainTemplatesTableModel extends DomainTemplatesTableModel implements RulesTableConstants, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    public DFWDomainTemplatesTableModel(
        final Domain domain, final ConnectionsEditor connectionsEditor) {
        super(domain, connectionsEditor);
    }

    public final String getColumnName(final int i) {
        return RulesTableConsts.templateColumns[i];
    }

    public final int getColumnCount() {
        return RulesTableConsts.templateColumns.length;
    }

    public final Object getValueAt(final int rowIndex, final int columnIndex) {
        Row row = affectedTemplatesTable.rowAt(rowIndex);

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
            // Rows whose field 9 holds 4 get an empty services cell. Every other row gets the
            // cached value, or on first use the result of RulesEditor.parseServices, falling back
            // to "both" plus the all-services label when that returns null.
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
