/*
 * Provides the base class for report renderers, turning a report DOM into one output format
 * through XSLT. getTransformer builds the stylesheet name from the report ID and format, compiles
 * it with one shared factory and fills in string parameters from a resource bundle. It then stores
 * the transformer in a static map under "reportID.format". Subclasses supply the format ID, file
 * extension and render step, and they reach the report module through the shared renderer module.
 */
package com.telteno.fsa.reporting.reportrenderer;

import com.telteno.fsa.reporting.ReportRendererModule;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public abstract class ReportRenderer implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Static map shared by all renderers, keyed by the strings from createTransformerKey.
     */
    private static final HashMap xsls = new HashMap(19);

    /**
     * A single factory compiles every stylesheet.
     */
    private static final TransformerFactory transformerFactory =
        TransformerFactory.newInstance();

    /**
     * Example: reportID "Summary" with format "html" gives key "Summary.html" and resource
     * "summary_html.xsl". A missing resource or a stylesheet that will not compile ends in an
     * unchecked RuntimeException.
     */
    protected static Transformer getTransformer(String reportID, String outputFormat) {
        try {
            Object key = createTransformerKey(reportID, outputFormat);
            Transformer transformer = (Transformer) xsls.get(key);
            String resName =
                reportID.toLowerCase() + '_' + outputFormat + ".xsl";
            // A null URL means the stylesheet is not on the resource path, so the method fails
            // with the resource name in the message.
            URL resURL = Resources.getURL(resName);
            if (resURL == null) {
                throw new RuntimeException("cannot create XSL transformer: report type = \"" + reportID + "\", output format = \"" + outputFormat + "\": " + "cannot find resource file " + resName);
            }
            // Giving the URL as the system ID lets relative references inside the stylesheet
            // resolve against its own location.
            Source source =
                new StreamSource(Resources.getStream(resName),
                                 resURL.toString());
            Templates templates = transformerFactory.newTemplates(source);
            transformer = templates.newTransformer();
            putStringResources(reportID, outputFormat, transformer);
            xsls.put(key, transformer);
            return transformer;
        } catch (TransformerConfigurationException ex) {
            ErrorLog.log(ex);
            throw new RuntimeException("cannot create XSL transformer: report type = \"" + reportID + "\", output format = \"" + outputFormat + "\": " + ex.getMessage());
        }
    }

    /**
     * The key keeps the report ID's case, but the resource name lowercases it, so "Summary" and
     * "summary" get separate keys for the same file.
     */
    private static Object createTransformerKey(String reportID,
                                               String outputFormat) {
        return reportID + '.' + outputFormat;
    }

    /**
     * Copies matching bundle strings into stylesheet parameters: in bundle
     * "com_telteno_fsa_reporting_reportrenderer", key "xsl.summary.html.title" becomes parameter
     * "property-title". Keys of other reports or formats are ignored.
     */
    private static void putStringResources(String reportID,
                                           String outputFormat,
                                           Transformer transformer) {
        String className = ReportRenderer.class.getName();
        int pointIndex = className.lastIndexOf('.');
        String packageName = className.substring(0, pointIndex);
        ResourceBundle resources =
            ResourceBundle.getBundle(packageName.replace('.', '_'));
        // For "Summary" and "html" the prefix is "xsl.summary.html.", 17 characters, which is cut
        // from each matching key.
        String xslStringPrefix =
            "xsl." + reportID.toLowerCase() + '.' + outputFormat + '.';
        int xslStringPrefixLength = xslStringPrefix.length();
        for (Enumeration keys = resources.getKeys(); keys.hasMoreElements();) {
            String key = (String)keys.nextElement();
            if (key.startsWith(xslStringPrefix)) {
                String paramName =
                    "property-" + key.substring(xslStringPrefixLength);
                String value = resources.getString(key);
                transformer.setParameter(paramName, value);
            }
        }
    }

    /**
     * Shared with subclasses, which use it to reach the report module and the stop check.
     */
    protected final ReportRendererModule reportRendererModule;

    protected ReportRenderer(ReportRendererModule reportRendererModule) {
        this.reportRendererModule = reportRendererModule;
    }

    public abstract void render(Document xmlReport, String reportID, OutputStream output) throws IOException, TransformerException;

    public abstract String getIDString();

    public abstract String getFileExtension();

    public abstract void resetDefaultConfig();

    /**
     * Final, so every renderer uses the module's stop check.
     */
    public final void checkStopped() {
        reportRendererModule.checkStopped();
    }
}
