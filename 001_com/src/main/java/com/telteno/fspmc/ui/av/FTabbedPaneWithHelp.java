/*
 * A tabbed pane whose content area is wrapped in a HelpSplitPanel that shows help text on its
 * right. setHelp passes text straight to that panel.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FTabbedPane;

import javax.swing.SwingConstants;

/**
 * Panel displaying tabbed pane with ability to show help/tool tip text to the right.
 */
public final class FTabbedPaneWithHelp extends FTabbedPane
{
  private final HelpSplitPanel splitPanel;

  public FTabbedPaneWithHelp()
  {
    super(2);
    splitPanel = new HelpSplitPanel( contentPanel, SwingConstants.RIGHT );
    // Grid cell (1,0) with weights 1.0 in both directions and fill on both axes, so the split
    // panel takes all spare space, with 3-pixel insets.
    add(splitPanel, FGridBagLayout.getSharedConstraints(
        1, 0, 1, 1,
        1.0, 1.0, 
        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH,
        3, 3, 3, 3 ) );
  }

  public void setHelp(String help)
  {
    splitPanel.setHelp( help );
  }
}
