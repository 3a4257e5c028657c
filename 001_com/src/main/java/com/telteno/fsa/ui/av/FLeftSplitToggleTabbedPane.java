/*
 * Toggle tabbed pane whose content is an AVSplitPanel built around the inherited tab panel. The
 * split panel gets a gradient FancyBorder and fills the grid cell at column 1, row 0, in both
 * directions. setHelp forwards help text to that split panel, which createUI must already have
 * built.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FGridBagLayout;

import java.awt.GridBagConstraints;

final class FLeftSplitToggleTabbedPane extends FToggleTabbedPane {

    private AVSplitPanel splitPanel;

    FLeftSplitToggleTabbedPane(boolean wrapCentralPanelIntoScrollPane) {
        super(2);
        createUI(wrapCentralPanelIntoScrollPane);
    }

    private void createUI(boolean wrapCentralPanelIntoScrollPane) {
        splitPanel = new AVSplitPanel(tabPanel, wrapCentralPanelIntoScrollPane);
        splitPanel.setBorder(new FancyBorder(
                1,
                AVLF.panelGradientColor1,
                AVLF.panelGradientColor2,
                AVLF.panelGradientAltColor,
                true));
        add(splitPanel, FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));
    }

    void setHelp(String text) {
        splitPanel.setHelp(text);
    }


}
