/*
 * Lets the user replace one certificate cell of a policy table by loading a certificate file. The
 * editor's component supplies an import button. Clicking it reads the file through
 * CertificatesEditor.getCertificateFromFile and puts the text into the value editor. The editor's
 * value is then written into the table held by the policy manager, at a cell found from the MIB
 * tree: the cell node's parent is the row and the row's parent is the table.
 */
package com.telteno.vpn.cert;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.TableCellLeafEditor;
import com.telteno.policy.editors.restrictions.RestrictionEditor;
import com.telteno.policy.editors.restrictions.ValueRestrictionEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class CertificateEditor
    extends TableCellLeafEditor implements CertificatesConstants
{
    protected void setComponent()
    {
        CertificateEditorComponent certificateEditorComponent = new CertificateEditorComponent();
        initComponent(certificateEditorComponent);
        // In read-only mode no listener is attached, and the component also leaves the button out
        // of its panel.
        if(!getSessionManager().isReadOnlyMode())
            certificateEditorComponent.importButton.addActionListener(new ActionListener() {

                public final void actionPerformed(ActionEvent event)
                {
                    importCert();
                }

            }
);
    }

    protected final RestrictionEditor createRestrictionEditor()
    {
        return new ValueRestrictionEditor(getGUIManager().getMainFrame(), 1, !getSessionManager().isReadOnlyMode(), getGUIManager().getMessageBoxTitle());
    }

    final void importCert()
    {
        // A null result means no file was chosen or reading failed, and nothing is changed.
        String cert[] = CertificatesEditor.getCertificateFromFile(this);
        if(cert != null)
        {
            getValueEditor().setValue(SnmpVar.createSnmpVar(1, cert[0]));
            PolicyManager policyManager = getPolicyManager();
            MIBNode cellNode = getCurrentMIBNode();
            MIBTree rowNode = cellNode.getParent();
            MIBTree tableNode = rowNode.getParent();
            int rowIndex = policyManager.getCurrentTableRow();
            // The column is the cell node's position among its row's children, while the row comes
            // from the policy manager's current table row.
            int columnIndex = rowNode.indexOf(cellNode);
            RITable table = (RITable)policyManager.getPolicy(tableNode);
            table.setFieldAt(getValueFromEditor(), rowIndex, columnIndex);
            ((PolicyEditorComponent)getComponent()).setComponentEnabled(1, true);
        }
    }
}
