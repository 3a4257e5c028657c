/*
 * Declares the contract for a report type's configuration panel: the editing panel, a help panel,
 * the current settings as Properties, the report type's ID and name, and a reset to defaults.
 */
package com.telteno.fsa.reporting.reporttype;

import java.util.Properties;

import javax.swing.JPanel;

public abstract class ReportTypePanel {

    public ReportTypePanel() {
    }

    public abstract JPanel getPanel();

    public abstract JPanel getHelpPanel();

    public abstract Properties getCurrentReportConfig();

    public abstract String getReportTypeID();

    public abstract String getReportTypeName();

    public abstract void resetDefaultConfig();
}
