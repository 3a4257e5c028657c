/*
 * Builds the settings panel for the antivirus report, where four grouped radio buttons choose how
 * old a database must be to be reported. The last button also enables a time field for a custom
 * age. Each selection change and time edit is written straight to session properties, and the
 * constructor and resetDefaultConfig rebuild the panel from them. getCurrentReportConfig turns the
 * selection into the single "value" property, which AntiVirusReport reads as an age in seconds,
 * with -1 meaning every database.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.TimeTicksField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AntiVirusReportTypePanel extends ReportTypePanel {
	
	private final FPanel panel = new FPanel(new BorderLayout());
	private final FPanel helpPanel = new FPanel(new BorderLayout());
	private final Properties currentReportConfig;
	private Properties defaultReportConfig = null;
	private FRadioButton[] radioButtons;
	private TimeTicksField dateInput;
	
	public AntiVirusReportTypePanel(final FspmcApi fspmc) {
		super(fspmc);
		// init must run first because it creates radioButtons and dateInput, which the next lines
		// use.
		init();

		defaultReportConfig = new Properties();
		// Clicking the stored index fires the item listener, which toggles dateInput and writes
		// the same index back to the session.
		radioButtons[fspmc.getSessionManager().getIntProperty
	    ("fsa.reporting.type.fsav.db.older")]. doClick();
	    dateInput.setTime(fspmc.getSessionManager().getProperty
	    ("fsa.reporting.type.fsav.db.older.specified"));
	    defaultReportConfig.setProperty("value",fspmc.getSessionManager().getProperty
	    ("fsa.reporting.type.fsav.db.older.specified"));
	    // Built after defaultReportConfig is filled, so a lookup of "value" falls back to the
	    // stored custom age until getCurrentReportConfig sets it.
	    currentReportConfig = new Properties(defaultReportConfig);
	}
	 
	@Override
	public FPanel getPanel() {
		return panel;
	}
	
	@Override
	public FPanel getHelpPanel() {
		return helpPanel;
	}	

	public void init() {
		
		radioButtons = new FRadioButton[4];
		final FButtonGroup group = new FButtonGroup();
		Box box = Box.createVerticalBox();
		Box tmpBox;
		
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = new FRadioButton();
			UiResourceUtils.setTextAndMnemonicFromResources(radioButtons[i], "radioButton" + i);
			radioButtons[i].setToolTipText(ResourceUtils.getResourceString("radioButtonToolTipText"
							+ i));
			radioButtons[i].addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Scans for the selected button instead of using the event source, so the
					// deselect and select events from one click both store the final index. With
					// nothing selected, the index equals the array length and dateInput stays off.
					int selected = 0;
					while (selected < radioButtons.length && !radioButtons[selected].isSelected())	selected++;
					dateInput.setEditable(selected == radioButtons.length - 1);
					dateInput.setEnabled(selected == radioButtons.length - 1);
					fspmc.getSessionManager().setIntProperty
				    ("fsa.reporting.type.fsav.db.older", selected);
				}
			});
			group.add(radioButtons[i]);
			tmpBox = Box.createHorizontalBox();
			tmpBox.add(radioButtons[i]);
			tmpBox.add(Box.createHorizontalGlue());
			box.add(tmpBox);
			box.add(Box.createVerticalStrut(5));
			// The time field goes right below the fourth button, the only one that enables it, and
			// starts disabled.
			if (i == 3) {
				dateInput = new TimeTicksField();
				dateInput.addChangeListener(new ChangeListener(){
					@Override
					public void stateChanged(ChangeEvent e) {
						fspmc.getSessionManager().setProperty
				 	    ("fsa.reporting.type.fsav.db.older.specified", 
						  dateInput.getTimeAsString());
					}
				});
				dateInput.setEditable(false);
				dateInput.setEnabled(false);
				dateInput.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
				box.add(dateInput);
			}				
		}
		
		panel.add(box, BorderLayout.NORTH);
		panel.setBorder(new CompoundBorder
				(new FTitledBorder(ResourceUtils.getResourceString("antivirusBorder")),
				 new EmptyBorder(0, 5, 0, 5)));

		FScrollPane scrollPane = new FScrollPane();
		scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
		scrollPane.setBorder(new CompoundBorder
				(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
				 new EmptyBorder(0, 5, 0, 5)));
		helpPanel.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Get the currently selected configuration.
	 */
	@Override
	public Properties getCurrentReportConfig() {
		int selected = 0;
		while (selected < radioButtons.length &&
			!radioButtons[selected].isSelected())	selected++;
		
		switch (selected){
			case 0:
				currentReportConfig.setProperty("value", "-1");
	    		break;
			case 1:
				// The fixed choices are ages in seconds: 86400 is one day and 604800 is seven days
				// (7 × 86400). A row is kept when its database time is at or before now minus this
				// value.
				currentReportConfig.setProperty("value","86400");
	    		break;
			case 2:
				currentReportConfig.setProperty("value","604800");
	    		break;
			case 3:
				// The custom age is the field's time divided by 100, truncated by long division.
				currentReportConfig.setProperty("value",String.valueOf(dateInput.getTime() / 100));
	    		break;
			default: currentReportConfig.setProperty("value", "-1");
		} 
		return currentReportConfig;
	 }

	@Override
	public String getReportTypeID() {
		return "AntiVirus";
	}

	@Override
	public String getReportTypeName() {
		return ResourceUtils.getResourceString("ReportTypeID");
	}

	/**
	 * Reset the default values.
	 */
	@Override
	public void resetDefaultConfig() {
		defaultReportConfig = new Properties();

		// The session properties are removed before they are read back, and the click again syncs
		// the index to the session.
		fspmc.getSessionManager().removeProperty("fsa.reporting.type.fsav.db.older");
		fspmc.getSessionManager().removeProperty("fsa.reporting.type.fsav.db.older.specified");
		
		radioButtons[fspmc.getSessionManager().getIntProperty
	    ("fsa.reporting.type.fsav.db.older")]. doClick();
	    dateInput.setTime(fspmc.getSessionManager().getProperty
	    ("fsa.reporting.type.fsav.db.older.specified"));
	    defaultReportConfig.setProperty("value",fspmc.getSessionManager().getProperty
	    ("fsa.reporting.type.fsav.db.older.specified"));

		// currentReportConfig is final, so it is refilled in place, and "value" is stored directly
		// in it rather than left as a fallback.
		currentReportConfig.clear();
		currentReportConfig.putAll(defaultReportConfig);
	}
}
