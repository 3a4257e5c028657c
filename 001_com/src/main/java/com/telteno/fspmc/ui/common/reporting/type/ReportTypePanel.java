/*
 * Abstract UI side of a report type: subclasses supply the settings panel, the help panel, the
 * current config, the type ID and name, and a reset to defaults.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FPanel;
import com.telteno.fspmc.FspmcApi;

import java.util.Properties;

public abstract class ReportTypePanel {
    protected final FspmcApi fspmc;

    protected ReportTypePanel(FspmcApi fspmc) {
        this.fspmc = fspmc;
    }

    public abstract FPanel getPanel();

    public abstract FPanel getHelpPanel();

    public abstract Properties getCurrentReportConfig();

    public abstract String getReportTypeID();

    public abstract String getReportTypeName();

    public abstract void resetDefaultConfig();
}
