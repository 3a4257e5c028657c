/*
 * Holds one AV report as raw HTML bytes, plus the name of their character encoding, on top of the
 * common host message data, and renders it into a Swing editor pane. Decoding happens only when
 * the report is displayed: getDocument reads the bytes through the given encoding into an HTML
 * document. When the encoding is unknown or the bytes do not match it, a localized error page is
 * shown instead. Severity icons come from a fixed table indexed by severity level. The file name
 * is the package name plus .htm, the same suffix AlertParser strips from reportfile entries.
 */
package com.telteno.fsa.hostmessage;

import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageLocation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

/**
 * AV report.
 */
public final class AvReport extends AbstractHostMessage {

    /** AV report file name extension. */
    static final String AV_REPORT_FILE_EXTENSION = ".htm";
    /** AV report file name extension as byte array. */
    static final byte[] AV_REPORT_FILE_EXTENSION_ARRAY = { '.', 'h', 't', 'm' };

    /**
     * Indexed by level minus Severity.FIRST_SEVERITY_LEVEL; the third and fourth slots have no
     * icon, so getSeverityIcon returns null for them.
     */
    private static final Icon[] SEVERITY_ICONS = new Icon[] {
        Style.getCommonIcon("avreport-info", 16),
        Style.getCommonIcon("avreport-warning", 16),
        null, null,
        Style.getCommonIcon("avreport-security-alert", 16)
    };

    /**
     * Returns the maximum icon height.
     *
     * @return Maximum icon height.
     */
    public static int getMaxIconHeight() {
        // Null slots are skipped; if every slot were null the result would be 0.
        int maxHeight = 0;
        for (Icon icon : SEVERITY_ICONS) {
            if (icon != null) {
                int iconHeight = icon.getIconHeight();
                if (maxHeight < iconHeight) {
                    maxHeight = iconHeight;
                }
            }
        }
        return maxHeight;
    }

    static Document getDocument(final EditorKit kit, final byte[] docBytes, final String encoding) {
        Document doc;
        try {
            try {
                // This can throw an exception.
                ByteArrayInputStream bin = new ByteArrayInputStream(docBytes);
                doc = kit.createDefaultDocument();
                // Makes the kit ignore a charset named inside the HTML, so the encoding passed in
                // stays the one used for decoding.
                doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
                // This can throw exception too.
                kit.read(new BufferedReader(new InputStreamReader(bin, encoding)), doc, 0);
            } catch (UnsupportedEncodingException ex) {
                // An unknown encoding name shows a localized invalid-report page naming that
                // encoding, instead of failing.
                final Reader reader = new StringReader(ResourceUtils.getResourceString("invalidReportFormat",
                        ResourceUtils.getResourceString("unsupportedEncoding", encoding)
                        )
                );
                doc = kit.createDefaultDocument();
                kit.read(reader, doc, 0);
            } catch (CharConversionException ex) {
                // Bytes that do not decode in the given encoding give a similar page. Both
                // handlers must sit in this inner try, because their exceptions are IOException
                // subclasses that the outer catch would otherwise turn into a RuntimeException.
                final Reader reader = new StringReader(ResourceUtils.getResourceString("invalidReportFormat",
                        ResourceUtils.getResourceString("incorrectlyEncodedDoc")
                        )
                );
                doc = kit.createDefaultDocument();
                kit.read(reader, doc, 0);
            }
        } catch (IOException ex) {
            // Other read failures are rethrown unchecked, so callers of displayTo see no checked
            // exception.
            throw new RuntimeException(ex);
        } catch (BadLocationException ex) {
            // Even if this document's type does not allow position-based
            // rendering, the default text in the document should be readable.
            // Location 0 should always be correct.
            throw new RuntimeException(ex);
        }

        return doc;
    }

    private final byte[] docBytes;
    private final String encoding;

    /**
     * Creates a new AV report.
     *
     * @param packageLocation Package location.
     * @param valid Validity.
     * @param severity Severity.
     * @param time Time.
     * @param description Description.
     * @param userName User name.
     * @param source Source.
     * @param productName Product name.
     * @param productOid Product OID.
     * @param ack Acknowledged state.
     * @param docBytes Document content.
     * @param encoding Document character encoding.
     */
    public AvReport(final PackageLocation packageLocation, final boolean valid, final Severity severity,
            final long time, final String description, final String userName, final String source,
            final String productName, final String productOid, final boolean ack,
            final byte[] docBytes, final String encoding) {

        super(packageLocation, valid, severity, time, description, userName, source, productName, productOid,
                ack
        );
        this.docBytes = docBytes;
        this.encoding = encoding;
    }

    /**
     * Returns the document content.
     *
     * @return Document content as a byte array.
     */
    public byte[] getDocBytes() {
        return this.docBytes;
    }

    /**
     * Returns the document character encoding.
     *
     * @return Document character encoding.
     */
    public String getEncoding() {
        return this.encoding;
    }

    /**
     * Returns the native name.
     *
     * @return Native name.
     */
    @Override
    public String getFileName() {
        // Appends the same .htm suffix that AlertParser strips from reportfile values, so a
        // package named pkg01 gives pkg01.htm.
        return getPackageLocation().getName() + AV_REPORT_FILE_EXTENSION;
    }

    /**
     * Returns the severity icon.
     *
     * @return Severity icon.
     */
    @Override
    public Icon getSeverityIcon() {
        final Severity severity = getSeverity();
        if (severity != null) {
            // The level must lie within the five table slots starting at FIRST_SEVERITY_LEVEL.
            return SEVERITY_ICONS[severity.getLevel() - Severity.FIRST_SEVERITY_LEVEL];
        } else {
            return null;
        }
    }

    /**
     * Displays the AV report into given editor pane.
     *
     * @param editorPane Editor pane to display the AV report into.
     */
    public void displayTo(final JEditorPane editorPane) {
        // The kit is installed first because setEditorKit replaces the pane's document; the
        // decoded document is set afterwards.
        final HTMLEditorKit kit = new HTMLEditorKit();
        editorPane.setEditorKit(kit);
        editorPane.setDocument(getDocument(kit, this.docBytes, this.encoding));
    }

    /**
     * Returns a string representation of this object.
     *
     * @return String representation of this object.
     */
    @Override
    public String toString() {
        return "[path=" + getPackageLocation().getPath() + "; host=" + getHost() + "; userName=" + getUserName() +
                "; severity=" + getSeverity() + "; time=" + getTime() + "; ack=" + isAck();
    }

}
