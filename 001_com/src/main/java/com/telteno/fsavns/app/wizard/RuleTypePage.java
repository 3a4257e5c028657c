/*
 * Holds two combo boxes, one for the client role and one for the server role, filled from the
 * choice lists of the policy defaults that RuleWizard passes in. RuleWizard.start calls clear and
 * then setValues; its finish reads back the selected indices, which are stored as the rule types.
 * Whether Finish is allowed is decided by the owning RuleWizard.
 */
package com.telteno.fsavns.app.wizard;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;

/**
 * Page for choosing what the application may do as a client and as a server. The choices come
 * from the policy's choice lists, and the chosen list index is the stored value.
 */
final class RuleTypePage extends WizardPage {
	private final RuleTypePanel panel = new RuleTypePanel();

	RuleTypePage() {
		super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

		panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
		add(panel, BorderLayout.CENTER);
	}

	public boolean isFinishEnabled() {
		// The owning window must be a RuleWizard; inside any other wizard this cast throws
		// ClassCastException.
		return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
	}

	public void clear() {
		panel.clientComboBox.removeAllItems();
		panel.serverComboBox.removeAllItems();
	}

	/**
	 * fill only appends items, so clear must run before each call or the old choices stay in the
	 * lists.
	 */
	void setValues(SnmpVar clientDefault, int clientRuleType, SnmpVar serverDefault, int serverRuleType) {
		fill(panel.clientComboBox, clientDefault, clientRuleType);
		fill(panel.serverComboBox, serverDefault, serverRuleType);
	}

	private static void fill(FComboBox comboBox, SnmpVar def, int selected) {
		// The default's restriction must be a PolicyChoice. Each choice's visible value becomes
		// one item, in choice order, so an item's index equals its choice index.
		Enumeration choices = ((PolicyChoice) def.getPolicyRestriction()).choices();
		while (choices.hasMoreElements()) {
			comboBox.addItem(((SnmpVar) choices.nextElement()).getVisibleValue());
		}
		// An out-of-range value is ignored: with three choices, 2 selects the third item, while 3
		// or -1 leaves the selection as the combo box already has it.
		if (selected >= 0 && selected < comboBox.getItemCount()) {
			comboBox.setSelectedIndex(selected);
		}
	}

	int getClientRuleType() {
		// Returns the index, not the text; RuleWizard writes it into the row as the client rule
		// type.
		return panel.clientComboBox.getSelectedIndex();
	}

	int getServerRuleType() {
		return panel.serverComboBox.getSelectedIndex();
	}

	private static final class RuleTypePanel extends WizardPagePanel {
		final FLabel clientLabel = new FLabel(ResourceUtils.getResourceString("client.label"));
		final FComboBox clientComboBox = new FComboBox();
		final FLabel serverLabel = new FLabel(ResourceUtils.getResourceString("server.label"));
		final FComboBox serverComboBox = new FComboBox();

		RuleTypePanel() {
			// Each label's mnemonic moves focus to the combo box set as its target with
			// setLabelFor.
			clientLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("client.mnemonic"));
			clientLabel.setLabelFor(clientComboBox);
			serverLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("server.mnemonic"));
			serverLabel.setLabelFor(serverComboBox);

			controlPanel.add(clientLabel,
					FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
			controlPanel.add(clientComboBox,
					FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
			controlPanel.add(serverLabel,
					FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
			controlPanel.add(serverComboBox,
					FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 0));
		}
	}
}
