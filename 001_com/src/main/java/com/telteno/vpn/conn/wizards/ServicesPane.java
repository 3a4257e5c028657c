/*
 * Builds a grid-bag panel with a scrollable table on top, an all-services checkbox below it, and a
 * row of four buttons (add, edit, remove, remove all) beneath that. Each component is a
 * package-visible final field, so the owning page can attach listeners and fill the table
 * directly.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JTable;

/**
 * This class presents services scroller pane and buttons to add services to that pane.
 * Extends ConnectionPanel class.
 */
final class ServicesPane extends ConnectionPanel
{

	/**
	 * Services table
	 */
	final FTable table;

	/**
	 * Services table Scroller Panel
	 */
	final FScrollPane scrollPanel;
	
	/**
	 * Add button
	 */
	final FButton addButton;

	/**
	 * Edit button
	 */
	final FButton editButton;

	/**
	 * Remove button
	 */
	final FButton removeButton;

	/**
	 * Remove all button
	 */
	final FButton removeAllButton;

	/**
	 * AllServices checkbox
	 */
	final FCheckBox allServicesCheckBox;

	/**
	 * ServicesPane constructor
	 */
	ServicesPane()
	{
		super();
		table=new FTable();
		scrollPanel=new FScrollPane(table);
		addButton=new FButton(Resources.get("add"));
		editButton=new FButton(Resources.get("edit"));
		removeButton=new FButton(Resources.get("remove"));
		removeAllButton=new FButton(Resources.get("removeAll"));
		allServicesCheckBox=new FCheckBox(Resources.get("allServices"));

		// The button height scales the scroll pane: ten button heights preferred and five minimum.
		// A 25-pixel button gives 250 and 125. Width keeps the scroll pane's own default.
		int prefh=addButton.getPreferredSize().height;

		scrollPanel.setPreferredSize(new Dimension(scrollPanel.getPreferredSize().width,10*prefh));
		scrollPanel.setMinimumSize( new Dimension(scrollPanel.getMinimumSize().width,5*prefh));
		
		// The same gbc object is reused for every add, so each value not reassigned later carries
		// over to the next component.
		gbc.gridy=0;
		gbc.gridx=0;
		gbc.weighty=1.0;
		gbc.weightx=1.0;
		gbc.gridheight=1;
		gbc.gridwidth=4;
		gbc.anchor=GridBagConstraints.NORTH;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.top=10;
		gbc.left=0;
		gbc.bottom=0;
		gbc.right=0;
		
		controlPanel.add(scrollPanel,gbc);

		gbc.top=5;
		gbc.gridy=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		// The checkbox inherits gridx 0 and gridwidth 4 from the table row, so it spans the full
		// width.
		controlPanel.add(allServicesCheckBox,gbc);

		gbc.gridy=2;
		// Each button takes one of the four columns the table spans, stepping gridx from 0 to 3.
		gbc.gridwidth=1;
		gbc.anchor=GridBagConstraints.NORTH;

		gbc.top=10;
		gbc.left=10;
		gbc.bottom=0;
		gbc.right=10;
		controlPanel.add(addButton,gbc);
		
		gbc.gridx=1;
		controlPanel.add(editButton,gbc);

		gbc.gridx=2;
		controlPanel.add(removeButton,gbc);

		gbc.gridx=3;
		controlPanel.add(removeAllButton,gbc);


		Resources.setMnemonic(addButton,"add");
		Resources.setMnemonic(editButton,"edit");
		Resources.setMnemonic(removeButton,"remove");
		Resources.setMnemonic(removeAllButton,"removeAll");
		Resources.setMnemonic(allServicesCheckBox,"allServices");
		// With auto-resize off, a wide table scrolls horizontally instead of squeezing its
		// columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}



	public boolean requestDefaultFocus(){
		// The table gets focus first; the panel's own default focus is tried only if the table
		// declines.
		return table.requestDefaultFocus() || super.requestDefaultFocus();
	}

}
