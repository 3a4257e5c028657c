/*
 * Offers three mutually exclusive radio buttons, IPSec, bypass and discard, stacked in one column
 * of the inherited control panel, with IPSec selected at start. Field initializers run before the
 * constructor body, so the buttons already exist when UIInit lays them out and the group is
 * filled.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.util.Resources;

import javax.swing.ButtonGroup;

final class ConnectionTypePane extends ConnectionPanel {

    ConnectionTypePane() {
        UIInit();
        ConnectionTypeGroup.add(ipSecRadioButton);
        ConnectionTypeGroup.add(bypassRadioButton);
        ConnectionTypeGroup.add(discardRadioButton);
        ConnectionTypeGroup.setSelected(ipSecRadioButton.getModel(), true);
    }

    private void UIInit() {
        ipSecRadioButton.setText(Resources.get(ConnectionWizard.class, "IPSec"));
        ipSecRadioButton.setMnemonic(Resources.getMnemonic(ConnectionWizard.class, "IPSecMnemonic"));
        // Sets every constraint explicitly, since the constraints object is reused and may still
        // hold earlier values.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = FGridBagConstraints.NORTHWEST;
        gbc.fill = FGridBagConstraints.NONE;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 10;

        controlPanel.add(ipSecRadioButton, gbc);

        bypassRadioButton.setText(Resources.get(ConnectionWizard.class, "Bypass"));
        bypassRadioButton.setMnemonic(Resources.getMnemonic(ConnectionWizard.class, "BypassMnemonic"));
        // Each later button reuses the same constraints one grid row lower.
        gbc.gridy++;

        controlPanel.add(bypassRadioButton, gbc);

        discardRadioButton.setText(Resources.get(ConnectionWizard.class, "Discard"));
        discardRadioButton.setMnemonic(Resources.getMnemonic(ConnectionWizard.class, "DiscardMnemonic"));
        gbc.gridy++;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 10;
        gbc.right = 10;
        // Only the last row takes extra vertical space, which keeps the buttons at the top. Its
        // bottom inset adds a margin below.
        gbc.weighty = 1.0;
        controlPanel.add(discardRadioButton, gbc);
    }

    final FPanel picturePanel = new FPanel();
    final FRadioButton ipSecRadioButton = new FRadioButton();
    final FRadioButton bypassRadioButton = new FRadioButton();
    final FRadioButton discardRadioButton = new FRadioButton();
    final ButtonGroup ConnectionTypeGroup = new ButtonGroup();

}
