/*
 * Lays out two rows, each a label, an endpoint text field and a browse button, in the controlPanel
 * grid inherited from ConnectionPanel. One shared gbc object is changed in place before each add,
 * so any setting that is not reset carries over into later cells. Only the text field column takes
 * extra width (weightx 1.0).
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;

/**
 * Panel for entering HG endpoint to host connection wizard
 */
final class HostConnectionTemplateEndpointsPanel extends ConnectionPanel
{
    /**
     * Text field to enter host endpoint
     */
    final FTextField endPointField1 = new FTextField();
    /**
     * Second endpoint entry field, placed in row 1 beside label2.
     */
    final FTextField endPointField2 = new FTextField();

    /**
     * Label for endpoint1 text field
     */
    final FLabel label1 = new FLabel(Resources.get("endpoint1"));
    final FLabel label2 = new FLabel(Resources.get("endpoint2"));

    /**
     * Browse buttons for row 0 and row 1; both get the same tooltip at the end of the constructor.
     */
    final BrowseButton button1 = new BrowseButton();
    final BrowseButton button2 = new BrowseButton();
    
    /**
     * Constructor
     */
    HostConnectionTemplateEndpointsPanel()
    {
        this.label1.setDisplayedMnemonic(Resources.getMnemonic("Mnemonic1"));
        this.label1.setLabelFor(this.endPointField1);

        // Row 0 starts at column 0 with no stretching, so the label keeps its natural size at the
        // top-left of its cell.
        this.gbc.gridy      = gbc.gridx      = 0;
        this.gbc.weightx    = 0.0;
        this.gbc.weighty    = 0.0;
        this.gbc.gridwidth  = this.gbc.gridheight = 1;
        this.gbc.anchor     = GridBagConstraints.NORTHWEST;
        this.gbc.fill       = GridBagConstraints.NONE;
        this.gbc.top        = 10; this.gbc.left   = 10;
        this.gbc.bottom     =  0; this.gbc.right  = 10;
        controlPanel.add(this.label1, this.gbc);
        // Set end point edit to editable state after run wizard.
        this.endPointField1.setEditable(true);
        // A single column keeps the preferred width small, so the field's width comes from
        // HORIZONTAL fill with weightx 1.0.
        this.endPointField1.setColumns(1);
        this.gbc.gridx   = 1;
        this.gbc.weightx = 1.0;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;
        this.gbc.top  = 10;this.gbc.left   = 5;
        this.gbc.bottom = 0; this.gbc.right  = 0;
        controlPanel.add(this.endPointField1, this.gbc);

        this.gbc.gridx      = 2;
        this.gbc.weightx    = 0.0;
        this.gbc.fill = GridBagConstraints.NONE;
        this.gbc.top  = 10;this.gbc.left   = 5;
        this.gbc.bottom = 0; this.gbc.right  = 10;
        controlPanel.add(this.button1, this.gbc);

        // label2
        this.label2.setLabelFor(this.endPointField2);
        this.label2.setDisplayedMnemonic(Resources.getMnemonic("Mnemonic2"));
        this.gbc.gridx = 0;
        this.gbc.gridy = 1;
        this.gbc.weightx = 0.0;
        this.gbc.fill = GridBagConstraints.NONE;
        this.gbc.top  = 10;this.gbc.left   = 10;
        this.gbc.bottom = 5; this.gbc.right  = 10;
        controlPanel.add(this.label2, this.gbc);
        // Set end point edit to editable state after run wizard.
        this.endPointField2.setEditable(true);
        this.endPointField2.setColumns(1);
        this.gbc.gridx = 1;
        this.gbc.weightx = 1.0;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;
        this.gbc.top  = 10;this.gbc.left   = 5;
        this.gbc.bottom = 5; this.gbc.right  = 0;
        // weighty is not reset before button2 is added, so both the field and the button in row 1
        // carry 1.0, and that row absorbs any extra height.
        this.gbc.weighty = 1.0;
        controlPanel.add(this.endPointField2, this.gbc);
        this.gbc.gridx = 2;
        this.gbc.weightx = 0.0;
        this.gbc.fill = GridBagConstraints.NONE;
        this.gbc.top  = 10;this.gbc.left   = 5;
        this.gbc.bottom = 5; this.gbc.right  = 10;
        controlPanel.add(this.button2, this.gbc);

        button1.setToolTipText(Resources.get("buttonToolTip"));
        button2.setToolTipText(Resources.get("buttonToolTip"));
    }
}
