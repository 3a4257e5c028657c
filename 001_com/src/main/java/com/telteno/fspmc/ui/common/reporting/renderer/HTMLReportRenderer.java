package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Renders the report DOM through "<type>_html.xsl". The stream is buffered but not closed; the
 * caller owns it.
 */
public final class HTMLReportRenderer extends ReportRenderer {
    public void renderReport(Report report, OutputStream output) throws TransformerException {
        Transformer transformer = getTransformer(report, "html");
        Source source = new DOMSource(report.getDomDocument());
        BufferedOutputStream buffered = new BufferedOutputStream(output);
        Result result = new StreamResult(buffered);
        transformer.transform(source, result);
        try {
            buffered.flush();
        } catch (IOException e) {
            throw new TransformerException(e);
        }
    }

    public String getIDString() {
        return "html";
    }

    public String getFileExtension() {
        return ".html";
    }
}
