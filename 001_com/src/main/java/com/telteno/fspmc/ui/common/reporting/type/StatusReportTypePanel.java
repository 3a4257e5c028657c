/*
 * Settings and help panels for the Status report. A single checkbox for hiding empty entries is
 * kept in step with a session property and with the Properties object returned as the current
 * report config, which StatusReport reads under the key "hideEmpties". The help panel shows a help
 * text inside a scroll pane.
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

public final class StatusReportTypePanel
    extends ReportTypePanel {
    private final FPanel panel;
    private final FPanel helpPanel;
    /**
     * The same object is returned on every call and is changed in place by the checkbox listener
     * and by resetDefaultConfig, so a caller holding it sees later changes.
     */
    private final Properties currentReportConfig;
    private FCheckBox hideEmptiesCB;
    /**
     * Built from the session property both in the constructor and in resetDefaultConfig.
     */
    private Properties defaultReportConfig = null;

    public StatusReportTypePanel(FspmcApi fspmc) {
        super(fspmc);

        panel = new FPanel(new BorderLayout());
        helpPanel = new FPanel(new BorderLayout());

        // init adds components to both panels, so it must run after they are created and before
        // the checkbox is used below.
        init();

        defaultReportConfig = new Properties();

        defaultReportConfig.setProperty("hideEmpties",
            fspmc.getSessionManager().getProperty(
                "fsa.reporting.type.status.hideEmpty"));
        hideEmptiesCB.setSelected(fspmc.getSessionManager()
                                       .getBooleanProperty(
            "fsa.reporting.type.status.hideEmpty"));
        // Starts with no entries of its own and falls back to defaultReportConfig for lookups, so
        // "hideEmpties" reads the session default until the checkbox is first used.
        currentReportConfig = new Properties(defaultReportConfig);
    }

    public FPanel getPanel() {
        return panel;
    }

    public FPanel getHelpPanel() {
        return helpPanel;
    }

    /**
     * The checkbox starts unselected; each action writes its state to the session property and to
     * the current config, so the two stay in step.
     */
    public void init() {
        hideEmptiesCB = new FCheckBox(ResourceUtils.getResourceString(
                    "hideEmptiesCB"), false);
        hideEmptiesCB.setMnemonic(ResourceUtils.getMnemonicFromResources(
                "hideEmptiesCBMnemonic"));
        hideEmptiesCB.setToolTipText(ResourceUtils.getResourceString(
                "hideEmptiesCBToolTipText"));

        hideEmptiesCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fspmc.getSessionManager()
                         .setBooleanProperty("fsa.reporting.type.status.hideEmpty",
                        hideEmptiesCB.isSelected());
                    currentReportConfig.setProperty("hideEmpties",
                        Boolean.toString(hideEmptiesCB.isSelected()));
                }
            });

        panel.add(hideEmptiesCB, BorderLayout.NORTH);

        panel.setBorder(new CompoundBorder(new FTitledBorder(
                    ResourceUtils.getResourceString("statusBorder")),
                new EmptyBorder(0, 5, 0, 5)));

        FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(
                ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(
                    ResourceUtils.getResourceString("textPaneBorder")),
                new EmptyBorder(0, 5, 0, 5)));

        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }

    public String getReportTypeID() {
        return "Status";
    }

    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }

    /**
     * Removes the session property, then rebuilds the defaults and the checkbox state from
     * whatever the session manager returns afterwards.
     */
    public void resetDefaultConfig() {
        fspmc.getSessionManager()
             .removeProperty("fsa.reporting.type.status.hideEmpty");
        defaultReportConfig = new Properties();
        defaultReportConfig.setProperty("hideEmpties",
            fspmc.getSessionManager().getProperty(
                "fsa.reporting.type.status.hideEmpty"));
        hideEmptiesCB.setSelected(fspmc.getSessionManager()
                                       .getBooleanProperty(
                "fsa.reporting.type.status.hideEmpty"));

        // clear removes only the object's own entries, not the defaults object given in the
        // constructor. putAll then stores the new defaults as its own entries, so lookups find
        // them directly rather than through the older fallback.
        currentReportConfig.clear();
        currentReportConfig.putAll(defaultReportConfig);
    }
}
