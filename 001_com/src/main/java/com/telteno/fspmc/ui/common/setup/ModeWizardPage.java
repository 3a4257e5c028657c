/*
 * Shows a wizard page where the user chooses between an administrator session and a read-only
 * session, with administrator preselected. Each change of the radio selection calls updatePath,
 * which sets the wizard's next and previous page names for "server" and "finish" to match the
 * chosen mode. When the wizard moves on, next stores the chosen mode as the application's default
 * session mode and writes the matching read-only flag into the session manager's properties.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionMode;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ModeWizardPage extends WizardPage {
    private final FspmcApi fspmc;

    /**
     * Kept as a field because getSessionMode reads only this button; the read-only choice is
     * inferred as "not admin", since the group holds just these two buttons.
     */
    private final FRadioButton adminModeButton = new FRadioButton(
            ResourceUtils.getResourceString("adminModeButton"));

    ModeWizardPage(FspmcApi fspmc, String subtitle) {
        super(new BorderLayout(10, 0), "userModePage", subtitle);
        this.fspmc = fspmc;

        HelpText helpLabel = new HelpText(ResourceUtils.getResourceString("helpLabel"));
        adminModeButton.setMnemonic(ResourceUtils.getMnemonicFromResources("adminModeButtonMnemonic"));
        FRadioButton readOnlyModeButton = new FRadioButton(
                ResourceUtils.getResourceString("readOnlyModeButton"));
        readOnlyModeButton.setMnemonic(ResourceUtils.getMnemonicFromResources("readOnlyModeButtonMnemonic"));

        FPanel choiceModePanel = new FPanel(new FGridBagLayout());
        add(choiceModePanel, BorderLayout.CENTER);
        choiceModePanel.add(helpLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        choiceModePanel.add(adminModeButton,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 32, 0, 0));
        choiceModePanel.add(readOnlyModeButton,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 32, 0, 0));

        FButtonGroup buttonGroup = new FButtonGroup();
        buttonGroup.add(adminModeButton);
        buttonGroup.add(readOnlyModeButton);
        // The listeners are added after this call, so selecting the default here does not run
        // updatePath; the wizard's page names change only once the user toggles a button.
        buttonGroup.setSelected(adminModeButton.getModel(), true);

        // One listener serves both buttons; a switch fires deselect and select events, so
        // updatePath may run twice, which is harmless because it reads the current selection each
        // time.
        ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updatePath();
            }
        };
        adminModeButton.addItemListener(listener);
        readOnlyModeButton.addItemListener(listener);

    }

    SessionMode getSessionMode() {
        if (adminModeButton.isSelected()) {
            return SessionMode.ADMIN;
        } else {
            return SessionMode.READ_ONLY;
        }
    }

    /**
     * In read-only mode the "server" page is linked straight to "finish" in both directions,
     * skipping the seed and passphrase pages; in admin mode "server" leads to "seed" and "finish"
     * goes back to "passphrase".
     */
    private void updatePath() {
        if (getSessionMode() == SessionMode.READ_ONLY) {
            getWizard().setNextPageName("server", "finish");
            getWizard().setPrevPageName("finish", "server");
        } else
        {
            getWizard().setNextPageName("server", "seed");
            getWizard().setPrevPageName("finish", "passphrase");
        }
    }

    /**
     * Always returns true: any selection is valid, and this only records it.
     */
    public boolean next() {
        SessionMode sessionMode = getSessionMode();
        fspmc.getFspmcApplication().setDefaultSessionMode(sessionMode);
        // The flag is true only when READ_ONLY is selected.
        fspmc.getSessionManagerPrv().setBooleanProperty("fsa.session.readOnlyConnection", sessionMode == SessionMode.READ_ONLY);
        return true;
    }
}
