/*
 * Holds one AV report's raw bytes and encoding, and turns them into a Swing HTML document only
 * when the report is first shown. getDocument parses the bytes once through a shared
 * HTMLEditorKit, caches the result and drops the bytes. displayTo installs that kit and document
 * in a pane. When the bytes can't be decoded, the report is marked invalid and the document holds
 * a localized error message instead.
 */
package com.telteno.fsa.report;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

public final class AVReport extends AbstractReport
    implements AbstractReportConsts, Debug
{

    /**
     * One kit, created on first use by getKit, is shared by every report and by displayTo.
     */
    private static HTMLEditorKit kit = null;
  
    static EditorKit getKit() {
        if (kit == null)
            kit = new HTMLEditorKit();
        return kit;
    }
    
    // ********** FIELDS ********** //

    /** Document that contains the report. */
    Document doc = null;


    // ********** PRIVATE DATA ********** //

    /* The report data because we must wait until the report is needed in
       order to set up the document. */
    byte[] docBytes;
    /**
     * Charset name given to InputStreamReader in getDocument; a name the JVM doesn't support
     * yields the error-message document.
     */
    String encoding;
    
    /* Report file name in report queue directory. Lazy initialized. */
    private String filename = null;



    // ********** CONSTRUCTOR ********** //

    /** @see AbstractReport */
    AVReport(Host host, PackageLocation location) {
        super(host, location);
    }



    // ********** PACKAGE PRIVATE METHODS ********** //

    /* package */
    /** Create document from report byte array. */
    final Document getDocument()
    {
        // Parsing runs only on the first call; later calls return the cached document, including
        // an error-message one.
        if (doc == null) {
            ByteArrayInputStream bin = null;
            EditorKit kit = getKit();
            try {
                bin = new ByteArrayInputStream(docBytes);
                // doc is assigned before reading, so if the read fails with a plain IOException or
                // BadLocationException, the partly filled document is kept and no later call
                // retries.
                doc = kit.createDefaultDocument();
                // Makes the HTML reader ignore a charset named in a meta tag, so the text is
                // decoded only with the given encoding and reading doesn't stop on a charset
                // change.
                doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
                kit.read(new BufferedReader(new InputStreamReader(bin, encoding)), doc, 0);
                bin.close();
                // Once parsed, the document is the only copy of the report.
                docBytes = null;
            }
            catch (UnsupportedEncodingException ex) {
                // The encoding name is unknown to the JVM: the report is marked invalid and shows
                // a localized message naming that encoding instead of its contents.
                isValid = false;
                description = Resources.get("invalid_report");
                try {
                    Reader reader = new StringReader(
                        Resources.get("invalidReportFormat",
                                      Resources.get("unsupportedEncoding",
                                                    encoding)));
                    doc = kit.createDefaultDocument();
                    kit.read(reader, doc, 0);
                    docBytes = null;
                }
                catch (BadLocationException e) {
                    ErrorLog.log(e);
                }
                catch (IOException e) {
                    ErrorLog.log(e);
                }
            }
            catch (CharConversionException ex) {
                // ASCII is not a subset of the encoding, or the document contains invalid 
                // byte sequences. One of these occurs typically because the document
                // contains non-ASCII characters but has no encoding information.
                isValid = false;
                description = Resources.get("invalid_report");
                try {
                    Reader reader = new StringReader(
                        Resources.get("invalidReportFormat",
                                      Resources.get("incorrectlyEncodedDoc")));
                    doc = kit.createDefaultDocument();
                    kit.read(reader, doc, 0);
                    docBytes = null;
                }
                catch (BadLocationException e) {
                    ErrorLog.log(e);
                }
                catch (IOException e) {
                    ErrorLog.log(e);
                }
            }
            catch (IOException ex) {
                // Both catches above are IOException subclasses, so they must stay before this
                // general one; here the error is only logged and isValid is left as it was.
                ErrorLog.log(ex);
            }
            catch (BadLocationException ex) {
                ErrorLog.log(ex);
            }
            finally {
                if (bin != null)
                    try {bin.close();} catch (IOException ex) {}
            }
        }
        return doc;
    }



    /** @see AbstractReport */
    public final String getFilename() {
        // Built once from the location name; for example, a location named r12 gives r12.htm.
        if (filename == null)
            filename = location.getName() + ".htm";
        return filename;
    }



    // ********** PUBLIC METHODS ********** //

    public final void displayTo(JEditorPane pane) {
        // The kit must be set first, because setEditorKit gives the pane a fresh empty document,
        // which setDocument then replaces with this report's.
        pane.setEditorKit(getKit());
        pane.setDocument(getDocument());
    }


    public final String toString() {
        return super.toString();
    }
}
