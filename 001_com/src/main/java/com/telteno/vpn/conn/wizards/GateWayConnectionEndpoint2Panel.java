/*
 * Lays out two labelled endpoint fields in two rows of the inherited control panel's grid bag. The
 * first field is read-only and the second is editable.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

final class GateWayConnectionEndpoint2Panel extends ConnectionPanel {
  final FTextField endPointField1 = new FTextField();
  final FTextField endPointField2 = new FTextField();
  final FLabel label1   = new FLabel(Resources.get("Label1"));
  final FLabel label2   = new FLabel(Resources.get("Label2"));

  GateWayConnectionEndpoint2Panel() {

    label1.setLabelFor(endPointField1);
    label1.setDisplayedMnemonic(Resources.getMnemonic("Mnemonic1"));

    gbc.gridy = 0;           gbc.gridx = 0;
    gbc.weightx = 0.0;       gbc.weighty = 0.0;
    gbc.gridwidth  = 1;      gbc.gridheight = 1;
    gbc.anchor = FGridBagConstraints.NORTHWEST;
    gbc.fill   = FGridBagConstraints.NONE;
    gbc.top = 10; gbc.left = 5; gbc.bottom = 0; gbc.right = 10;
    controlPanel.add(label1,gbc);

    endPointField1.setEditable(false);
    // Both fields use one column with weightx 1.0, so their width comes from the grid rather than
    // from their text.
    endPointField1.setColumns(1);
    gbc.gridx = 1;
    gbc.weightx = 1.0;
    gbc.fill   = FGridBagConstraints.HORIZONTAL;
    gbc.top = 10; gbc.left = 5; gbc.bottom = 0; gbc.right = 10;
    controlPanel.add(endPointField1,gbc);

    label2.setLabelFor(endPointField2);
    label2.setDisplayedMnemonic(Resources.getMnemonic("Mnemonic2"));

    gbc.gridx = 0; gbc.gridy = 1;
    gbc.weightx = 0.0;
    gbc.fill   = FGridBagConstraints.NONE;
    gbc.top = 10; gbc.left = 5; gbc.bottom = 5; gbc.right = 10;
    controlPanel.add(label2,gbc);

    endPointField2.setEditable(true);
    endPointField2.setColumns(1);
    gbc.gridx = 1;
    gbc.weightx = 1.0;
    gbc.fill   = FGridBagConstraints.HORIZONTAL;
    gbc.top = 10; gbc.left = 5; gbc.bottom = 5; gbc.right = 10;
    // Weighty 1.0 on the last row takes the spare vertical height, keeping both rows at the top.
    gbc.weighty = 1.0;
    controlPanel.add(endPointField2,gbc);
  }
}
