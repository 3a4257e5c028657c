/*
 * Builds the wizard's last page, which shows a help text above a "creating key pair" label that
 * starts hidden. It overrides the button queries so a caller can lock the page while work runs.
 * setDisableAll(true) turns off cancel, finish, back and next together, and setBackEnabled(false)
 * turns off back alone. The flags only change what the is*Enabled methods return, so the caller
 * must also fire a state change, as KeysWizard does, before the buttons follow.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;

final class FinishWizardPage extends WizardPage {

    private final FLabel createLabel;
    /**
     * While true, every button query returns false; setting it back to false lets each query
     * return its usual value.
     */
    private boolean disableAll = false;
    private boolean backEnabled = true;

    FinishWizardPage(String helpText) {
        super(new BorderLayout(10, 0), "finishPage", ResourceUtils.getResourceString("title")); //NON-NLS-1$

        // Finish panel
        HelpText finishLabel = new HelpText(helpText);

        // "Creating Key Pair" label
        createLabel = new FLabel(ResourceUtils.getResourceString("creatingKeyPair")); //NON-NLS-1$

        FPanel createLabelPanel = new FPanel(new BorderLayout());
        createLabelPanel.add(createLabel, BorderLayout.CENTER);

        // Setup panels
        FPanel mainFinishPanel = new FPanel(new FGridBagLayout());

        mainFinishPanel.add(finishLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        mainFinishPanel.add(createLabelPanel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        this.add(mainFinishPanel, BorderLayout.CENTER);

        // The label starts hidden; KeysWizard shows it while keys are being generated and hides it
        // again afterwards.
        createLabel.setVisible(false);
    }

    public FLabel getCreateLabel() {
        return createLabel;
    }

    void setDisableAll(boolean disable) {
        disableAll = disable;
    }

    void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    public boolean isCancelEnabled() {
        return !disableAll;
    }

    public boolean isFinishEnabled() {
        if (disableAll) {
            return false;
        }

        // When the page is not locked, the base class decides whether Finish is enabled.
        return super.isFinishEnabled();
    }

    public boolean isBackEnabled() {
        // Back needs both flags: backEnabled must be true and disableAll must be false.
        if (!backEnabled) {
            return false;
        }

        return !disableAll;
    }

    public boolean isNextEnabled() {
        return !disableAll;
    }
}
