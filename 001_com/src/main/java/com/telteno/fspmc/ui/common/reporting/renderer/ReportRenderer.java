/*
 * Base class for report output formats. getTransformer turns a report type id and a format name
 * into an XSL transformer. Compiled Templates are cached in a static map keyed "type.format" and
 * loaded on first use from a resource named after both. Each returned Transformer is new and
 * receives matching string resources as parameters. Subclasses render through transform, or
 * configure getTransformer's result themselves, and supply their id and file extension.
 */
package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public abstract class ReportRenderer {
    /**
     * Shared by all renderers, so each stylesheet is compiled at most once per key, while a new
     * Transformer is made on every call.
     */
    private static final Map<String, Templates> reportTypeAndFormatToTemplates = new HashMap<String, Templates>(19);
    private static final TransformerFactory transformerFactory = TransformerFactory.newInstance();

    /**
     * Transforms the report DOM through the format's stylesheet into the stream. The stream is
     * buffered and flushed, but not closed; the caller owns it.
     */
    protected static void transform(Report report, String outputFormat, OutputStream output) throws TransformerException {
        BufferedOutputStream buffered = new BufferedOutputStream(output);
        getTransformer(report, outputFormat).transform(new DOMSource(report.getDomDocument()), new StreamResult(buffered));
        try {
            buffered.flush();
        } catch (IOException e) {
            throw new TransformerException(e);
        }
    }

    protected static Transformer getTransformer(Report report, String outputFormat) {
        final String reportTypeID = report.getReportTypeID();
        try {
            final String key = createTransformerKey(reportTypeID, outputFormat);
            Templates templates = reportTypeAndFormatToTemplates.get(key);
            // On a cache miss, the stylesheet is located, compiled and stored; later calls with
            // the same key skip all of this.
            if (templates == null) {
                // Report XSL file names must
                // - have the lowercased report type id in the beginning
                // - have the output type id in the end, separated by _
                // - have the suffix ".xsl"
                //
                //  Example: reportTypeID = S_E302
                //           outputFormat = html
                //           fileName     = s_e302_html.xsl
                final String resName = reportTypeID.toLowerCase(Locale.ENGLISH) + '_' + outputFormat + ".xsl";
                final URL resURL = ResourceUtils.getResourceUrl(resName);
                if (resURL == null) {
                    // A missing resource becomes an unchecked exception that names the expected
                    // file.
                    throw new RuntimeException("cannot create XSL transformer: " + "report type = \"" +
                                               reportTypeID + "\", output format = \"" + outputFormat + "\": " +
                                               "cannot find resource file " + resName);
                }
                // Passing the URL as the system id lets the stylesheet resolve relative imports
                // and includes against its own location.
                final Source source = new StreamSource(ResourceUtils.getResourceStream(resName), resURL.toString());
                templates = transformerFactory.newTemplates(source);
                reportTypeAndFormatToTemplates.put(key, templates);
            }
            // A fresh Transformer per call keeps the parameters set below from carrying over to
            // other reports.
            final Transformer transformer = templates.newTransformer();
            putStringResources(reportTypeID, outputFormat, transformer);
            return transformer;
        } catch (TransformerConfigurationException ex) {
            // Configuration errors are logged, then rethrown unchecked with the type and format
            // for context.
            ErrorLog.log(ex);
            throw new RuntimeException("cannot create XSL transformer: report type = \"" +
                                       reportTypeID + "\", output format = \"" + outputFormat + "\": " +
                                       ex.getMessage(), ex);
        }
    }

    private static String createTransformerKey(String reportID, String outputFormat) {
        // For example, "S_E302" and "html" give "S_E302.html". Case is kept here, unlike in the
        // resource name.
        return reportID + '.' + outputFormat;
    }

    private static void putStringResources(String reportID, String outputFormat, Transformer transformer) {
        final ResourceBundle resources = ResourceUtils.getClassStringsAsResourceBundle();
        // For example, S_E302 and html give the prefix "xsl.s_e302.html.", so a key
        // "xsl.s_e302.html.title" becomes the parameter "property-title".
        final String xslStringPrefix = "xsl." + reportID.toLowerCase(Locale.ENGLISH) + '.' + outputFormat + '.';
        final int xslStringPrefixLength = xslStringPrefix.length();

        // Scans every key in the bundle; keys without the prefix are ignored.
        for (Enumeration keys = resources.getKeys(); keys.hasMoreElements(); ) {
            final String key = (String) keys.nextElement();
            if (key.startsWith(xslStringPrefix)) {
                final String paramName = "property-" + key.substring(xslStringPrefixLength);
                final String value = resources.getString(key);
                transformer.setParameter(paramName, value);
            }
        }
    }

    // Renderers without preferences to gather do nothing here.
    public void gatherPreferences(ReportGeneration generation) {}

    public abstract void renderReport(Report report, OutputStream stream) throws TransformerException;
    public abstract String getIDString();
    public abstract String getFileExtension();

    /**
     * Does nothing by default; the CSV renderer overrides it to clear its stored delimiter.
     */
    public void resetDefaultConfig() {}

    /**
     * Protected, so only subclasses can be instantiated.
     */
    protected ReportRenderer() {}
}
