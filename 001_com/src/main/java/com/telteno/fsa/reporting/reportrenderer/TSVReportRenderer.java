/*
 * Renders CSV output: the ID and extension are "csv", but the stylesheet is "<reportid>_tsv.xsl".
 * The stylesheet gets the delimiter stored in the "fsa.reporting.renderer.csv.delimiter" property.
 * The renderer registers itself as a progress listener when it is built. When a report starts and
 * the current format is "csv", it shows a dialog prefilled with the stored delimiter. Confirming
 * saves the entered text, and any other answer stops generation. render reads the property each
 * time, so a delimiter confirmed in the dialog is used by any later render. resetDefaultConfig
 * removes the stored value.
 */
package com.telteno.fsa.reporting.reportrenderer;

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.fsa.reporting.ReportModule;
import com.telteno.fsa.reporting.ReportProgressEvent;
import com.telteno.fsa.reporting.ReportProgressListener;
import com.telteno.fsa.reporting.ReportRendererModule;
import com.telteno.shaded.common.awt.FOptionPane;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JTextField;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class TSVReportRenderer extends ReportRenderer
        implements ReportProgressListener {

    /**
     * Built once in the constructor and reused by every delimiter dialog.
     */
    private FPanel delimiterPanel = new FPanel(new BorderLayout());
    private final JTextField delimiterText = new FTextField(0, 256);

    public TSVReportRenderer(ReportRendererModule reportRendererModule) {
        super(reportRendererModule);
        MultiLineLabel delimiterHelp = new MultiLineLabel(Resources.get("DelimiterDialogMessage"), 300, -1);
        delimiterPanel.add(delimiterHelp, BorderLayout.CENTER);
        delimiterPanel.add(delimiterText, BorderLayout.SOUTH);

        // Registration makes this renderer hear the start of every report, not only CSV ones,
        // which is why reportProgressStarted checks the format.
        reportRendererModule.getReportModule().addReportProgressListener(this);
    }

    public void reportProgressStarted(ReportProgressEvent e) {
        ReportModule reportModule = reportRendererModule.getReportModule();
        // Compares case-insensitively with the same "csv" ID that getIDString returns.
        if ("csv".equalsIgnoreCase(reportModule.getCurrentReportFormatID())) {
            delimiterText.setText(FSAMethodTranslator.getProperty("fsa.reporting.renderer.csv.delimiter"));
            delimiterText.selectAll();
            // Only a return value of 0 counts as confirming the delimiter.
            if (new FOptionPane(FSAMethodTranslator.getMainFrame(), Resources.get("DelimiterDialogTitle")).
                showOptionDialog(delimiterPanel,
                                 2,
                                 3,
                                 null, null, null) == 0) {
                String delimiter = delimiterText.getText();
                // A null or empty entry becomes a single space, so the stored delimiter is never
                // empty.
                if (delimiter == null || delimiter.length() == 0) {
                    delimiter = " ";
                }
                FSAMethodTranslator.setProperty("fsa.reporting.renderer.csv.delimiter", delimiter);
            } else {
                // Any answer other than 0 cancels the report through the module.
                reportModule.stopGenerating();
            }
        }
    }

    public void reportProgress(ReportProgressEvent e) { }

    public void reportProgressStopped(ReportProgressEvent e) { }

    public void render(Document xmlReport, String reportID, OutputStream output) throws IOException, TransformerException {
        // Example: report "Summary" loads "summary_tsv.xsl".
        Transformer transformer = getTransformer(reportID, "tsv");
        // The stylesheet receives the delimiter as parameter "csv-delimiter".
        transformer.setParameter("csv-delimiter",
                FSAMethodTranslator.getProperty("fsa.reporting.renderer.csv.delimiter"));
        Source source = new DOMSource(xmlReport);
        // The writer uses the platform's default charset.
        Writer writer = new BufferedWriter(new OutputStreamWriter(output));
        Result result = new StreamResult(writer);

        checkStopped();

        reportRendererModule.getReportModule().fireReportProgressEvent(this, Resources.get("progressLabel"));
        transformer.transform(source, result);
        // Flushes the writer but leaves the stream open for the caller to close.
        writer.flush();
    }

    public String getIDString() { return "csv"; }

    public String getFileExtension() { return ".csv"; }

    /**
     * After removal, the dialog and render read whatever getProperty returns for a missing key.
     */
    public void resetDefaultConfig() {
        FSAMethodTranslator.removeProperty("fsa.reporting.renderer.csv.delimiter");
    }

}
