/*
 * Wizard page that asks whether to use the default policy or a policy taken from a chosen domain
 * or host. The inner panel lays out two grouped radio buttons, a read-only domain field and a
 * browse button, and the listeners keep the field's enabled state, the chosen domain and the
 * dialog's button state in step. Each time the page is shown it checks whether the installation
 * package has an anonymous policy file for the selected product; if it has none, the default
 * choice is forced. The wizard reads the result through getDomain and toString.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.WizardDialog;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PolicyPage extends WizardPage {
	private final FsaPrivateApi fsa;
	
	// Controls/components
	private final FTextField domainField = new FTextField();
	private final FRadioButton defaultRadioButton = new FRadioButton(
			ResourceUtils.getResourceString("defaultRadioButton"));
	private final FRadioButton domainRadioButton = new FRadioButton(
			ResourceUtils.getResourceString("domainRadioButton"));
	private final BrowseButton browseButton = new BrowseButton();
	private SelectDomainDialog selectDomainDialog; 

	private final WizardDialog dialog;
	
	// Data
	private Domain domain = null;
	
	private final DomainPanel domainPanel;

	/**
	 * Starts true, so on the first show with a package that has the file, the help is set only
	 * because the help label is still empty.
	 */
	private boolean anonymousPolicyFilePresent = true;

	PolicyPage(final FsaPrivateApi fsa, final String subtitle, final WizardDialog dialog ) {
		super(new BorderLayout(), null, subtitle);
		this.fsa = fsa;
		this.dialog = dialog;
		domainPanel = new DomainPanel();
		add(domainPanel, BorderLayout.CENTER);
		addListener();		
	}
	
	@Override
	public void show() {
		final InstallationPackage installationPackage = ((FSIIWizard) getWizard().getWindow()).getInstallationPackage();
		final boolean anonymousPolicyFilePresent = 
			installationPackage.getAnonymousPolicyFileEntry(
				((FSIIWizard) dialog).getSelectedProduct()
				) != null;
		
		// Help text and control states are rebuilt only when the file's presence differs from the
		// last show, or when the help label has never been set, as on the first show.
		if (this.anonymousPolicyFilePresent != anonymousPolicyFilePresent
				|| domainPanel.helpLabel.getText() == null) {
			this.anonymousPolicyFilePresent = anonymousPolicyFilePresent;
			domainPanel.setHelpText(anonymousPolicyFilePresent);
		} 

		super.show();
	}

	private void addListener() {
		domainRadioButton.addItemListener(
			new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						domainField.setEnabled(true);
						// Selecting the domain option with nothing chosen yet opens the browser at
						// once; if it is closed without a choice, domain stays null and
						// isNextEnabled keeps Next off.
						if (domain == null) {
							browseDomain();
						}
						dialog.updateState();
					}
				}
			}
		);

		defaultRadioButton.addItemListener(
			new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						domainField.setEnabled(false);
						dialog.updateState();
					}
				}
			}
		);
		
		browseButton.addActionListener(
			new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				browseDomain();
			}
			}
		);					
	}
	
	/**
	 * The select dialog is created on first use and then reused, but it is reset to the root
	 * domain on every call. The selection is read right after show returns, and a null selection
	 * leaves the current domain, field and radio state unchanged.
	 */
	void browseDomain() {
		if (selectDomainDialog == null) {
			selectDomainDialog = new SelectDomainDialog(dialog, 
				ResourceUtils.getResourceString("selectDomainDialog.title"), 
				fsa.getSessionManager(),
				fsa.getGUIManager().getDomainTreeCellRenderer(), 
				fsa.getGUIManager().getDomainTreeModel());
		}
		selectDomainDialog.init(fsa.getDomainManagerPrv().getRootDomain(), null, true);
		selectDomainDialog.show();
		
		final Domain selectedDomain = selectDomainDialog.getSelectedDomain();
		if (selectedDomain != null) {
			domain = selectedDomain;
			
			domainField.setText(selectedDomain.toString());
			domainField.setEnabled(true);
			// Selecting the radio button here means a browse started from the button also switches
			// the page to the domain option.
			domainRadioButton.setSelected(true);
			dialog.updateState();
		}		
	}

	/**
	 * @see com.telteno.common.awt.WizardPage#isNextEnabled()
	 */
	@Override
	public boolean isNextEnabled() {
		// Next is allowed for the default choice, or for the domain choice once a domain has been
		// picked.
		return defaultRadioButton.isSelected() || domain != null;
	}

	/**
	 * @see com.telteno.common.awt.WizardPage#isFinishEnabled()
	 */
	@Override
	public boolean isFinishEnabled() {
		return false;
	}
	
	/**
	 * @see com.telteno.common.awt.WizardPage#toString()
	 */	
	@Override
	public String toString() {
		// A domain picked earlier is ignored once the default option is selected again, both here
		// and in getDomain.
		if (defaultRadioButton.isSelected() || domain == null) {
			return ResourceUtils.getResourceString("no");
		} else if (domain instanceof Host) {
			return ResourceUtils.getResourceString("host", new Object[] {domain.toString()});			
		}
 		
		return ResourceUtils.getResourceString("domain", new Object[] {domain.toString()});
	}
	
	Domain getDomain() {
		if (!defaultRadioButton.isSelected())
			return domain;
		else
			return null;
	}
	
	final class DomainPanel extends WizardPagePanel {
		
		DomainPanel() {
			// The field is read-only, so its text only ever comes from browseDomain.
			domainField.setEditable(false);
			
			final FButtonGroup buttonGroup = new FButtonGroup();
			buttonGroup.add(defaultRadioButton);
			buttonGroup.add(domainRadioButton);
			
			defaultRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("defaultRadioButtonMnemonic")); //$NON-NLS-1$
			domainRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("domainRadioButtonMnemonic")); //$NON-NLS-1$

			defaultRadioButton.setSelected(true);
			// Row 0 holds the default option across all three columns. Row 1 holds the domain
			// option, the field, which takes the spare width, and the browse button.
			controlPanel.add( defaultRadioButton, 
				FGridBagLayout.getSharedConstraints(
					0, 0,
					3, 1, 
					1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					0, 0,
					0, 0
				) 
			);
			controlPanel.add( domainRadioButton,
				FGridBagLayout.getSharedConstraints(
					0, 1,
					1, 1, 
					0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 
					0, 0,
					0, 5
				) 
			);
			controlPanel.add(domainField,
				FGridBagLayout.getSharedConstraints(
					1, 1,
					1, 1,
					1.0, 1.0,
					FGridBagConstraints.Anchor.GB_NORTH,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					0,0,
					0,5
				) 				
			);
			controlPanel.add(browseButton,
				FGridBagLayout.getSharedConstraints(
					2, 1, 
					1, 1, 
					0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHEAST,		
					FGridBagConstraints.Fill.GB_NONE,
					0,0,
					0,5
				)
			);
		}
		
		/**
		 * Without an anonymous policy file the domain option cannot be used, so the default option
		 * is forced and the domain controls are disabled. The field then follows whichever option
		 * is selected.
		 */
		void setHelpText(final boolean anonymousPolicyFilePresent) {
			if (!anonymousPolicyFilePresent) {
				setHelp(ResourceUtils.getResourceString( "helpTextWithoutAnonymousPolicy" ));
				defaultRadioButton.setSelected(true);
			} else {
				setHelp(ResourceUtils.getResourceString( "helpText" ));
			}
			domainRadioButton.setEnabled(anonymousPolicyFilePresent);
			browseButton.setEnabled(anonymousPolicyFilePresent);
			domainField.setEnabled(domainRadioButton.isSelected());
		}
	}
}
