/*
 * Lets the user edit three session properties: the status cache size, whether status is loaded
 * initially, and HTTP gzip compression. The base dialog's show calls getMainPanel only on first
 * display, and calls attach on every display. attach reloads the fields from the session manager
 * and adds or removes the compression panel to match the server location. OK runs checkProperties,
 * and detach then saves the fields or reloads them from the session. The initial-loading checkbox
 * shows the inverse of its stored property, and initialLoadingOn controls whether unticking it
 * needs confirmation.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspmc.FspmcApi;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public final class AdvancedCommunicationPreferencesDialog extends AdvancedPreferencesDialog {

	/**
	 * Session property keys. setProperties reads them and saveProperties writes them, so both must
	 * use the same keys.
	 */
	public static final String STATUS_CACHE_SIZE = "fsa.status.cache.size";
	public static final String STATUS_INITIAL_LOADING = "fsa.status.initialStatusLoading.on";
	public static final String ZIP_ON = "fsa.comm.http.gzip.on";

	private final FspmcApi fspmc;
	// false while the checkbox is set programmatically, so no confirmation is asked
	boolean initialLoadingOn = false;

	private final FTextField statusCacheField = new FTextField(new FNumeralDocument(10));
	public FCheckBox zipCheckBox = new FCheckBox(ResourceUtils.getResourceString("zipCheckBox"));
	private final MultiLineLabel compressionHelpText = new MultiLineLabel(ResourceUtils.getResourceString("enableCompressionHelpText"));
	public FCheckBox initialStatusLoadingCheckBox = new FCheckBox(ResourceUtils.getResourceString("initialStatusLoadingCheckBox"));
	/**
	 * Built in getMainPanel but added to mainPanel only by attach. zipTempPanelWasAdded records
	 * whether it is currently in mainPanel.
	 */
	private FPanel zipTempPanel;
	private boolean zipTempPanelWasAdded = false;
	private FPanel mainPanel;
	

	
	public AdvancedCommunicationPreferencesDialog(FspmcApi fspmc, Dialog parent) {
		super("advancedCommunicationOptionsDialog", parent, ResourceUtils.getResourceString("title"));
		this.fspmc = fspmc;

		setCenterInParent(false);
	}

	public JComponent getMainPanel() {

		
		// mainPanel is kept in a field because attach later adds zipTempPanel to it or removes it.
		// The base show calls this method before attach(true), so the field is set by then.
		mainPanel = new FPanel(new FGridBagLayout());
		
		
		initialStatusLoadingCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("initialStatusLoadingCheckBoxMnemonic"));
		zipCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("zipCheckBoxMnemonic"));
		
		final FLabel statusLabel = new FLabel(ResourceUtils.getResourceString("statusCahcheLabel1"));
		statusLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("statusLabelMnemonic"));
		statusLabel.setLabelFor(statusCacheField);
		statusCacheField.setToolTipText(ResourceUtils.getResourceString("statusCacheTooltip"));
		
		final MultiLineLabel statusCacheHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("statusCacheHelpText"));
		final FLabel statusCahcheLabel2 = new FLabel(ResourceUtils.getResourceString("statusCahcheLabel2"));
		
		Insets insets = new Insets(0,0,0,0);

		FPanel statusPanel = new FPanel(new FGridBagLayout());
		statusPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("statusBorder"), insets));
		statusPanel.add(statusCacheHelpLabel, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 1.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_BOTH, 8, 16, 0, 0));
		statusPanel.add(statusLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));
		statusPanel.add(statusCacheField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
		statusPanel.add(statusCahcheLabel2, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));

		final MultiLineLabel disableIslHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("disableISLHelpText"));
		
		FPanel islPanel = new FPanel(new FGridBagLayout());
		islPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("islBorder"), insets));
		islPanel.add(disableIslHelpLabel, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));
		islPanel.add(initialStatusLoadingCheckBox, FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_NONE, 8, 16, 0, 0));

		
		
		// This panel is not added here. attach puts it at grid row 3, below the status and loading
		// panels, and only for the server type checked there.
		zipTempPanel = new FPanel(new FGridBagLayout());
		zipTempPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("zipBorder"), insets));
		zipTempPanel.add(compressionHelpText, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_BOTH, 8, 16, 0, 0));
		zipTempPanel.add(zipCheckBox, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_NONE, 8, 16, 0, 0));

				
		mainPanel.add(statusPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		mainPanel.add(islPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
								 FGridBagConstraints.Anchor.GB_NORTHWEST,
								 FGridBagConstraints.Fill.GB_NONE, 16, 0, 0, 0));

		// Fixes the field's width at 40 pixels and keeps its own preferred height.
		statusCacheField.setPreferredSize(new Dimension(40, statusCacheField.getPreferredSize().height));

		// The listener is attached only after the layout is built. setProperties guards it with
		// initialLoadingOn, so loading values does not trigger the question.
		initialStatusLoadingCheckBox.addActionListener(new CheckInitialLoadingListener());

		
		return mainPanel;
	}

	/**
	 * The checkbox shows the inverse of STATUS_INITIAL_LOADING, so selecting it turns initial
	 * loading off. Confirmation is asked only when initialLoadingOn is true. If the user declines,
	 * the box is cleared. It is asked after the click, not on its item event: the question takes
	 * the focus, and a focus loss while the click is still being handled would clear the box again.
	 */
	private final class CheckInitialLoadingListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (initialStatusLoadingCheckBox.isSelected() && initialLoadingOn) {
				if (!fspmc.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("doYouReallyDisableInitialStatusLoading"), JOptionPane.NO_OPTION)) {
					initialStatusLoadingCheckBox.setSelected(false);
				}
			}
		}
	}

	/**
	 * dispose calls this with the dialog's OK result. On cancel, the fields are refilled from the
	 * session so edits are dropped. On OK, the fields are written back.
	 */
	public void detach(boolean ok) {
		if (!ok) {
			// reset checkbox
			setProperties(fspmc.getSessionManager());
		} else {
			saveProperties();
		}
	}

	public void attach(boolean first) {
		setProperties(fspmc.getSessionManager());
		// the compression panel is shown only for server location type 1
		if (fspmc.getSessionManagerPrv().getServerLocation().getServerLocationType() == ServerLocation.HTTP_PROTOCOL) {
			// The flag prevents adding the panel twice across repeated shows. pack is called only
			// when the panel's presence actually changes, so the dialog resizes only then.
			if (!zipTempPanelWasAdded) {
				zipTempPanelWasAdded = true;
				mainPanel.add(zipTempPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0,
										 FGridBagConstraints.Anchor.GB_NORTHWEST,
										 FGridBagConstraints.Fill.GB_NONE, 16, 0, 0, 0));
				pack();
			}
		} else {
			if (zipTempPanelWasAdded) {
				zipTempPanelWasAdded = false;
				mainPanel.remove(zipTempPanel);
				pack();
			}
		}
		// attach runs on every show, so focus starts in the cache size field each time the dialog
		// is opened.
		setInitiallyFocusedComponent(statusCacheField);
	}

	private void setProperties(PropertiesStore propertiesStore) {
		statusCacheField.setText(propertiesStore.getProperty(STATUS_CACHE_SIZE));
		initialLoadingOn = false;
		// Inverted: a stored true clears the box and a stored false ticks it. Because
		// initialLoadingOn is false here, the confirmation listener does nothing.
		initialStatusLoadingCheckBox.setSelected(! propertiesStore.getBooleanProperty(STATUS_INITIAL_LOADING));
		// From here on, user clicks that tick the box ask for confirmation.
		initialLoadingOn = true;
		zipCheckBox.setSelected(propertiesStore.getBooleanProperty(ZIP_ON));
	}

	/**
	 * Saves the inverse of the checkbox, so a ticked box stores false for initial loading. The
	 * cache size is stored as the raw field text; checkProperties is what validates it.
	 */
	public void saveProperties() {
		fspmc.getSessionManagerPrv().setProperty(STATUS_CACHE_SIZE, statusCacheField.getText());
		fspmc.getSessionManagerPrv().setBooleanProperty(STATUS_INITIAL_LOADING, ! initialStatusLoadingCheckBox.isSelected());
		fspmc.getSessionManagerPrv().setBooleanProperty(ZIP_ON, zipCheckBox.isSelected());
	}

	/**
	 * Returns false and puts focus on the field when the input is unusable. Examples: "" gives the
	 * empty message; "0" or "-3" gives the invalid message; "25" passes.
	 */
	public boolean checkProperties() {

		String num = statusCacheField.getText().trim();
		if (num.length() == 0) {
			fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("statusCacheIsEmpty"));
			statusCacheField.requestFocusInWindow();
			return false;
		}
		int value = 0;
		try {
			// If parsing fails, value stays 0, so unparsable text is rejected by the same value <=
			// 0 check as zero.
			value = IntegerUtils.parseInt(num);
		} catch (FNumberFormatException e) {
		}
		if (value <= 0) {
			fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("statusCacheIsInvalid"));
			statusCacheField.requestFocusInWindow();
			return false;
		}
		return true;
	}

	public boolean allowsResetToDefaults() {
		return true;
	}

	/**
	 * Only the fields are refilled, with default values, after the user confirms. Nothing is
	 * stored until OK, and cancelling makes detach reload the session values.
	 */
	public void setDefaultProperties() {
		if (fspmc.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
			setProperties(new DefaultValuesPropertiesStore(fspmc.getSessionManager()));
		}
	}

	

}
