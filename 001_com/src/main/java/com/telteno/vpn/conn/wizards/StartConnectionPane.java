package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;

/**
 * Start wizard panel
 */
final class StartConnectionPane extends ConnectionPanel
{
	/**
	 * VPN connection type radiobutton
	 */
	final FRadioButton vpnConnectionTypeRadioButton=new FRadioButton(Resources.get("VPNConnectionType"));

	/**
	 * DFW connection type radiobutton
	 */
	final FRadioButton distributedFirewallTypeRadioButton=new FRadioButton(Resources.get("DistributedFirewallType"));

	/**
	 * User definable connection type radiobutton
	 */
	final FRadioButton userDefinableTypeRadioButton=new FRadioButton(Resources.get("UserDefinableRuleAndConnectionType"));


	/**
	 * Connection type radio button Group
	 */
	final ButtonGroup connectionTypeGroup = new ButtonGroup();

	/**
	 * start connection wizard pane constructor
	 */
	StartConnectionPane()
	{
	super();
	
		//set mnemonic for the radiobutton

		vpnConnectionTypeRadioButton.setMnemonic(Resources.getMnemonic("VPNConnectionTypeMnemonic"));
			// Shared constraints for the first row. Later rows reuse them and change only gridy,
			// insets and weighty.
			gbc.gridy=0;
			gbc.gridx=0;
			gbc.weightx=1.0;
			gbc.weighty=0;
			gbc.gridwidth=1;
			gbc.gridheight=1;
			gbc.fill=GridBagConstraints.NONE;
			gbc.anchor=GridBagConstraints.NORTHWEST;
			gbc.top=10;
			gbc.left=10;
			gbc.bottom=0;
			gbc.right=10;
		controlPanel.add(vpnConnectionTypeRadioButton,gbc);

		distributedFirewallTypeRadioButton.setMnemonic(Resources.getMnemonic("DistributedFirewallTypeMnemonic"));
			// The DFW row differs from the VPN row only in its row index.
			gbc.gridy=1;
		controlPanel.add(distributedFirewallTypeRadioButton,gbc);

		userDefinableTypeRadioButton.setMnemonic(Resources.getMnemonic("UserDefinableTypeMnemonic"));
			// The last row gets a bottom margin and weighty 1.0, so the spare height goes below
			// the buttons.
			gbc.gridy=2;
			gbc.top=10;
			gbc.left=10;
			gbc.bottom=10;
			gbc.right=10;
			gbc.weighty=1.0;
		controlPanel.add(userDefinableTypeRadioButton,gbc);
			
		//add radiobuttons to group
		connectionTypeGroup.add(vpnConnectionTypeRadioButton);
		// No button is preselected in this group.
		connectionTypeGroup.add(distributedFirewallTypeRadioButton);
		connectionTypeGroup.add(userDefinableTypeRadioButton);
	}

	/**
	 * Set start wizard page mode. Is it VPN or DFW or VPN&DFW mode.
	 * @param showVPN If true show VPN and if false don't show radiobutton for VPN type.
	 * @param showDFW If true show DFW and if false don't show radiobutton for DFW type.
	 */

	void setPageMode(boolean showVPN,boolean showDFW)
	{
		// Hidden buttons stay in the group, so a previously selected hidden button can remain
		// selected.
		vpnConnectionTypeRadioButton.setVisible(showVPN);
		distributedFirewallTypeRadioButton.setVisible(showDFW);
		// Both types shown: the rule-and-connection label. VPN only: the connection label.
		// Otherwise: the rule label.
		userDefinableTypeRadioButton.setLabel((showVPN) ? (showDFW) ? Resources.get("UserDefinableRuleAndConnectionType") : Resources.get("UserDefinableConnectionType") : Resources.get("UserDefinableRuleType")); 
	}	
}
