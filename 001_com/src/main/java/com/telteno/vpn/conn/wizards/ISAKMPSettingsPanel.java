/*
 * Builds a form of seven label-and-control rows on controlPanel: combo boxes for mode, proposal,
 * PFS and IKE, then the kilobyte and second lifetime fields, then the pre-shared key field. The
 * controls are package-visible so other classes in the package can read and fill them. Every cell
 * reuses the one gbc object, so each constraint that differs between a label and its control is
 * set again before each add.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

final class ISAKMPSettingsPanel
	extends ConnectionPanel
{
	final FComboBox mode=new FComboBox();
	final FComboBox proposal=new FComboBox();
	final FComboBox pfs=new FComboBox();
	final FComboBox ike=new FComboBox();
	final FTextField preSharedKey=new FTextField(2,255);
	final FTextField lifeTimeSecEditor=new FTextField(2,255);
	final FTextField lifeTimeByteEditor=new FTextField(2,255);


	ISAKMPSettingsPanel()
	{
		// Label texts and mnemonics come from resources keyed label1 to label7, and the numbering
		// does not follow row order: label5 is the key row, placed last.
		FLabel modeLabel=new FLabel(Resources.get("label1"));
		FLabel proposalLabel=new FLabel(Resources.get("label2"));
		FLabel pfsLabel=new FLabel(Resources.get("label3"));
		FLabel ikeLabel=new FLabel(Resources.get("label4"));
		FLabel keyLabel=new FLabel(Resources.get("label5"));
		FLabel kbytesLabel=new FLabel(Resources.get("label6"));
		FLabel secondsLabel=new FLabel(Resources.get("label7"));
		// Labels	
		modeLabel.setLabelFor(mode);
		modeLabel.setDisplayedMnemonic(Resources.getMnemonic("label1Mnemonic"));
		// Row 0 sets every constraint, including weighty 0 and a one-cell span, which later rows
		// inherit unchanged until the last row.
		gbc.gridy=0;
		gbc.gridx=0;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridheight=gbc.gridwidth=1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=0;
		controlPanel.add(modeLabel,gbc);	
			
		// Column 1 gets weightx 1 and horizontal fill so the control, not its label, takes all
		// spare width; the right spacing of 10 is used only for controls.
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=10;
		controlPanel.add(mode,gbc);	
		proposalLabel.setLabelFor(proposal);
		proposalLabel.setDisplayedMnemonic(Resources.getMnemonic("label2Mnemonic"));
		// gridx, gridy, weightx, fill and the four spacing values are reset for every cell because
		// the shared gbc still holds the previous cell's settings; skipping one would, for
		// example, carry fill HORIZONTAL into a label.
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.weightx=0;
		gbc.fill=GridBagConstraints.NONE;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=0;
		controlPanel.add(proposalLabel,gbc);	
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=10;
		controlPanel.add(proposal,gbc);	
		
		pfsLabel.setLabelFor(pfs);
		pfsLabel.setDisplayedMnemonic(Resources.getMnemonic("label3Mnemonic"));
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.weightx=0;
		gbc.fill=GridBagConstraints.NONE;
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=0;
		controlPanel.add(pfsLabel,gbc);	
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=10;
		controlPanel.add(pfs,gbc);	
		ikeLabel.setLabelFor(ike);
		ikeLabel.setDisplayedMnemonic(Resources.getMnemonic("label4Mnemonic"));
		gbc.gridx=0;
		gbc.gridy=3;
		gbc.weightx=0;
		gbc.fill=GridBagConstraints.NONE;
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=0;
		controlPanel.add(ikeLabel,gbc);	
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=10;
		controlPanel.add(ike,gbc);	
		kbytesLabel.setLabelFor(lifeTimeByteEditor);
		kbytesLabel.setDisplayedMnemonic(Resources.getMnemonic("label6Mnemonic"));
		gbc.gridx=0;
		gbc.gridy=4;
		gbc.weightx=0;
		gbc.fill=GridBagConstraints.NONE;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=0;
		controlPanel.add(kbytesLabel,gbc);	
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=10;
		controlPanel.add(lifeTimeByteEditor,gbc);	
		secondsLabel.setLabelFor(lifeTimeSecEditor);
		secondsLabel.setDisplayedMnemonic(Resources.getMnemonic("label7Mnemonic"));
		gbc.gridx=0;
		gbc.gridy=5;
		gbc.weightx=0;
		gbc.fill=GridBagConstraints.NONE;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=0;
		controlPanel.add(secondsLabel,gbc);	
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=10;
		controlPanel.add(lifeTimeSecEditor,gbc);	

		keyLabel.setLabelFor(preSharedKey);
		keyLabel.setDisplayedMnemonic(Resources.getMnemonic("label5Mnemonic"));
		gbc.gridx=0;
		gbc.gridy=6;
		gbc.weightx=0;
		gbc.fill=GridBagConstraints.NONE;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=15;
		gbc.right=0;
		controlPanel.add(keyLabel,gbc);	
		// One column keeps the key field's preferred width tiny, so its width comes from the
		// horizontal fill rather than from its content.
		preSharedKey.setColumns(1);	
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;	
		gbc.top=10;
		gbc.left=10;
		gbc.bottom=15;
		gbc.right=10;
		// Only this cell has weighty 1, so spare vertical height goes to the bottom row and the
		// rows above stay packed at the top.
		gbc.weighty=1;
		controlPanel.add(preSharedKey,gbc);	

		// Width 1 with the key field's height gives the four combo boxes the text field's height
		// while the fill decides their width, so all controls line up.
		Dimension d=new Dimension(1,preSharedKey.getPreferredSize().height);
		
		mode.setPreferredSize(d);
		proposal.setPreferredSize(d);
		pfs.setPreferredSize(d);
		ike.setPreferredSize(d);
	}
	

}
