/*
 * Lets the user pick a filtering mode from the choices allowed by an SNMP variable's policy
 * restriction and turns the pick back into an SnmpInt. setValue fills the combo box and must run
 * before getValue, which reads the restriction from the stored variable. clear empties the box so
 * that a later setValue does not append the choices a second time.
 */
package com.telteno.fsavns.securitylevel.wizard;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;

final class FilteringModePage extends WizardPage
{
	private final FilteringModePanel panel = new FilteringModePanel();
	private SnmpVar oldValue = null;

	FilteringModePage()
	{
		super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

		panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
		add(panel, BorderLayout.CENTER);
	}

	public boolean isFinishEnabled()
	{
		return ((SecurityLevelWizard)getWizard().getWindow()).isFinishEnabled();
	}

	public void clear()
	{
		panel.filteringModeComboBox.removeAllItems();
	}

	void setValue(SnmpVar def)
	{
		// Kept for its policy restriction, which getValue reuses for the new variable.
		oldValue = def;
		PolicyChoice policyRestriction = (PolicyChoice)oldValue.getPolicyRestriction();
		Enumeration choices = policyRestriction.choices();
		while (choices.hasMoreElements())
		{
			SnmpVar item = (SnmpVar)choices.nextElement();
			panel.filteringModeComboBox.addItem(item.getVisibleValue());
		}
		// Preselects the entry whose visible text equals the current value's string form.
		panel.filteringModeComboBox.setSelectedItem(oldValue.toString());
	}

	SnmpVar getValue()
	{
		// The stored integer is the position of the selected entry, in the order choices()
		// returned the choices; for example, the third entry yields 2.
		return new SnmpInt(panel.filteringModeComboBox.getSelectedIndex(), oldValue.getPolicyRestriction());
	}

	private static final class FilteringModePanel extends WizardPagePanel
	{
		final FLabel filteringModeLabel = new FLabel(ResourceUtils.getResourceString("filteringMode.label"));
		final FComboBox filteringModeComboBox = new FComboBox();
		final MultiLineLabel detailedHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("detailedHelp"), 0.35, 0.5);

		FilteringModePanel()
		{
			filteringModeLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("filteringMode.mnemonic"));
			filteringModeLabel.setLabelFor(filteringModeComboBox);

			FPanel panel = new FPanel();
			panel.setLayout(new FGridBagLayout());
			// The label and combo box sit side by side in a nested panel so the combo box keeps
			// its natural width, while the detailed help text below it fills the row.
			panel.add(filteringModeLabel,
					FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
			panel.add(filteringModeComboBox,
					FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));

			controlPanel.add(panel,
					FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
			controlPanel.add(detailedHelpLabel,
					FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 20, 0, 0, 0));

		}
	}
}
