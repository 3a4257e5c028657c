package com.telteno.dfw.services.editor;

import com.telteno.CommonIcons;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.MultiLineLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.SwingConstants;

// Wizard page layout with the wizard icon, a help label and a control panel.
class WizardPagePanel extends FPanel {

  // Header label
  final MultiLineLabel helpLabel = new MultiLineLabel("", 0.35, 0.5);

  // Control Panel.
  final FPanel controlPanel = new FPanel();

  // To layout the components on the panel.
  final FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();

  // The constructor.
  WizardPagePanel() {
      // Icon in column 0 spans both rows; the help text sits in row 0 and the control panel in row
      // 1 of column 1.
      super(new FGridBagLayout());

      // add the wizard image
      final Icon wizImage = CommonIcons.WIZARD_ICON;
      FLabel picture = new FLabel(wizImage);
      picture.setVerticalAlignment(SwingConstants.TOP);
      // A zero preferred height keeps the icon from setting the panel height, while its width
      // fixes the column.
      picture.setPreferredSize(
        new Dimension(wizImage.getIconWidth(), 0));

      // The same constraints object is reused for all three components, so every field is set
      // again before each add.
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridheight = 2;
      gbc.weightx = 0;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.VERTICAL;
      gbc.top    = 0;
      gbc.left   = 0;
      gbc.bottom = 0;
      gbc.right  = 0;
      add(picture, gbc);

      // add the help text
      gbc.gridx = 1;
      gbc.gridy = 0;
      // Undo the two-row span set for the picture.
      gbc.gridheight = 1;
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.top    = 0;
      gbc.left   = 10;
      gbc.bottom = 0;
      gbc.right  = 0;
      add(helpLabel, gbc);

      // add the control panel
      controlPanel.setLayout(new FGridBagLayout());

      // gridheight stays 1 from the help label.
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.top    = 10;
      gbc.left   = 10;
      gbc.bottom = 0;
      gbc.right  = 0;
      add(controlPanel, gbc);
  }

  // Sets the help text.
  public void setHelp(String _helpText) {
      helpLabel.setText(_helpText);
  }
}
