/*
 * Offers two radio buttons, admin and read-only connection mode, with admin selected by default.
 * Each click calls updatePath to reorder the wizard's pages, and next saves the choice as session
 * properties.
 */
package com.telteno.fsa.setup;

import com.telteno.fsa.SessionManager;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

final class ModeWizardPage extends WizardPage {
    /**
     * The two values getMode can return; admin unless the admin button is unselected.
     */
    static final byte adminMode = 0;
    static final byte readOnlyMode = 1;

    private final FRadioButton adminModeButton =
            new FRadioButton(Resources.get("adminModeButton"));
    private final FRadioButton readOnlyModeButton =
            new FRadioButton(Resources.get("readOnlyModeButton"));

    /**
     * Groups the buttons so only one can be selected at a time.
     */
    private final ButtonGroup chooseMode = new ButtonGroup();
    private final SessionManager sessionManager;
    private int wizardWidth;

    ModeWizardPage(SessionManager sessionManager, String subtitle, int wizardWidth) {
        super(subtitle);
        this.wizardWidth = wizardWidth;
        this.sessionManager = sessionManager;

        FLabel helpLabel = new FLabel(Resources.get("helpLabel"));
        adminModeButton.setMnemonic(Resources.getMnemonic("adminModeButtonMnemonic"));
        readOnlyModeButton.setMnemonic(Resources.getMnemonic("readOnlyModeButtonMnemonic"));

        FPanel choiceModePanel = new FPanel(new FGridBagLayout());
        setLayout(new BorderLayout(10, 0));
        add(choiceModePanel, BorderLayout.CENTER);
        add(new FLabel(SetupWizard.wizardIcon), BorderLayout.WEST);

        // The help text sits above the two buttons in a single column. Only the last row has
        // vertical weight 1.0, so extra height gathers below the buttons and they stay at the top.
        choiceModePanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 10, 5, 0, 0));
        choiceModePanel.add(adminModeButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 5, 5, 0, 0));
        choiceModePanel.add(readOnlyModeButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 5, 5, 0, 0));

        chooseMode.add(adminModeButton);
        chooseMode.add(readOnlyModeButton);
        // Admin is preselected. updatePath runs only on clicks, so setting the selection here does
        // not change the page order.
        chooseMode.setSelected(adminModeButton.getModel(), true);

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updatePath();
            }
        };
        adminModeButton.addActionListener(listener);
        readOnlyModeButton.addActionListener(listener);
    }

    final byte getMode() {
        if (adminModeButton.isSelected())
            return adminMode;
        else
            return readOnlyMode;
    }

    /**
     * Read-only mode sends server straight to finish and back again, skipping the keys, seed and
     * passphrase pages. Admin mode routes server to seed and makes passphrase the page before
     * finish.
     */
    private void updatePath() {
        if (getMode() == readOnlyMode) {
            getWizard().setNextPageName("server", "finish");
            getWizard().setPrevPageName("finish", "server");
        } else {
            getWizard().setNextPageName("server", "seed");
            getWizard().setPrevPageName("finish", "passphrase");
        }
    }

    /**
     * Saves both a boolean readOnlyConnection flag and the adminmode string "1" or "0", always set
     * to opposite meanings. It always returns true and does not call super.next.
     */
    public boolean next() {
        if (getMode() == adminMode) {
            sessionManager.setBooleanProperty("fsa.session.readOnlyConnection", false);
            sessionManager.setProperty("fsa.session.adminmode", "1");
        } else {
            sessionManager.setBooleanProperty("fsa.session.readOnlyConnection", true);
            sessionManager.setProperty("fsa.session.adminmode", "0");
        }

        return true;
    }
}
