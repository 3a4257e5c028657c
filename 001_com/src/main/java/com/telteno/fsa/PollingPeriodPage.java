/*
 * Builds the preferences page for polling options, communication options and the host connection
 * status timeout, and moves that timeout between a text field and the session property
 * "fsa.comm.service.hostConnectionStatus.timeout". The layout has three titled panels: two that
 * each open an advanced dialog, and one that holds the timeout field between a label and a unit
 * label. The owning dialog calls attach to fill the field from the store, checkProperties to
 * validate it, and saveProperties to write it back. The field value is multiplied by 86,400,000
 * (24*60*60*1000) when saved and divided by the same factor when loaded.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.preferences.AdvancedCommunicationPreferencesDialog;
import com.telteno.fsa.preferences.CommunicationPage;
import com.telteno.fsa.preferences.PollingPeriodAdvancedDialog;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FFloatDocument;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** Preferences page for polling and communication options and the host connection status timeout. */

final class PollingPeriodPage extends PreferencesAliasPage implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Source of the session manager, which holds the properties, and of the GUI manager, which
     * shows errors and confirmations.
     */
    private final FsaPrivateApi fsa;

    /**
     * The owning aliases dialog, passed on to both advanced dialogs when they are created.
     */
    private ConnectionAliasesDialog dialog;
    
    /**
     * Created on the first press of the polling button and reused afterwards, so any state it
     * holds carries over between openings.
     */
    private PollingPeriodAdvancedDialog pollingPeriodAdvancedDialog;
    
    /**
     * Created lazily in the same way as the polling dialog.
     */
    private AdvancedCommunicationPreferencesDialog advancedCommunicationPreferencesDialog;

    /** Text field for host connection status timeout */
    private JTextField expiredTextField
            = new FTextField(new FFloatDocument(10, 4, false));

    /** Saved timeout */
    private String oldTimeout;

    PollingPeriodPage(FsaPrivateApi fsa, ServerLocation serverLocation,
            ConnectionAliasesDialog dialog) {
        super(Resources.get("PollingPeriodTitle"));
        this.fsa = fsa;
        this.dialog = dialog;

        // When the property has no stored value this stays null, and saveProperties then always
        // writes the timeout.
        oldTimeout = fsa.getSessionManagerPrv().getProperty("fsa.comm.service.hostConnectionStatus.timeout");

        // Builds the components after the fields above are set, because the button listeners and
        // the timeout field depend on them.
        createUI();
    }

    private void createUI() {
        setLayout(new FGridBagLayout());
        
        // Advanced polling settings
        JPanel pollingAdvancedPanel = new FPanel(new FGridBagLayout());
        pollingAdvancedPanel.setBorder(new FTitledBorder(Resources.get(CommunicationPage.class, "pollingOptionsBorder"), TitledBorder.DEFAULT_JUSTIFICATION));
        
        final JButton pollingAdvancedButton = new FButton(Resources.get(CommunicationPage.class, "pollingAdvancedButton"));
        pollingAdvancedButton.setMnemonic(Resources.getMnemonic(CommunicationPage.class, "pollingAdvancedButtonMnemonic"));
        
        pollingAdvancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPollingAdvancedDialog();
            }
        });
        
        JButton communicationAdvancedButton = new FButton(Resources.get(CommunicationPage.class, "communicationAdvancedButton"));
        communicationAdvancedButton.setMnemonic(Resources.getMnemonic(CommunicationPage.class, "communicationAdvancedButtonMnemonic"));
        communicationAdvancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCommunicationAdvancedDialog();
            }
           
        });
        
        // Advanced buttons made equal length
        
        FontMetrics fmPolAdv = getFontMetrics(pollingAdvancedButton.getFont());
        // Only the text width is measured here; the insets are added below for whichever button
        // has the wider text.
        int polAdvWidth = fmPolAdv.stringWidth(pollingAdvancedButton.getText());
        
        FontMetrics fmCom = getFontMetrics(communicationAdvancedButton.getFont());
        int comWidth = fmCom.stringWidth(communicationAdvancedButton.getText());
        int width = 0;
        
        Dimension d;
        // For example, with text widths 80 and 95 and insets of 5 on each side, the else branch
        // gives a width of 95 + 10 = 105 and a height of the font height plus the top and bottom
        // insets.
        if (polAdvWidth > comWidth) {
            width = polAdvWidth;
            Insets insets = pollingAdvancedButton.getInsets();
            width += insets.left + insets.right;
            d = new Dimension(width, fmPolAdv.getHeight() + insets.top + insets.bottom);
        }
        else {
            width = comWidth;
            Insets insets = communicationAdvancedButton.getInsets();
            width += insets.left + insets.right;
            d = new Dimension(width, fmCom.getHeight() + insets.top + insets.bottom);
        }
        
        // Setting the same size as preferred, minimum and maximum on both buttons keeps them the
        // same length whatever room the layout has.
        pollingAdvancedButton.setPreferredSize(d); 
        pollingAdvancedButton.setMinimumSize(d);
        pollingAdvancedButton.setMaximumSize(d);
        communicationAdvancedButton.setPreferredSize(d);
        communicationAdvancedButton.setMinimumSize(d);
        communicationAdvancedButton.setMaximumSize(d);
        
        // Row 0 of the panel is the wrapping help text, which fills horizontally; row 1 holds the
        // button.
        pollingAdvancedPanel.add(new MultiLineLabel(
            Resources.get(CommunicationPage.class, "pollingAdvancedHelpText")),
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5,
                40, 0, 0, 0, 0));
        
        // Anchored NORTHEAST with no fill, so the button keeps its fixed size at the right edge
        // under the help text.
        pollingAdvancedPanel.add(pollingAdvancedButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, 
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 5, 0, 0, 0, 0, 0));
        
        
        // Communication advanced settings
        JPanel communicationAdvancedPanel = new FPanel(new FGridBagLayout());
        communicationAdvancedPanel.setBorder(new FTitledBorder(Resources.get(CommunicationPage.class, "communicationOptionsBorder"), TitledBorder.DEFAULT_JUSTIFICATION));
        communicationAdvancedPanel.add(new MultiLineLabel(
            Resources.get(CommunicationPage.class, "communicationHelpText")),
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5,
                40, 0, 0, 0, 0));
        communicationAdvancedPanel.add(communicationAdvancedButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, 
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 5, 0, 0, 0, 0, 0));

        JPanel expiredPanel = new FPanel(new FGridBagLayout());

        expiredPanel.setBorder(new FTitledBorder(
                Resources.get(CommunicationPage.class, "expiredBorder"),
                TitledBorder.DEFAULT_JUSTIFICATION));

        // The help text spans three columns so that it covers the label, the field and the unit
        // label in row 1.
        expiredPanel.add(new MultiLineLabel(
                Resources.get(CommunicationPage.class, "expiredHelpText")),
                FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, 5,
                        40, 5, 0, 0, 0));

        JLabel label = new FLabel(
                Resources.get(CommunicationPage.class, "expiredLabel"));
        // Linking the label to the field makes the label's mnemonic move focus into the field.
        label.setLabelFor(expiredTextField);
        label.setDisplayedMnemonic(Resources.getMnemonic(CommunicationPage.class, "expiredLabelMnemonic"));
        expiredPanel.add(label, FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 3,
                40, 3, 0, 0, 0));

        expiredPanel.add(expiredTextField, FGridBagLayout.getSharedConstraints(
                1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, 3, 5, 3, 5, 0, 0));

        expiredPanel.add(new FLabel(
                Resources.get(CommunicationPage.class, "minutesLabel")),
                FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, 3, 5,
                        3, 0, 0, 0));

        // The preferred width is the width of ten '0' characters in the field's font, or 60 when
        // no font is set yet; the height stays as the field computes it.
        Font f = expiredTextField.getFont();
        final int fieldWidth;
        if (f != null) {
            FontMetrics fm = expiredTextField.getFontMetrics(f);
            fieldWidth = fm.stringWidth("0000000000");
        } else {
            fieldWidth = 60;
        }

        Dimension ps = new Dimension(fieldWidth,
                expiredTextField.getPreferredSize().height);
        expiredTextField.setPreferredSize(ps);
        // The panels are stacked in rows 0, 1 and 2, and only the last has a nonzero vertical
        // weight argument, so it takes up the extra height below the others.
        add(pollingAdvancedPanel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
        add(expiredPanel, FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
        add(communicationAdvancedPanel, FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
    }
    
    /* Shows polling period advanced dialog. */
    private void showPollingAdvancedDialog() {      
        if (pollingPeriodAdvancedDialog == null) {
            pollingPeriodAdvancedDialog = new PollingPeriodAdvancedDialog(fsa, dialog);
        }
        pollingPeriodAdvancedDialog.show();
        
    }
    
    /* Shows communication page advanced dialog. */
    private void showCommunicationAdvancedDialog() {
        if (advancedCommunicationPreferencesDialog == null) {
            advancedCommunicationPreferencesDialog = new AdvancedCommunicationPreferencesDialog(fsa, dialog);
        }
        advancedCommunicationPreferencesDialog.show();
    }

    final void setServerLocation(ServerLocation loc) {
        // If user switches config, this doesn't change
        // hostConnectionStatus timeout; it is a global property.
    }

    /**
     * Returns false after focusing the field and showing an error, either when the text is empty
     * or when it is not a positive number; for example "0", "-1" and "abc" are rejected and "2.5"
     * is accepted.
     */
    public boolean checkProperties() {
        final String str = expiredTextField.getText();

        if (str.length() == 0) {
            expiredTextField.requestFocus();
            fsa.getGUIManagerPrv().showErrorMessage(
                    Resources.get(CommunicationPage.class, "expiredTimeIsEmpty"));
            return false;
        }

        // check that the time is a positive number
        float value = 0;
        boolean ex = false;

        try {
            // On a parse failure the flag is set and value stays 0, so the check below rejects the
            // input either way.
            value = Float.parseFloat(str);
        } catch (NumberFormatException nfEx) {
            ex = true;
        }

        if (value <= 0 || ex) {
            expiredTextField.requestFocus();
            fsa.getGUIManagerPrv().showErrorMessage(
                    Resources.get(CommunicationPage.class, "expiredTimeIsInvalid"));
            return false;
        }

        return true;
    }

    /**
     * Converts the field text to the stored long value and writes it, unless the early return
     * applies.
     */
    public void saveProperties() {
        final String str = expiredTextField.getText();

        // Nothing is written if the property had a value when the page was built and the text
        // equals that raw stored string.
        if (oldTimeout != null && oldTimeout.equals(str)) {
            return;
        }

        // Text that does not parse is written as 0.
        long timeOut = 0;
        if (str != null) {
            try {
                // The cast truncates toward zero; for example "0.5" gives 0.5 * 86,400,000 =
                // 43,200,000.
                timeOut = (long) (Float.parseFloat(str) * (24 * 60 * 60 * 1000F));
            } catch (NumberFormatException ex) {
                // Ignore, will set to 0
            }
        }
        fsa.getSessionManagerPrv().setProperty("fsa.comm.service.hostConnectionStatus.timeout", Long.toString(timeOut));
    }

    /**
     * Runs only when the user confirms the reset; otherwise neither the store nor the field
     * changes.
     */
    public void setDefaultProperties() {
        if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting"))) {
            // Clearing the property first lets setProperties show whatever the store then yields,
            // or 1 when that is missing.
            fsa.getSessionManagerPrv().setProperty("fsa.comm.service.hostConnectionStatus.timeout", null);
            setProperties();
            // Puts the value read at construction back, so the reset changes only the field until
            // the page is saved.
            if (oldTimeout != null) {
                fsa.getSessionManagerPrv().setProperty("fsa.comm.service.hostConnectionStatus.timeout", oldTimeout);
            }
        }
    }

    /**
     * Overrides the base, which returns false.
     */
    public boolean getDefault() {
        return true;
    }

    /**
     * Reloads the field from the store each time the page is attached, which discards any unsaved
     * text.
     */
    public void attach(ConnectionAliasesDialog dialog) {
        setProperties();
    }

    public void detach(ConnectionAliasesDialog dialog, boolean ok) {
    }

    /**
     * Reads the stored long and divides it by 86,400,000; for example "43200000" gives 0.5. A
     * missing value, one that does not parse as a long, or one that is not positive shows as 1.
     */
    private void setProperties() {
        final String str = fsa.getSessionManagerPrv().getProperty("fsa.comm.service.hostConnectionStatus.timeout");

        float timeOut = 0;
        boolean ex = false;
        if (str != null) {
            try {
                timeOut = Long.parseLong(str) / (24 * 60 * 60 * 1000F);
            } catch (NumberFormatException nf) {
                ex = true;
            }
        }

        if (timeOut <= 0 || ex) {
            timeOut = 1F;
        }
            
        // Formatted with FFloatDocument.cut and 4, the same 4 passed to the field's document.
        expiredTextField.setText(FFloatDocument.cut(timeOut, 4));
    }
}
