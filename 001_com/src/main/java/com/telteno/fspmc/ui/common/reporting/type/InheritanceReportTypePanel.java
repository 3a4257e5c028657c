package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * InheritanceReportTypePanel is an UI class for extra inheritance report properties.
 */

public final class InheritanceReportTypePanel extends ReportTypePanel {

	private final FPanel panel = new FPanel(new BorderLayout());
	private final FPanel helpPanel = new FPanel(new BorderLayout());
	public Properties defaultReportConfig = null;

	public InheritanceReportTypePanel(final FspmcApi fspmc) {
		super(fspmc);
		init();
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
		// The panel gets a titled border with 5-pixel left and right insets inside it.
		panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("inheritanceBorder")), new EmptyBorder(0, 5, 0, 5)));
		FScrollPane scrollPane = new FScrollPane();
		// Help text scrolls, so long resource text stays readable.
		scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
		scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")), new EmptyBorder(0, 5, 0, 5)));
		helpPanel.add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public Properties getCurrentReportConfig() {
		// A new empty set is returned on every call because this report type has no extra options.
		return new Properties();
	}

	@Override
	public void resetDefaultConfig() {
	}

	/**
	 * Returns the ID this panel represents.
	 * @return Returns the ID of the type of ReportTypePanel.
	 */
	@Override
	public String getReportTypeID() {
		// Matches the ID returned by InheritanceReport.
		return "Inheritance";
	}

	/**
	 * Returns the friendly name of the type this panel represents.
	 * @return Returns the name of the type of ReportTypePanel.
	 */
	@Override
	public String getReportTypeName() {
		return ResourceUtils.getResourceString("ReportTypeID");
	}
}
