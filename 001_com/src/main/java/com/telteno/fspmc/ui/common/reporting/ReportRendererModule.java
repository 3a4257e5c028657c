/*
 * Holds the report renderers keyed by ID string and hands preference gathering and rendering to
 * the renderer for a format ID. Rendering failures become a user message plus a
 * ReportGenerationStoppedException, while ThreadDeath from cancellation passes through unchanged.
 * It also maps file extensions to IDs and lists the extensions offered in the export dialog.
 */
package com.telteno.fspmc.ui.common.reporting;

import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.renderer.CSVReportRenderer;
import com.telteno.fspmc.ui.common.reporting.renderer.HTMLReportRenderer;
import com.telteno.fspmc.ui.common.reporting.renderer.ReportRenderer;
import com.telteno.fspmc.ui.common.reporting.renderer.XMLReportRenderer;
import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

final class ReportRendererModule {

    private final FspmcApi fspmc;
    // maps ID strings to ReportRenderers
    private final Map reportRenderers = new HashMap(4);

    /**
     * Three renderers are registered; one whose ID equalled an earlier one would replace it in the
     * map.
     */
    ReportRendererModule(final FspmcApi fspmc) {
        this.fspmc = fspmc;

        ReportRenderer reportRenderer = new XMLReportRenderer();
        reportRenderers.put(reportRenderer.getIDString(), reportRenderer);

        reportRenderer = new HTMLReportRenderer();
        reportRenderers.put(reportRenderer.getIDString(), reportRenderer);

        reportRenderer = new CSVReportRenderer(fspmc);
        reportRenderers.put(reportRenderer.getIDString(), reportRenderer);
    }

    /**
     * An unknown or null format fails with a RuntimeException, which run reports as an internal
     * error.
     */
    void gatherPreferences(final String format,
            final ReportGeneration generation) {
        final ReportRenderer renderer =
                (ReportRenderer)reportRenderers.get(format);

        if (renderer == null) {
            throw new RuntimeException(
                    "ReportRenderer not found for format: " + format);
        }
        renderer.gatherPreferences(generation);
    }

    void render(final Report report, final String format,
            final OutputStream output) throws ReportGenerationStoppedException {

        final ReportRenderer renderer =
                (ReportRenderer)reportRenderers.get(format);

        if (renderer == null) {
            throw new RuntimeException(
                    "ReportRenderer not found for format: " + format);
        }

        try {
            renderer.renderReport(report, output);
        } catch (TransformerException ex) {
            handleExpectedException(ex);
            throw new ReportGenerationStoppedException(ex);
        } catch (final ThreadDeath death) {
            throw death;
        } catch (Throwable ex) {
            handleUnexpectedException(ex);
            throw new ReportGenerationStoppedException(ex);
        }
    }

    /**
     * Unwraps a TransformerException's cause, then each SAXException's embedded exception until
     * there is none, so the message shows the innermost error; e.g. a TransformerException
     * wrapping a SAXException that wraps an IOException shows the IOException.
     */
    private void handleExpectedException(Throwable ex) {
        if (ex instanceof TransformerException) {
            final TransformerException tex = (TransformerException)ex;
            if (tex.getCause() != null) {
                ex = tex.getCause();
            }
        }

        while (ex instanceof SAXException) {
            final SAXException sex = (SAXException)ex;
            if (sex.getException() != null) {
                ex = sex.getException();
            } else {
                break;
            }
        }

        fspmc.getMessageManager().addMessage(
                ReportingConsts.REPORTING_MESSAGE_GROUP, new Message(
                Message.ERROR, ResourceUtils.getResourceString(
                "renderingError", new Object[] {ex} ),
                ResourceUtils.getDefaultResourceString(
                "renderingError", new Object[] {ex} )));
    }

    private void handleUnexpectedException(final Throwable ex) {
        ErrorLog.log(ex);
        fspmc.getMessageManager().addMessage(
                ReportingConsts.REPORTING_MESSAGE_GROUP, new Message(
                Message.ERROR, ResourceUtils.getResourceString(
                "renderingError", new Object[] {
                    ResourceUtils.getResourceString("internalError")}),
                ResourceUtils.getDefaultResourceString(
                "renderingError", new Object[] {
                    ResourceUtils.getDefaultResourceString("internalError")})));
    }

    /**
     * The order follows HashMap iteration, so the dialog's filter order need not match
     * registration order.
     */
    String[] getAllFileExtensions() {
        final String[] allFileExtensions =
                new String[reportRenderers.size()];

        Iterator iterator = reportRenderers.values().iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            final ReportRenderer reportRenderer = (ReportRenderer)iterator.next();

            allFileExtensions[i] = reportRenderer.getFileExtension();
        }

        return allFileExtensions;
    }

    Collection getAllIDStrings() {
        // Returns the map's live key view.
        return reportRenderers.keySet();
    }

    /**
     * Compares ignoring case in the English locale; returns null when no renderer has the
     * extension.
     */
    String getIDStringForExtension(String extension) {
        extension = extension.toLowerCase(Locale.ENGLISH);
        final Iterator iterator = reportRenderers.values().iterator();
        while (iterator.hasNext()) {
            final ReportRenderer reportRenderer = (ReportRenderer)iterator.next();
            if (reportRenderer.getFileExtension().toLowerCase(Locale.ENGLISH)
                    .equals(extension)) {

                return reportRenderer.getIDString();
            }
        }

        return null;
    }

    /**
     * Lets every registered renderer reset its default configuration.
     */
    void resetDefaultConfigReportRenderers() {
        final Iterator iterator = reportRenderers.values().iterator();
        while (iterator.hasNext()) {
            final ReportRenderer reportRenderer = (ReportRenderer)iterator.next();
            reportRenderer.resetDefaultConfig();
        }
    }
}
