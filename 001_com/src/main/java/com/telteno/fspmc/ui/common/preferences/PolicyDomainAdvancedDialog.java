/*
 * Edits one boolean session setting, "fsa.ui.domain.showDisconnectedHosts", through a checkbox
 * placed under a help label inside an advanced preferences dialog. attach loads the stored value
 * into the box. detach either writes the box back when ok is true, or reloads the stored value to
 * drop the edit. Resetting to defaults only refills the box from a DefaultValuesPropertiesStore
 * after the user confirms, and nothing is written until detach(true). Values are read through
 * getSessionManager and written through getSessionManagerPrv.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Window;

import javax.swing.JComponent;

final class PolicyDomainAdvancedDialog extends AdvancedPreferencesDialog {
	private final FsaPrivateApi fsa;
	/**
	 * The box is created once with the dialog, so the panel, attach, detach and saveProperties all
	 * work on the same box.
	 */
	private final FCheckBox showDisconnectCheckBox = new FCheckBox(ResourceUtils.getResourceString("showDisconnectCheckBox"));

	PolicyDomainAdvancedDialog(FsaPrivateApi fsa, Window parent) {
		super("policyDomainsOptionsDialog", parent, ResourceUtils.getResourceString("HostConnectedPageTitle"));
	
		this.fsa = fsa;
		setCenterInParent(false);
	}
	
	public String getHeading() {
		return ResourceUtils.getResourceString("connectedBorder");
	}

	public JComponent getMainPanel() {
		showDisconnectCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("showDisconnectCheckBoxMnemonic"));
		FPanel disconnectCheckboxPanel = new FPanel(new FGridBagLayout());
		MultiLineLabel helpLabel = new MultiLineLabel(ResourceUtils.getResourceString("connectedHelpText"));
		disconnectCheckboxPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		// Zero weight and no fill keep the checkbox at its own size in row 1, while the label
		// above takes the extra width.
		disconnectCheckboxPanel.add(showDisconnectCheckBox, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
		
		return disconnectCheckboxPanel;
	}

	public void attach(boolean first) {
		setInitiallyFocusedComponent(showDisconnectCheckBox);
		// The box is reloaded on every attach, so it shows the stored value even if an earlier
		// edit was never saved.
		setValues(fsa.getSessionManager());
	}
	
	private void setValues(PropertiesStore propertiesStore) {
		showDisconnectCheckBox.setSelected(propertiesStore.getBooleanProperty("fsa.ui.domain.showDisconnectedHosts"));
	}

	public void detach(boolean ok) {
		if(!ok) {
			setValues(fsa.getSessionManager());
		} else {
			saveProperties();
		}
	}

	public boolean checkProperties() {
		// A checkbox cannot hold an invalid value, so there is nothing to check.
		return true;
	}

	public void saveProperties() {
		fsa.getSessionManagerPrv().setBooleanProperty("fsa.ui.domain.showDisconnectedHosts", showDisconnectCheckBox.isSelected());
	}

	public void setDefaultProperties() {
		if (fsa.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
			setValues(new DefaultValuesPropertiesStore(fsa.getSessionManager()));
		}
	}

	public boolean allowsResetToDefaults() {
		return true;
	}
}
