/*
 * Specialises the connections editor for rules by overriding its factory and lookup methods to
 * supply rule table models, the rules component and the rule table OIDs. Rows whose type field
 * holds the allow or deny type are edited through a DFWRulesWizard, while template views and other
 * rows go to the base editor. After a finished wizard run, the row's cached services value is
 * dropped so the table models parse it again.
 */
package com.telteno.dfw.rules.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.dfw.rules.RulesTableConstants;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.vpn.VPN;
import com.telteno.vpn.conn.editor.AllTemplatesTableModel;
import com.telteno.vpn.conn.editor.ConnectionsEditor;
import com.telteno.vpn.conn.editor.ConnectionsEditorComponent;
import com.telteno.vpn.conn.editor.ConnectionsTableCellRenderer;
import com.telteno.vpn.conn.editor.ConnectionsTableModel;
import com.telteno.vpn.conn.editor.DomainTemplatesTableModel;
import com.telteno.vpn.conn.wizards.DFWRulesWizard;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Editor implementation which extends <code>ConnectionsEditor</code> with a new columns
 * & and enhancements required by DFW Rules.
 */
public final class RulesEditor extends ConnectionsEditor implements RulesTableConstants {
    final static boolean DEBUG = false;
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Created on the first edit of a rule and reused for later edits.
     */
    private DFWRulesWizard dfwRulesWizard = null;
    /**
     * One services renderer, created lazily and shared by every request for column 3.
     */
    private ServicesTableCellRenderer servicesTableCellRenderer = null;

    protected final TableCellRenderer getTableCellRenderer(final int columnIndex) {
        TableCellRenderer ret;

        switch (columnIndex) {
        case 3: {

            if(servicesTableCellRenderer == null) {
                servicesTableCellRenderer = new ServicesTableCellRenderer(this);
            }

            ret = servicesTableCellRenderer;
            break;
        }
        default: {
            // Every other column uses the base renderer with its text aligned to the top, so cells
            // stay aligned when RowHeightResizer makes a row taller; the cast requires the base
            // method to return a ConnectionsTableCellRenderer.
            ret = super.getTableCellRenderer(columnIndex);
            ((ConnectionsTableCellRenderer)ret).setVerticalAlignment(SwingConstants.TOP);
            break;
        }
        }

        return ret;
    }

    protected final ConnectionsEditorComponent createComponent() {
        ConnectionsEditorComponent ret =  new RulesEditorComponent(getSessionManager().isReadOnlyMode());
        return ret;
    }

    protected final AllTemplatesTableModel createAllTemplatesTableModel() {
        AllTemplatesTableModel ret =  new DFWAllTemplatesTableModel(this);
        return ret;
    }

    protected final DomainTemplatesTableModel createDomainTemplatesTableModel(Domain domain) {
        DomainTemplatesTableModel ret =  new DFWDomainTemplatesTableModel(domain, this);
        return ret;
    }

    protected final ConnectionsTableModel createConnectionsTableModel() {
        RulesTableModel ret =  new RulesTableModel(this);
        return ret;
    }

    protected final String getConnectionsTableOID() {
        return RulesTableOID;
    }

    protected final String getTemplatesTableOID() {
        return RuleTemplatesTableOID;
    }

    protected final void edit() {
        final MIBTable tableNode = getConnectionsTableMIBNode();
        final JTable table =       component.table;
        // Index of the selected row; it is used unchanged as the model row index and is passed to
        // the wizard as irow + 1.
        final int irow = table.getSelectedRow();

        // templates views are edited by the base editor
        if(component.allTemplates.isSelected() || component.domainTemplates.isSelected()) {
            super.edit();
            return;
        }

        final Row editRow = connectionsTableModel.rowAt(irow);
        if(isRule(editRow)) {
            if(dfwRulesWizard == null) {
                dfwRulesWizard = new DFWRulesWizard(this);
            }
            dfwRulesWizard.init(tableNode, editRow, irow + 1, false);
            dfwRulesWizard.start();
            // Only a finished run changes the row. Clearing the cached services property makes the
            // next getValueAt parse field 28 again, and rowChanged tells the table model that this
            // row changed.
            if(dfwRulesWizard.isFinished()) {
                // reparse the services column value
                editRow.setTempProperty("VPNplus@Services", null);
                connectionsTableModel.rowChanged(irow);
            }
        } else {
            super.edit();
        }
    }

    /**
     * Throws a RuntimeException unless the rules MIB is loaded and RulesTableOID names a table
     * node in it; on success it does nothing.
     */
    protected void checkMIB() {
        MIB dfwMIB = VPN.getDfwMIB(this);
        if(dfwMIB == null) {
            throw new RuntimeException("DFW MIB is not loaded");
        }

        MIBNode rulesTableNode = dfwMIB.getNode(RulesTableOID);
        if(rulesTableNode == null) {
            throw new RuntimeException("cannot find Rules table");
        }

        if(!(rulesTableNode instanceof MIBTable)) {
            throw new RuntimeException("DFW MIB is invalid: Rules node must be a table");
        }
    }

    /**
     * A row is a rule when its field 9 holds AllowRuleType (2) or DenyRuleType (3); the cast
     * assumes that field is an SnmpInt.
     */
    static boolean isRule(Row conn) {
        int connectionType = ((SnmpInt)conn.fieldAt(9)).getIntValue();
        return connectionType == AllowRuleType || connectionType == DenyRuleType;
    }
}
