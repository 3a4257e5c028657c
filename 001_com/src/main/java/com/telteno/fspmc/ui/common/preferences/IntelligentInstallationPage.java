/*
 * Builds a preferences page with three positive-integer fields (installation timeout, browsing
 * timeout, maximum concurrent operations), a show-progress checkbox and a button that clears
 * cached files. attach fills the widgets from fsa.getSessionManager(). checkValues validates the
 * three fields in order and stops at the first bad one. saveValues writes the trimmed texts and
 * the checkbox state into fsa.getSessionManagerPrv(). restoreDefaultValues only refills the
 * widgets from a defaults view after confirmation, so nothing is stored until saveValues runs,
 * while clearing the cache acts at once, outside that cycle.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.common.fsii.DomainManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.IOException;
import javax.swing.JOptionPane;

/**
 * Intelligent Installation configuration dialog page.
 */
final class IntelligentInstallationPage
        extends PreferencesPage {

    /**
     * Display names of the three fields, resolved once when the class loads and inserted into the
     * empty and invalid error messages that checkField builds.
     */
    private static final String BROWSING = ResourceUtils.getResourceString(
            "browsing");

    private static final String INSTALLATION = ResourceUtils.getResourceString(
            "installation");

    private static final String OPERATIONS_NAME = ResourceUtils.getResourceString(
            "operations");

    /**
     * Gives access to the property stores and to the GUI manager used for error messages and
     * confirmations; fixed at construction.
     */
    private final  FsaPrivateApi fsa;

    /**
     * All three numeric fields use the same numeral document type and six columns; the constructor
     * overrides their preferred width at its end.
     */
    private final FTextField installationTimeoutField = new FTextField(
            new FNumeralDocument( 20 ),null, 6);
    private final FTextField browsingTimeoutField = new FTextField(
            new FNumeralDocument( 20 ),null, 6);
    /**
     * Not final because the constructor replaces the instance created here; the one built there is
     * the widget that is labelled, laid out, loaded, validated and saved.
     */
    private FTextField operations = new FTextField(new FNumeralDocument(20), null, 6);
    private final FCheckBox showProgressCheckbox =
            new FCheckBox(ResourceUtils.getResourceString("showProgress"));

    /**
     * Builds three titled sub-panels, fills them, stacks them vertically on the page, fixes the
     * numeric fields' width and wires the clear-cache button. No property is read here; values
     * arrive on attach.
     */
    IntelligentInstallationPage( final FsaPrivateApi fsa ) {

        super(new FGridBagLayout());

        this.fsa = fsa;

        FLabel installationTimeoutLabel = new FLabel(
                ResourceUtils.getResourceString("installationTimeoutLabel"));
        // Linking the label to the field lets the label's mnemonic move keyboard focus into the
        // field.
        installationTimeoutLabel.setLabelFor(installationTimeoutField);
        installationTimeoutLabel.setDisplayedMnemonic(ResourceUtils.
                getMnemonicFromResources("installationTimeoutLabelMnemonic"));

        FLabel browsingTimeoutLabel = new FLabel(
                ResourceUtils.getResourceString("browsingTimeoutLabel"));
        browsingTimeoutLabel.setLabelFor( browsingTimeoutField );
        browsingTimeoutLabel.setDisplayedMnemonic( ResourceUtils.getMnemonicFromResources("browsingTimeoutLabelMnemonic") );

        Insets titledBorderInsets = new Insets(0, 0, 0, 0);

        FPanel settingsPanel = new FPanel(new FGridBagLayout());
        settingsPanel.setBorder(
                new FTitledBorder(
                ResourceUtils.getResourceString("borderTitle"),
                        titledBorderInsets));

        FPanel progressIndicatorPanel = new FPanel(new FGridBagLayout());
        progressIndicatorPanel.setBorder(
                new FTitledBorder(
                ResourceUtils.getResourceString("showProgressBorderTitle"),
                        titledBorderInsets));

        FPanel clearCachePanel = new FPanel(new FGridBagLayout());
        clearCachePanel.setBorder(new FTitledBorder(
                        ResourceUtils.getResourceString(
                "clearCacheBorderTitle"),
                titledBorderInsets));

        operations = new FTextField(new FNumeralDocument(20), null, 6);
        FLabel operationsLabel = new FLabel(ResourceUtils.getResourceString(
                "maximumOperationsLabel"));
        operationsLabel.setLabelFor(operations);
        operationsLabel.setDisplayedMnemonic(ResourceUtils.
                                             getMnemonicFromResources("maximumOperationsLabelMnemonic"));

        showProgressCheckbox.setMnemonic(ResourceUtils.
                                         getMnemonicFromResources("showProgressMnemonic"));

        FButton clearCacheButton = new FButton(ResourceUtils.getResourceString(
                        "clearCacheButton"));

        clearCacheButton.setMnemonic(ResourceUtils.
                                     getMnemonicFromResources("clearCacheButtonMnemonic"));

        // The settings panel is a three-column grid: the help text spans all three columns in row
        // 0, then rows 1 to 3 each hold a label, a field and a units label or glue.
        settingsPanel.add(
                new MultiLineLabel(ResourceUtils.getResourceString("helpText")),
                FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                                                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 16,
                                                    0, 0));

        settingsPanel.add( installationTimeoutLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0,
                0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 16,
                0, 0));

        settingsPanel.add( installationTimeoutField,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0,
                0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8,
                0, 0));

        // Column 2 carries the only horizontal weight in the settings rows, so extra width goes to
        // the units labels and glue instead of stretching the number fields.
        settingsPanel.add(new FLabel(ResourceUtils.getResourceString(
                                     "secondsLabel")),
                          FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 1.0, 0.0,
                                                              FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                              8, 0, 0));

        settingsPanel.add( browsingTimeoutLabel,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0,
                0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 16,
                0, 0));

        settingsPanel.add( browsingTimeoutField,
                FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0.0,
                0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8,
                0, 0));


        settingsPanel.add(new FLabel(ResourceUtils.getResourceString(
                                     "secondsLabel")),
                          FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 1.0, 0.0,
                                                              FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8,
                                                              8, 0, 0));

        settingsPanel.add(operationsLabel,
                          FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                              FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 16,
                                                              0, 0));

        settingsPanel.add(operations,
                          FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 0.0, 0.0,
                                                              FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                              8, 0, 0));

        // The operations row has no units label, so glue fills its third column and keeps the same
        // column structure as the two timeout rows.
        settingsPanel.add(UiUtils.createGlue(),
                          FGridBagLayout.getSharedConstraints(2, 3, 1, 1, 1.0, 0.0,
                                                              FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0,
                                                              0));

        progressIndicatorPanel.add(showProgressCheckbox,
                                   FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                                       FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                                       16, 0, 0));

        // The help text takes the horizontal weight, so the button keeps its natural size beside
        // it.
        clearCachePanel.add(new MultiLineLabel(ResourceUtils.getResourceString("clearCacheHelp")),
                            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                                16, 0, 0));

        clearCachePanel.add(clearCacheButton,
                            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 8, 8,
                                                                0, 0));


        // A fresh layout is installed before the sub-panels are added, so they are placed under
        // this layout's constraints.
        setLayout(new FGridBagLayout());

        add(settingsPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 13, 13, 0,
                                                13));

       add(progressIndicatorPanel,
           FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                                               FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 0,
                                               13));

        // The clear-cache panel is the only sub-panel with vertical weight, so it absorbs leftover
        // height and, anchored north, keeps all three groups packed at the top.
        add(clearCachePanel,
            FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13,
                                                21, 13));

        // Width fits six digits in the page's font, matching the six columns of each numeral
        // field; 40 pixels is the fallback when no font is set. The height keeps the installation
        // field's own preferred height, and one Dimension is shared by all three fields so they
        // line up.
        int fieldWidth = 0;

        Font font = getFont();

        if ( font != null ) {
            FontMetrics fontMetrics = getFontMetrics( font );
            fieldWidth = fontMetrics.stringWidth( "000000" );
        } else {
            fieldWidth = 40;
        }

        Dimension preferredSize = new Dimension( fieldWidth,
                installationTimeoutField.getPreferredSize().height );
        installationTimeoutField.setPreferredSize( preferredSize );
        browsingTimeoutField.setPreferredSize( preferredSize );
        operations.setPreferredSize(preferredSize);

        // The button deletes immediately, independent of whether the dialog is later saved or
        // cancelled.
        clearCacheButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        clearFSIICache();
                    }
                });

    }

    @Override
    public void attach(PreferencesDialog dialog) {
        // Loads from fsa.getSessionManager(), whereas saveValues writes into
        // fsa.getSessionManagerPrv().
        setValues( fsa.getSessionManager() );
    }

    /**
     * Copies the four settings from any PropertiesStore into the widgets, which lets attach pass
     * the live store and restoreDefaultValues pass a defaults view. Integers are shown as decimal
     * text, e.g. a stored 30 becomes "30".
     */
    private void setValues( PropertiesStore propertiesStore ) {

        installationTimeoutField.setText( Integer.toString( propertiesStore.
                getIntProperty( "fsii.installationTimeout" ) ) );

        browsingTimeoutField.setText( Integer.toString( propertiesStore.
                getIntProperty( "fsii.browsingTimeout" ) ) );

        operations.setText(Integer.toString(propertiesStore.
                getIntProperty("fsii.installation.maxConcurrentOperations")));

        showProgressCheckbox.setSelected(propertiesStore.getBooleanProperty(
                "fsii.isShowProgressOnHost"));
    }

    /**
     * Forwards the listener to the three text fields only, without registering it on the page
     * itself or on the checkbox, so only typing in those fields reaches it.
     */
    @Override
    public void addKeyListener(KeyListener keyListener) {
        installationTimeoutField.addKeyListener(keyListener);
        browsingTimeoutField.addKeyListener(keyListener);
        operations.addKeyListener(keyListener);
    }

    /**
     * Mirrors addKeyListener so each field that received the listener loses it again.
     */
    @Override
    public void removeKeyListener(KeyListener keyListener) {
        installationTimeoutField.removeKeyListener(keyListener);
        browsingTimeoutField.removeKeyListener(keyListener);
        operations.removeKeyListener(keyListener);
    }

    /**
     * Returns true only for non-blank text that parses to a value above zero; on failure it
     * focuses the field and shows an error naming fieldName. Traced: "" or "   " gives the empty
     * message; "0" or "-5" fail the value check; text that throws FNumberFormatException leaves
     * value at 0 and so also gets the invalid message; "30" passes.
     */
    boolean checkField(FTextField field, String fieldName) {
        // Fail if empty.
        String text = field.getText().trim();

        if (text.length() == 0) {
            field.requestFocus();
            fsa.getGUIManagerPrv().showErrorMessage(
                    ResourceUtils.getResourceString(
                    "fieldIsEmpty", new Object[]{fieldName}));

            return false;
        }

        // Fail on invalid number.
        int value = 0;
        try {
            value = IntegerUtils.parseInt(text);
        } catch (FNumberFormatException nfEx) {
            // do nothing
        }

        // A parse failure lands here too, because value keeps its initial 0.
        if (value <= 0) {
            field.requestFocus();
            fsa.getGUIManagerPrv().showErrorMessage(
                    ResourceUtils.getResourceString("fieldIsInvalid", new Object[]{
                fieldName
            }));
            return false;
        }

        return true;
    }

    /**
     * The && chain stops at the first failing field, so at most one error is shown and focus goes
     * to that field; later fields are checked only once it passes.
     */
    @Override
     public boolean checkValues() {
        return checkField(installationTimeoutField, INSTALLATION) &&
                checkField(browsingTimeoutField, BROWSING) &&
                checkField(operations, OPERATIONS_NAME);
    }

    /**
     * Texts are stored trimmed, matching the strings checkField accepted; the checkbox goes in as
     * a boolean property.
     */
    @Override
     public void saveValues() {
        PropertiesStore store = fsa.getSessionManagerPrv();

        store.setProperty("fsii.installationTimeout",
                installationTimeoutField.getText().trim()
                );

        store.setProperty("fsii.browsingTimeout",
                browsingTimeoutField.getText().trim()
                );

        store.setProperty("fsii.installation.maxConcurrentOperations",
                operations.getText().trim()
                );

        store.setBooleanProperty("fsii.isShowProgressOnHost", showProgressCheckbox.isSelected());
    }

    /**
     * Requires the user's confirmation; a refusal leaves the widgets unchanged. Defaults only fill
     * the widgets, so saveValues must still run for them to be stored.
     */
    @Override
    public void restoreDefaultValues() {
        if (fsa.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString(
                "wantToResetSetting"))) {
            setValues(
                    new DefaultValuesPropertiesStore(fsa.getSessionManager()));
        }
    }

    /**
     * Always offers the restore-defaults action for this page.
     */
    @Override
    public boolean isRestoreDefaultValuesEnabled() {
        return true;
    }


    /**
     * Deletes the cached files only when askConfirmation returns YES_OPTION. Any other answer leaves the
     * cache alone.
     */
    void clearFSIICache() {

        int result = fsa.getGUIManagerPrv().askConfirmation(ResourceUtils.getResourceString(
                "clearCacheConfirmation"));

        if (result == JOptionPane.YES_OPTION) {

            // An IOException from deletion is reported through the GUI manager, with the exception
            // object inserted into the message, instead of being propagated.
            try {
                DomainManager.deleteFSIIFiles();
            } catch (IOException ex) {
                fsa.getGUIManagerPrv().showErrorMessage(
                        ResourceUtils.getResourceString(
                                "cannotClearCache", new Object[]{ex}));
            }
        }
    }
}
