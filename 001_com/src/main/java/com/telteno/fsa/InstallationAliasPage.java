/*
 * A tab page of the connection dialog that edits four session properties (installation timeout,
 * browsing timeout, maximum concurrent operations and the show-progress flag) and can delete cache
 * entries from disk. When the dialog is shown, attach(dialog) snapshots the stored values and
 * attach() copies them into the widgets. On OK, checkProperties validates the numeric fields and
 * saveProperties writes back only the values that differ from the snapshot. setDefaultProperties
 * and saveProperties both rely on that snapshot, so attach(dialog) must have run first. detach
 * empties the text fields when the dialog closes.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsii.FSII;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FNumeralDocument;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.border.TitledBorder;

/**
 * The preferences page specific to Installation settings. The page
 * contains widgets for modifying installation-related things,
 * like the installation and browsing timeouts, the maximum number of
 * concurrent operations, progress display and clearing the cache.
 */
public final class InstallationAliasPage extends PreferencesAliasPage {
    /**
     * These three localized names are passed to checkField and inserted into its error messages,
     * so the user can tell which field failed.
     */
    private static final String browsing =
        Resources.get("browsing");

    private static final String installation =
        Resources.get("installation");

    private static final String operationsName =
        Resources.get("operations");

    /**
     * Property keys under which the four settings are read from and written to the session
     * manager.
     */
    public static final String installationTimeoutPropertiesName =
        "fsii.installationTimeout";

    public static final String browsingTimeoutPropertiesName =
        "fsii.browsingTimeout";

    public static final String isShowProgressOnHostPropertiesName =
        "fsii.isShowProgressOnHost";
    
    public static final String maxConcurrentOperations =
        "fsii.installation.maxConcurrentOperations";

    /**
     * The api.
     */
    private final FsaPrivateApi fsa;


    /**
     * The installation timeout field.
     */
    private final FTextField installationTimeoutField =
        new FTextField(new FNumeralDocument(20),
                       null, 6);

    /**
     * The browsing timeout field.
     */
    private final FTextField browsingTimeoutField =
        new FTextField(new FNumeralDocument(20),
                       null, 6);

    /**
     * The maximum concurrent installations field.
     */
    private FTextField
        operations = new FTextField(new FNumeralDocument(20), null, 6);

    /**
     * User wants progress dialog to be shown only on host workstation.
     */
    private final FCheckBox showProgressCheckbox =
        new FCheckBox(Resources.get("showProgress"));
    
    /** The clear cache button. */
    private final FButton clearCacheButton =
        new FButton(Resources.get("clearCacheButton"));

    /** the old installation timout value */
    private String oldInstallationTimout;
    /** the old browsing timeout value */
    private String oldBrowsingTimeout;
    /** the old maximum concurrent operations value */
    private String oldOperations;
    /** the old state of the checkbox indicating whether show progress on
     * host or not */
    private boolean oldProgressCheckBox = false;
    /* the dialog that contains this page*/
    private ConnectionAliasesDialog dialog;
    /**
     * Creates a new instance of the page.
     * @param fsa The api
     * @param dialog The dialog that shows all the property pages
     */
    InstallationAliasPage(FsaPrivateApi fsa, ConnectionAliasesDialog dialog) {
        // The title of the page.
        super(Resources.get("pageTitle"));
        // Kept so that checkField can bring this page's tab to the front when a field is empty.
        this.dialog = dialog;
        this.fsa = fsa;

        FLabel installationTimeoutLabel =
            new FLabel(Resources.get("installationTimeoutLabel"));
        installationTimeoutLabel.setLabelFor(installationTimeoutField);
        installationTimeoutLabel.setDisplayedMnemonic
            (Resources.getMnemonic("installationTimeoutLabelMnemonic"));

        FLabel browsingTimeoutLabel =
            new FLabel(Resources.get("browsingTimeoutLabel"));
        browsingTimeoutLabel.setLabelFor(browsingTimeoutField);
        browsingTimeoutLabel.setDisplayedMnemonic
            (Resources.getMnemonic("browsingTimeoutLabelMnemonic"));

        FPanel settingsPanel = new FPanel(new FGridBagLayout());
        settingsPanel.setBorder(new FTitledBorder(Resources.get("borderTitle"),
                                                    TitledBorder.DEFAULT_POSITION));

        FPanel progressIndicatorPanel = new FPanel(new FGridBagLayout());
        progressIndicatorPanel.setBorder(new FTitledBorder(Resources.get
            ("showProgressBorderTitle"),
            TitledBorder.DEFAULT_POSITION));

        // Replaces the instance created by the field initializer; the label, the layout and the
        // sizing below all use this new field.
        operations = new FTextField(new FNumeralDocument(20), null, 6);

        FLabel operationsLabel =
            new FLabel(Resources.get("maximumOperationsLabel"));
        operationsLabel.setLabelFor(operations);
        operationsLabel.setDisplayedMnemonic
            (Resources.getMnemonic("maximumOperationsLabelMnemonic"));

        showProgressCheckbox.setMnemonic
            (Resources.getMnemonic("showProgressMnemonic"));
        clearCacheButton.setMnemonic
            (Resources.getMnemonic("clearCacheButtonMnemonic"));

        settingsPanel.add(new MultiLineLabel(Resources.get("helpText")),
                          FGridBagLayout.getSharedConstraints
                          (0, 0, 3, 1, 1.0, 0.0,
                           GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH,
                           0, 40, 0, 0, 0, 0));

        settingsPanel.add(installationTimeoutLabel,
                          FGridBagLayout.getSharedConstraints
                          (0, 1, 1, 1, 1.0, 0.0,
                           GridBagConstraints.EAST,
                           GridBagConstraints.NONE,
                           0, 40, 0, 0, 0, 0));

        settingsPanel.add(installationTimeoutField,
                          FGridBagLayout.getSharedConstraints
                          (1, 1, 1, 1, 0.0, 0.0,
                           GridBagConstraints.EAST,
                           GridBagConstraints.HORIZONTAL,
                           0, 5, 0, 0, 0, 0));

        settingsPanel.add(new FLabel(Resources.get("secondsLabel")),
                          FGridBagLayout.getSharedConstraints
                          (2, 1, 1, 1, 0.0, 0.0,
                           GridBagConstraints.WEST,
                           GridBagConstraints.HORIZONTAL,
                           0, 5, 0, 10, 0, 0));

        settingsPanel.add(browsingTimeoutLabel,
                          FGridBagLayout.getSharedConstraints
                          (0, 2, 1, 1, 1.0, 0.0,
                           GridBagConstraints.EAST,
                           GridBagConstraints.NONE,
                           10, 40, 0, 0, 0, 0));

        settingsPanel.add(browsingTimeoutField,
                          FGridBagLayout.getSharedConstraints
                          (1, 2, 1, 1, 0.0, 0.0,
                           GridBagConstraints.EAST,
                           GridBagConstraints.HORIZONTAL,
                           10, 5, 0, 0, 0, 0));

        settingsPanel.add(new FLabel(Resources.get("secondsLabel")),
                          FGridBagLayout.getSharedConstraints
                          (2, 2, 1, 1, 0.0, 0.0,
                           GridBagConstraints.WEST,
                           GridBagConstraints.HORIZONTAL,
                           10, 5, 0, 10, 0, 0));
        settingsPanel.add(operationsLabel,
                          FGridBagLayout.getSharedConstraints
                          (0, 3, 1, 1, 1.0, 0.0,
                           GridBagConstraints.EAST,
                           GridBagConstraints.NONE,
                           10, 40, 0, 0, 0, 0));

        settingsPanel.add(operations,
                          FGridBagLayout.getSharedConstraints
                          (1, 3, 1, 1, 0.0, 0.0,
                           GridBagConstraints.EAST,
                           GridBagConstraints.HORIZONTAL,
                           10, 5, 0, 0, 0, 0));

        progressIndicatorPanel.add
                          (showProgressCheckbox,
                          FGridBagLayout.getSharedConstraints
                          (0, 0, 1, 1, 1.0, 0.0,
                           GridBagConstraints.EAST,
                           GridBagConstraints.HORIZONTAL,
                           0, 40, 0, 0, 0, 0));
        this.setLayout(new FGridBagLayout());

        FPanel clearCachePanel = new FPanel(new FGridBagLayout());
        clearCachePanel.setBorder(new FTitledBorder(Resources.get("clearCacheBorderTitle"),
                                                    TitledBorder.DEFAULT_POSITION));

        clearCachePanel.add(new MultiLineLabel(Resources.get("clearCacheHelp"),
                                               0.3, 1.0),
                            FGridBagLayout.getSharedConstraints
                            (0, 0, 1, 1, 1.0, 0.0,
                             GridBagConstraints.CENTER,
                             GridBagConstraints.BOTH,
                             0, 40, 0, 0, 0, 0));

        clearCachePanel.add(clearCacheButton,
                            FGridBagLayout.getSharedConstraints
                            (1, 0, 1, 1, 1.0, 0.0,
                             GridBagConstraints.CENTER,
                             GridBagConstraints.NONE,
                             0, 10, 0, 0, 0, 0));

        this.add(settingsPanel, FGridBagLayout.getSharedConstraints
                 (0, 0, 1, 1, 1.0, 0.0,
                  GridBagConstraints.NORTH,
                  GridBagConstraints.BOTH,
                  0, 0, 0, 0, 0, 0));
        this.add(progressIndicatorPanel, FGridBagLayout.getSharedConstraints
                 (0, 1, 1, 1, 1.0, 1.0,
                  GridBagConstraints.NORTH,
                  GridBagConstraints.HORIZONTAL,
                  0, 0, 0, 0, 0, 0));
        this.add(clearCachePanel, FGridBagLayout.getSharedConstraints
                 (0, 2, 1, 1, 1.0, 1.0,
                  GridBagConstraints.NORTH,
                  GridBagConstraints.HORIZONTAL,
                  0, 0, 0, 0, 0, 0));

        // Before the page is displayed the component may have no font yet; in that case a fixed
        // width of 40 pixels is used instead of a measured one.
        int fieldWidth;
        Font f = this.getFont();
        if (f != null) {
            FontMetrics fm = this.getFontMetrics(f);
            fieldWidth = fm.stringWidth("000000");
        } else {
            fieldWidth = 40;
        }
        // One Dimension object is shared by all three fields; its height is taken from the
        // installation field's own preferred height, so only the width is changed.
        Dimension ps =
           new Dimension(fieldWidth, installationTimeoutField.
                         getPreferredSize().height);
        // Size the numeric fields to the width of six digits.
        installationTimeoutField.setPreferredSize(ps);
        browsingTimeoutField.setPreferredSize(ps);
        operations.setPreferredSize(ps);

        // The clear-cache button has no property of its own; it acts on the disk at once,
        // independently of OK or Cancel.
        clearCacheButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearFSIICache();
                }
            });
    }

    /**
     * The snapshot must be taken before attach() fills the widgets, because saveProperties later
     * compares the edited text with these strings to decide which properties to write.
     */
    public final void attach(ConnectionAliasesDialog dialog) {
        oldInstallationTimout = 
                fsa.getSessionManagerPrv().getProperty(installationTimeoutPropertiesName);
        oldBrowsingTimeout = fsa.getSessionManagerPrv().getProperty
                                                (browsingTimeoutPropertiesName);
        oldOperations = fsa.getSessionManagerPrv().getProperty
                                                (maxConcurrentOperations);
        oldProgressCheckBox = fsa.getSessionManagerPrv().getBooleanProperty
                                                (isShowProgressOnHostPropertiesName);
        attach();
    }

    /**
     * The numeric fields show the int value returned by getIntProperty, formatted with
     * Integer.toString. setDefaultProperties also calls this method on its own to reload the
     * widgets.
     */
    public final void attach() {
        installationTimeoutField.setText
                (Integer.toString
                 (fsa.getSessionManagerPrv().getIntProperty
                  (installationTimeoutPropertiesName)));
        operations.setText
             (Integer.toString
              (fsa.getSessionManagerPrv().getIntProperty
               (maxConcurrentOperations)));

        browsingTimeoutField.setText
                (Integer.toString
                 (fsa.getSessionManagerPrv().getIntProperty
                  (browsingTimeoutPropertiesName)));
        showProgressCheckbox.setSelected
                (fsa.getSessionManagerPrv().getBooleanProperty
                     (isShowProgressOnHostPropertiesName));
    }

    /**
     * The ok flag is ignored: the text fields are always emptied, and the checkbox keeps its state
     * until the next attach().
     */
    public final void detach(ConnectionAliasesDialog dialog, boolean ok) {
        installationTimeoutField.setText(null);
        browsingTimeoutField.setText(null);
        operations.setText(null);
    }

    /**
     * The page holds no per-location state, so switching locations in the dialog leaves it
     * unchanged.
     */
    final void setServerLocation(ServerLocation location) {
    }

    /**
     * Checks a field that shold contain value larger than zero.
     * @return true if a field has valid value, otherwise false.
     */
    private boolean checkField(FTextField field, String str) {
        // Surrounding blanks are trimmed first, so " 30 " counts as 30. An empty field also
        // selects this page's tab before the error is shown.
        String num = field.getText().trim();
        if (num.length() == 0) {
            field.requestFocus();
            dialog.setSelected(this);
            fsa.getGUIManagerPrv().showErrorMessage
                (Resources.get("timeoutIsEmpty", str));
            return false;
        }
        
        // A parse failure leaves value at 0. Non-numeric or overflowing text such as "99999999999"
        // therefore takes the invalid branch below instead of throwing, and so does "0".
        int value = 0;
        try {
            value = Integer.parseInt(num);
        } catch (NumberFormatException nfEx) {}
         // This branch does not select the tab itself; the dialog's ok() selects the tab of the
         // first page whose checkProperties returns false.
         if (value <= 0) {
             field.requestFocus();
             fsa.getGUIManagerPrv().showErrorMessage
                 (Resources.get("timeoutIsInvalid", str));
             return false;
         }
        return true;
    }

    /**
     * The && chain stops at the first bad field, checking installation, then browsing, then
     * operations, so at most one error message appears per OK press.
     */
    public boolean checkProperties() {
        if (checkField(installationTimeoutField, installation) &&
            checkField(browsingTimeoutField, browsing) &&
            checkField(operations, operationsName)) {
                return true;
        }
        return false;
    }

    /**
     * Each trimmed field is compared with its snapshot string, and only a differing value is
     * written. For example, a snapshot of "30" and a field containing " 30 " cause no write.
     */
    public void saveProperties() {
        if (!(oldInstallationTimout.equals(installationTimeoutField.getText().
                         trim()))) {
            fsa.getSessionManagerPrv().setProperty
                (installationTimeoutPropertiesName,
                 installationTimeoutField.getText().trim());
        }
 
        if (!(oldBrowsingTimeout.equals(browsingTimeoutField.getText().
                         trim()))) {
            fsa.getSessionManagerPrv().setProperty
                (browsingTimeoutPropertiesName,
                 browsingTimeoutField.getText().trim());
        }
        
        if (!(oldOperations.equals(operations.getText().trim()))) {
            fsa.getSessionManagerPrv().setProperty
                 (maxConcurrentOperations,
                  operations.getText().trim());
        }

        // The checkbox is compared with the boolean snapshot rather than text, and is written only
        // when it was toggled.
        if (oldProgressCheckBox != showProgressCheckbox.isSelected()) {
            fsa.getSessionManagerPrv().setBooleanProperty
                (isShowProgressOnHostPropertiesName,
                 showProgressCheckbox.isSelected());
        }
    }

    /**
     * Loads the default installation settings into this page. The stored
     * values are restored afterwards, so the defaults take effect only
     * when the page is saved.
     */
    public void setDefaultProperties() {
        // Ask for confirmation
        if (fsa.getGUIManagerPrv().userConfirmed
                (Resources.get("wantToResetSetting"))) {
            // Set all installation related properties to null
            SessionManagerPrv sessionManagerPrv = fsa.getSessionManagerPrv();
            // With these keys cleared, attach() below fills the widgets with whatever the session
            // manager returns for unset keys, and that is what the user sees as the defaults.
            sessionManagerPrv.setProperty(installationTimeoutPropertiesName, null);
            sessionManagerPrv.setProperty(browsingTimeoutPropertiesName, null);
            sessionManagerPrv.setProperty(maxConcurrentOperations, null);
            sessionManagerPrv.setProperty(isShowProgressOnHostPropertiesName, null);
            attach();
            // The stored values are put back from the attach(dialog) snapshot, not from any edits
            // made since. The widgets keep the default values, so a later OK writes them because
            // they differ from the snapshot.
            sessionManagerPrv.setProperty(installationTimeoutPropertiesName,
                                          oldInstallationTimout);
            sessionManagerPrv.setProperty(browsingTimeoutPropertiesName,
                                          oldBrowsingTimeout);
            sessionManagerPrv.setProperty(maxConcurrentOperations, oldOperations);
            sessionManagerPrv.setBooleanProperty(isShowProgressOnHostPropertiesName,
                                                 oldProgressCheckBox);
        }
    }

    /**
     * Always reset button is enabled on page.
     * @return true returns always from this method.
     */
    public boolean getDefault() {
        // The dialog's tab-change listener uses this value to enable or disable its Restore
        // Defaults button whenever this tab is selected.
        return true;
    }

    private void clearFSIICache() {
        // the dialog asks for confirmation to clear cache

        int askConfirmation = fsa.getGUIManagerPrv().askConfirmation
                                    (Resources.get("clearCacheConfirmation"));

        // Only a return value of 0 from askConfirmation is treated as consent; any other answer
        // leaves the cache untouched.
        if (askConfirmation == 0) {

            // The path is the FSA home followed by the cacheDir property with '/' turned into the
            // platform separator, plus a trailing separator. For example, a cacheDir of "a/b" on
            // Windows becomes "a\b\" appended to the home directory.
            String fsaTempPath = fsa.getSessionManagerPrv().getFSAHome()
                                 + fsa.getSessionManagerPrv().getProperty
                                 ("fsii.cacheDir").
                                    replace('/',File.separatorChar)
                                 + File.separator;
            File dirTemp = new File(fsaTempPath);
            // File.list returns null when the path is not a directory or cannot be read; in that
            // case nothing is deleted and no message is shown.
            String[] files = dirTemp.list();
            if (files != null) {
                // Entries are filtered by FSII.isClearCacheName, so other files in the same
                // directory are left in place.
                for (int i = 0; i < files.length; i++) {
                    // Only entries recognised as cache entries are deleted
                    if (FSII.isClearCacheName(files[i])) {
                        try {
                            IOUtils.deleteFile(new File(fsaTempPath +
                                                        files[i]));
                        } catch (IOException ex) {
                            fsa.getGUIManagerPrv().showErrorMessage
                                (Resources.get("cannotClearCache",
                                               ex.getMessage()));
                            // The first failed deletion shows one error and stops the loop;
                            // entries already deleted stay deleted and later ones are not
                            // attempted.
                            break;
                        }
                    }
                }
            }
        }
    }
}
