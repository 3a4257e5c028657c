/*
 * A Swing panel holding the policy report's single option, a checkbox for inheritance info,
 * together with a separate help panel. The checkbox, the inheritance key of the report
 * configuration and the session property fsa.reporting.type.policy.inheritance are kept in step.
 * The constructor and resetDefaultConfig read the session property into the checkbox and the
 * defaults, and the checkbox listener writes the choice back to both the session and
 * currentReportConfig.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Policy report specific options and information
 */
public final class PolicyReportTypePanel extends ReportTypePanel {

    /**
     * Main panel
     */
    private final FPanel panel;
    /**
     * Help panel
     */
    private final FPanel helpPanel;
    /**
     * Current report configuration
     */
    private final Properties currentReportConfig;
    /**
     * Default report configuration
     */
    private Properties defaultReportConfig;
    /**
     * Inheritance info field
     */
    private FCheckBox inheritanceInfoCB;

    /**
     * init must run before the checkbox is used below, because it creates it. currentReportConfig
     * is built over defaultReportConfig, so until the checkbox is toggled its inheritance value is
     * looked up in the defaults.
     */
    public PolicyReportTypePanel(FspmcApi fspmc) {
        super(fspmc);
        panel = new FPanel(new BorderLayout());
        helpPanel = new FPanel(new BorderLayout());
        defaultReportConfig = null;

        init();

        defaultReportConfig = new Properties();
        inheritanceInfoCB.setSelected(fspmc.getSessionManager().getBooleanProperty(
                "fsa.reporting.type.policy.inheritance"));
        defaultReportConfig.setProperty("inheritance",
                fspmc.getSessionManager().getProperty("fsa.reporting.type.policy.inheritance"));

        currentReportConfig = new Properties(defaultReportConfig);
    }

    public FPanel getPanel() {
        return panel;
    }

    public FPanel getHelpPanel() {
        return helpPanel;
    }

    /**
     * Fills the panels that the constructor created. The listener runs on each checkbox action and
     * saves the choice to both the session and the current config, which keeps them in step.
     */
    public void init() {
        inheritanceInfoCB = new FCheckBox(ResourceUtils.getResourceString("inheritanceInfoCB"), false);
        inheritanceInfoCB.setMnemonic(ResourceUtils.getMnemonicFromResources("inheritanceInfoCBMnemonic"));
        inheritanceInfoCB.setToolTipText(ResourceUtils.getResourceString("inheritanceInfoCBToolTipText"));

        inheritanceInfoCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fspmc.getSessionManager().setBooleanProperty(
                        "fsa.reporting.type.policy.inheritance", inheritanceInfoCB.isSelected());
                currentReportConfig.setProperty("inheritance",
                                                Boolean.toString(
                        inheritanceInfoCB.isSelected()));
            }
        });

        panel.add(inheritanceInfoCB, BorderLayout.NORTH);
        panel.setBorder(new CompoundBorder(
                new FTitledBorder(ResourceUtils.getResourceString("policyBorder")),
                new EmptyBorder(0, 5, 0, 5)));

        FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(
                new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
                new EmptyBorder(0, 3, 5, 5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }

    public String getReportTypeID() {
        return "Policy";
    }

    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }

    /**
     * After the session property is removed, reading it back gives whatever default the session
     * manager then reports. clear and putAll copy the fresh values into the same
     * currentReportConfig instance as its own entries, so callers already holding it see the
     * reset.
     */
    public void resetDefaultConfig() {
        defaultReportConfig = new Properties();
        fspmc.getSessionManager().removeProperty("fsa.reporting.type.policy.inheritance");
        inheritanceInfoCB.setSelected(fspmc.getSessionManager().getBooleanProperty(
                "fsa.reporting.type.policy.inheritance"));
        defaultReportConfig.setProperty("inheritance",
                fspmc.getSessionManager().getProperty("fsa.reporting.type.policy.inheritance"));

        currentReportConfig.clear();
        currentReportConfig.putAll(defaultReportConfig);
    }
}
