/*
 * Generates a report in the background into a fixed view.html under the reporting directory of the
 * FSA home, then opens that file in the browser. The progress maximum is raised by one to count
 * the opening step.
 */
package com.telteno.fspmc.ui.common.reporting;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.io.File;
import java.util.List;
import java.util.Properties;

final class ViewReportGeneration extends BackgroundReportGeneration {
    ViewReportGeneration(FspmcApi fspmc, ReportRendererModule reportRendererModule,
                         ReportGenerationObserver observer, String reportTypeID,
                         Properties renderingConfiguration, List oidsToShow,
                         List<? extends Domain> machinesToShowRowsFor, boolean scanSubdomains)
    {
        // The output path is the FSA home plus REPORTING_DIR, a separator and "view.html", so
        // every view run targets the same file.
        super(fspmc, "Report view thread", reportRendererModule, observer,
              fspmc.getSessionManager().getFSAHome() + ReportingConsts.REPORTING_DIR + File.separator + "view.html",
	      reportTypeID, renderingConfiguration, oidsToShow, machinesToShowRowsFor, scanSubdomains);
    }

    protected int getProgressMaximum() {
        // +1 because the view is opened in a browser as the last step
        return super.getProgressMaximum() + 1;
    }

    /**
     * Runs when generation finishes. It first reports the extra progress step with the view label,
     * then opens the written file as a URI.
     */
    protected void notifyUserOnFinish() {
        observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabelView"));
        fspmc.getGUIManager().openInBrowser(new File(fileName).toURI());
    }
}
