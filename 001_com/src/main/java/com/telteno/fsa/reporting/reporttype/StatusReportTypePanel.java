/*
 * Supplies the Status report's configuration UI: a hide-empties checkbox in a titled panel and a
 * read-only help text. The checkbox state is persisted through FSAMethodTranslator under
 * "fsa.reporting.type.status.hideEmpty" and mirrored into currentReportConfig as "hideEmpties",
 * the key StatusReportType reads. currentReportConfig is layered over defaultReportConfig, so
 * unset keys fall back to the persisted default.
 */
package com.telteno.fsa.reporting.reporttype;

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class StatusReportTypePanel extends ReportTypePanel {

    private FPanel panel = new FPanel(new BorderLayout()), helpPanel = new FPanel(new BorderLayout());
    /**
     * Properties built with defaults return the default value for keys not set directly, so until
     * the checkbox is clicked the persisted setting applies.
     */
    private Properties currentReportConfig = null, defaultReportConfig = null;
    private JTextArea textArea;
    private FCheckBox hideEmptiesCB;

    public StatusReportTypePanel() {
        // init must run first because it creates hideEmptiesCB, which the next lines select.
        init();
        defaultReportConfig = new Properties();
        defaultReportConfig.setProperty("hideEmpties",
                FSAMethodTranslator.getProperty("fsa.reporting.type.status.hideEmpty"));
        hideEmptiesCB.setSelected(FSAMethodTranslator.getBooleanProperty("fsa.reporting.type.status.hideEmpty"));
        currentReportConfig = new Properties(defaultReportConfig);
    }

    public JPanel getPanel() {
        return panel;

    }

    public JPanel getHelpPanel() {
        return helpPanel;
    }

    public void init() {
        hideEmptiesCB = new FCheckBox(Resources.get("hideEmptiesCB"), false);
        hideEmptiesCB.setMnemonic(Resources.getMnemonic("hideEmptiesCBMnemonic"));
        hideEmptiesCB.setToolTipText(Resources.get("hideEmptiesCBToolTipText"));
        hideEmptiesCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Each click both persists the setting and updates the current config; it writes
                // to whichever currentReportConfig object the field holds at click time.
                FSAMethodTranslator.setBooleanProperty("fsa.reporting.type.status.hideEmpty", hideEmptiesCB.isSelected());
                currentReportConfig.setProperty("hideEmpties", new Boolean(hideEmptiesCB.isSelected()).toString());
            }
        });

        panel.add(hideEmptiesCB, BorderLayout.NORTH);
        panel.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("statusBorder")),
                new EmptyBorder(0, 5, 0, 5)));

        JScrollPane pane = new FScrollPane();
        textArea = new JTextArea(Resources.get("helpText"));
        // Disabled so the help text cannot be focused; the black disabled color keeps it readable.
        textArea.setEnabled(false);
        textArea.setDisabledTextColor(Color.black);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(helpPanel.getBackground());

        pane.setViewportView(textArea);
        pane.setBorder(new CompoundBorder(
                new FTitledBorder(Resources.get("textPaneBorder")),
                new EmptyBorder(0, 5, 0, 5)));
        helpPanel.add(pane, BorderLayout.CENTER);

    }

    /**
     * Returns the live object, which later checkbox clicks keep changing.
     */
    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }

    public String getReportTypeID() {
        return "Status";
    }

    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }

    public void resetDefaultConfig() {
        // Removing the stored property first makes the following reads return whatever the
        // property source treats as the default.
        FSAMethodTranslator.removeProperty("fsa.reporting.type.status.hideEmpty");
        defaultReportConfig = new Properties();
        defaultReportConfig.setProperty("hideEmpties",
                FSAMethodTranslator.getProperty("fsa.reporting.type.status.hideEmpty"));
        hideEmptiesCB.setSelected(FSAMethodTranslator.getBooleanProperty("fsa.reporting.type.status.hideEmpty"));
        // A new object replaces the old one, so a reference obtained earlier from
        // getCurrentReportConfig no longer tracks the panel.
        currentReportConfig = new Properties(defaultReportConfig);
    }
}
