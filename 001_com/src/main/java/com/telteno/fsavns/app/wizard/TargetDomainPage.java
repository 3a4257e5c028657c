/*
 * Wizard page that lets the user send the rules to the current domain or to the root domain, with
 * the current domain chosen by default. The page owns a private panel holding two radio buttons in
 * one group, so only one of them is selected at a time. The wizard reads the choice through
 * isThisDomain, resets it through clear and disables the root option through setRootSelected.
 * Whether Finish is enabled is not decided here but asked of the RuleWizard window that hosts the
 * page.
 */
package com.telteno.fsavns.app.wizard;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;

/**
 * Last page: the rules go either to the selected domain or to the root domain, where all domains
 * inherit them.
 */
final class TargetDomainPage extends WizardPage {
	/**
	 * Created with the page; its buttons are read and changed directly through the panel's
	 * package-visible fields.
	 */
	private final TargetDomainPanel panel = new TargetDomainPanel();

	TargetDomainPage() {
		super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

		panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
		// The panel fills the centre of the BorderLayout, so it takes all the space the page has.
		add(panel, BorderLayout.CENTER);
	}

	public boolean isFinishEnabled() {
		// The cast needs the wizard's window to be a RuleWizard; any other window makes this throw
		// ClassCastException.
		return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
	}

	public void clear() {
		// Selecting this button makes the group deselect the root button, so isThisDomain returns
		// true after clear.
		panel.thisDomainRadioButton.setSelected(true);
	}

	/**
	 * With the root domain selected there is no other choice.
	 */
	void setRootSelected(boolean rootSelected) {
		// Only the enabled state changes: a root button that is already selected stays selected.
		panel.rootDomainRadioButton.setEnabled(!rootSelected);
	}

	boolean isThisDomain() {
		// Both buttons share one group, so false here means the root domain button is the selected
		// one.
		return panel.thisDomainRadioButton.isSelected();
	}

	private static final class TargetDomainPanel extends WizardPagePanel {
		final FRadioButton thisDomainRadioButton = new FRadioButton(ResourceUtils.getResourceString("thisDomain"));
		final FRadioButton rootDomainRadioButton = new FRadioButton(ResourceUtils.getResourceString("rootDomain"));

		TargetDomainPanel() {
			thisDomainRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("thisDomain.mnemonic"));
			rootDomainRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("rootDomain.mnemonic"));
			FButtonGroup buttonGroup = new FButtonGroup();
			buttonGroup.add(thisDomainRadioButton);
			buttonGroup.add(rootDomainRadioButton);
			thisDomainRadioButton.setSelected(true);

			controlPanel.add(thisDomainRadioButton,
					FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
			// Unlike the first button, this one has weights of 1.0, so it takes all extra space
			// and both buttons stay packed at the top left.
			controlPanel.add(rootDomainRadioButton,
					FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		}
	}
}
