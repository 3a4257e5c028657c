/*
 * Panel for choosing one of three connection types: host-to-host, gateway-to-gateway and
 * host-to-gateway. Its radio buttons are stacked in one column of the inherited controlPanel using
 * the inherited gbc, each with its own mnemonic. They are joined in one ButtonGroup, so selecting
 * one deselects the others.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.util.Resources;

import javax.swing.ButtonGroup;

final class NewConnectionPane extends ConnectionPanel {
	final FRadioButton hostToHostRadioButton = new FRadioButton(Resources.get("HostToHost"));
	final FRadioButton gatewayRadioButton = new FRadioButton(Resources.get("GatewayToGateway"));
	final FRadioButton hostToGatewayRadioButton = new FRadioButton(Resources.get("HostToGateway"));
	final ButtonGroup ConnectionTypeGroup = new ButtonGroup();

	NewConnectionPane() {
		hostToHostRadioButton.setMnemonic(Resources.getMnemonic("HostToHostMnemonic"));
		// gbc is reused for every button and only the fields changed before each add differ, so
		// row 0 sets every field the layout relies on.
		gbc.gridy = gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridwidth = gbc.gridheight = 1;
		gbc.fill = FGridBagConstraints.NONE;
		gbc.anchor = FGridBagConstraints.NORTHWEST;
		gbc.top = 10; 
		gbc.left = 10; 
		gbc.bottom = 0; 
		gbc.right = 10;
		controlPanel.add(hostToHostRadioButton, gbc);

		gatewayRadioButton.setMnemonic(Resources.getMnemonic("GatewayToGatewayMnemonic"));
		gbc.gridy = 1;
		controlPanel.add(gatewayRadioButton, gbc);

		hostToGatewayRadioButton.setMnemonic(Resources.getMnemonic("HostToGatewayMnemonic"));
		gbc.gridy = 2;
		gbc.top = 10; 
		gbc.left = 10; 
		gbc.bottom = 10; 
		gbc.right =10;
		// Only the last row gets vertical weight and a bottom margin, so spare height falls below
		// the buttons and they stay together at the top left.
		gbc.weighty = 1;
		controlPanel.add(hostToGatewayRadioButton, gbc);

		ConnectionTypeGroup.add(gatewayRadioButton);
		ConnectionTypeGroup.add(hostToHostRadioButton);
		ConnectionTypeGroup.add(hostToGatewayRadioButton);
	}	
}
