package com.telteno.fsa.product;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;

import java.awt.BorderLayout;

/**
* The wizard page panel is a common panel used in the wizard pages.
* It is divided in two panels: one for the help text and one for controlling
* the wizard.
*/
class WizardPagePanel extends FPanel {

  /** Label for help text. */
  final MultiLineLabel helpLabel = new MultiLineLabel(null, 0.35, 0.4);

  /** The panel showing the options available to the user. */
  final FPanel controlPanel = new FPanel(new FGridBagLayout());

  /** Constructor. */
  WizardPagePanel() {
    // Leaves 10 pixels of horizontal gap around the central panel.
    super(new BorderLayout(10, 0));

    // Leaves 20 pixels between the help text and the controls below it.
    final FPanel panel = new FPanel(new BorderLayout(0, 20));
    panel.add(helpLabel, BorderLayout.NORTH);
    panel.add(controlPanel, BorderLayout.CENTER);
    add(panel, BorderLayout.CENTER);
  }

  /**
   * The method for setting the help text.
   * @param helpText The new help text.
   */
  public void setHelp(final String helpText) {
    helpLabel.setText(helpText);
  }
}
