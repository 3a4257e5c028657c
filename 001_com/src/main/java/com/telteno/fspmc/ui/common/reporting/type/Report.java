/*
 * Base class for report types: a factory picks the concrete report for a type name, and each
 * report builds its XML into a DOM document it owns. The constructor checks the arguments, records
 * the creation time and creates an empty document, which subclass constructors then fill once this
 * constructor returns. The two helpers find the MIB node for an OID, either at the last MIB
 * version in which the OID exists or at the version the status manager gives for a domain.
 * getElementName turns a leaf's type code into the element name subclasses write.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;

import java.text.DateFormat;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Report acts as an abstract base class for all report classes.
 */
public abstract class Report {

    /**
     * These values are the same strings createReport compares against and the subclasses return as
     * their type ID.
     */
    public static final String ALERT_REPORT_TYPE = "Alert";
    public static final String ANTIVIRUS_REPORT_TYPE = "AntiVirus";
    public static final String CONFIGURATION_REPORT_TYPE = "Configuration";
    public static final String INHERITANCE_REPORT_TYPE = "Inheritance";
    public static final String POLICY_REPORT_TYPE = "Policy";
    public static final String PROPERTIES_REPORT_TYPE = "Properties";
    public static final String STATUS_REPORT_TYPE = "Status";
    /**
     * Package-private short-date, medium-time format that subclasses share; StatusReport uses it
     * for a host's status update time.
     */
    static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.MEDIUM);
    protected final ReportGeneration generation;
    protected final boolean recursive;
    protected final List domains;
    protected final List oids;
    protected final Properties reportConfig;
    protected final Document domDocument;
    protected final FspmcApi fspmc;
    /**
     * Milliseconds since the epoch, taken in the constructor before the document is created.
     */
    private final long creationTime;

    /**
     * Maps the leaf type codes 0 to 9 to element names; for example type 6 gives "octet_string".
     * Any other code throws a RuntimeException, so a new leaf type needs a new case here.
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
            default:
                throw new RuntimeException("unknown MIB leaf type: " +
                    node.getType());
        }
    }

    /**
     * Compares reportType with equals, so the match is exact and case-sensitive; a null type
     * throws NullPointerException and an unmatched one throws RuntimeException. generationObserver
     * goes only to the subclass and is not kept by Report.
     */
    public static Report createReport(FspmcApi fspmc, ReportGeneration generation,
                                      ReportGenerationObserver generationObserver,
                                      String reportType, Properties reportConfig,
                                      boolean recursive, List<Domain> domains,
                                      List oids) {

        if (reportType.equals("Alert")) {
            return new AlertReport(fspmc, generation, generationObserver,
                reportConfig, recursive, domains, oids);
        }

        if (reportType.equals("AntiVirus")) {
            return new AntiVirusReport(fspmc, generation,
                generationObserver, reportConfig, recursive, domains,
                oids);
        }

        if (reportType.equals("Configuration")) {
            return new ConfigurationReport(fspmc, generation,
                generationObserver, reportConfig, recursive, domains,
                oids);
        }

        if (reportType.equals("Inheritance")) {
            return new InheritanceReport(fspmc, generation,
                generationObserver, reportConfig, recursive, domains,
                oids);
        }

        if (reportType.equals("Policy")) {
            return new PolicyReport(fspmc, generation, generationObserver,
                reportConfig, recursive, domains, oids);
        }

        if (reportType.equals("Properties")) {
            return new PropertiesReport(fspmc, generation,
                generationObserver, reportConfig, recursive, domains,
                oids);
        }

        if (reportType.equals("Status")) {
            return new StatusReport(fspmc, generation, generationObserver,
                reportConfig, recursive, domains, oids);
        }

        throw new RuntimeException("unknown report type: " + reportType);
    }

    /**
     * Each object argument is passed to checkParamIsNotNull before any field is set. The lists are
     * stored as the same references the caller passed in.
     */
    protected Report(FspmcApi fspmc, ReportGeneration generation,
                     Properties reportConfig, boolean recursive, List domains,
                     List oids) {
        AssertUtils.checkParamIsNotNull(fspmc);
        AssertUtils.checkParamIsNotNull(generation);
        AssertUtils.checkParamIsNotNull(reportConfig);
        AssertUtils.checkParamIsNotNull(domains);
        AssertUtils.checkParamIsNotNull(oids);

        creationTime = System.currentTimeMillis();
        this.fspmc = fspmc;
        this.generation = generation;
        this.reportConfig = reportConfig;
        this.recursive = recursive;
        this.domains = domains;
        this.oids = oids;

        domDocument = DomFacade.createDocument();
    }

    public final Document getDomDocument() {
        return domDocument;
    }

    public abstract String getReportTypeID();

    public final long getCreationTime() {
        return creationTime;
    }

    /**
     * Returns null when no MIB owns the OID or when getLastVersionOfExistence returns -1;
     * otherwise it asks for the node at that last version.
     */
    protected final MIBNode getMIBNode(String oid) {
        MIB mibTree = fspmc.getMIBManager().getMib(oid);

        if (mibTree == null) {
            return null;
        }

        int version = mibTree.getLastVersionOfExistence(oid);

        return version == -1 ? null : mibTree.getNode(oid, version);
    }

    /**
     * Unlike getMIBNode, this uses the MIB version the status manager gives for this domain. It
     * returns null directly only when no MIB is found.
     */
    protected final MIBNode getMIBNodeForDomain(String oid, Domain domain) {
        MIB mibTree = fspmc.getMIBManager().getMib(oid);

        return mibTree == null ? null : mibTree.getNode(oid,
            fspmc.getStatusManager().getDomainMibVersion(mibTree, domain));
    }
}
