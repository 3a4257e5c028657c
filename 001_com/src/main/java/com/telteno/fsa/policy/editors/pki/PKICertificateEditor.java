/*
 * Editor for a single certificate cell. Its import button loads a certificate file and writes the
 * text both into the value editor and into the matching cell of the policy table. The button
 * listener is attached only outside read-only mode, so the button triggers importCert only when
 * editing is allowed.
 */
package com.telteno.fsa.policy.editors.pki;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.editors.TableCellLeafEditor;
import com.telteno.policy.editors.restrictions.RestrictionEditor;
import com.telteno.policy.editors.restrictions.ValueRestrictionEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PKICertificateEditor
    extends TableCellLeafEditor
    implements PKICertificatesConstants
{
    /**
     * Null until setComponent runs; importCert calls setComponentEnabled on it, so setComponent
     * must have run first.
     */
    PKICertificateEditorComponent component = null;

    protected void setComponent() {
        component = new PKICertificateEditorComponent();
        initComponent(component);

        if (!getSessionManager().isReadOnlyMode()) {
            component.importButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    importCert();
                }
            });

        }
    }

    protected final RestrictionEditor createRestrictionEditor() {
        return new ValueRestrictionEditor(
            getGUIManager().getMainFrame(),
            1,
            !getSessionManager().isReadOnlyMode(),
            getGUIManager().getMessageBoxTitle());
    }

    final void importCert() {
        // Get certificate.
        String[] cert = PKICertificatesEditor.getCertificateFromFile(this);

        // Set certificate to policy.
        if (cert != null) {
            // update the value editor
            getValueEditor().setValue(
                SnmpVar.createSnmpVar(1, cert[0]));

            PolicyManager policyManager = getPolicyManager();
            // update the table's model
            MIBNode cellNode = getCurrentMIBNode();
            // The cell's parent MIB node is its row entry, and the row's parent is the table node,
            // which is the key for fetching the RITable from the policy manager.
            MIBTree rowNode = cellNode.getParent();
            MIBTree tableNode = rowNode.getParent();
            int rowIndex = policyManager.getCurrentTableRow();
            int columnIndex = rowNode.indexOf(cellNode);
            RITable table = (RITable) policyManager.getPolicy(tableNode);
            // The value is read back from the value editor just updated, so the table cell
            // receives what that editor now reports.
            table.setFieldAt(getValueFromEditor(), rowIndex, columnIndex);

            component.setComponentEnabled(
                1, true);
        }
    }
}
