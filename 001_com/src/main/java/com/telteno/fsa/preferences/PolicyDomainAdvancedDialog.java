/*
 * Advanced dialog with a single checkbox bound to the session flag
 * "fsa.ui.domain.showDisconnectedHosts". attach records the stored flag and shows it; detach
 * either reloads the box from the stored flag (cancel) or saves it (OK). saveProperties writes the
 * flag only when the box differs from the value recorded in attach. setDefaultProperties shows the
 * flag's reset value in the box after confirmation but puts the stored value back, so the reset
 * reaches storage only through a later save.
 */
package com.telteno.fsa.preferences;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;

public final class PolicyDomainAdvancedDialog extends AdvancedPreferencesDialog implements Debug
{
	static final JTrace T = JTrace.CREATE_TRACE();

	private final FsaPrivateApi fsa;
	private FCheckBox showDisconnectCheckBox;

	/**
	 * Stored flag as read in attach; the baseline saveProperties compares against and
	 * setDefaultProperties writes back.
	 */
	private boolean oldDisconnected;

	public PolicyDomainAdvancedDialog(FsaPrivateApi fsa, Dialog parent)
	{
		super(parent, Resources.get("HostConnectedPageTitle"));
		showDisconnectCheckBox = new FCheckBox(Resources.get("showDisconnectCheckBox"));
		this.fsa = fsa;
	}

	/**
	 * Builds fresh panels on each call but places the same checkbox, so its state survives
	 * rebuilding.
	 */
	public Component getMainPanel()
	{
		FPanel connectedPanel   = new FPanel(new FGridBagLayout());
		connectedPanel.setBorder(new FTitledBorder(Resources.get("connectedBorder"), 0));

		showDisconnectCheckBox.setMnemonic(Resources.getMnemonic("showDisconnectCheckBoxMnemonic"));

		FPanel disconnectCheckboxPanel = new FPanel(new FGridBagLayout());
		disconnectCheckboxPanel.add(new MultiLineLabel(Resources.get("connectedHelpText")),
								FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
								1.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL,
								5, 40,	5, 0, 0, 0));
		disconnectCheckboxPanel.add(showDisconnectCheckBox,
								FGridBagLayout.getSharedConstraints(0, 1, 1, 1,1.0, 0.0,
								GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL,
								5, 40,	5, 0, 0, 0));
		connectedPanel.add(disconnectCheckboxPanel, FGridBagLayout.getSharedConstraints(0, 1, 3, 1,0.0, 1.0,
								GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL,
								0, 0,	0, 0, 0, 0));

		FPanel pane = new FPanel(new FGridBagLayout());

		pane.add(connectedPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,1.0, 1.0,
								GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
								0, 0,	0, 0, 0, 0));

		return pane;
	}

	public void attach(boolean first)
	{
		this.setInitiallyFocusedComponent(showDisconnectCheckBox);
		oldDisconnected = fsa.getSessionManagerPrv().getBooleanProperty("fsa.ui.domain.showDisconnectedHosts");
		setProperties();
	}

	private void setProperties()
	{
		showDisconnectCheckBox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty("fsa.ui.domain.showDisconnectedHosts"));
	}

	/**
	 * Cancel discards edits by reloading the box from storage; OK saves.
	 */
	public void detach(boolean ok)
	{
		if (!ok)
			setProperties();
		else
			saveProperties();
	}

	public boolean checkProperties()
	{
		return true;
	}

	/**
	 * Writes nothing when the box still matches the value recorded in attach.
	 */
	public void saveProperties()
	{
		if(oldDisconnected != showDisconnectCheckBox.isSelected()){
			fsa.getSessionManagerPrv().setBooleanProperty("fsa.ui.domain.showDisconnectedHosts", showDisconnectCheckBox.isSelected());
		}
	}

	/**
	 * Clears the property so setProperties shows whatever getBooleanProperty yields for a cleared
	 * flag, then restores the value recorded in attach. For example, with true stored and false
	 * yielded after clearing, the box shows false, storage is true again, and OK then saves false
	 * because it differs from true.
	 */
	public void setDefaultProperties()
	{
		if(fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting"))) {
			fsa.getSessionManagerPrv().setProperty("fsa.ui.domain.showDisconnectedHosts", null);
			setProperties();
			fsa.getSessionManagerPrv().setBooleanProperty("fsa.ui.domain.showDisconnectedHosts",oldDisconnected);
		}
	}

	public boolean getDefault() {
		return true;
	}
}
