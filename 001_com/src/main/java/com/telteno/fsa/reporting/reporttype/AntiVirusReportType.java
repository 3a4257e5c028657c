/*
 * Builds an XML DOM report of the anti-virus state of hosts and their update databases.
 * collectReportData creates the document with a timestamped report root and a type element, then
 * visits each affected component: a host is handled directly, and a domain (only when
 * recursiveFlag is false) is walked breadth-first for the hosts beneath it. For each host it reads
 * a workstation version OID, falling back to a server one, plus that product's plugin table, and
 * filters the table rows by database age against the config property "value". Every private
 * element builder writes into the xmlDocument field, so they work only after collectReportData has
 * assigned it. The method returns null when neither version MIB node resolves.
 */
package com.telteno.fsa.reporting.reporttype;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.fsa.reporting.ReportGenerator;
import com.telteno.fsa.reporting.ReportModule;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The anti-virus report type collects information about
 * anti-virus software (workstation and server products) and
 * writes this in XML format.
 */
public final class AntiVirusReportType extends ReportType {

    //
    // XML constants (constants about the target XML format)
    //
    private static final String XML_ELEMENT_REPORT                        = "report";
    private static final String XML_ATTRIBUTE_CREATION_TIME               = "time";

    private static final String XML_ELEMENT_DOMAINCOMPONENT               = "domain_component";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN       = "domain";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST         = "host";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH         = "path";
    private static final String XML_ATTRIBUTE_AV_PRESENT                  = "av_present";

    private static final String XML_ELEMENT_HOSTNAME                      = "host_name";
    private static final String XML_ELEMENT_ANTIVIRUSDATAENTRY            = "antivirus_data_entry";
    private static final String XML_ELEMENT_ANTIVIRUSPRODUCT              = "antivirus_product";
    private static final String XML_ELEMENT_ANTIVIRUSVERSION              = "antivirus_version";
    private static final String XML_ELEMENT_DATABASEID                    = "database_id";
    private static final String XML_ELEMENT_DATABASENAME                  = "database_name";
    private static final String XML_ELEMENT_DATABASESTATUS                = "database_status";
    private static final String XML_ATTRIBUTE_DATABASESTATUS_ID           = "id";

    private static final String XML_ELEMENT_DATABASEVERSION               = "database_version";
    private static final String XML_ELEMENT_DATABASEDATE                  = "database_date";
    private static final String XML_ATTRIBUTE_DATABASETIMESTAMP           = "database_time_stamp";

    /**
     * The version and plugin-table OIDs come in workstation/server pairs. collectReportData tries
     * the workstation pair first and uses the server pair only when no workstation version is
     * reported. Each version OID equals its product base OID plus ".2.1".
     */
    private static final String AV_WKS_VERSION_OID                        = "1.3.6.1.4.1.2213.12.2.1";
    private static final String AV_SRV_VERSION_OID                        = "1.3.6.1.4.1.2213.31.2.1";
    private static final String AV_WKS_PLUGINS_OID                        = "1.3.6.1.4.1.2213.12.2.12";
    private static final String AV_SRV_PLUGINS_OID                        = "1.3.6.1.4.1.2213.31.2.12";

    /**
     * getDatabaseDateInMillis tries these patterns from the last index down to the first, so the
     * patterns that include a time are tried before the date-only ones. A date-only pattern
     * parsing from a ParsePosition would accept just the leading date part of a longer string and
     * silently drop the time. The array is static, so every instance shares the same formatter
     * objects.
     */
    private static final DateFormat[] databaseDateFormatsInStatus         = new DateFormat[] {
                                                                              new SimpleDateFormat("MM/dd/yy"),
                                                                              new SimpleDateFormat("yyyy-MM-dd"),
                                                                              new SimpleDateFormat("MM/dd/yy hh:mm:ss"),
                                                                              new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
                                                                            };
    /**
     * Document built during the generation of the report.
     */
    private Document xmlDocument;

    /**
     * Constructor.
     * @param reportGenerator generator this report type belongs to.
     */
    public AntiVirusReportType(ReportGenerator reportGenerator) {
        super(reportGenerator);
    }

    /**
     * reportConfig must hold a "value" that Long.parseLong accepts: -1 lists every plugin row, and
     * any other number is a minimum database age in seconds. If it is missing or not numeric,
     * parsing throws NumberFormatException at the first table row. Each element of
     * affectedDomainComponents is cast to Domain. When recursiveFlag is true, domain entries
     * produce no output and only host entries are reported. checkStopped runs before each
     * component and once more before returning.
     */
    @Override
    public Document collectReportData(Properties reportConfig, boolean recursiveFlag, List affectedDomainComponents, List affectedOIDs) {
        // The report module receives a progress event once per affected component.
        ReportModule rm = reportGenerator.getReportModule();

        //------------------------------------------------------------------
        // Create XML Document.
        //------------------------------------------------------------------
        xmlDocument = createDocument();

        //------------------------------------------------------------------
        // Create report element and add it to the XML Document.
        //------------------------------------------------------------------
        Element xmlReport = xmlDocument.createElement(XML_ELEMENT_REPORT);
        // The FULL date-time instance uses the JVM's default locale and time zone, so this
        // attribute is human-readable text that varies between installations.
        xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        xmlDocument.appendChild(xmlReport);

        //------------------------------------------------------------------
        // Create report type element and add it to the report element.
        //------------------------------------------------------------------
        Element xmlType = xmlDocument.createElement(getReportTypeID().toLowerCase());
        // The element name is the lowercased type ID, so it is "antivirus" for this class.
        xmlReport.appendChild(xmlType);

        // A null node means that MIB is not loaded. Each product branch below is attempted only
        // when its node resolved, and the whole report is skipped only when both are null.
        MIBNode avWksVersionNode = FSAMethodTranslator.getMIBNode(AV_WKS_VERSION_OID);
        MIBNode avSrvVersionNode = FSAMethodTranslator.getMIBNode(AV_SRV_VERSION_OID);

        //------------------------------------------------------------------
        // Without any anti-virus MIB loaded there is no report.
        //------------------------------------------------------------------
        if (avWksVersionNode != null || avSrvVersionNode != null) {

            //------------------------------------------------------------------
            // Loop report generation until all corresponding hosts have been
            // checked.
            //------------------------------------------------------------------
            for (int i = 0; i < affectedDomainComponents.size(); i++) {

                // Check if report thread has been asked to stop
                checkStopped();
                // Yielding after the stop check gives other threads a turn between components on
                // long runs.
                Thread.yield();

                // Update report progress
                rm.fireReportProgressEvent(this, Resources.get("progressLabel"));

                //------------------------------------------------------------------
                // Check report type (host/domain)
                //------------------------------------------------------------------
                Domain domainComponent = (Domain)affectedDomainComponents.get(i);

                //------------------------------------------------------------------
                // Host only
                //------------------------------------------------------------------
                if (domainComponent.isHost()) {
                    Host host = (Host)domainComponent;
                    // The host element is appended to the type element only if this flag is set.
                    // That happens for the "na" and "false" cases, for any table row passing the
                    // age filter, or for a version with no usable table.
                    boolean includeHostInReport = false;
                    //------------------------------------------------------------------
                    // Create xml element with host data
                    //------------------------------------------------------------------
                    Element xmlDomainComponent = xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                    // The path holds the host's ancestors only, not the host itself (see
                    // getDomainPath). The host's own name goes into a separate attribute.
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(host));
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, host.toString());

                    // oid stays null unless a version was read. When set, it is the product base
                    // OID used below for both the product name and the version lookup.
                    String oid = null;
                    ExtendedVar version = null;
                    Table table = null;
                    //------------------------------------------------------------------
                    // Get status data of anti-virus product, check for null in return
                    //------------------------------------------------------------------
                    if ((avWksVersionNode != null) && ((version = FSAMethodTranslator.getStatus(host, AV_WKS_VERSION_OID)) != null)) {
                        //------------------------------------------------------------------
                        // Get list of personal anti-virus plugins
                        //------------------------------------------------------------------
                        table = (Table)FSAMethodTranslator.getStatus(host, AV_WKS_PLUGINS_OID);
                        // With this base, oid + ".2.1" rebuilds AV_WKS_VERSION_OID, and the
                        // product element takes the name of the MIB node at the base OID.
                        oid = "1.3.6.1.4.1.2213.12";
                    }
                    else if ((avSrvVersionNode != null) && ((version = FSAMethodTranslator.getStatus(host, AV_SRV_VERSION_OID)) != null)) {
                        //------------------------------------------------------------------
                        // Get list of server anti-virus plugins
                        //------------------------------------------------------------------
                        table = (Table)FSAMethodTranslator.getStatus(host, AV_SRV_PLUGINS_OID);
                        // Same pattern for the server product: oid + ".2.1" equals
                        // AV_SRV_VERSION_OID.
                        oid = "1.3.6.1.4.1.2213.31";
                    }
                    else {
                        table = null;
                    }

                    //------------------------------------------------------------------
                    // check if a status information, regarding anti-virus, is available
                    //------------------------------------------------------------------
                    String avPresent;
                    // The order of these checks sets precedence. No status info at all yields "na"
                    // even before the product is looked at. Status without any version yields
                    // "false". Only a found version yields "true". Both "na" and "false" hosts are
                    // always listed so missing protection shows up in the report.
                    if (!FSAMethodTranslator.getStatusManager().isStatusInfoAvailable(host)) {
                        avPresent = "na";
                        includeHostInReport = true;
                    }
                    //------------------------------------------------------------------
                    // no anti-virus
                    //------------------------------------------------------------------
                    else if (oid == null) {
                        avPresent = "false";
                        includeHostInReport = true;
                    }
                    //------------------------------------------------------------------
                    // anti-virus
                    //------------------------------------------------------------------
                    else {
                        // With a product present, the host is listed only if an entry is added
                        // below. A host whose plugin table is non-empty but whose rows are all
                        // newer than the threshold is therefore left out entirely.
                        avPresent = "true";
                    }
                    //------------------------------------------------------------------
                    // set attribute to this host element
                    //------------------------------------------------------------------
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_AV_PRESENT, avPresent);
                    //------------------------------------------------------------------
                    // if we get anti-virus plugins
                    //------------------------------------------------------------------
                    if ((table != null) && (table.size() > 0)) {
                        //------------------------------------------------------------------
                        // loop rows of plugin table
                        //------------------------------------------------------------------
                        int rowCount = table.size();
                        // Each row is one plugin database. Column 4 holds its date and columns 0
                        // to 3 hold ID, name, status and version.
                        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                            //------------------------------------------------------------------
                            // get SNMP row from table
                            //------------------------------------------------------------------
                            Row row = table.rowAt(rowIndex);
                            // The date is converted to epoch seconds, with 0 when it is missing or
                            // unparsable. The row is kept when reftime is -1, or when time <= now
                            // - reftime. For example, with reftime 86400 and now at 1,000,000,000
                            // s the cutoff is 999,913,600: a database at 999,900,000 is kept
                            // (older than a day), while one at 999,950,000 is dropped. A date of 0
                            // passes whenever reftime is at most the current epoch seconds. The
                            // config is re-parsed for every row.
                            SnmpVar dateValue = row.fieldAt(4);
                            //------------------------------------------------------------------
                            // Get the database date in seconds
                            //------------------------------------------------------------------
                            long time = getDatabaseDateInMillis(dateValue) / 1000;
                            //------------------------------------------------------------------
                            // get configuration value to compare with date out of table
                            //------------------------------------------------------------------
                            long reftime = Long.parseLong(reportConfig.getProperty("value"));
                            //------------------------------------------------------------------
                            // Add entry to report
                            //  - if we want all anti-virus plugins
                            //      or
                            //  - if the database is older than the reference age
                            //------------------------------------------------------------------
                            if ((reftime == -1) || (time <= (System.currentTimeMillis() / 1000) - reftime)) {
                                //------------------------------------------------------------------
                                // Create xml element with host data
                                //------------------------------------------------------------------
                                Element xmlAntiVirusDataEntry = xmlDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);

                                //------------------------------------------------------------------
                                // Add anti-virus product and version
                                //------------------------------------------------------------------
                                xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(FSAMethodTranslator.getMIBNode(oid)));
                                // The version is read live from the host's status at the version
                                // leaf under the product base OID. The cast inside
                                // getAntiVirusVersionElement is valid because this branch only
                                // runs for hosts.
                                xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(domainComponent, FSAMethodTranslator.getMIBNode(oid + ".2.1")));

                                //------------------------------------------------------------------
                                // Add details of corresponding anti-virus plugins of product
                                //------------------------------------------------------------------
                                xmlAntiVirusDataEntry.appendChild(getDatabaseIDElement(row.fieldAt(0)));
                                // A null field yields an element with empty text rather than being
                                // omitted, so every entry has the same child layout.
                                xmlAntiVirusDataEntry.appendChild(getDatabaseNameElement(row.fieldAt(1)));
                                xmlAntiVirusDataEntry.appendChild(getDatabaseStatusElement(row.fieldAt(2)));
                                xmlAntiVirusDataEntry.appendChild(getDatabaseVersionElement(row.fieldAt(3)));
                                // The element text keeps the raw status string, while the
                                // database_time_stamp attribute carries the parsed seconds (0 if
                                // parsing failed).
                                xmlAntiVirusDataEntry.appendChild(getDatabaseDateElement(dateValue, time));
                                //------------------------------------------------------------------
                                // Add whole anti-virus data to host element
                                //------------------------------------------------------------------
                                xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                                // Only a row that passed the age filter makes the host part of the
                                // report.
                                includeHostInReport = true;
                            }
                        }
                    }
                    //------------------------------------------------------------------
                    // else if we only get anti-virus
                    //------------------------------------------------------------------
                    else if (version != null) {
                        // Reached when a version was found but the plugin table is null or empty.
                        // The entry then carries only product and version, with no database
                        // elements, and the age filter does not apply.
                        Element xmlAntiVirusDataEntry = xmlDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);

                        //------------------------------------------------------------------
                        // Add anti-virus product and version
                        //------------------------------------------------------------------
                        xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(FSAMethodTranslator.getMIBNode(oid)));
                        xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(domainComponent, FSAMethodTranslator.getMIBNode(oid + ".2.1")));

                        xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                        // A version-only host is always listed, regardless of the configured age
                        // threshold.
                        includeHostInReport = true;
                    }
                    //------------------------------------------------------------------
                    // Add entry to report
                    //------------------------------------------------------------------
                    if (includeHostInReport)
                        xmlType.appendChild(xmlDomainComponent);
                }
                //------------------------------------------------------------------
                // Add all hosts & sub-domains recursively
                //------------------------------------------------------------------
                else if (!recursiveFlag) {
                    //------------------------------------------------------------------
                    // List of sub-domains
                    //------------------------------------------------------------------
                    FArrayList newSubDomains = new FArrayList();
                    //------------------------------------------------------------------
                    // Add current domain-component to report.
                    //------------------------------------------------------------------
                    Element xmlDomainComponent = xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                    // In the domain walk, one domain element collects entries for every host in
                    // the whole subtree. It is appended unconditionally, so a domain with no
                    // matching hosts still appears, empty. Unlike the host branch, no av_present
                    // attribute is set here.
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domainComponent));
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domainComponent.toString());
                    xmlType.appendChild(xmlDomainComponent);

                    //------------------------------------------------------------------
                    // Search thru the structure of the sub-domains
                    //------------------------------------------------------------------
                    newSubDomains.add(domainComponent);
                    // newSubDomains acts as a FIFO queue: the head is removed and non-host
                    // children are appended, giving a breadth-first walk. The starting domain and
                    // every queued non-host child are cast to SuperDomain, and a Domain of another
                    // type would throw ClassCastException.
                    while (!newSubDomains.isEmpty()) {
                        //------------------------------------------------------------------
                        // Get next sub-domain
                        //------------------------------------------------------------------
                        SuperDomain parentDomain = (SuperDomain)newSubDomains.get(0);
                        newSubDomains.remove(0);
                        //------------------------------------------------------------------
                        // Get all children of sub-domain
                        //------------------------------------------------------------------
                        int subDomainCount;
                        // The array is sized from getChildCount and then filled by getChildren, so
                        // the loop bound matches the count taken at this moment.
                        Domain [] subDomains = new Domain[subDomainCount = parentDomain.getChildCount()];
                        parentDomain.getChildren(subDomains);
                        //------------------------------------------------------------------
                        // Look thru this sub-domain
                        //------------------------------------------------------------------
                        for (int subDomainIndex = 0; subDomainIndex < subDomainCount; subDomainIndex++) {
                            Domain subDomain = subDomains[subDomainIndex];
                            //------------------------------------------------------------------
                            // we process only host not sub-domains!!
                            // So add to the list of sub-domains to look thru later
                            //------------------------------------------------------------------
                            if (!subDomain.isHost())
                                newSubDomains.add(subDomain);
                            //------------------------------------------------------------------
                            // Host detected
                            //------------------------------------------------------------------
                            else {
                                // Lookups mirror the host branch, but hosts without anti-virus or
                                // without status info add nothing here. Only hosts with a version
                                // or passing rows leave a trace in the domain element.
                                Host host = (Host)subDomain;
                                Table table = null;
                                ExtendedVar version = null;
                                String oid = null;

                                //------------------------------------------------------------------
                                // Get status data of anti-virus product, check for null in return
                                //------------------------------------------------------------------
                                if ((avWksVersionNode != null) && ((version = FSAMethodTranslator.getStatus(host, AV_WKS_VERSION_OID)) != null)) {
                                    //------------------------------------------------------------------
                                    // Get list of personal anti-virus plugins
                                    //------------------------------------------------------------------
                                    table = (Table)FSAMethodTranslator.getStatus(host, AV_WKS_PLUGINS_OID);
                                    oid = "1.3.6.1.4.1.2213.12";
                                }
                                else if ((avSrvVersionNode != null) && ((version = FSAMethodTranslator.getStatus(host, AV_SRV_VERSION_OID)) != null)) {
                                    //------------------------------------------------------------------
                                    // Get list of server anti-virus plugins
                                    //------------------------------------------------------------------
                                    table = (Table)FSAMethodTranslator.getStatus(host, AV_SRV_PLUGINS_OID);
                                    oid = "1.3.6.1.4.1.2213.31";
                                }
                                //------------------------------------------------------------------
                                // if we get anti-virus plugins
                                //------------------------------------------------------------------
                                if ((table != null) && (table.size() > 0)) {
                                    //------------------------------------------------------------------
                                    // loop rows of plugin table
                                    //------------------------------------------------------------------
                                    int rowCount = table.size();
                                    // The same age filter as the host branch applies, with reftime
                                    // re-read from the config for each row.
                                    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                                        //------------------------------------------------------------------
                                        // get SNMP row from table
                                        //------------------------------------------------------------------
                                        Row row = table.rowAt(rowIndex);
                                        SnmpVar dateValue = row.fieldAt(4);
                                        //------------------------------------------------------------------
                                        // Get the database date in seconds
                                        //------------------------------------------------------------------
                                        long time = getDatabaseDateInMillis(dateValue) / 1000;
                                        //------------------------------------------------------------------
                                        // get configuration value to compare with date out of table
                                        //------------------------------------------------------------------
                                        long reftime = Long.parseLong(reportConfig.getProperty("value"));
                                        //------------------------------------------------------------------
                                        // Add entry to report
                                        //  - if we want all anti-virus plugins
                                        //      or
                                        //  - if the database is older than the reference age
                                        //------------------------------------------------------------------
                                        if ((reftime == -1) || (time <= (System.currentTimeMillis() / 1000) - reftime)) {
                                            //------------------------------------------------------------------
                                            // Create xml element with host data
                                            //------------------------------------------------------------------
                                            Element xmlAntiVirusDataEntry = xmlDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);

                                            //------------------------------------------------------------------
                                            // Add host name
                                            //------------------------------------------------------------------
                                            xmlAntiVirusDataEntry.appendChild(getHostNameElement(host));

                                            //------------------------------------------------------------------
                                            // Add anti-virus product and version
                                            //------------------------------------------------------------------
                                            xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(FSAMethodTranslator.getMIBNode(oid)));
                                            // Entries from many hosts share one domain element, so
                                            // each entry carries its own host_name child, added
                                            // just before this.
                                            xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(host, FSAMethodTranslator.getMIBNode(oid + ".2.1")));

                                            //------------------------------------------------------------------
                                            // Add details of corresponding anti-virus plugins of product
                                            //------------------------------------------------------------------
                                            xmlAntiVirusDataEntry.appendChild(getDatabaseIDElement(row.fieldAt(0)));
                                            xmlAntiVirusDataEntry.appendChild(getDatabaseNameElement(row.fieldAt(1)));
                                            xmlAntiVirusDataEntry.appendChild(getDatabaseStatusElement(row.fieldAt(2)));
                                            xmlAntiVirusDataEntry.appendChild(getDatabaseVersionElement(row.fieldAt(3)));
                                            xmlAntiVirusDataEntry.appendChild(getDatabaseDateElement(dateValue, time));
                                            //------------------------------------------------------------------
                                            // Add whole anti-virus data to host element
                                            //------------------------------------------------------------------
                                            xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                                        }
                                    }
                                }
                                //------------------------------------------------------------------
                                // else if we only get anti-virus
                                //------------------------------------------------------------------
                                else if (version != null) {
                                    // Version-only case for a host inside a domain, again tagged
                                    // with the host name so it can be told apart.
                                    Element xmlAntiVirusDataEntry = xmlDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);

                                    //------------------------------------------------------------------
                                    // Add host name
                                    //------------------------------------------------------------------
                                    xmlAntiVirusDataEntry.appendChild(getHostNameElement(host));

                                    //------------------------------------------------------------------
                                    // Add anti-virus product and version
                                    //------------------------------------------------------------------
                                    xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(FSAMethodTranslator.getMIBNode(oid)));
                                    xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(host, FSAMethodTranslator.getMIBNode(oid + ".2.1")));

                                    xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            // No anti-virus MIB is loaded, so the caller gets null instead of a document. The
            // report and type elements built above are discarded.
            return null;
        }

        //------------------------------------------------------------------
        // Check if report thread has been asked to stop
        //------------------------------------------------------------------
        checkStopped();

        // The document also stays referenced by the xmlDocument field until the next
        // collectReportData call replaces it.
        return xmlDocument;
    }

    /**
     * Builds the ancestor path from the root downward, excluding the component itself. For a host
     * under B under A, the loop gives "/B" then "/A/B", and stripping the leading slash yields
     * "A/B". A component with no parent gets the empty string.
     */
    private String getDomainPath(Domain domainComponent) {
        String path = "";
        for (Domain parent = domainComponent.getParent(); parent != null; parent = parent.getParent()) {
            path = "/" + parent.toString() + path;
        }

        if (path.length() > 0)
            path = path.substring(1);

        return path;
    }

    private Element getHostNameElement(Domain domainComponent) {
        return getXMLAntiVirusDataType(XML_ELEMENT_HOSTNAME, domainComponent.toString());
    }

    /**
     * The product name is the MIB node's name at the product base OID. The element text is empty
     * if the node or its name is null.
     */
    private Element getAntiVirusProductElement(MIBNode mibElement) {
        String value;

        if (mibElement != null && (value = mibElement.getName()) != null)
            return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSPRODUCT, value);
        else
            return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSPRODUCT, "");
    }

    /**
     * A version is written only when the node is a MIBLeaf and the host reports a status at its
     * numbered OID; otherwise the text is empty. Callers must pass a Host, since the component is
     * cast to Host before the lookup.
     */
    private Element getAntiVirusVersionElement(Domain domainComponent, MIBNode mibElement) {
        SnmpVar value;

        if (mibElement != null && mibElement instanceof MIBLeaf && (value = (SnmpVar)FSAMethodTranslator.getStatus((Host)domainComponent, mibElement.getNumberedOIDString())) != null)
            return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSVERSION, value.toString());
        else
            return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSVERSION, "");
    }

    /**
     * Null fields produce an element with empty text, matching the other database builders.
     */
    private Element getDatabaseIDElement(SnmpVar value) {
        if (value != null)
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEID, value.toString());
        else
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEID, "");
    }

    private Element getDatabaseNameElement(SnmpVar value) {
        if (value != null)
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASENAME, value.toString());
        else
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASENAME, "");
    }

    /**
     * The text holds the field's string form, and the id attribute holds getValue(). A null field
     * gives empty text and an empty id, so the attribute is still present.
     */
    private Element getDatabaseStatusElement(SnmpVar value) {
        if (value != null)
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASESTATUS, value.toString(), XML_ATTRIBUTE_DATABASESTATUS_ID, value.getValue());
        else
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASESTATUS, "", XML_ATTRIBUTE_DATABASESTATUS_ID, "");
    }

    private Element getDatabaseVersionElement(SnmpVar value) {
        if (value != null)
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEVERSION, value.toString());
        else
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEVERSION, "");
    }

    /**
     * The timestamp attribute is always set, even when the date text is empty, so consumers can
     * rely on it (0 meaning no usable date).
     */
    private Element getDatabaseDateElement(SnmpVar value, long time) {
        String strValue;

        if (value != null)
            strValue = value.toString();
        else
            strValue = "";

        return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEDATE, strValue, XML_ATTRIBUTE_DATABASETIMESTAMP, Long.toString(time));
    }

    /**
     * Returns 0 for a null, blank or unparsable value, otherwise epoch milliseconds in the default
     * time zone. parse with a ParsePosition returns null on failure instead of throwing, which
     * lets the loop fall through to the next pattern. Patterns are tried from index 3 down to 0 so
     * the ones with a time win.
     */
    private long getDatabaseDateInMillis(SnmpVar value) {
        Date dbdate = null;

        if (value != null && value.toString().trim().length() > 0) {
            //
            // Try the known database date formats, starting with the last one.
            //
            int i = databaseDateFormatsInStatus.length;
            while(--i >= 0) {
                dbdate = databaseDateFormatsInStatus[i].parse(value.toString(), new ParsePosition(0));
                if (dbdate != null)
                    break;
            }
            if (dbdate == null)
                return 0;

            return dbdate.getTime();
        }
        else
            return 0;
    }

    /**
     * Passing null for both attribute arguments means no attribute is set.
     */
    private Element getXMLAntiVirusDataType(String type, String value) {
        return getXMLAntiVirusDataType(type, value, null, null);
    }

    /**
     * Requires xmlDocument to be assigned, since the element is created from it. A text child is
     * added only when value is non-null, and the attribute only when both its name and value are
     * non-null.
     */
    private Element getXMLAntiVirusDataType(String type, String value, String attr, String attrValue) {
        Element xmlAntiVirusDataType = xmlDocument.createElement(type);
        if(value != null) {
            xmlAntiVirusDataType.appendChild(xmlDocument.createTextNode(value));
        }
        if (attr != null && attrValue != null)
            xmlAntiVirusDataType.setAttribute(attr, attrValue);

        return xmlAntiVirusDataType;
    }

    @Override
    public String getReportTypeID() {
        // This must equal the panel's getReportTypeID. Its lowercased form also names the type
        // element in the XML.
        return "AntiVirus";
    }

    @Override
    public String getReportTypeName() {
        // The display name comes from the resource bundle, not from the ID.
        return Resources.get("ReportTypeID");
    }
}
