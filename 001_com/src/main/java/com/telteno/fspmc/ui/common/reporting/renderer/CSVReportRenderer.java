/*
 * Renders a report as delimited text. gatherPreferences asks the user for a delimiter in a dialog
 * and stores it as a session property. renderReport later reads that property and passes it as the
 * csv-delimiter parameter to the report type's "tsv" stylesheet. The property is the state shared
 * between these calls and resetDefaultConfig, which removes it. Cancelling the dialog cancels the
 * generation instead of storing anything.
 */
package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JOptionPane;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class CSVReportRenderer extends ReportRenderer {
    private final FspmcApi fspmc;
    /**
     * Built once in the constructor and reused by every dialog, with the help text in the centre
     * and the delimiter field below it.
     */
    private final FPanel delimiterPanel = new FPanel(new BorderLayout());
    private final FTextField delimiterText = new FTextField(0, 256);
    
    public CSVReportRenderer(FspmcApi fspmc) {
        this.fspmc = fspmc;
        MultiLineLabel delimiterHelp =
            new MultiLineLabel(ResourceUtils.getResourceString("DelimiterDialogMessage"),
                               300, -1);
        delimiterPanel.add(delimiterHelp, BorderLayout.CENTER);
        delimiterPanel.add(delimiterText, BorderLayout.SOUTH);
    }

    public void gatherPreferences(ReportGeneration generation) {
        // Prefills the field with the last saved delimiter and selects it, so typing replaces the
        // old value.
        delimiterText.setText(fspmc.getSessionManager().getProperty("fsa.reporting.renderer.csv.delimiter"));
        delimiterText.selectAll();
        final int option = new FOptionPane(fspmc.getGUIManager().getMainWindow(),
                                     ResourceUtils.getResourceString("DelimiterDialogTitle"))
            .showOptionDialog(delimiterPanel,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
        if (option == JOptionPane.OK_OPTION) {
            String delimiter = delimiterText.getText();
            // Empty input falls back to a single space, so after OK the stored delimiter always
            // has at least one character.
            if (delimiter == null || delimiter.length() == 0) {
                delimiter = " ";
            }
            fspmc.getSessionManager().setProperty("fsa.reporting.renderer.csv.delimiter", delimiter);
        } else {
            // Any result other than OK, such as Cancel or closing the dialog, cancels the whole
            // generation.
            generation.cancel();
        }
    }

    public void renderReport(Report report, OutputStream output) throws TransformerException {
        // Uses the "tsv" stylesheet even though files get the ".csv" extension; the separator
        // comes from the delimiter parameter.
        Transformer transformer = getTransformer(report, "tsv");

        // Set the delimiter that is to be used.
        transformer.setParameter("csv-delimiter",
                                 fspmc.getSessionManager().getProperty("fsa.reporting.renderer.csv.delimiter"));
        Source source = new DOMSource(report.getDomDocument());
        // No charset is given, so the writer uses the platform's default encoding.
        Writer writer = new BufferedWriter(new OutputStreamWriter(output));
        Result result = new StreamResult(writer);
        transformer.transform(source, result);
        // The transformer does not flush a writer it is given; the buffered text must reach the
        // stream before the caller closes it.
        try {
            writer.flush();
        } catch (IOException ex) {
            // The IOException is wrapped so that callers handle a single exception type, as the
            // signature declares.
            throw new TransformerException(ex);
        }
    }

    public String getIDString() {
        return "csv";
    }

    public String getFileExtension() {
        return ".csv";
    }

    /**
     * After removal, the next dialog prefills from whatever the session manager returns for a
     * missing property.
     */
    public void resetDefaultConfig()  {
        fspmc.getSessionManager().removeProperty("fsa.reporting.renderer.csv.delimiter");
    }
}
