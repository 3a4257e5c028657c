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
 *  This panel contains all the components that the configuration report and its
 *  preferences contains.
 *
 *  @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel
 */
public final class ConfigurationReportTypePanel extends ReportTypePanel {
    /**
     * The main panel holds only the titled border; the help text lives in a separate panel.
     */
    private final FPanel panel = new FPanel(new BorderLayout());
    private final FPanel helpPanel = new FPanel(new BorderLayout());

    /**
     *  The only constructor.
     */
    public ConfigurationReportTypePanel(FspmcApi fspmc) {
        super(fspmc);
        // Field initializers have already run here, so both panels exist when init fills them.
        init();
    }

    public FPanel getPanel() {
        return panel;
    }

    public FPanel getHelpPanel() {
        return helpPanel;
    }

    /**
     *  Initiates components and the layout of this panel.
     */
    public void init() {
        // No controls are added because this report has no settings.
        panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("configurationBorder")),
                                           new EmptyBorder(0, 5, 0, 5)));

        FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
                                                new EmptyBorder(0, 5, 0, 5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     *  There are no configurable values in the configuration report.
     */
    public Properties getCurrentReportConfig() {
        // A new empty Properties is returned on each call.
        return new Properties();
    }

    /**
     *  There are no configurable values in the configuration report.
     */
    public void resetDefaultConfig() {
    }

    /**
     * This is the same ID that ConfigurationReport returns; the report lowercases it for its XML
     * element name.
     */
    public String getReportTypeID() {
        return "Configuration";
    }

    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }
}
