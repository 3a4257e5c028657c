package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;

import java.awt.BorderLayout;

/**
 * Base class for DDS FSII -wizard components.
 *
 */
class WizardPagePanel extends FPanel {

    /**
     * The help text sits at the top; subclasses place their controls in controlPanel below it.
     */
    final MultiLineLabel helpLabel =
            new MultiLineLabel(null, 0.35, 0.4);
    final FPanel controlPanel = new FPanel(new FGridBagLayout());

    /**
     * Creates a new instance of WizardPagePanel.
     */
    WizardPagePanel() {
        // The 10-pixel gap is horizontal space between the border regions.
        super(new BorderLayout(10, 0));

        // Add the main dialog part
        FPanel panel = new FPanel(new BorderLayout(0, 20));
        panel.add(helpLabel, BorderLayout.NORTH);
        panel.add(controlPanel, BorderLayout.CENTER);
        this.add(panel, BorderLayout.CENTER);
    }

    /**
     * Sets the help-text
     */
    public void setHelp(String help) {
        helpLabel.setText(help);
    }
}
