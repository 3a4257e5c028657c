/*
 * Builds an XML alert report inside the inherited DOM document. The tree is a report root, then an
 * alert element, then one domain_component per selected host or domain, each filled with
 * alert_data_entry elements read from the host message loader. The constructor drives the whole
 * build and calls getHostAlerts for each host, which filters alerts by product OID and severity
 * and builds each entry from the getXML* helpers. Those helpers share createStringElement, which
 * writes CDATA text and switches to base64 for characters outside the accepted ranges. Once a
 * component's entries are collected, the constructor detaches them, sorts them with
 * AlertComparator using rules from the sort0 to sort9 settings, and re-appends them in sorted
 * order.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.HostMessageLoader;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fsa.hostmessage.Severity;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The output tree runs report, alert, domain_component, alert_data_entry, then alert_data_type
 * wrappers that each hold one field element with CDATA text. AlertComparator reads the fields back
 * by these same tag constants, so renaming a constant changes both what is written and what is
 * sorted.
 */
final class AlertReport extends Report {
    private static final String XML_ELEMENT_REPORT = "report";
    private static final String XML_ATTRIBUTE_CREATION_TIME = "time";

    private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";
    private static final String XML_ELEMENT_HOSTNAME = "host_name";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";

    private static final String XML_ELEMENT_ALERTDATAENTRY = "alert_data_entry";

    private static final String XML_ELEMENT_ALERTDATATYPE = "alert_data_type";

    private static final String XML_ELEMENT_PRODUCTNAME = "product_name";
    private static final String XML_ATTRIBUTE_OID = "oid";
    private static final String XML_ELEMENT_DESCRIPTION = "description";
    private static final String XML_ELEMENT_MESSAGE = "message";
    private static final String XML_ELEMENT_TRAPNUMBER = "trap_number";
    private static final String XML_ELEMENT_TRAPCOUNT = "trap_count";
    private static final String XML_ELEMENT_SEVERITY = "severity";
    private static final String XML_ATTRIBUTE_SEVERITY = "severity";
    private static final String XML_ELEMENT_TIMESTAMP = "time_stamp";
    private static final String XML_ATTRIBUTE_TIME = "time";
    private static final String XML_ELEMENT_USERNAME = "user_name";
    private static final String XML_ELEMENT_REPORTFILE = "report_file";
    private static final String XML_ELEMENT_CHECKED = "acknowledgement";
    private static final String XML_ATTRIBUTE_CHECKED = "ack";

    private static final String XML_ATTRIBUTE_ENCODING = "encoding";
    private static final String BASE64ENCODING = "base64";

    /**
     * Text written in place of a missing value: a null severity or user name, an unknown time, or
     * a trap count of -1.
     */
    static final String NA = ResourceUtils.getResourceString("NA");
    /**
     * Five localized severity labels, where index level minus one gives the label for levels 1 to
     * 5. Each label is also the reportConfig key that getXMLSeverity checks to decide whether
     * alerts of that level are included.
     */
    static final String[] SEVERITY_STRINGS = {
            ResourceUtils.getResourceString(AlertReportTypePanel.class, "severityCB0"),
            ResourceUtils.getResourceString(AlertReportTypePanel.class, "severityCB1"),
            ResourceUtils.getResourceString(AlertReportTypePanel.class, "severityCB2"),
            ResourceUtils.getResourceString(AlertReportTypePanel.class, "severityCB3"),
            ResourceUtils.getResourceString(AlertReportTypePanel.class, "severityCB4") };

    /**
     * Localized texts for acknowledged and unacknowledged alerts. The CHECKED sort rule compares
     * these texts, so their order in the report depends on the translated strings rather than on
     * the ack attribute.
     */
    static final String ACK = ResourceUtils.getResourceString("Acknowledgement");
    static final String UNACK = ResourceUtils.getResourceString("UnAcknowledgement");

    /**
     * Returns the severity's name, or NA for a null severity; getXMLSeverity writes the result as
     * the element text.
     */
    static String getSeverityString(Severity severity) {
        String severityString;
        if (severity == null) {
            severityString = NA;
        } else {
            severityString = severity.getName();
        }
        return severityString;
    }

    AlertReport(
            FspmcApi fspmc,
            ReportGeneration generation,
            ReportGenerationObserver observer,
            Properties reportConfig,
            boolean recursive,
            List<Domain> domains,
            List oids) {
        super(fspmc, generation, reportConfig, recursive, domains, oids);
        Element reportRootElement = domDocument.createElement(XML_ELEMENT_REPORT);
        // The creation time attribute is full date and time text in the default locale, meant for
        // display rather than for parsing.
        reportRootElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date(getCreationTime())));
        domDocument.appendChild(reportRootElement);

        // Child element named after the report type id in lower case, which gives alert; every
        // domain component is attached under it.
        Element xmlType = domDocument.createElement(getReportTypeID().toLowerCase(Locale.ENGLISH));
        reportRootElement.appendChild(xmlType);

        // A single comparator serves all domains, and its rules are replaced from the
        // configuration before each sort.
        AlertComparator comparator = new AlertComparator();
        Iterator domainIter = domains.iterator();
        while (domainIter.hasNext()) {
            try {
                Element xmlDomainComponent;
                Domain domain = (Domain) domainIter.next();
                // Cancellation is checked before each domain and again inside the alert loops, so
                // a cancel stops the build between steps.
                generation.checkCanceled();
                observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));
                // A host becomes a component with path and host attributes and holds only its own
                // alerts.
                if (domain instanceof Host) {
                    xmlDomainComponent = domDocument.createElement("domain_component");
                    xmlDomainComponent.setAttribute("path", getDomainPath(domain));
                    xmlDomainComponent.setAttribute("host", domain.toString());
                    getHostAlerts(xmlDomainComponent, oids, (Host) domain);
                } else {
                    // In recursive mode a non-host domain is skipped and adds no component, so
                    // only the hosts in the list are reported.
                    if (recursive) {
                        continue;
                    } else {
                        xmlDomainComponent = domDocument.createElement("domain_component");
                        xmlDomainComponent.setAttribute("path", getDomainPath(domain));
                        xmlDomainComponent.setAttribute("domain", domain.toString());

                        // Otherwise all hosts below the domain are gathered breadth first.
                        // newSubDomains is a queue that starts with the domain. Each super
                        // domain's children are scanned from the last index to the first; nested
                        // super domains are queued and every other child is treated as a Host. The
                        // result is one component holding the alerts of the whole subtree, and the
                        // starting domain must be a SuperDomain for the cast.
                        List newSubDomains = new ArrayList();
                        newSubDomains.add(domain);
                        while (!newSubDomains.isEmpty()) {
                            SuperDomain parentDomain = (SuperDomain) newSubDomains.get(0);
                            newSubDomains.remove(0);

                            Domain[] subDomains = parentDomain.getChildren();
                            int subDomainCount = subDomains.length;
                            for (subDomainCount--; subDomainCount > -1; subDomainCount--) {
                                if (subDomains[subDomainCount] instanceof SuperDomain) {
                                    newSubDomains.add(subDomains[subDomainCount]);
                                } else {
                                    getHostAlerts(xmlDomainComponent, oids, (Host) subDomains[subDomainCount]);
                                }
                            }
                        }

                    }
                }
                // Entries are pulled out of the component so they can be sorted. The NodeList is
                // live, so each removeChild shrinks its length and the loop ends when the
                // component is empty. Taking the last node and inserting it at index 0 keeps
                // document order: children A, B, C give [C], then [B, C], then [A, B, C].
                List xmlAlertDataEntryVector = new ArrayList();

                NodeList xmlAlertDataEntries = xmlDomainComponent.getChildNodes();
                while (xmlAlertDataEntries.getLength() > 0) {
                    generation.checkCanceled();
                    Node xmlAlertDataEntry = xmlAlertDataEntries.item(xmlAlertDataEntries.getLength() - 1);
                    xmlDomainComponent.removeChild(xmlAlertDataEntry);
                    xmlAlertDataEntryVector.add(0, xmlAlertDataEntry);
                }
                if (xmlAlertDataEntryVector.size() > 0) {
                    generation.checkCanceled();
                    // Sort rules come from the properties sort0 to sort9, in that order of
                    // priority. A value that fails to parse becomes -1, which matches no compare
                    // case, so that slot adds no ordering. Collections.sort is stable, so entries
                    // that are equal under all rules keep their loader order.
                    int[] sortKeys = new int[10];
                    for (int j = 0; j < 10; j++) {
                        sortKeys[j] = comparator.getRuleValue(reportConfig.getProperty("sort" + j));
                    }
                    comparator.setRules(sortKeys);
                    Collections.sort(xmlAlertDataEntryVector, comparator);
                    Iterator iter = xmlAlertDataEntryVector.iterator();
                    while (iter.hasNext()) {
                        xmlDomainComponent.appendChild((Element) iter.next());
                    }
                }
                // The component is attached only after its entries are sorted. Because this is
                // inside the try, an IOException thrown while building it drops this domain's
                // component silently, and the loop goes on with the next domain.
                xmlType.appendChild(xmlDomainComponent);
            } catch (IOException ex) { // NOPMD
            }
        }
    }

    /**
     * Joins the names of the component's ancestors, root first, with slashes, leaving out the
     * component itself. For C under B under A, the loop builds "/B", then "/A/B", and the leading
     * slash is cut to give "A/B". A component with no parent gets an empty path.
     */
    private String getDomainPath(Domain domainComponent) {
        String path = "";
        Domain parent = domainComponent.getParent();
        while (parent != null) {
            path = '/' + parent.toString() + path;
            parent = parent.getParent();
        }
        if (path.length() > 0) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Same as the full overload, but sets no attribute.
     */
    private Element getXMLAlertDataType(String type, String value, boolean checkBinary) {
        return getXMLAlertDataType(type, value, null, null, checkBinary);
    }

    /**
     * Creates an element with the given tag. It adds CDATA content only when value is non-null and
     * sets the attribute only when attr is non-null, so a null value leaves the element with no
     * child node.
     */
    private Element getXMLAlertDataType(String type, String value, String attrName, String attr, boolean checkBinary) {
        Element xmlAlertDataType = domDocument.createElement(type);
        if (value != null) {
            createStringElement(xmlAlertDataType, value, checkBinary);
        }
        if (attr != null) {
            xmlAlertDataType.setAttribute(attrName, attr);
        }
        return xmlAlertDataType;
    }

    /**
     * Writes source as a single CDATA child, and blank text is written unchanged. With checkBinary
     * set, any character other than tab, line feed, carriage return, 0x20 to 0xD7FF or 0xE000 to
     * 0xFFFD marks the whole text as binary. Surrogate halves fall outside these ranges, so text
     * with characters beyond the Basic Multilingual Plane is also treated as binary.
     */
    private void createStringElement(Element xmlStringElement, String source, boolean checkBinary) {
        if (source == null || source.trim().length() == 0) {
            xmlStringElement.appendChild(domDocument.createCDATASection(source));
            return;
        }
        if (checkBinary) {
            boolean binaryData = false;

            char[] ch = source.toCharArray();
            for (int i = 0; i < ch.length; i++) {
                // any character not allowed in XML content marks the text as binary
                if ((ch[i] < 0x20 || ch[i] > 0xD7FF) && ch[i] != 0xa && ch[i] != 0xd && ch[i] != 0x9
                        && (ch[i] < 0xE000 || ch[i] > 0xFFFD)) { // NOPMD
                    binaryData = true;
                    break;
                }
            }
            if (binaryData) {
                // content is binary data
                xmlStringElement.setAttribute(XML_ATTRIBUTE_ENCODING, BASE64ENCODING);
                // Binary text is stored as base64 of source.getBytes(), which uses the platform
                // default charset, and the encoding attribute tells readers to decode it. Sorting
                // on such a field then compares the encoded text.
                xmlStringElement.appendChild(domDocument.createCDATASection(Base64Encoder.encodeToBase64(source.getBytes())));
                return;
            }
        }
        // Latin-1 or ASCII text is first passed through UnicodeUtils.utf2Unicode. If that
        // conversion reports malformed UTF data, the text is written as is; any other text is
        // written unchanged.
        if (UnicodeUtils.isLatin1(source) || UnicodeUtils.isASCII(source)) {
            try {
                xmlStringElement.appendChild(domDocument.createCDATASection(UnicodeUtils.utf2Unicode(source)));
            } catch (UTFDataFormatException utfe) {
                xmlStringElement.appendChild(domDocument.createCDATASection(source));
            }
        } else {
            xmlStringElement.appendChild(domDocument.createCDATASection(source));
        }
    }

    /**
     * Streams all alerts of one host and appends an alert_data_entry to parentElement for each
     * alert that passes two filters: its product OID must be in affectedOIDs, and getXMLSeverity
     * must accept its severity. Alerts with a null OID are skipped. The loader is closed in
     * finally, including when cancellation or an exception ends the loop.
     */
    private void getHostAlerts(Element parentElement, List affectedOIDs, Host host) throws IOException {
        HostMessageLoader loader = null;
        try {
            loader = fspmc.getHostMessageManagerPrv().startLoading(HostMessageType.ALERTS,
                    Collections.singletonList(host));

            Alert alert;
            // next() returning null marks the end of the host's alerts.
            while ((alert = (Alert) loader.next()) != null) {
                generation.checkCanceled();
                String oid = alert.getProductOid();
                if (oid != null && affectedOIDs.contains(oid)) {
                    Element xmlSeverity = getXMLSeverity(alert);
                    if (xmlSeverity != null) {
                        Element xmlAlertDataEntry = domDocument.createElement(XML_ELEMENT_ALERTDATAENTRY);
                        // Invalid alerts are still reported, but marked with valid="false".
                        if (!alert.isValid()) {
                            xmlAlertDataEntry.setAttribute("valid", "false");
                        }
                        // Fields are appended in a fixed order, each in its own alert_data_type
                        // wrapper. The comparator finds them by tag name, so this order only
                        // shapes the output.
                        xmlAlertDataEntry.appendChild(xmlSeverity);
                        xmlAlertDataEntry.appendChild(getXMLAlertProductName(alert));
                        xmlAlertDataEntry.appendChild(getXMLAlertDescription(alert));
                        xmlAlertDataEntry.appendChild(getXMLAlertMessage(alert));
                        xmlAlertDataEntry.appendChild(getXMLHostName(alert));
                        xmlAlertDataEntry.appendChild(getXMLTime(alert));
                        xmlAlertDataEntry.appendChild(getXMLUserName(alert));
                        xmlAlertDataEntry.appendChild(getXMLReportFile(alert));
                        xmlAlertDataEntry.appendChild(getXMLTrapCount(alert));
                        xmlAlertDataEntry.appendChild(getXMLChecked(alert));
                        parentElement.appendChild(xmlAlertDataEntry);
                    }
                }
            }
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
    }

    /**
     * Orders alert_data_entry elements by up to ten field rules. Each slot of rules names a field
     * constant, and compare tries the slots in order; the first field that differs decides. Equal
     * fields, or slot values that match no constant such as -1, pass on to the next slot. The
     * default rules are 0 to 9, which means time stamp first, then trap count, then severity, and
     * so on.
     */
    static final class AlertComparator implements Comparator {
        public static final int TIME_STAMP = 0;
        public static final int TRAP_COUNT = 1;
        public static final int SEVERITY = 2;
        public static final int HOST_NAME = 3;
        public static final int USER_NAME = 4;
        public static final int DESCRIPTION = 5;
        public static final int CHECKED = 6;
        public static final int PRODUCT_NAME = 7;
        public static final int MESSAGE = 8;
        public static final int REPORT_FILE = 9;
        private int[] rules;

        /**
         * Uses the given array itself as the rules, not a copy.
         */
        AlertComparator(int[] rules) {
            setRules(rules);
        }

        AlertComparator() {
            rules = new int[10];
            for (int i = 0; i < 10; i++) {
                rules[i] = i;
            }
        }

        public void setRules(int[] rules) {
            this.rules = rules;
        }

        /**
         * Turns a sort property into a rule value; text that IntegerUtils cannot parse yields -1,
         * which selects no rule.
         */
        public int getRuleValue(String key) {
            try {
                return IntegerUtils.parseInt(key);
            } catch (FNumberFormatException ex) {
                return -1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            Element e1 = (Element) o1;
            Element e2 = (Element) o2;
            for (int i = 0; i < 10; i++) {
                switch (rules[i]) {
                case TIME_STAMP:
                    // Reads the raw millisecond value from the time attribute, not the formatted
                    // text. A value of -1 means unknown time and sorts first.
                    long time1 = Long.parseLong(e1.getElementsByTagName(XML_ELEMENT_TIMESTAMP).item(0).getAttributes()
                            .getNamedItem(XML_ATTRIBUTE_TIME).getNodeValue());
                    long time2 = Long.parseLong(e2.getElementsByTagName(XML_ELEMENT_TIMESTAMP).item(0).getAttributes()
                            .getNamedItem(XML_ATTRIBUTE_TIME).getNodeValue());

                    if (time1 == -1 && time2 != -1) {
                        return -1;
                    }
                    if (time2 == -1 && time1 != -1) {
                        return 1;
                    }
                    if (time1 != time2) {
                        return time1 < time2 ? -1 : 1;
                    }
                    break;
                // Compares trap_count text in ascending order. When either text does not parse,
                // such as the NA written for a count of -1, the exception is swallowed and the
                // next rule decides.
                case TRAP_COUNT:
                    try {
                        int value1 = IntegerUtils.parseInt(e1.getElementsByTagName(XML_ELEMENT_TRAPCOUNT).item(0)
                                .getChildNodes().item(0).getNodeValue());
                        int value2 = IntegerUtils.parseInt(e2.getElementsByTagName(XML_ELEMENT_TRAPCOUNT).item(0)
                                .getChildNodes().item(0).getNodeValue());
                        if (value1 != value2) {
                            return value1 - value2;
                        }
                    } catch (FNumberFormatException fnfe) { // NOPMD
                    }
                    break;
                // Compares the numeric severity attribute in descending order: levels 4 and 1 give
                // 1 - 4 = -3, so level 4 comes first. A null severity is written as -1 and so
                // sorts after all real levels.
                case SEVERITY:
                    try {
                        int value1 = IntegerUtils.parseInt(e1.getElementsByTagName(XML_ELEMENT_SEVERITY).item(0)
                                .getAttributes().getNamedItem(XML_ATTRIBUTE_SEVERITY).getNodeValue());
                        int value2 = IntegerUtils.parseInt(e2.getElementsByTagName(XML_ELEMENT_SEVERITY).item(0)
                                .getAttributes().getNamedItem(XML_ATTRIBUTE_SEVERITY).getNodeValue());
                        if (value1 != value2) {
                            return value2 - value1;
                        }
                    } catch (FNumberFormatException fnfe) { // NOPMD
                    }
                    break;
                // Text fields are compared with String.compareTo, which is case sensitive and
                // orders by UTF-16 code units. A null text on the first element returns -1 before
                // the second is checked. The same pattern repeats for user name, description,
                // product name, message and report file.
                case HOST_NAME:
                    String value1 = e1.getElementsByTagName(XML_ELEMENT_HOSTNAME).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    String value2 = e2.getElementsByTagName(XML_ELEMENT_HOSTNAME).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    if (value1 == null) {
                        return -1;
                    }
                    if (value2 == null) {
                        return 1;
                    }
                    if (!value1.equals(value2)) {
                        return value1.compareTo(value2);
                    }
                    break;
                case USER_NAME:
                    value1 = e1.getElementsByTagName(XML_ELEMENT_USERNAME).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    value2 = e2.getElementsByTagName(XML_ELEMENT_USERNAME).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    if (value1 == null) {
                        return -1;
                    }
                    if (value2 == null) {
                        return 1;
                    }
                    if (!value1.equals(value2)) {
                        return value1.compareTo(value2);
                    }
                    break;
                case DESCRIPTION:
                    value1 = e1.getElementsByTagName(XML_ELEMENT_DESCRIPTION).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    value2 = e2.getElementsByTagName(XML_ELEMENT_DESCRIPTION).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    if (value1 == null) {
                        return -1;
                    }
                    if (value2 == null) {
                        return 1;
                    }
                    if (!value1.equals(value2)) {
                        return value1.compareTo(value2);
                    }
                    break;
                // Acknowledgement text compares in reverse, second against first, so whichever
                // localized text sorts later alphabetically comes first.
                case CHECKED:
                    value1 = e1.getElementsByTagName(XML_ELEMENT_CHECKED).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    value2 = e2.getElementsByTagName(XML_ELEMENT_CHECKED).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    if (value1 == null) {
                        return -1;
                    }
                    if (value2 == null) {
                        return 1;
                    }
                    if (!value1.equals(value2)) {
                        return value2.compareTo(value1);
                    }
                    break;
                case PRODUCT_NAME:
                    value1 = e1.getElementsByTagName(XML_ELEMENT_PRODUCTNAME).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    value2 = e2.getElementsByTagName(XML_ELEMENT_PRODUCTNAME).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    if (value1 == null) {
                        return -1;
                    }
                    if (value2 == null) {
                        return 1;
                    }
                    if (!value1.equals(value2)) {
                        return value1.compareTo(value2);
                    }
                    break;
                case MESSAGE:
                    value1 = e1.getElementsByTagName(XML_ELEMENT_MESSAGE).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    value2 = e2.getElementsByTagName(XML_ELEMENT_MESSAGE).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    if (value1 == null) {
                        return -1;
                    }
                    if (value2 == null) {
                        return 1;
                    }
                    if (!value1.equals(value2)) {
                        return value1.compareTo(value2);
                    }
                    break;
                case REPORT_FILE:
                    value1 = e1.getElementsByTagName(XML_ELEMENT_REPORTFILE).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    value2 = e2.getElementsByTagName(XML_ELEMENT_REPORTFILE).item(0).getChildNodes().item(0)
                            .getNodeValue();
                    if (value1 == null) {
                        return -1;
                    }
                    if (value2 == null) {
                        return 1;
                    }
                    if (!value1.equals(value2)) {
                        return value1.compareTo(value2);
                    }
                    break;
                }
            }
            // None of the ten rules found a difference, so the entries count as equal and the
            // stable sort keeps their order.
            return 0;
        }
    }

    /**
     * A missing report file becomes an empty string, which createStringElement writes as an empty
     * CDATA without a binary check. A named file is checked for binary characters.
     */
    private Element getXMLReportFile(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String reportFile = alert.getAttachedAvReportFileName();
        if (reportFile == null) {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_REPORTFILE, "", false));
        } else {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_REPORTFILE, reportFile, true));
        }
        return xmlAlertDataType;
    }

    /**
     * The text holds the localized acknowledgement label, and the ack attribute holds 1 or 0.
     */
    private Element getXMLChecked(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String checkedString;
        String checkedAttr;
        if (alert.isAck()) {
            checkedString = ACK;
            checkedAttr = "1";
        } else {
            checkedString = UNACK;
            checkedAttr = "0";
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_CHECKED, checkedString, XML_ATTRIBUTE_CHECKED, checkedAttr,
                false));
        return xmlAlertDataType;
    }

    /**
     * A trap count of -1 is written as NA; any other count is written as decimal text.
     */
    private Element getXMLTrapCount(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        long trapCount = alert.getTrapCount();
        if (trapCount == -1) {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TRAPCOUNT, NA, false));
        } else {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TRAPCOUNT, Long.toString(trapCount), false));
        }
        return xmlAlertDataType;
    }

    /**
     * The text is DATE_TIME_FORMAT output, or NA for -1. The time attribute always holds the raw
     * milliseconds, including -1, and this is the value the TIME_STAMP rule parses.
     */
    private Element getXMLTime(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String timeString;
        long time = alert.getTime();
        if (time != -1) {
            timeString = Report.DATE_TIME_FORMAT.format(new Date(time));
        } else {
            timeString = NA;
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TIMESTAMP, timeString, XML_ATTRIBUTE_TIME, Long.toString(time), false));
        return xmlAlertDataType;
    }

    /**
     * Returns null to drop the alert when the reportConfig property keyed by its severity label is
     * not "true"; a missing property parses as false and also drops it. Alerts with a null
     * severity are always kept, with text NA and severity attribute -1. The level must be 1 to 5
     * to index SEVERITY_STRINGS.
     */
    private Element getXMLSeverity(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        Severity severity = alert.getSeverity();
        String severityString = getSeverityString(severity);
        if (severity != null
                && !Boolean.parseBoolean(reportConfig.getProperty(SEVERITY_STRINGS[severity.getLevel() - 1]))) {
            return null;
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_SEVERITY, severityString, XML_ATTRIBUTE_SEVERITY, Integer.toString(severity != null ? severity.getLevel() : -1),
                false));
        return xmlAlertDataType;
    }

    /**
     * Writes the product name as text and the product OID as the oid attribute; a null name leaves
     * the element empty.
     */
    private Element getXMLAlertProductName(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_PRODUCTNAME, alert.getProductName(), XML_ATTRIBUTE_OID,
                alert.getProductOid(), false));
        return xmlAlertDataType;
    }

    /**
     * Writes the message text, checked for binary characters, with the trap number in an attribute
     * named trap_number.
     */
    private Element getXMLAlertMessage(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_MESSAGE, alert.getMessage(), XML_ELEMENT_TRAPNUMBER,
                Long.toString(alert.getTrapNumber()), true));
        return xmlAlertDataType;
    }

    /**
     * Writes the description text, checked for binary characters; a null description leaves the
     * element empty.
     */
    private Element getXMLAlertDescription(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_DESCRIPTION, alert.getDescription(), true));
        return xmlAlertDataType;
    }

    /**
     * A null user name is written as NA.
     */
    private Element getXMLUserName(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String userName = alert.getUserName();
        if (userName == null) {
            userName = NA;
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_USERNAME, userName, false));
        return xmlAlertDataType;
    }

    /**
     * The host name comes from the toString of the alert's own host, not from the domain
     * component.
     */
    private Element getXMLHostName(Alert alert) {
        Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_HOSTNAME, alert.getHost().toString(), false));
        return xmlAlertDataType;
    }

    /**
     * Lowercased, this id names the type element under report, which gives alert.
     */
    @Override
    public String getReportTypeID() {
        return "Alert";
    }
}
