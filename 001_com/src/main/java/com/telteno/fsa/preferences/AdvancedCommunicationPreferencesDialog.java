/*
 * Lets the user edit five session properties (status cache size, initial status loading, gzip
 * compression, and background refresh of alerts and reports) inside the advanced dialog frame. The
 * base show() lays out the widgets once through getMainPanel, then calls attach on every opening.
 * attach loads the stored values into the widgets and the old* fields, and adds or removes the
 * compression section to match the server location type. On closing, checkProperties validates the
 * cache size, and detach either writes back only the values that differ from the snapshots or
 * reloads them on cancel.
 */
package com.telteno.fsa.preferences;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FNumeralDocument;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AdvancedCommunicationPreferencesDialog extends AdvancedPreferencesDialog implements Debug {

    static final JTrace T = JTrace.CREATE_TRACE();
    
    // Properties -----------------------------------------------------

    public static final String REPORTS_BACKGORUND
        = "fsa.comm.service.reports.background";

    public static final String ALERTS_BACKGORUND
        = "fsa.comm.service.alerts.background";

    public static final String STATUS_CACHE_SIZE
        = "fsa.status.cache.size";

    public static final String STATUS_INITIAL_LOADING
        = "fsa.status.initialStatusLoading.on";

    public static final String ZIP_ON
        = "fsa.comm.http.gzip.on";

    // Variables ------------------------------------------------------

    private final FsaPrivateApi fsa;

    /**
     * Guards the confirmation prompt: setProperties clears it while it sets the checkbox from the
     * stored value, so that programmatic change does not ask the user, then sets it again.
     */
    boolean initialLoadingOn = false;
    FTextField statusCacheField;
    public FCheckBox zipCheckBox;
    private MultiLineLabel compressionHelpText;
    /**
     * Checked means initial status loading is off: setProperties selects it when the stored
     * property is false, and saveProperties writes the negation of its state.
     */
    public FCheckBox initialStatusLoadingCheckBox;
    private JPanel zipTempPanel;
    /**
     * True while zipTempPanel is a child of mainPanel, so attach adds or removes it only once per
     * change of server location type.
     */
    private boolean zipTempPanelWasAdded = false;
    /**
     * Values read by the last setProperties call; saveProperties writes a property only when its
     * widget differs from these.
     */
    private String oldStatusCashe;
    private boolean oldZipOn;
    private boolean oldInitialLoading;

    private boolean oldAlertsBackground;
    private boolean oldReportsBackground;
    public FCheckBox refreshReports;
    public FCheckBox refreshAlerts;

    private JPanel mainPanel;

    // Constructor ----------------------------------------------------

    public AdvancedCommunicationPreferencesDialog(FsaPrivateApi fsa,
                                                  Dialog parent) {
        // Widgets exist from construction so attach, detach and setDefaultProperties can use them;
        // getMainPanel only lays them out, and the base class calls it once, on first show.
        super(parent, Resources.get("title"));
        
        this.statusCacheField
            = new FTextField(new FNumeralDocument(10));

        this.zipCheckBox = new FCheckBox(Resources.get("zipCheckBox"));
        this.compressionHelpText
            = new MultiLineLabel(Resources.get("enableCompressionHelpText"));

        this.initialStatusLoadingCheckBox
            = new FCheckBox(Resources.get("initialStatusLoadingCheckBox"));

        this.refreshReports = new FCheckBox(Resources.get("refreshReportsCheckBox"));
        this.refreshAlerts = new FCheckBox(Resources.get("refreshAlertsCheckBox"));

        this.fsa = fsa;
    }

    // Local private functions ----------------------------------------

    class CheckInitialLoadingListener implements ItemListener {
        /**
         * Selecting the box turns initial status loading off, so when the user selects it the GUI
         * manager asks for confirmation, and on refusal the box is cleared again. Clearing fires a
         * DESELECTED event, which never prompts.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED && initialLoadingOn) {
                if (!fsa.getGUIManagerPrv().userConfirmed(
                     Resources.get("doYouReallyDisableInitialStatusLoading"),
                     1)) {
                    initialStatusLoadingCheckBox.setSelected(false);
                }
            }
        }
    }

    // Overriden public functions -------------------------------------
    
    public Component getMainPanel() {
        // Builds titled sections on a grid: status cache in row 0, initial loading in row 1,
        // background refresh in row 2; the compression section is built here but placed in row 3
        // only by attach.
        mainPanel
            = new FPanel(new FGridBagLayout());
        JPanel statusPanel = new FPanel(new FGridBagLayout());
        statusPanel
            .setBorder(new FTitledBorder(Resources.get("statusBorder"),
                                         0));
        
        initialStatusLoadingCheckBox
            .setMnemonic(Resources.getMnemonic("initialStatusLoadingCheckBoxMnemonic"));

        zipCheckBox
            .setMnemonic(Resources.getMnemonic("zipCheckBoxMnemonic"));

        JLabel statusLabel = new FLabel(Resources.get("statusCahcheLabel1"));
        statusLabel.setDisplayedMnemonic
            (Resources.getMnemonic("statusLabelMnemonic"));
        statusLabel.setLabelFor(statusCacheField);
        statusCacheField.setToolTipText(Resources.get("statusCacheTooltip"));

        // The help text spans the three columns of the row below: label, numeric field, and the
        // unit label after the field.
        statusPanel.add(new MultiLineLabel(Resources.get("statusCacheHelpText")),
                        FGridBagLayout.getSharedConstraints
                        (0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                         GridBagConstraints.BOTH, 5, 40, 5, 10, 0, 0));

        statusPanel.add(statusLabel,
                        FGridBagLayout.getSharedConstraints
                        (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                         GridBagConstraints.HORIZONTAL, 5, 40, 5, 10, 0, 0));
        statusPanel.add(statusCacheField,
                        FGridBagLayout.getSharedConstraints
                        (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                         GridBagConstraints.HORIZONTAL, 5, 5, 5, 10, 0, 0));
        statusPanel.add(new FLabel(Resources.get("statusCahcheLabel2")),
                        FGridBagLayout.getSharedConstraints
                        (2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                         GridBagConstraints.HORIZONTAL, 5, 5, 5, 10, 0, 0));

        JPanel islPanel = new FPanel(new FGridBagLayout());
        islPanel.setBorder(new FTitledBorder(Resources.get("islBorder"),
                                             0));
        islPanel.add(new MultiLineLabel(Resources.get("disableISLHelpText")),
                     FGridBagLayout.getSharedConstraints
                     (0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                      GridBagConstraints.HORIZONTAL, 5, 40, 5, 10, 0, 0));
        islPanel.add(initialStatusLoadingCheckBox,
                     FGridBagLayout.getSharedConstraints
                     (0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                      GridBagConstraints.NONE, 5, 40, 5, 10, 0, 0));

        zipTempPanel = new FPanel(new FGridBagLayout());
        zipTempPanel.setBorder(new FTitledBorder(Resources.get("zipBorder"),
                                                 0));

        zipTempPanel.add(compressionHelpText,
                         FGridBagLayout.getSharedConstraints
                         (0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                          GridBagConstraints.BOTH, 5, 40, 5, 10, 0, 0));

        zipTempPanel.add(zipCheckBox,
                         FGridBagLayout.getSharedConstraints
                         (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                          GridBagConstraints.NONE, 5, 40, 5, 10, 0, 0));

        final JPanel refresh = new FPanel(new FGridBagLayout());
        refresh.setBorder(new FTitledBorder(Resources.get("refreshBorder"),
                                         0));

        refreshAlerts.setMnemonic(Resources.getMnemonic("refreshAlertsCheckBoxMnemonic"));
        refreshReports.setMnemonic(Resources.getMnemonic("refreshReportsCheckBoxMnemonic"));
        
        refresh.add(refreshAlerts,
                         FGridBagLayout.getSharedConstraints
                         (0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.WEST,
                          GridBagConstraints.NONE, 5, 40, 5, 10, 0, 0));
        refresh.add(refreshReports,
                         FGridBagLayout.getSharedConstraints
                         (0, 1, 4, 1, 1.0, 0.0, GridBagConstraints.WEST,
                         GridBagConstraints.NONE, 5, 40, 5, 10, 0, 0));

        // Anchor 18 and fill 0 are the numeric values of GridBagConstraints.NORTHWEST and NONE, in
        // the same slots the inner panels fill with named constants; the refresh section uses fill
        // 2 (HORIZONTAL) and vertical weight 1.0, so it takes spare height, shared with the
        // compression section when attach adds it.
        mainPanel.add(statusPanel,
                FGridBagLayout.getSharedConstraints(0, 0, 3, 1,
                1.0, 0.0,
                18, 0, 0, 5, 0, 5,
                0, 0));
        mainPanel.add(islPanel,
                FGridBagLayout.getSharedConstraints(0, 1, 3, 1,
                1.0, 0.0,
                18, 0, 0, 5, 0, 5,
                0, 0));
        mainPanel.add(refresh,
                FGridBagLayout.getSharedConstraints(0, 2, 3, 1,
                1.0, 1.0,
                18, 2, 0, 5, 0, 5,
                0, 0));
        
        // Narrows the field to 40 pixels while keeping its own preferred height.
        Dimension ps =
            new Dimension(40, statusCacheField.getPreferredSize().height);
        statusCacheField.setPreferredSize(ps);
        // A listener is registered each time this method runs; the base class calls it once, when
        // the dialog is first shown.
        initialStatusLoadingCheckBox.addItemListener(new CheckInitialLoadingListener());
        
        return mainPanel;
    }
    
    /**
     * Cancel or window close (ok false) discards edits by reloading the widgets from the stored
     * properties; OK writes the changed values. For OK, the base dispose has already passed
     * checkProperties.
     */
    public void detach(boolean ok) {
        if (!ok) {
            setProperties();
        } else {
            saveProperties();
        }
    }
    
    public void attach(boolean first) {
        // Reloads widgets and snapshots on every opening, so property values changed since the
        // last opening are shown.
        setProperties();
        
        // The compression settings are shown only for server location type 1
        if (fsa.getSessionManagerPrv().getServerLocation()
            .getServerLocationType() == 1) {
            if (!zipTempPanelWasAdded) {
                zipTempPanelWasAdded = true;
                mainPanel.add(zipTempPanel,
                              FGridBagLayout.getSharedConstraints
                              (0, 3, 3, 1, 1.0, 1.0, 18, 0, 0, 5, 0, 5, 0, 0));
                // pack resizes the dialog to fit the section just added or removed.
                pack();
            }
        } else {
            if (zipTempPanelWasAdded) {
                zipTempPanelWasAdded = false;
                mainPanel.remove(zipTempPanel);
                pack();
            }
        }
        
        setInitiallyFocusedComponent(statusCacheField);
    }
    
    /**
     * Copies each stored property into its widget and into the matching old* field. A stored true
     * for initial loading gives an unchecked box. Within this class it runs from attach and from
     * detach on cancel.
     */
    private void setProperties() {
        oldReportsBackground  = fsa.getSessionManagerPrv()
            .getBooleanProperty(REPORTS_BACKGORUND);
        refreshReports.setSelected(oldReportsBackground);
        oldAlertsBackground  = fsa.getSessionManagerPrv()
            .getBooleanProperty(ALERTS_BACKGORUND);
        refreshAlerts.setSelected(oldAlertsBackground);
        
        oldStatusCashe = fsa.getSessionManagerPrv().
            getProperty(STATUS_CACHE_SIZE);
        statusCacheField.setText(oldStatusCashe);
        
        oldInitialLoading = fsa.getSessionManagerPrv()
            .getBooleanProperty(STATUS_INITIAL_LOADING);
        // Clearing the flag around setSelected keeps CheckInitialLoadingListener from prompting
        // while the box is set from the stored value.
        initialLoadingOn = false;
        initialStatusLoadingCheckBox.setSelected(!oldInitialLoading);
        initialLoadingOn = true;
        
        oldZipOn = fsa.getSessionManagerPrv().getBooleanProperty(ZIP_ON);
        zipCheckBox.setSelected(oldZipOn);
    }
    
    /**
     * Writes only properties whose widget differs from the last snapshot, leaving unchanged keys
     * untouched in the session manager.
     */
    public void saveProperties() {
        if (oldReportsBackground != refreshReports.isSelected()) {
            fsa.getSessionManagerPrv()
            .setBooleanProperty(REPORTS_BACKGORUND,
                    refreshReports.isSelected());
        }
        if (oldAlertsBackground != refreshAlerts.isSelected()) {
            fsa.getSessionManagerPrv()
            .setBooleanProperty(ALERTS_BACKGORUND,
                    refreshAlerts.isSelected());
        }
        if (! oldStatusCashe.equals(statusCacheField.getText())) {
            fsa.getSessionManagerPrv().setProperty(STATUS_CACHE_SIZE,
                                                   statusCacheField.getText());
        }
        // Because the box is the inverse of the property, equality here means a change. Example:
        // stored true loads an unchecked box; the user checks it, so true == true and the property
        // is written as !true, that is false.
        if (oldInitialLoading == initialStatusLoadingCheckBox.isSelected()) {
            fsa.getSessionManagerPrv()
                .setBooleanProperty(STATUS_INITIAL_LOADING,
                                    ! initialStatusLoadingCheckBox.isSelected());
        }
        if (oldZipOn != zipCheckBox.isSelected()) {
            fsa.getSessionManagerPrv().setBooleanProperty(ZIP_ON,
                                                          zipCheckBox.isSelected());
        }
    }
    
    /**
     * The base dispose calls this only when OK was pressed; returning false keeps the dialog open
     * with focus on the cache field.
     */
    public boolean checkProperties() {
        String num = statusCacheField.getText().trim();

        if (num.length() == 0) {
            statusCacheField.requestFocus();
            fsa.getGUIManagerPrv()
                .showErrorMessage(Resources.get("statusCacheIsEmpty"));
            return false;
        }

        // An unchanged value passes without parsing. A changed value that is not a number or
        // exceeds the int range (for example 9999999999, which makes parseInt throw) leaves value
        // at 0 and is rejected, as is any value at or below zero.
        if (! num.equals(oldStatusCashe)) {
            int value = 0;
            try {
                value = Integer.parseInt(num);
            } catch (NumberFormatException nfEx) {
            }
            if (value <= 0) {
                statusCacheField.requestFocus();
                fsa.getGUIManagerPrv()
                    .showErrorMessage(Resources.get("statusCacheIsInvalid"));

                return false;
            }
        }
        return true;
    }

    /**
     * Always true, so the base show enables the defaults button on every opening.
     */
    public boolean getDefault() {
        return true;
    }

    /**
     * After confirmation, removes each property from the session manager and shows what it then
     * returns, so the reset reaches the store at once rather than on OK. The old* snapshots are
     * not refreshed: a later OK compares the reset widgets against the values loaded at attach and
     * writes any that differ.
     */
    public void setDefaultProperties() {
        if (fsa.getGUIManagerPrv()
            .userConfirmed(Resources.get("wantToResetSetting"))) {
            fsa.getSessionManagerPrv().removeProperty(STATUS_CACHE_SIZE);
            statusCacheField.setText(fsa.getSessionManagerPrv()
                    .getProperty(STATUS_CACHE_SIZE));
            
            fsa.getSessionManagerPrv().removeProperty(ALERTS_BACKGORUND);
            refreshAlerts.setSelected(fsa.getSessionManagerPrv()
                    .getBooleanProperty(ALERTS_BACKGORUND));
            fsa.getSessionManagerPrv().removeProperty(REPORTS_BACKGORUND);
            refreshReports.setSelected(fsa.getSessionManagerPrv()
                    .getBooleanProperty(REPORTS_BACKGORUND));
            
            fsa.getSessionManagerPrv().removeProperty(STATUS_INITIAL_LOADING);
            initialStatusLoadingCheckBox.setSelected
                (!fsa.getSessionManagerPrv()
                 .getBooleanProperty(STATUS_INITIAL_LOADING));
            // Compression is reset only for server location type 1, the same case in which attach
            // shows its section.
            if (fsa.getSessionManagerPrv().getServerLocation()
                .getServerLocationType() == 1) {
                fsa.getSessionManagerPrv().removeProperty(ZIP_ON);
                zipCheckBox.setSelected(fsa.getSessionManagerPrv()
                                        .getBooleanProperty(ZIP_ON));
            }
        }
    }

}
