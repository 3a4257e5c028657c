/*
 * Holds one renderer per output format, keyed by each renderer's ID string, and routes render
 * calls to the renderer for a format ID. A rendering failure becomes a posted reporting message
 * plus ReportGenerationStoppedException, so ReportModule only has to delete the output.
 * ThreadDeath from a stop request passes through unchanged. The module also answers
 * extension-to-ID lookups for the export dialog and forwards checkStopped to ReportModule.
 */
package com.telteno.fsa.reporting;

import com.telteno.fsa.reporting.reportrenderer.HTMLReportRenderer;
import com.telteno.fsa.reporting.reportrenderer.ReportRenderer;
import com.telteno.fsa.reporting.reportrenderer.TSVReportRenderer;
import com.telteno.fsa.reporting.reportrenderer.XMLReportRenderer;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Manages the report renderers for the available output formats. <br>
 */
public final class ReportRendererModule implements ReportingConstants {

    /**
     * Filled with the XML, HTML and TSV renderers in the constructor; a renderer whose ID repeats
     * an earlier one replaces it.
     */
    private final Map reportRenderers = new HashMap(5);

    private final ReportModule reportModule;

    /** Creates a new instance of ReportRendererModule. */
    public ReportRendererModule(ReportModule reportModule) {
        this.reportModule = reportModule;

        ReportRenderer reportRenderer = new XMLReportRenderer(this);
        reportRenderers.put(reportRenderer.getIDString(), reportRenderer);
        reportRenderer = new HTMLReportRenderer(this);
        
        reportRenderers.put(reportRenderer.getIDString(), reportRenderer);
        reportRenderer = new TSVReportRenderer(this);
        reportRenderers.put(reportRenderer.getIDString(), reportRenderer);
    }

    public final ReportModule getReportModule() {
        return reportModule;
    } 

    /**
     * An unknown format ID raises an Error before the try block. I/O and transformer failures post
     * a message with the unwrapped cause, and other throwables are logged and reported as an
     * internal error.
     */
    public final void render(Document report, String reportID, String format, OutputStream output) throws IOException, ReportGenerationStoppedException {
        ReportRenderer renderer = (ReportRenderer)reportRenderers.get(format);

        if (renderer == null) {
            throw new Error("ReportRenderer not found for format: "+format);
        }

        try {
            renderer.render(report, reportID, output);
        } catch (IOException ex) {
            handleExpectedException(ex);
            throw new ReportGenerationStoppedException();
        } catch (TransformerException ex) {
            handleExpectedException(ex);
            throw new ReportGenerationStoppedException();
        } catch (ThreadDeath death) {
            throw death;
        } catch (Throwable ex) {
            handleUnexpectedException(ex);
            throw new ReportGenerationStoppedException();
        }
    }


    /**
     * Replaces a TransformerException with its cause once, then follows nested SAXException
     * wrappers until one has no inner exception. That innermost exception is posted as the
     * rendering error.
     */
    private void handleExpectedException(Throwable ex) {
        if (ex instanceof TransformerException) {
            TransformerException tex = (TransformerException)ex;
            if (tex.getCause() != null)
                ex = tex.getCause();
        }
        while (ex instanceof SAXException) {
            SAXException sex = (SAXException)ex;
            if (sex.getException() != null)
                ex = sex.getException();
            else
                break;
        }
        FSAMethodTranslator.addMessage("Reporting", ReportingMessageQueueName,
                nonLocalizedReportingMessageQueueName, this,
                Resources.get("renderingError", ex),
                Resources.getDefaultString("renderingError", ex));
    }

    private void handleUnexpectedException(Throwable ex) {
        ErrorLog.log(ex);
        FSAMethodTranslator.addMessage("Reporting", ReportingMessageQueueName,
                nonLocalizedReportingMessageQueueName, this,
                Resources.get("renderingError", Resources.get("internalError")),
                Resources.getDefaultString("renderingError", Resources.getDefaultString("internalError")));
    }

    public final void checkStopped() {
        reportModule.checkStopped();
    }

    /**
     * The order follows the HashMap's iteration, not the order in which renderers were added.
     */
    public final String[] getAllFileExtensions() {
        String[] allFileExtensions = new String[reportRenderers.size()];

        int i=0;
        for (Iterator iterator=reportRenderers.values().iterator(); iterator.hasNext();) {
            ReportRenderer reportRenderer = (ReportRenderer) iterator.next();
            allFileExtensions[i] = reportRenderer.getFileExtension();
            i++;
        }

        return allFileExtensions;
    }

    /**
     * Returns the map's live key set.
     */
    public final Collection getAllIDStrings() {
        return reportRenderers.keySet();
    }

    /**
     * Matches the whole extension string case-insensitively and returns null if no renderer has
     * it.
     */
    public final String getIDStringForExtension(String extension) {
        extension = extension.toLowerCase();

        for (Iterator iterator=reportRenderers.values().iterator(); iterator.hasNext();) {
            ReportRenderer reportRenderer = (ReportRenderer)iterator.next();
            if (reportRenderer.getFileExtension().toLowerCase().equals(extension)) {
                return reportRenderer.getIDString();
            }
        }
        return null;
    }

    public final void resetDefaultConfigReportRenderers() {
        for (Iterator iterator = reportRenderers.values().iterator(); iterator.hasNext();) {
            ReportRenderer reportRenderer = (ReportRenderer) iterator.next();
            reportRenderer.resetDefaultConfig();
        }

    }

}
