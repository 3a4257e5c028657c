/*
 * Lays out the IPSec controls in a four-row, two-column grid on the inherited controlPanel. From
 * top to bottom the rows hold the proposal combo box, the saAlive combo box, the byte lifetime
 * field and the seconds lifetime field. Each control has a label on its left that carries a
 * mnemonic. The same gbc object is reused for every cell.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

// Provides choices about ipsec props

final class IPSecPanel extends ConnectionPanel
{    
    // Components

    final FComboBox proposal = new FComboBox();

	/**
	 * Label texts come from Resources by key; each label is tied to its control in the
	 * constructor.
	 */
	final FLabel label1 =
						new FLabel(Resources.get("label1"));

	final FLabel label2	=
						new FLabel(Resources.get("label2"));
        
	final FLabel label3 =
						new FLabel(Resources.get("label3"));

	final FLabel label4 =
						new FLabel(Resources.get("label4"));
                        
	final FComboBox saAlive	= new FComboBox();

    /**
     * The first editor is placed on the last row and the second on the third row.
     */
    final FTextField lifeTimeSecEditor = new FTextField(2, 255);
    final FTextField lifeTimeByteEditor = new FTextField(2, 255);

    /**
     * Creates the panel with the IPSec controls.
     */
    public IPSecPanel() {
        // gbc and controlPanel are inherited from ConnectionPanel; this constructor only fills
        // them.
        super();

        label1.setLabelFor(proposal);
    	label1.setDisplayedMnemonic(Resources.getMnemonic("label1Mnemonic"));

        // Values in gbc carry over between add calls. Each cell therefore resets gridx, weightx,
        // fill and all four spacing values it needs.
        gbc.gridy = 0; gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1; gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10; gbc.left = 10; gbc.bottom = 0; gbc.right = 0;
        controlPanel.add(label1, gbc);
        // Controls take all extra width (weightx 1.0) and stretch horizontally, while labels keep
        // their natural size.
        gbc.gridx = 1; gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.top = 10; gbc.left = 10; gbc.bottom = 0; gbc.right = 10;
        controlPanel.add(proposal, gbc);

        label2.setLabelFor(saAlive);
    	label2.setDisplayedMnemonic(Resources.getMnemonic("label2Mnemonic"));

        gbc.gridx = 0; gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10; gbc.left = 10; gbc.bottom = 0; gbc.right = 0;
        controlPanel.add(label2, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.top = 10; gbc.left = 10; gbc.bottom = 0; gbc.right = 10;
        controlPanel.add(saAlive, gbc);

        // label3 goes with the byte editor on row 2, and label4 with the seconds editor on row 3.
        label3.setLabelFor(lifeTimeByteEditor);
    	label3.setDisplayedMnemonic(Resources.getMnemonic("label3Mnemonic"));

        gbc.gridx = 0; gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.top = 10; gbc.left = 10; gbc.bottom = 0; gbc.right = 0;
        controlPanel.add(label3, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.top = 10; gbc.left = 10; gbc.bottom = 0; gbc.right = 10;
        controlPanel.add(lifeTimeByteEditor, gbc);

        label4.setLabelFor(lifeTimeSecEditor);
    	label4.setDisplayedMnemonic(Resources.getMnemonic("label4Mnemonic"));

        gbc.gridx = 0; gbc.gridy = 3;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        // Only the last row gets a bottom spacing of 15, which leaves a margin below the grid.
        gbc.top = 10; gbc.left = 10; gbc.bottom = 15; gbc.right = 0;
        controlPanel.add(label4, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.top = 10; gbc.left = 10; gbc.bottom = 15; gbc.right = 10;
        // A vertical weight on the last cell alone pushes any extra height below the rows, keeping
        // them at the top.
        gbc.weighty = 1.0;
        controlPanel.add(lifeTimeSecEditor, gbc);
        
        // A throwaway text field supplies the standard row height for the combo boxes.
        int height = new FTextField().getPreferredSize().height;
        // A preferred width of 1 keeps the combo boxes from widening the column; horizontal fill
        // still stretches them to the available width.
        proposal.setPreferredSize(new Dimension(1, height));
        saAlive.setPreferredSize(new Dimension(1, height));
  
    }
}
