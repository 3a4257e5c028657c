/*
 * Renders a report DOM as XML, still through XSLT, using the "<reportid>_xml.xsl" stylesheet from
 * ReportRenderer.getTransformer. Like the HTML renderer, it checks for a stop request and fires a
 * progress event before transforming into a buffered wrapper of the caller's stream. It has no
 * settings to reset.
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

public class XMLReportRenderer extends ReportRenderer {

    public XMLReportRenderer(ReportRendererModule reportRendererModule) {
        super(reportRendererModule);
    }

    public void render(Document xmlReport, String reportID, OutputStream output) throws IOException, TransformerException {
        ReportModule rm = reportRendererModule.getReportModule();
        // The XML output is reshaped by a stylesheet rather than copied, for example
        // "summary_xml.xsl" for report "Summary".
        Transformer transformer = getTransformer(reportID, "xml");

        Source source = new DOMSource(xmlReport);
        // The caller's stream is flushed through this buffer but not closed.
        BufferedOutputStream buffered = new BufferedOutputStream(output);
        Result result = new StreamResult(buffered);

        // The stop check runs before the progress event and before any bytes are written.
        checkStopped();

        rm.fireReportProgressEvent(this, Resources.get("progressLabel"));
        transformer.transform(source, result);
        // Pushes the buffered output through to the caller's stream.
        buffered.flush();
    }

    public String getIDString() { return "xml"; }

    public String getFileExtension() { return ".xml"; }

    public void resetDefaultConfig() {}

}
