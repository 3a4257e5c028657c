/*
 * Lays out a wizard page as a help label across the top row and, below it, a control panel that
 * takes the remaining space; widgets go into controlPanel, which gets its own grid-bag layout, and
 * setHelp replaces the label text.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;

class WizardPagePanel extends FPanel {
  final FPanel controlPanel = new FPanel();
  final MultiLineLabel helpLabel = new MultiLineLabel(0.35, 0.5);

  WizardPagePanel() {
    super(new FGridBagLayout());

    add(helpLabel, FGridBagLayout.getSharedConstraints(1, 0, 2, 1, 1.0, 0.0,
        FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 20, 0, 0));
    add(controlPanel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0,
        FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 20, 20, 0, 0));

    controlPanel.setLayout(new FGridBagLayout());
  }

  public void setHelp(final String helpText) {
    helpLabel.setText(helpText);
  }

}
