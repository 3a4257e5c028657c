/*
 * Lays out the template endpoint form on three rows: a gateway field with a browse button, an
 * identity combo box, and a network field with a second browse button. The gateway field starts
 * read-only with its label pointing at the first browse button, and setEditableGateway switches
 * both the editability and the label target together. The identity combo starts disabled, holding
 * a single blank entry. One shared constraints object, gbc, is changed and reused for each add, so
 * every add inherits any values not reset before it.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;

final class GateWayConnectionTemplateEndpointPanel extends ConnectionPanel
 {
    final FTextField endPointField1 = new FTextField();
    final FTextField endPointField2 = new FTextField();
    final FComboBox  identityField  = new FComboBox();
    final FLabel     label1         = new FLabel(Resources.get("gateway"));
    final FLabel     label2         = new FLabel(Resources.get("networks"));
    final FLabel     label3         = new FLabel(Resources.get("identity"));
    final BrowseButton button1      = new BrowseButton();
    final BrowseButton button2      = new BrowseButton();

    GateWayConnectionTemplateEndpointPanel()
    {
        // While the gateway field is read-only, the mnemonic focuses the browse button instead.
        label1.setLabelFor(button1);

        label1.setDisplayedMnemonic(Resources.getMnemonic("GatewayMnemonic"));
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = FGridBagConstraints.NORTHWEST;
        gbc.fill = FGridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(label1,gbc);

        endPointField1.setEditable(false);
        // A single column keeps the preferred width small; the field's width comes from the
        // horizontal fill and weightx 1.
        endPointField1.setColumns(1);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = FGridBagConstraints.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        // A right inset of 0 lets the browse button in column 2 sit directly beside the field.
        gbc.right = 0;
        controlPanel.add(endPointField1,gbc);

        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.fill = FGridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;

        controlPanel.add(button1, gbc);

        label3.setLabelFor(identityField);
        label3.setDisplayedMnemonic(Resources.getMnemonic("IdentityMnemonic"));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(label3,gbc);
       
        // A width of 1 leaves sizing to the fill, and the gateway field's height keeps the combo
        // in line with the text rows.
        identityField.setPreferredSize(new Dimension(1,endPointField1.getPreferredSize().height)); 
        identityField.setEnabled(false);
        // Spans both the field and button columns because this row has no browse button; gridwidth
        // is reset to 1 for the next row.
        gbc.gridwidth = 2;
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = FGridBagConstraints.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 0;
        gbc.right = 10;
        controlPanel.add(identityField,gbc);
        // This one blank entry is the only item the panel itself adds.
        identityField.addItem(" ");
        identityField.setSize(endPointField2.getSize());
        
        label2.setLabelFor(endPointField2);

        label2.setDisplayedMnemonic(Resources.getMnemonic("NetworksMnemonic"));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbc.gridwidth = 1;
        gbc.fill = FGridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        controlPanel.add(label2,gbc);

        endPointField2.setEditable(true);
        endPointField2.setColumns(1);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = FGridBagConstraints.HORIZONTAL;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 0;
        controlPanel.add(endPointField2,gbc);

        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.fill = FGridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 5;
        gbc.bottom = 5;
        gbc.right = 10;
        // Set on the last component, so the bottom row takes all extra height and the rows stay at
        // the top under the NORTHWEST anchor.
        gbc.weighty = 1.0;
        controlPanel.add(button2,gbc);
        button1.setToolTipText(Resources.get("selectGatewayToolTip"));
        button2.setToolTipText(Resources.get("selectNetworksToolTip"));
        
    }
    
    final void setEditableGateway(boolean pEditable)
    {
        // An editable field becomes the mnemonic target; otherwise the browse button is.
        endPointField1.setEditable(pEditable);
        if(pEditable) label1.setLabelFor(endPointField1);
        else label1.setLabelFor(button1);
    }
}
