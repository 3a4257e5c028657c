/*
 * Renders a report DOM as HTML by running it through the "<reportid>_html.xsl" stylesheet obtained
 * from ReportRenderer.getTransformer. It checks for a stop request and fires a progress event
 * before the transform writes to the caller's stream. It has no settings of its own, so resetting
 * its configuration does nothing.
 */
package com.telteno.fsa.reporting.reportrenderer;

import com.telteno.fsa.reporting.ReportModule;
import com.telteno.fsa.reporting.ReportRendererModule;
import com.telteno.shaded.common.util.Resources;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class HTMLReportRenderer extends ReportRenderer {

    public HTMLReportRenderer(ReportRendererModule reportRendererModule) {
        super(reportRendererModule);
    }

    public void render(Document xmlReport, String reportID, OutputStream output) throws IOException, TransformerException {
        ReportModule rm = reportRendererModule.getReportModule();
        // For report "Summary" this loads "summary_html.xsl".
        Transformer transformer = getTransformer(reportID, "html");
        Source source = new DOMSource(xmlReport);
        // The buffer wraps the caller's stream, which is flushed at the end but never closed, so
        // the caller still owns and closes it.
        BufferedOutputStream buffered = new BufferedOutputStream(output);
        Result result = new StreamResult(buffered);

        // Runs the module's stop check before any output is written.
        checkStopped();

        rm.fireReportProgressEvent(this, Resources.get("progressLabel"));
        transformer.transform(source, result);
        // Pushes the buffered bytes through to the caller's stream.
        buffered.flush();
    }

    public String getIDString() { return "html"; }

    public String getFileExtension() { return ".html"; }

    public void resetDefaultConfig() {}

}
