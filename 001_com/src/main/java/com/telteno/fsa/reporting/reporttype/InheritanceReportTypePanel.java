package com.telteno.fsa.reporting.reporttype;

import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Panel for the inheritance report type. It shows a titled view panel and read-only help text, and
 * it has no configuration.
 */
public class InheritanceReportTypePanel extends ReportTypePanel {

    private FPanel panel = new FPanel(new BorderLayout());
    private FPanel  helpPanel = new FPanel(new BorderLayout());
    public Properties defaultReportConfig = null;

    private JTextArea textArea;

    /**
     * Creates new <code>InheritanceReportTypePanel</code>
     */
    public InheritanceReportTypePanel() {
        init();
    }

    /**
     * Returns the report view panel. InheritanceReportTypePanel
     * does not have additional configuration panels.
     */
    public JPanel getPanel() {
        return( panel );
    } // getPanel

    /**
     * Returns the help panel related to this report type.
     */
    public JPanel getHelpPanel() {
        return( helpPanel );
    } // getHelpPanel

    public void init() {
        // Called once from the constructor. Calling it again would add a second scroll pane to the
        // help panel and replace textArea.
        panel.setBorder(new CompoundBorder(
            new FTitledBorder(Resources.get("inheritanceBorder")),
            new EmptyBorder(0, 5, 0, 5)));

        JScrollPane scrollPane = new FScrollPane();
        textArea = new JTextArea(Resources.get("helpText"));
        // Disabling the text area keeps it out of focus and editing. The disabled text color is
        // set to black so the help stays readable rather than greyed out.
        textArea.setEnabled(false);
        textArea.setDisabledTextColor(Color.black);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        // The background matches the help panel so the text area does not look like an input
        // field.
        textArea.setBackground(helpPanel.getBackground());

        scrollPane.setViewportView(textArea);
        scrollPane.setBorder(
            new CompoundBorder(
                new FTitledBorder(Resources.get("textPaneBorder")),
                new EmptyBorder(0, 5, 0, 5)));

        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    /** This report type has no extra configuration.
     *  @return Always null
     */
    public Properties getCurrentReportConfig() {
        return null;
    }

    /** This report type has no extra configuration, so there
     *  is nothing to reset.
     */
    public void resetDefaultConfig() {
    }

    public String getReportTypeID() {
        return "Inheritance";
    }

    public String getReportTypeName() {
        // Uses the same resource key as InheritanceReportType, so both show the same report name.
        return Resources.get("ReportTypeID");
    }

}
