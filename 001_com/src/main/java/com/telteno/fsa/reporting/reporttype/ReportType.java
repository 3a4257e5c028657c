package com.telteno.fsa.reporting.reporttype;

import NortaZo.TelteNo.mib.MIBLeaf;

import com.telteno.fsa.reporting.ReportGenerator;
import com.telteno.shaded.common.util.ErrorLog;

import java.text.DateFormat;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Base class for all report types.
 * <br>
 * To support a new report type:
 * <ol>
 * <li>Extend <code>ReportType</code></li>
 * <li>Implement <code>collectReportData()</code> to produce the needed data</li>
 * </ol>
 *
 * @see com.telteno.fsa.reporting.ReportGenerator
 * @see com.telteno.fsa.reporting.ReportModule
 */
public abstract class ReportType {

    /**
     * Built on first use and then shared by every report type and every call of createDocument.
     */
    private static DocumentBuilder docBuilder = null;
    static DateFormat dateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.MEDIUM);

    /**
     * Returns a new empty Document each time. A parser configuration failure is logged and turned
     * into an Error, so callers never handle a checked exception.
     */
    protected static Document createDocument() {
        if (docBuilder == null) {
            try {
                docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            } catch (ParserConfigurationException ex) {
                ErrorLog.log(ex);
                throw new Error("cannot create DocumentBuilder: " + ex.getMessage());
            }
        }

        return docBuilder.newDocument();
    }

    /**
     * Maps leaf type codes 0 to 9 to the XML element name that wraps the value. Any other code
     * throws a RuntimeException, which aborts the whole report.
     */
    protected static String getElementName(MIBLeaf node) {
        switch (node.getType()) {
            case 0:
                return "integer";
            case 1:
                return "display_string";
            case 2:
                return "ip_address";
            case 3:
                return "counter";
            case 4:
                return "gauge";
            case 5:
                return "time_ticks";
            case 6:
                return "octet_string";
            case 7:
                return "oid";
            case 8:
                return "opaque";
            case 9:
                return "null";
        }

        throw new RuntimeException("unknown MIB leaf type: " + node.getType());
    }

    protected final ReportGenerator reportGenerator;

    /**
     * The generator supplies the report module for progress events and the stop check.
     */
    protected ReportType(ReportGenerator reportGenerator) {
        this.reportGenerator = reportGenerator;
    }

    /**
     * A constant identifying the type of report this class supports.
     * <br>
     * The internal ID must contain only alphanumeric characters.
     *
     * @return the unique identifier of the report type.
     */
    public abstract String getReportTypeID();

    /**
     * Returns the name of the supported report type as displayed to the user
     * in the application.
     *
     * @return name of the supported report type
     */
    public abstract String getReportTypeName();

    /**
     * Returns an XML Document containing the collected report data.
     * The domain components affected by this report, as well as the OIDs to
     * include in the report are identified.
     *
     * @param affectedDomains domain components the report is generated for.
     * @param affectedOIDs list of OIDs to include in report.
     *
     * @return an XML Document that contains the collected report data.
     */
    public abstract Document collectReportData(final Properties reportConfig, boolean onlySpecificDomainComponent, List affectedDomains, List affectedOIDs);

    /**
     * Checks whether generation has been stopped.
     */
    protected final void checkStopped() {
        // Delegates to the owning generator. StatusReportType calls this once per domain component
        // and once per OID, so a stop takes effect between entries.
        reportGenerator.checkStopped();
    }
}
