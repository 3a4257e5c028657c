/*
 * Builds a wizard page body on a grid-bag layout: a help label across row 0, an empty control
 * panel in row 1, and, only when requested, a right-aligned restore-defaults button in row 2.
 * Every placement goes through the single gbc object, whose fields are reassigned before each add;
 * any field a block leaves unset keeps the value from the block before it. setHelp only replaces
 * the label text.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;

class SchedulingWizardPanel extends FPanel {

    final MultiLineLabel helpLabel = new MultiLineLabel("", 0.35, 0.5);
    final FPanel controlPanel = new FPanel();
    /**
     * The constructor reuses this one constraints object for every add, so each block resets the
     * fields it depends on; for example, gridheight 3 from the left-column block becomes 1 before
     * the label and stays 1 for the later rows.
     */
    final FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
    final FButton restoreButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
    
    SchedulingWizardPanel() {
        // Delegates with false, so restoreButton is still created as a field but is never added to
        // the panel.
        this(false);
    }
    
    SchedulingWizardPanel(boolean lHasRestoreDefaultButton) {
        super(new FGridBagLayout());

        // constraints for the left column; no component is placed there
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 3;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
        gbc.fill = FGridBagConstraints.Fill.GB_VERTICAL;
        gbc.top = 0;
        gbc.left = 0;
        gbc.bottom = 0;
        gbc.right = 0;

        // help panel down here

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = FGridBagConstraints.Anchor.GB_NORTH;
        gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
        gbc.top = 0;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        add(helpLabel, gbc);
        // The control panel gets its own grid-bag layout but no children here; its weighty of 1
        // makes row 1 take the spare height, so the label and button rows keep their natural
        // height.
        controlPanel.setLayout(new FGridBagLayout());
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = FGridBagConstraints.Anchor.GB_NORTH;
        gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        add(controlPanel, gbc);

        if (lHasRestoreDefaultButton) {
            FPanel lButtonPanel = new FPanel();
            lButtonPanel.setLayout(new FGridBagLayout());
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_EAST;
            gbc.fill = FGridBagConstraints.Fill.GB_NONE;
            gbc.top = 0;
            gbc.left = 0;
            gbc.bottom = 0;
            gbc.right = 0;
            add(lButtonPanel, gbc);
            
            if (lHasRestoreDefaultButton) {
                // The mnemonic is read from resources under the given key; inside lButtonPanel the
                // button sits at cell 0,0 with a right inset of 10.
                restoreButton.setMnemonic(ResourceUtils.getMnemonicFromResources("RestoreButtonMnemonic"));
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.weightx = 0;
                gbc.weighty = 0;
                gbc.anchor = FGridBagConstraints.Anchor.GB_EAST;
                gbc.fill = FGridBagConstraints.Fill.GB_NONE;
                gbc.top = 5;
                gbc.left = 5;
                gbc.bottom = 0;
                gbc.right = 10;
                lButtonPanel.add(restoreButton, gbc);
            }
        }
    }

    public void setHelp(String helpText) {
        helpLabel.setText(helpText);
    }

}
