package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;

/**
 * This class present DFW rule type radio buttons on the dialog.
 */
final class RuleTypeConnectionPane extends ConnectionPanel
{
	/**
	 * Allow rule type radio button
	 */
	final FRadioButton allowTypeRadioButton=new FRadioButton(Resources.get("AllowType"));

	/**
	 * Deny rule type radio button
	 */
	final FRadioButton denyTypeRadioButton=new FRadioButton(Resources.get("DenyType"));

	/**
	 * Connection type radio button Group
	 */
	final ButtonGroup ConnectionTypeGroup = new ButtonGroup();

	/**
	 * RuleTypeWizard  Connection panel constructor
	 */
	RuleTypeConnectionPane()
	{
		//allow type

		//set mnemonic for the radiobutton
		allowTypeRadioButton.setMnemonic(Resources.getMnemonic("AllowTypeMnemonic"));
			
			// gbc is shared by every control. Values set for the first row carry over to later
			// rows unless they are reassigned.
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
		controlPanel.add(allowTypeRadioButton,gbc);

		//DENY type

		//set mnemonic for the radiobutton
		denyTypeRadioButton.setMnemonic(Resources.getMnemonic("DenyTypeMnemonic"));
			// The second row keeps the first row's constraints. Its weighty of 1.0 takes the spare
			// height, so both buttons stay packed at the top.
			gbc.gridy=1;
			gbc.top=10;
			gbc.left=10;
			gbc.bottom=10;
			gbc.right=10;
			gbc.weighty=1.0;
		controlPanel.add(denyTypeRadioButton,gbc);
			
		// Add both buttons to the button group
		ConnectionTypeGroup.add(allowTypeRadioButton);
		ConnectionTypeGroup.add(denyTypeRadioButton);

		// Allow is preselected, matching the page's default of AllowType.
		ConnectionTypeGroup.setSelected(allowTypeRadioButton.getModel(), true);		
	}
}
