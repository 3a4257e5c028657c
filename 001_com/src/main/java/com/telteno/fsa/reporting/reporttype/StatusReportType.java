/*
 * Builds the Status report as an XML DOM: a report root stamped with the creation time, a child
 * named after the lowercased type ID, one domain_component element per host, and under each host
 * one status_data_entry per qualifying OID, carrying a label and either a formatted leaf value or
 * a table of rows and columns. All the element-building helpers create nodes in the xmlDocument
 * field, which collectReportData replaces at the start of each call, so they work only within that
 * call. When hideEmpties is set, each reported OID and its dotted prefixes are recorded, and
 * entries whose OID was never recorded are pruned after the host's OIDs are processed. Progress
 * events and checkStopped calls are placed between hosts and OIDs.
 */
package com.telteno.fsa.reporting.reporttype;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.fsa.reporting.ReportGenerator;
import com.telteno.fsa.reporting.ReportModule;
import com.telteno.fsa.status.StatusValueHandler;
import com.telteno.shaded.common.util.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Status report type collects the latest available status information
 * of the managed clients.
 */
public final class StatusReportType extends ReportType {

    /**
     * XML element and attribute names used in the generated report; these strings define the
     * report's XML format.
     */
    private final static String
            XML_ELEMENT_REPORT = "report",
            XML_ATTRIBUTE_CREATION_TIME = "time",
            XML_ELEMENT_DOMAINCOMPONENT = "domain_component",
            XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path",
            XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host",
            XML_ATTRIBUTE_INFOSTRING = "info",
            XML_ELEMENT_STATUSDATAENTRY = "status_data_entry",
            XML_ATTRIBUTE_OID = "oid",
            XML_ATTRIBUTE_INDENT = "indent",
            XML_ELEMENT_STATUSLABEL = "status_label",
            XML_ELEMENT_STATUSDATATYPE = "status_data_type",
            XML_ELEMENT_TABLE = "table",
            XML_ELEMENT_TABLEROW = "table_row",
            XML_ELEMENT_TABLECOLUMN = "table_column",
            XML_ATTRIBUTE_TABLECOLUMN = "name";
    /**
     * Replaced by each collectReportData call; every helper below creates its nodes in this
     * document, so nodes from an earlier report are never mixed with the current one.
     */
    private Document xmlDocument;

    public StatusReportType(ReportGenerator reportGenerator) {
        super(reportGenerator);
    }

    /*
     * Collects the status values of the affected OIDs for every host among the
     * affected domains. Invisible nodes and product children other than IDs 1
     * and 2 are skipped together with their subtrees.
     */
    public Document collectReportData(final Properties reportConfig, boolean onlySpecificDomainComponent, List affectedDomains, List affectedOIDs) {
        ReportModule reportModule = reportGenerator.getReportModule();
        xmlDocument = createDocument();

        Element xmlReport = xmlDocument.createElement(XML_ELEMENT_REPORT);
        // The creation time uses the default locale with FULL date and time styles, unlike the
        // host info attribute, which uses the shared SHORT/MEDIUM format.
        xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME,
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        xmlDocument.appendChild(xmlReport);

        // With the ID "Status" this element is named "status".
        Element xmlType = xmlDocument.createElement(getReportTypeID().toLowerCase());
        xmlReport.appendChild(xmlType);

        // Boolean.valueOf returns false for a missing property or any text other than "true" (case
        // ignored), so hiding is off unless explicitly enabled.
        final boolean
                hideEmpties = Boolean.valueOf(reportConfig.getProperty("hideEmpties")).booleanValue();

        // Stays null when hideEmpties is false; it is only read under the same flag.
        Vector nonEmptyValueOID = null;
        for (int i = 0; i < affectedDomains.size(); i++) {
            checkStopped();
            reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
            Domain domainComponent = (Domain) affectedDomains.get(i);
            // Only hosts get a section; the later casts to Host rely on this check.
            if (!domainComponent.isHost()) {
                continue;
            }
            Element xmlDomainComponent = getXMLDomainComponent(domainComponent);
            xmlType.appendChild(xmlDomainComponent);
            if (hideEmpties) {
                // A fresh list per host, so one host's values never keep another host's entries.
                nonEmptyValueOID = new Vector();
            }
            for (int j = 0; j < affectedOIDs.size(); j++) {
                checkStopped();
                Thread.yield();
                String oid = (String) affectedOIDs.get(j);
                MIB mib = FSAMethodTranslator.getMIB(oid);
                if (mib == null) {
                    continue;
                }
                // The MIB version is resolved per host, so the same OID may map to different nodes
                // on different hosts.
                int mibVersion = FSAMethodTranslator.obtainMIBVersionForDomain(mib, domainComponent);
                MIBNode mibElement = mib.getNode(oid, mibVersion);
                if (mibElement == null) {
                    continue;
                }
                MIBNode parent = mibElement.getParent();
                // Under a product node only children with ID 1 or 2 are reported. Any other child
                // is skipped along with every following OID that starts with it and a dot. This
                // assumes affectedOIDs lists a subtree directly after its root. The final j-- undoes
                // the extra step, because the loop's own j++ follows.
                if (parent != null && parent instanceof MIBProduct && mibElement.getID() != 1 && mibElement.getID() != 2) {
                    j++;
                    while (!(j >= affectedOIDs.size()) && ((String) affectedOIDs.get(j)).startsWith(oid + ".")) {
                        Thread.yield();
                        j++;
                    }
                    j--;
                    continue;
                }
                if (!mibElement.isVisible()) {
                    // Same subtree skip as for product children: the invisible node and every
                    // following OID below it are passed over.
                    j++;
                    while (!(j >= affectedOIDs.size()) && ((String) affectedOIDs.get(j)).startsWith(oid + ".")) {
                        Thread.yield();
                        j++;
                    }
                    j--;
                    continue;
                }
                // Continues only for nodes that have a parent that is neither a table nor a table
                // entry; table columns are rendered inside getXMLTable, and parentless nodes are
                // not reported.
                if (!(parent != null && !(parent instanceof MIBTableEntry) && !(parent instanceof MIBTable))) {
                    continue;
                }
                Element xmlStatusDataEntry = xmlDocument.createElement(XML_ELEMENT_STATUSDATAENTRY);
                xmlStatusDataEntry.setAttribute(XML_ATTRIBUTE_OID, oid);
                xmlStatusDataEntry.setAttribute(XML_ATTRIBUTE_INDENT, getIndent(oid));
                xmlStatusDataEntry.appendChild(getXMLStatusDataLabel(mibElement.getName()));
                // Other node kinds get an entry with only a label; with hideEmpties it survives
                // pruning only if some descendant with a value recorded it as a prefix.
                if (mibElement instanceof MIBTable || mibElement instanceof MIBLeaf) {
                    // The status may be null; getXMLTable then yields an empty table element.
                    ExtendedVar statusValue = FSAMethodTranslator.getStatus((Host) domainComponent, mibElement.getNumberedOIDString());
                    Element xmlStatusDataType = xmlDocument.createElement(XML_ELEMENT_STATUSDATATYPE);
                    xmlStatusDataEntry.appendChild(xmlStatusDataType);
                    String valueToShow;
                    if (mibElement instanceof MIBTable) {
                        Element xmlStatusTableElement = getXMLTable(((MIBTable) mibElement).getEntry(mibVersion), statusValue, mibVersion);
                        // Skipping here also leaves the OID unrecorded, so the entry is never
                        // appended and no prefix is kept on its account.
                        if (hideEmpties && !xmlStatusTableElement.hasChildNodes()) {
                            continue;
                        }
                        xmlStatusDataType.appendChild(xmlStatusTableElement);
                    } else {
                        MIBLeaf mibNode = (MIBLeaf) mibElement;
                        SnmpVar statusVar = (SnmpVar) statusValue;
                        StatusValueHandler handler = FSAMethodTranslator.getStatusManager().getValueHandler(mibNode.getNumberedOIDString());
                        valueToShow = handler.getVisualRepresentation(mibNode, statusVar);
                        if (hideEmpties && (valueToShow == null || valueToShow.length() == 0)) {
                            continue;
                        }
                        // getElementName throws for an unknown leaf type, which aborts the whole
                        // report rather than this entry only.
                        xmlStatusDataType.appendChild(getXMLStatusDataType(getElementName(mibNode), valueToShow));
                    }
                    if (hideEmpties) {
                        // Records the OID together with its dotted prefixes, so parent group
                        // entries are kept by hideEmptyElements.
                        nonEmptyValueOID(nonEmptyValueOID, oid);
                    }
                }

                // Appended only after all checks; each continue above drops the entry entirely.
                xmlDomainComponent.appendChild(xmlStatusDataEntry);
            }
            if (hideEmpties) {
                // Runs after all of the host's entries exist, because a parent entry comes before
                // the children whose values decide whether it stays.
                hideEmptyElements(nonEmptyValueOID, xmlDomainComponent);
            }

        }

        reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
        checkStopped();

        return xmlDocument;

    }

    /**
     * Dots are searched only from index 12 onward, so shorter prefixes are never recorded. For
     * "1.3.6.1.4.1.9.5.1" the dots at 13 and 15 add "1.3.6.1.4.1.9" and "1.3.6.1.4.1.9.5", then
     * the full OID is added. Prefixes are deduplicated, but the full OID is appended without a
     * check.
     */
    private void nonEmptyValueOID(Vector nonEmptyValueOID, String s) {
        int index = s.indexOf('.', 12);
        String tmp;
        while (index != -1) {
            tmp = s.substring(0, index);

            if (!nonEmptyValueOID.contains(tmp)) {
                nonEmptyValueOID.add(tmp);
            }
            index = s.indexOf('.', index + 1);
        }
        nonEmptyValueOID.addElement(s);
    }

    /**
     * Removes every direct child of the host element whose oid attribute was not recorded. Nodes
     * are collected first and removed afterwards because the NodeList is live and would shift
     * while removing. Each child is cast to Element, which holds because only status_data_entry
     * elements are appended to a host.
     */
    private void hideEmptyElements(Vector nonEmptyValueOIDs, Element xmlDomainComponent) {
        NodeList nodes = xmlDomainComponent.getChildNodes();
        Vector removeNodes = new Vector();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node curNode = nodes.item(i);
            if (!nonEmptyValueOIDs.contains(((Element) curNode).getAttribute(XML_ATTRIBUTE_OID))) {
                removeNodes.add(curNode);
            }
        }
        for (int i = 0; i < removeNodes.size(); i++) {
            xmlDomainComponent.removeChild((Node) removeNodes.elementAt(i));
        }
    }

    private String getIndent(String oid) {
        // The indent is 16 units per OID component beyond eight: "1.3.6.1.4.1.9.5.1" has 9
        // components, giving "16"; an 8-component OID gives "0", and shorter ones give negative
        // values.
        return ((new StringTokenizer(oid, ".")).countTokens() - 8) * 16 + "";
    }

    private Element getXMLStatusDataLabel(String label) {
        Element xmlStatusDataLabel = xmlDocument.createElement(XML_ELEMENT_STATUSLABEL);
        xmlStatusDataLabel.appendChild(xmlDocument.createTextNode(label));
        return xmlStatusDataLabel;
    }

    /**
     * The type argument becomes the element name (for example "integer" or "octet_string"); a null
     * value yields an empty text node instead of a missing one.
     */
    private Element getXMLStatusDataType(String type, String statusValue) {
        String tdata;
        if (statusValue != null) {
            tdata = statusValue;
        } else {
            tdata = "";
        }
        Element xmlStatusDataType = xmlDocument.createElement(type);
        xmlStatusDataType.appendChild(xmlDocument.createTextNode(tdata));
        return xmlStatusDataType;
    }

    /**
     * Gets the domain path of a domain component.
     *
     * @param domainComponent the domain component in question.
     *
     * @return the domain path of the domain component.
     */
    private String getDomainPath(Domain domainComponent) {
        // Walks up from the parent, so the host itself is excluded. For a host under B under A the
        // loop yields "/A/B", trimmed to "A/B"; a host without a parent gets "".
        String path = "";
        Domain parent = domainComponent.getParent();
        while (parent != null) {
            path = "/" + parent.toString() + path;
            parent = parent.getParent();
        }
        if (path.length() > 0) {
            path = path.substring(1);
        }
        return path;
    }

    private Element getXMLDomainComponent(Domain domain) {
        Element xmlDomainComponent = xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domain));
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, domain.toString());
        MIBNode node = FSAMethodTranslator.getMIBNodeOfDomainComponent("1.3.6.1.4.1.2213.11.2.14.6", domain);
        ExtendedVar time;
        // The status is read as seconds since the epoch and multiplied by 1000 for Date; for
        // example, "60" becomes 60000 ms. A non-numeric value leaves the info attribute off, and
        // the element is returned without it.
        if (node != null && (time = FSAMethodTranslator.getStatus((Host) domain, node.getNumberedOIDString())) != null) {
            try {
                // dateTimeFormat is the static SHORT date, MEDIUM time format inherited from
                // ReportType.
                xmlDomainComponent.setAttribute("info", Resources.get("statusUpdated") + ": " + dateTimeFormat.format(new Date(Long.parseLong(time.toString()) * 1000)));

            } catch (NumberFormatException ex) {
            }
        }
        return xmlDomainComponent;
    }

    /**
     * Converts a status table to XML element.
     *
     * @param mibTableEntry MIB entry describing the table columns.
     * @param table status table to be converted.
     * @param mibVersion MIB version used for the columns.
     *
     * @return the XML element of a status table.
     */
    private Element getXMLTable(MIBTableEntry mibTableEntry, ExtendedVar table, int mibVersion) {
        Element xmlTable = xmlDocument.createElement(XML_ELEMENT_TABLE);
        // A null status gives an empty table element, which counts as empty when hideEmpties is
        // set.
        if (table != null) {
            Enumeration rows = ((Table) table).rows();
            while (rows.hasMoreElements()) {
                Element xmlTableRow = xmlDocument.createElement(XML_ELEMENT_TABLEROW);
                xmlTable.appendChild(xmlTableRow);

                Row row = (Row) rows.nextElement();
                // Columns are matched by position: the i-th child of the MIB table entry is paired
                // with field i of each row.
                for (int i = 0; i < mibTableEntry.getChildrenNumber(mibVersion); i++) {
                    MIBLeaf columnMIB = (MIBLeaf) mibTableEntry.getChildAt(i, mibVersion);
                    SnmpVar field = row.fieldAt(i);
                    StatusValueHandler handler = FSAMethodTranslator.getStatusManager().getValueHandler(columnMIB.getNumberedOIDString());
                    String valueToShow = handler.getVisualRepresentation(columnMIB, field);

                    Element xmlTableColumn = xmlDocument.createElement(XML_ELEMENT_TABLECOLUMN);
                    xmlTableColumn.setAttribute(XML_ATTRIBUTE_TABLECOLUMN, columnMIB.getName());
                    Element xmlStatusDataType = xmlDocument.createElement(XML_ELEMENT_STATUSDATATYPE);
                    xmlStatusDataType.appendChild(getXMLStatusDataType(getElementName(columnMIB), valueToShow));
                    xmlTableColumn.appendChild(xmlStatusDataType);
                    xmlTableRow.appendChild(xmlTableColumn);
                }
            }

        }
        return xmlTable;
    }

    /**
     * Matches the ID returned by StatusReportTypePanel.
     */
    public String getReportTypeID() {
        return "Status";
    }

    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }
}
