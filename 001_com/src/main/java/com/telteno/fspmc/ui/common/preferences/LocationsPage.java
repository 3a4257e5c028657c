/*
 * Builds a preferences page for two locations: the path of an HTML browser, and the folder for
 * saved messages together with a checkbox that turns message saving on or off. attach reads the
 * three properties from fsa.getSessionManagerPrv() and records them as old values. checkValues
 * creates the message folder when saving is on and either the checkbox or the path changed since
 * attach. saveValues writes back only the properties whose value differs from that record, and the
 * checkbox's item listener enables or disables the folder field and its browse button through
 * updateButtons.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

public final class LocationsPage
        extends PreferencesPage {

    /**
     * Keys of the three session properties this page reads in attach and writes in saveValues.
     */
    private static final String MESSAGE_PATH_PROPERTY = "fsa.message.path";
    private static final String MESSAGE_SAVE_PROPERTY =
            "fsa.message.saveMessages";
    private static final String BROWSER_PATH_PROPERTY = "fsa.ui.browserPath";

    private final FsaPrivateApi fsa;

    private final FTextField htmlBrowserField = new FTextField(15);
    /**
     * Set in attach; checkValues and saveValues compare current widget values against these to
     * decide what to create or write.
     */
    private String htmlBrowserOldValue = null;
    private final FTextField messagePathField = new FTextField(15);
    private String messagePathOldValue = null;
    private final BrowseButton messagePathBrowseButton = new BrowseButton();
    private final FCheckBox saveMessagesCheckbox;
    private boolean saveMessagesOldValue = false;

    /**
     * Holds the message path field's background as created, so updateButtons can restore it after
     * the field was painted with its parent's background.
     */
    public Color background;

    LocationsPage( final FsaPrivateApi fsa ) {

        super( new FGridBagLayout() );

        this.fsa = fsa;

        htmlBrowserField.setName("BrowserPath");

        Insets titledBorderInsets = new Insets(0, 0, 0, 0);

        FPanel htmlPanel = new FPanel(new FGridBagLayout());
        htmlPanel.setBorder(
                new FTitledBorder(
                ResourceUtils.getResourceString("htmlBorderTitle"),
                titledBorderInsets));

        FLabel pathLabel = new FLabel(ResourceUtils.getResourceString(
                "htmlPathLabel"));
        pathLabel.setLabelFor(htmlBrowserField);
        pathLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources(
                "htmlPathLabelMnemonic"));

        BrowseButton htmlPathBrowseButton = new BrowseButton();
        htmlPathBrowseButton.setToolTipText(ResourceUtils.getResourceString(
                "htmlPathBrowseButtonToolTip"));

        // Opens the file chooser in the platform's usual program folder: the ProgramFiles
        // environment variable on Windows, /usr/bin elsewhere, with htmlBrowserField as the target
        // field.
        htmlPathBrowseButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String defaultProgramsPath;

                        if (Platform.currentPlatform().isWindows()) {
                            defaultProgramsPath = System.getenv(
                                    "ProgramFiles");
                        } else {
                            defaultProgramsPath = "/usr/bin";
                        }

                        FFileChooser.browseFileForField(LocationsPage.this,
                                ResourceUtils.getResourceString(
                                "htmlBrowseDialogTitle"),
                                htmlBrowserField,
                                new File(defaultProgramsPath));
                    }
                });

        htmlPanel.add(new MultiLineLabel(ResourceUtils.getResourceString(
                "htmlHelpText")),
                FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                16, 0, 0));

        htmlPanel.add(pathLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8,
                16, 0, 0));

        htmlPanel.add(htmlBrowserField,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                8, 0, 0));

        htmlPanel.add(htmlPathBrowseButton,
                FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8,
                8, 0, 0));

        FPanel messageViewPanel = new FPanel(new FGridBagLayout());
        messageViewPanel.setBorder(
                new FTitledBorder(
                ResourceUtils.getResourceString("messageBorderTitle"),
                titledBorderInsets));

        // Captured in the constructor before any disabling, so it is the field's normal editable
        // background.
        background = messagePathField.getBackground();

        messagePathBrowseButton.setToolTipText(ResourceUtils.
                getResourceString(
                "messagePathBrowseButtonToolTip"));

        // The folder chooser starts at the FSA home reported by the private session manager.
        messagePathBrowseButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        FFileChooser.browseDirForField(LocationsPage.this,
                                ResourceUtils.getResourceString(
                                "messageBrowseDialogTitle"),
                                messagePathField,
                                fsa.
                                getSessionManagerPrv().getFsaHome());
                    }
                });

        saveMessagesCheckbox =
                new FCheckBox(ResourceUtils.getResourceString(
                        "saveMessagesOption"));
        saveMessagesCheckbox.setMnemonic(ResourceUtils.
                getMnemonicFromResources("saveMessagesOptionMnemonic"));
        // Any change of the checkbox state, by the user or by setSelected in attach, toggles the
        // path controls: SELECTED enables them, DESELECTED disables them.
        saveMessagesCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {

                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    updateButtons(false);

                } else if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateButtons(true);

                }

            }
        });

        messageViewPanel.add(new MultiLineLabel(ResourceUtils.getResourceString(
                "messageHelpText")),
                FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                16, 0, 0));

        // The checkbox takes column 0 of the path row, in place of a label, while the path field
        // takes all spare width.
        messageViewPanel.add(saveMessagesCheckbox,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8,
                16, 0, 0));

        messageViewPanel.add(messagePathField,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                8, 0, 0));

        messageViewPanel.add(messagePathBrowseButton,
                FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8,
                8, 0, 0));

        add(htmlPanel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                13, 13, 0, 13));

        // Only the message panel has vertical weight, so leftover height goes below it and both
        // panels stay at the top.
        add(messageViewPanel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                16, 13, 21, 13));
    }

    @Override
    public void attach(PreferencesDialog dialog) {

        // Reads from the same private session store that saveValues writes to.
        htmlBrowserField.setText(
                fsa.getSessionManagerPrv().getProperty(BROWSER_PATH_PROPERTY));

        messagePathField.setText(
                fsa.getSessionManagerPrv().getProperty(MESSAGE_PATH_PROPERTY));

        saveMessagesCheckbox.setSelected(fsa.getSessionManagerPrv().
                getBooleanProperty(MESSAGE_SAVE_PROPERTY));

        // Old values are taken from the widgets after they are filled, so they hold exactly what
        // was shown; the path texts are kept untrimmed.
        saveMessagesOldValue = saveMessagesCheckbox.isSelected();
        htmlBrowserOldValue = htmlBrowserField.getText();
        messagePathOldValue = messagePathField.getText();
    }

    /**
     * true makes the field editable with its original background and enables browsing; false makes
     * it read-only, disables browsing and paints it with the parent's background so it looks
     * inactive.
     */
    private void updateButtons(boolean update) {
        messagePathBrowseButton.setEnabled(update);
        messagePathField.setEditable(update);

        if (update) {
            messagePathField.setBackground(background);

        } else {
            messagePathField.setBackground(messagePathField.getParent()
                    .getBackground());

        }
    }

    /**
     * Creates the message folder only when saving is on and something relevant changed. Example:
     * saving was on at attach with path "msgs"; left unchanged, no folder is touched; changed to
     * "logs", mkDir("logs") runs. With saving off, validation always passes. A failed mkDir shows
     * the exception's localized message, focuses the path field and returns false.
     */
    @Override
    public boolean checkValues() {
        String path = messagePathField.getText().trim();

        if (saveMessagesCheckbox.isSelected()
                && (saveMessagesOldValue != saveMessagesCheckbox.isSelected() ||
                    !path.equals(messagePathOldValue))) {
            try {
                IOUtils.mkDir(path);

            } catch (IOException ex) {
                fsa.getGUIManagerPrv().showErrorMessage(ex.getLocalizedMessage());
                messagePathField.requestFocus();

                return false;
            }

        }

        return true;
    }

    /**
     * Each property is written only if it differs from the value recorded in attach; texts are
     * trimmed first, so a value that differs from the old one only by surrounding spaces counts as
     * changed.
     */
    @Override
    public void saveValues() {
        String value = htmlBrowserField.getText().trim();

        if (!value.equals(htmlBrowserOldValue)) {
            fsa.getSessionManagerPrv().setProperty(BROWSER_PATH_PROPERTY, value);
        }

        value = messagePathField.getText().trim();

        if (!value.equals(messagePathOldValue)) {
            fsa.getSessionManagerPrv().setProperty(MESSAGE_PATH_PROPERTY, value);
        }

        // The checkbox state is compared directly with the boolean recorded in attach.
        if (saveMessagesOldValue != saveMessagesCheckbox.isSelected()) {
            fsa.getSessionManagerPrv().setBooleanProperty(MESSAGE_SAVE_PROPERTY, saveMessagesCheckbox.isSelected());
        }
    }
}
