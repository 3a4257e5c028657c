/*
 * Renders a report through the report type's "xml" stylesheet, using the shared transform helper,
 * and writes files with the ".xml" extension.
 */
package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.OutputStream;

import javax.xml.transform.TransformerException;

public final class XMLReportRenderer extends ReportRenderer {
    public void renderReport(Report report, OutputStream output) throws TransformerException {
        transform(report, "xml", output);
    }

    public String getIDString() {
        return "xml";
    }

    public String getFileExtension() {
        return ".xml";
    }

}
