/*
 * Builds the communication preferences page from four titled panels: polling, connection-status
 * expiry, host messages and advanced communication options. Three of these panels have buttons
 * that open secondary dialogs. The only value edited on the page itself is the expiry time. It is
 * shown in days and stored in the session properties as milliseconds. attach fills the field from
 * the session manager, checkValues rejects empty or non-positive text, and saveValues writes the
 * value back. The dialogs are created lazily on the first click and cached in fields, so
 * saveValues asks only the polling and advanced communication dialogs that were actually opened to
 * save their properties.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FFloatDocument;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

public final class CommunicationPage extends PreferencesPage {
    /**
     * Milliseconds in one day, 86,400,000. It is the factor between the stored timeout and the
     * number of days shown in the field. The product fits in an int before it is widened to long.
     */
    public static final long DAY_MS = 24 * 60 * 60 * 1000;

    private final FspmcApi fspmc;

    /**
     * Null until the first click creates it, then reused. saveValues relies on the null check to
     * skip saving a dialog that was never opened.
     */
    private PollingPeriodAdvancedDialog pollingPeriodAdvancedDialog;

    /**
     * Created on the first click and reused afterwards.
     */
    private HostMessagesPreferencesDialog hostMessagesPreferencesDialog;

    /**
     * Null until the first click creates it, then reused. saveValues skips it while it is null.
     */
    private AdvancedCommunicationPreferencesDialog advancedCommunicationPreferencesDialog;

    /**
     * Holds the expiry period in days. setProperties fills it, and checkValues and saveValues read
     * it.
     */
    private final FTextField expiredTextField = new FTextField(new FFloatDocument(10, 4, false));

    CommunicationPage(final FspmcApi fspmc) {
        this.fspmc = fspmc;

        setLayout(new FGridBagLayout());

        Insets titledBorderInsets = new Insets(0, 0, 0, 0);

        // 1. Create GUI components
        final FButton pollingAdvancedButton = new FButton(ResourceUtils
                .getResourceString("pollingAdvancedButton"));

        final FButton communicationAdvancedButton = new FButton(ResourceUtils
                .getResourceString("communicationAdvancedButton"));

        final FButton hostMessagesButton = new FButton(ResourceUtils
                .getResourceString("hostMessagesButton"));

        // All three buttons get the widest preferred width among them, so they line up across the
        // panels.
        List<FButton> buttons = Arrays.asList(new FButton[] {
                hostMessagesButton, communicationAdvancedButton, pollingAdvancedButton
        });
        setPreferredWidth(buttons, getMaxPreferredWidth(buttons));

        // 2. Polling options advanced panel

        FPanel pollingAdvancedPanel = new FPanel(new FGridBagLayout());

        pollingAdvancedPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("pollingOptionsBorder"),
                titledBorderInsets));

        pollingAdvancedButton.setMnemonic(ResourceUtils
                .getMnemonicFromResources("pollingAdvancedButtonMnemonic"));

        pollingAdvancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPollingAdvancedDialog();
            }
        });

        pollingAdvancedPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("pollingAdvancedHelpText")), FGridBagLayout
                .getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

        pollingAdvancedPanel.add(pollingAdvancedButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0,
                0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

        // 3. Host messages panel

        FPanel hostMessagesPanel = new FPanel(new FGridBagLayout());

        hostMessagesPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("hostMessagesOptionsBorder"),
                titledBorderInsets));

        hostMessagesPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("hostMessagesHelpText")), FGridBagLayout
                .getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

        hostMessagesPanel.add(hostMessagesButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

        hostMessagesButton.setMnemonic(ResourceUtils
                .getMnemonicFromResources("hostMessagesButtonMnemonic"));

        hostMessagesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHostMessagesDialog();
            }
        });

        // 4. Communication advanced panel
        FPanel communicationAdvancedPanel = new FPanel(new FGridBagLayout());

        communicationAdvancedPanel.setBorder(new FTitledBorder(ResourceUtils
                .getResourceString("communicationOptionsBorder"), titledBorderInsets));

        communicationAdvancedButton.setMnemonic(ResourceUtils
                .getMnemonicFromResources("communicationAdvancedButtonMnemonic"));

        communicationAdvancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCommunicationAdvancedDialog();
            }
        });

        communicationAdvancedPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("communicationHelpText")), FGridBagLayout
                .getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

        communicationAdvancedPanel.add(communicationAdvancedButton, FGridBagLayout.getSharedConstraints(1, 1,
                1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0,
                0, 0));

        // 5. Expire time
        FPanel expiredPanel = new FPanel(new FGridBagLayout());

        expiredPanel.setBorder(new FTitledBorder(ResourceUtils
                .getResourceString("expiredBorder"), titledBorderInsets));

        expiredPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("expiredHelpText")), FGridBagLayout
                .getSharedConstraints(0, 0, 3, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

        // setLabelFor ties the label to the field, so the label's mnemonic moves keyboard focus to
        // the expiry field.
        FLabel label = new FLabel(ResourceUtils.getResourceString("expiredLabel"));
        label.setLabelFor(expiredTextField);
        label.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("expiredLabelMnemonic"));
        expiredPanel.add(label, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 16, 0, 0));
        expiredPanel.add(expiredTextField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
        expiredPanel.add(new FLabel(ResourceUtils.getResourceString("minutesLabel")), FGridBagLayout
                .getSharedConstraints(2, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_NONE, 8, 8, 0, 0));
        // setup reasonable size
        int fieldWidth;
        // Sizes the field to the width of ten zero digits in its font and keeps its current
        // preferred height. If no font is set yet, a width of 60 pixels is used instead.
        Font font = expiredTextField.getFont();
        if (font!=null) {
            FontMetrics fm = expiredTextField.getFontMetrics(font);
            fieldWidth = fm.stringWidth("0000000000");
        } else {
            fieldWidth = 60;
        }
        Dimension fieldSize = new Dimension(fieldWidth, expiredTextField.getPreferredSize().height);
        expiredTextField.setPreferredSize(fieldSize);

        // The panels stack from top to bottom in this order: polling, expiry, host messages, then
        // advanced communication.
        add(pollingAdvancedPanel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 13, 0, 13));

        add(expiredPanel, FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 0, 13));
        add(hostMessagesPanel, FGridBagLayout.getSharedConstraints(0, 2, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 0, 13));
        add(communicationAdvancedPanel, FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 21, 13));
    }

    /**
     * Creates the dialog once and shows the same instance afterwards, so values edited there stay
     * in place until saveValues calls saveProperties. The top-level ancestor must be a Dialog, or
     * the cast throws ClassCastException.
     */
    private void showPollingAdvancedDialog() {
        if (pollingPeriodAdvancedDialog == null) {
            Dialog parent = (Dialog) getTopLevelAncestor();

            pollingPeriodAdvancedDialog = new PollingPeriodAdvancedDialog(fspmc, parent);
        }

        pollingPeriodAdvancedDialog.show();
    }

    /**
     * Uses the same lazy creation and reuse as showPollingAdvancedDialog, with the same
     * requirement that the top-level ancestor is a Dialog.
     */
    private void showHostMessagesDialog() {
        if (hostMessagesPreferencesDialog == null) {
            Dialog parent = (Dialog) getTopLevelAncestor();

            hostMessagesPreferencesDialog = new HostMessagesPreferencesDialog(fspmc, parent);
        }

        hostMessagesPreferencesDialog.show();
    }

    /**
     * Reloads the expiry field from the live session properties every time the page is attached.
     */
    public void attach(PreferencesDialog dialog) {
        setProperties(fspmc.getSessionManager());
    }
    
    /**
     * Converts the stored timeout from milliseconds to days. Example: 43200000 gives 0.5. A
     * missing, non-numeric, zero or negative value falls back to 1 day.
     */
    private void setProperties(PropertiesStore propertiesStore) {
        String value = propertiesStore.getProperty("fsa.comm.service.hostConnectionStatus.timeout");
        double timeOut = 0;
        if (value != null) {
            try {
                // Long.parseLong rejects decimals, so stored text such as 1.5 leaves timeOut at 0,
                // which becomes 1 day.
                timeOut = Long.parseLong(value) / (double)DAY_MS;
            } catch ( NumberFormatException nfe ) {
                // catch number format error now and set timeOut to default 
            }
        }
        if (timeOut <= 0) timeOut = 1;
        // Formats with the default resource locale, at most four fraction digits and no grouping
        // separators. Example: 3600000 ms is 0.041666… days and shows as 0.0417, while 1.0 shows
        // as 1.
        NumberFormat numberFormat = NumberFormat.getInstance(ResourceUtils.DEFAULT_LOCALE);
        numberFormat.setMaximumFractionDigits(4);
        numberFormat.setGroupingUsed(false);
        expiredTextField.setText(numberFormat.format(timeOut));
    }

    /**
     * Same lazy creation and reuse as the other two dialogs; saveValues saves it only once it
     * exists.
     */
    private void showCommunicationAdvancedDialog() {
        if (advancedCommunicationPreferencesDialog == null) {
            Dialog parent = (Dialog) getTopLevelAncestor();

            advancedCommunicationPreferencesDialog = new AdvancedCommunicationPreferencesDialog(fspmc,
                    parent);
        }

        advancedCommunicationPreferencesDialog.show();
    }

    /**
     * Validation run before saving. On any failure, focus moves to the field, an error message is
     * shown and false is returned. Empty text gets its own message.
     */
    public boolean checkValues() {
        String text = expiredTextField.getText();
        if (text.length() == 0) {
            expiredTextField.requestFocus();
            fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("expiredTimeIsEmpty"));
            return false;            
        }
        double value = 0;
        try {
            // Text that cannot be parsed leaves value at 0 and so falls into the invalid branch.
            // Double.parseDouble ignores leading and trailing whitespace.
            value = Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            // catch conversion errors now
        }
        // Zero and negative durations such as 0 or -2 are rejected.
        if (value <= 0) {
            expiredTextField.requestFocus();
            fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("expiredTimeIsInvalid"));
            return false;            
        }
        
        return true;
    }

    /**
     * Saves any advanced dialogs that were opened first, then the expiry time.
     */
    public void saveValues() {
        if (pollingPeriodAdvancedDialog != null) {
            pollingPeriodAdvancedDialog.saveProperties();
        }

        if (advancedCommunicationPreferencesDialog != null) {
            advancedCommunicationPreferencesDialog.saveProperties();
        }
        
        // The text is trimmed and parsed, then the days are multiplied by DAY_MS and truncated
        // toward zero. Example: 0.5 gives 43200000 and 0.0417 gives 3602880. If parsing fails, 0
        // is written, which setProperties later reads back as 1 day.
        String text = expiredTextField.getText().trim();
        long timeOut = 0;
        if (text != null) {
            try {  
                timeOut = (long) (Double.parseDouble(text) * DAY_MS);
            } catch (NumberFormatException ex) {
                // shouldn't happen since we have already checked validity
            }
        }
         // Written through getSessionManagerPrv, while attach reads through getSessionManager.
         fspmc.getSessionManagerPrv().setProperty("fsa.comm.service.hostConnectionStatus.timeout", Long.toString(timeOut));
    }
    
    /**
     * Asks the user first. If the user confirms, only the field is refilled, through a
     * DefaultValuesPropertiesStore over the session manager; nothing is stored until saveValues
     * runs.
     */
    public void restoreDefaultValues() {
        if (fspmc.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
            setProperties(new DefaultValuesPropertiesStore(fspmc.getSessionManager()));
        }
    }
        
    /**
     * Always true, so restoring defaults is offered for this page.
     */
    public boolean isRestoreDefaultValuesEnabled() {
        return true;
    }
}
