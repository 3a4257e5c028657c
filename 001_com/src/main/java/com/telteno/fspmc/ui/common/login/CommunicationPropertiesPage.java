/*
 * Builds the tab that gathers communication settings. Three titled sections each pair a help label
 * with a button that opens a further preferences dialog, and a fourth section edits the host
 * connection status timeout as a decimal number. The timeout is the only value this page reads and
 * writes itself: attach and setDefaultProperties fill the text field from a properties store,
 * checkProperties rejects empty, unparsable or non-positive text, and saveProperties scales the
 * number by 8.64E07 and stores it as a whole number under the timeout property key. The containing
 * dialog calls these methods and is the parent passed to each sub-dialog.
 */
package com.telteno.fspmc.ui.common.login;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FFloatDocument;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.preferences.AdvancedCommunicationPreferencesDialog;
import com.telteno.fspmc.ui.common.preferences.HostMessagesPreferencesDialog;
import com.telteno.fspmc.ui.common.preferences.PollingPeriodAdvancedDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

final class CommunicationPropertiesPage extends ConnectionPropertiesPage
{
    private final FspmcApi fspmc;
    /**
     * Passed to every sub-dialog this page opens, so those dialogs are created with this dialog as
     * their parent.
     */
    private final ConnectionPropertiesDialog dialog;

    /**
     * These three sub-dialogs stay null until their button is first pressed; after that the same
     * instance is shown again on later clicks rather than rebuilt.
     */
    private PollingPeriodAdvancedDialog pollingPeriodAdvancedDialog;
    private AdvancedCommunicationPreferencesDialog advancedCommunicationPreferencesDialog;
    private HostMessagesPreferencesDialog hostMessagesPreferencesDialog;

    /**
     * Holds the timeout as text in the same unit that checkProperties validates and saveProperties
     * scales; it is the only input field on this page.
     */
    private final FTextField expiredTextField =
        new FTextField(new FFloatDocument(10, 4, false));

    CommunicationPropertiesPage(
        FspmcApi fspmc,
        ConnectionPropertiesDialog dialog
    )
    {
        super(new FGridBagLayout());

        this.fspmc = fspmc;
        this.dialog = dialog;

        final MultiLineLabel label1 =
            new MultiLineLabel(ResourceUtils.getResourceString("pollingAdvancedHelpText"));

        final FButton button1 =
            new FButton(ResourceUtils.getResourceString("pollingAdvancedButton"));
        button1.setMnemonic(ResourceUtils.getMnemonicFromResources("pollingAdvancedButtonMnemonic"));
        button1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                showPollingAdvancedDialog();
            }
        });

        final MultiLineLabel label2 =
            new MultiLineLabel(ResourceUtils.getResourceString("communicationHelpText"));
        label2.setBackground(Color.RED);

        final FButton button2 =
            new FButton(ResourceUtils.getResourceString("communicationAdvancedButton"));
        button2.setMnemonic(ResourceUtils.getMnemonicFromResources("communicationAdvancedButtonMnemonic"));
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                showCommunicationAdvancedDialog();
            }
        });

        final MultiLineLabel label3 =
            new MultiLineLabel(ResourceUtils.getResourceString("hostMessagesHelpText"));
        label3.setBackground(Color.RED);

        final FButton button3 =
            new FButton(ResourceUtils.getResourceString("hostMessagesButton"));
        button3.setMnemonic(ResourceUtils.getMnemonicFromResources("hostMessagesButtonMnemonic"));
        button3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                showHostMessagesDialog();
            }
        });

        // The three advanced buttons are gathered so they can be given one shared width and line
        // up down the right side of their sections.
        final List<FButton> buttons =
            Arrays.asList( new FButton[] { button3, button2, button1 } );

        // Each button takes the width of the widest of the three while keeping its own height; for
        // example, preferred widths of 90, 120 and 100 all become 120.
        setPreferredWidth(buttons, getMaxPreferredWidth(buttons));

        final MultiLineLabel label4 =
                new MultiLineLabel(ResourceUtils.getResourceString("expiredHelpText"));

        final FLabel expiredLabel =
            new FLabel(ResourceUtils.getResourceString("expiredLabel"));
        expiredLabel.setLabelFor(expiredTextField);
        expiredLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("expiredLabelMnemonic"));

        final FLabel minutesLabel =
                new FLabel(ResourceUtils.getResourceString("minutesLabel"));

        // create sub-panels

        final FPanel pollingAdvancedPanel =
            new FPanel(new FGridBagLayout());
        {
            final Insets insets = new Insets(0, 0, 0, 0);
            pollingAdvancedPanel.setBorder(
                new FTitledBorder(
                    ResourceUtils.getResourceString("pollingOptionsBorder"),
                    insets));

            pollingAdvancedPanel.add(
                label1,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

            pollingAdvancedPanel.add(
                button1,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
        }

        // create sub-panels

        final FPanel communicationAdvancedPanel =
            new FPanel(new FGridBagLayout());
        {
            final Insets insets = new Insets(0, 0, 0, 0);
            communicationAdvancedPanel.setBorder(
                new FTitledBorder(
                    ResourceUtils.getResourceString("communicationOptionsBorder"),
                    insets));

            communicationAdvancedPanel.add(
                label2,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

            communicationAdvancedPanel.add(
                button2,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
        }

         // create sub-panels

         final FPanel hostMessagesPanel =
             new FPanel(new FGridBagLayout());
         {
             final Insets insets = new Insets(0, 0, 0, 0);
             hostMessagesPanel.setBorder(
                 new FTitledBorder(
                     ResourceUtils.getResourceString("hostMessagesOptionsBorder"),
                     insets));

             hostMessagesPanel.add(
                 label3,
                 FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

             hostMessagesPanel.add(
                 button3,
                 FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
         }

         final FPanel hostConnectionStatusPanel =
                 new FPanel(new FGridBagLayout());
         {
             final Insets insets = new Insets(0, 0, 0, 0);
             hostConnectionStatusPanel.setBorder(
                 new FTitledBorder(ResourceUtils.getResourceString("expiredBorder"), insets));

             hostConnectionStatusPanel.add(
                     label4, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                     FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));
             hostConnectionStatusPanel.add(
                     expiredLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                     FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 16, 0, 0));
             hostConnectionStatusPanel.add(
                     expiredTextField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
                     FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
             hostConnectionStatusPanel.add(
                     minutesLabel, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                     FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 8, 0, 0));

             // size the field to fit ten digits
             Font f = expiredTextField.getFont();
             // Fallback width used only when the field has no font yet, so the preferred size is
             // never left unset.
             int fieldWidth = 60;
             if (f != null) {
                 FontMetrics fm = expiredTextField.getFontMetrics(f);
                 // Measuring real digits in the field's own font makes the width follow the font
                 // size instead of a fixed pixel count.
                 fieldWidth = fm.stringWidth("0000000000");
             }
             // Only the width is replaced; the height the field already computes is kept, so the
             // row height still follows its font.
             Dimension ps = new Dimension(fieldWidth, expiredTextField.getPreferredSize().height);
             expiredTextField.setPreferredSize(ps);
         }

        // add components to the panel

        add(
            pollingAdvancedPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 13, 0, 13));

         // Rows run from 0 to 3 in the order polling, host connection status, host messages,
         // communication, which is the order they appear on screen, not the order the panels were
         // built in.
         add(
                 hostConnectionStatusPanel,
                 FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 0, 13));

        add(
                 hostMessagesPanel,
                 FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 0, 13));

        add(
            communicationAdvancedPanel,
            FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 21, 13));

        // The glue in row 4 is the only cell with a vertical weight, so it soaks up any extra
        // height and keeps the four sections packed at the top.
        add(
            UiUtils.createGlue(),
            FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }

    ////////////////////////////////////////////////////////////////////

    private void showPollingAdvancedDialog()
    {
        // Lazily creates the dialog on first use; later calls reuse it, so any state it holds
        // between showings is kept.
        if (pollingPeriodAdvancedDialog == null) {
            pollingPeriodAdvancedDialog = new PollingPeriodAdvancedDialog(fspmc, dialog);
        }

        pollingPeriodAdvancedDialog.show();
    }

    private void showCommunicationAdvancedDialog()
    {
        if (advancedCommunicationPreferencesDialog == null) {
            advancedCommunicationPreferencesDialog = new AdvancedCommunicationPreferencesDialog(fspmc, dialog);
        }

        advancedCommunicationPreferencesDialog.show();
    }

    private void showHostMessagesDialog()
    {
        if (hostMessagesPreferencesDialog == null) {
            hostMessagesPreferencesDialog = new HostMessagesPreferencesDialog(fspmc, dialog);
        }

        hostMessagesPreferencesDialog.show();
    }

    /////////////////////////////////////////////////////////////////////

    void setServerLocation(final ServerLocation loc)
    {
    }

    /**
     * The dialog resolves this key against this page's class to set the tab title and mnemonic.
     */
    String getTitleResourceKey()
    {
        return "title";
    }

    ////////////////////////////////////////////////////////////////////

    public void checkProperties() throws CheckPropertiesException
    {
        String value = expiredTextField.getText();
        // Empty text is reported with its own message, before parsing, so it is not lumped in with
        // invalid values.
        if (value.length() == 0) {
            expiredTextField.requestFocus();
            throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("expiredTimeIsEmpty"),
                ResourceUtils.getResourceString("expiredTimeIsEmpty"));
        }
        // Starts at 0 so that text which does not parse as a float falls through to the
        // non-positive check below and is reported as invalid rather than escaping as an
        // exception.
        float time = 0;

        try {
            time = Float.parseFloat(value);
        } catch (NumberFormatException e) {
          //do nothing
        }

        // Rejects zero, negative and unparsable values; in each case focus moves back to the field
        // before the dialog shows the error.
        if (time <= 0) {
            expiredTextField.requestFocus();
            throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("expiredTimeIsInvalid"),
                ResourceUtils.getResourceString("expiredTimeIsInvalid"));
        }
    }

    public void saveProperties()
    {
        String value = expiredTextField.getText();
        // Stays 0 when the text is null or does not parse, so in those cases 0 is the value
        // stored.
        long timeOut = 0;
        if (value != null) {
           try {
               // Multiplies by 8.64E07 and truncates to a long; for example "1" becomes 86400000
               // and "0.5" becomes 43200000, and setProperties divides by the same factor to show
               // these values again.
               timeOut = (long)(Double.parseDouble(value) * 8.64E07);
           }
           catch (NumberFormatException e) {
           }
        }
        // This only updates the in-memory session property; writing it out to storage is left to
        // the dialog's ok, which saves the session only when its save flag is set.
        fspmc.getSessionManagerPrv().setProperty(
                "fsa.comm.service.hostConnectionStatus.timeout", Long.toString(timeOut));
    }

    public void setDefaultProperties() {
        // Defaults are loaded only after the user confirms, and they only fill the text field;
        // nothing is stored until the dialog's ok runs saveProperties.
        if (fspmc.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))){
          setProperties(new DefaultValuesPropertiesStore(fspmc.getSessionManager()));
        }
    }

    public void attach(final ConnectionPropertiesDialog dialog)
    {
        // Reloads the stored value every time the dialog is shown, so any edits left from a
        // cancelled showing are replaced by the saved timeout.
        setProperties(fspmc.getSessionManager());

    }

    /**
     * Nothing to undo here, since this page stores its value only in saveProperties.
     */
    public void detach(final ConnectionPropertiesDialog dialog, final boolean ok)
    {
    }

    /**
     * Fills the field from any properties store, so the same code serves both loading the saved
     * value and restoring defaults.
     */
    private void setProperties(PropertiesStore propertiesStore) {
        String str = propertiesStore.getProperty("fsa.comm.service.hostConnectionStatus.timeout");
        double timeOut = 0;
        if (str != null) {
            try {
                // Parses the stored value as a whole long and divides by the factor used in
                // saveProperties; for example "43200000" becomes 0.5, while a decimal string such
                // as "1.5" fails to parse and leaves 0.
                timeOut = Long.parseLong(str) / 8.64E07;
            }
            catch (NumberFormatException e) {
                // do nothing
            }
        }
        // A missing, unparsable, zero or negative stored value is shown as 1, so the field never
        // starts out with a value checkProperties would reject.
        if (timeOut <= 0) {
            timeOut = 1.0;
        }
        // Shows at most four decimal places with no grouping separators, so 10000.0 appears as
        // "10000" and 1.0 as "1", in the same default locale that is used for resource strings.
        NumberFormat f = NumberFormat.getInstance(ResourceUtils.DEFAULT_LOCALE);
        f.setMaximumFractionDigits(4);
        f.setGroupingUsed(false);
        expiredTextField.setText(f.format(timeOut));
    }

    @Override
    public boolean getDefault() {
        // Returning true enables the dialog's restore-defaults button while this tab is selected.
        return true;
    }
}
