/*
 * Builds the Status report as XML in its constructor. For each Host in domains it writes a
 * domain_component element, then one status_data_entry per OID, with values read from the status
 * manager and formatted by a value handler chosen per OID. OIDs are visited in list order; hidden
 * nodes and some product children are dropped together with the descendants that directly follow
 * them, and nodes under tables are skipped because tables are written whole as rows. When
 * hideEmpties is true, OIDs that have values and all their ancestor prefixes are collected, and
 * once a host is done its entries whose OID is not in that set are removed.
 */
package com.telteno.fspmc.ui.common.reporting.type;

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

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.status.handlers.StatusValueHandler;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
<report time="creation time">
    <status>
        <domain_component path="domain path" host="host_name" info="status update time">
            <status_data_entry oid="oid.oid.oid.oid" indent="indentation">
                <status_label>NameOfOIDElement</status_label>
                <status_data_type>
                    <integer>value</integer>
                    <display_string>value</display_string>
                    <ip_address>value</ip_address>
                    <counter>value</counter>
                    <gauge>value</gauge>
                    <time_ticks>value</time_ticks>
                    <octet_string>value</octet_string>
                    <oid>value</oid>
                    <opaque>value</opaque>
                    <null>value</null>
                    <table>
                        <table_row>
                            <table_column name="column_name">
                                <status_data_type>
                                    <integer>value</integer>
                                </status_data_type>
                            </table_column>
                        </table_row>
                    </table>
                </status_data_type>
            </status_data_entry>
        </domain_component>
    </status>
</report>
*/

final class StatusReport extends Report {
    private final static String XML_ELEMENT_REPORT = "report";
    private final static String XML_ATTRIBUTE_CREATION_TIME = "time";
    private final static String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";
    private final static String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";
    private final static String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";
    private final static String XML_ATTRIBUTE_INFOSTRING = "info";
    private final static String XML_ELEMENT_STATUSDATAENTRY = "status_data_entry";
    private final static String XML_ATTRIBUTE_OID = "oid";
    private final static String XML_ATTRIBUTE_INDENT = "indent";
    private final static String XML_ELEMENT_STATUSLABEL = "status_label";
    private final static String XML_ELEMENT_STATUSDATATYPE = "status_data_type";
    private final static String XML_ELEMENT_TABLE = "table";
    private final static String XML_ELEMENT_TABLEROW = "table_row";
    private final static String XML_ELEMENT_TABLECOLUMN = "table_column";
    private final static String XML_ATTRIBUTE_TABLECOLUMN = "name";

    StatusReport(FspmcApi fspmc, ReportGeneration generation,
                 ReportGenerationObserver generationObserver,
                 Properties reportConfig, boolean recursive, List domains,
                 List oids) {
        super(fspmc, generation, reportConfig, recursive, domains, oids);

        Element rootReportElement = domDocument.createElement(XML_ELEMENT_REPORT);
        // Style 0 is DateFormat.FULL for both date and time, in the default locale, so this
        // differs from the shorter DATE_TIME_FORMAT.
        rootReportElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME,
            DateFormat.getDateTimeInstance(0, 0).format(new Date(
                    getCreationTime())));
        domDocument.appendChild(rootReportElement);

        // With "Status" this gives the "status" element; Locale.ENGLISH keeps the result the same
        // whatever the default locale's case rules are.
        Element reportTypeElement = domDocument.createElement(getReportTypeID()
                                                                  .toLowerCase(Locale.ENGLISH));

        rootReportElement.appendChild(reportTypeElement);

        // parseBoolean is true only for "true" ignoring case; a missing property is null and gives
        // false.
        final boolean hideEmptyEntries = Boolean.parseBoolean(reportConfig.getProperty("hideEmpties"));

        // Every domain gets a checkCanceled call and a progress message, but only Host instances
        // produce any XML.
        for (int i = 0; i < domains.size(); i++) {
            generation.checkCanceled();
            generationObserver.reportGenerationProgressed(ResourceUtils.getResourceString(
                    "progressLabel"));
            Domain domainComponent = (Domain) domains.get(i);

            if (domainComponent instanceof Host) {
                Element xmlDomainComponent = getXMLDomainComponent(domainComponent);
                reportTypeElement.appendChild(xmlDomainComponent);
				// The set exists only while hiding is on; each use of it is guarded by
				// hideEmptyEntries, so the null is never read.
				Set nonEmptyValueOIDs;
				if (hideEmptyEntries) {
			        nonEmptyValueOIDs = new HashSet();
			    } else {
			        nonEmptyValueOIDs = null;
			    }
				for (int j = 0; j < oids.size(); j++) {
                    generation.checkCanceled();
                    String oid = (String) oids.get(j);
                    // An OID with no MIB, or with no node at this host's MIB version, is skipped
                    // silently.
                    MIB mib = fspmc.getMIBManager().getMib(oid);
                    if (mib == null) {
                        continue;
                    }
                    int mibVersion = fspmc.getStatusManager()
                                          .getDomainMibVersion(mib,
                            domainComponent);
                    MIBNode mibElement = mib.getNode(oid, mibVersion);

                    if (mibElement == null) {
                        continue;
                    }

                    MIBNode parent = mibElement.getParent();

                    // A direct child of a product node whose id is neither 1 nor 2 is left out
                    // together with its subtree. Only descendants that directly follow it in the
                    // list are skipped.
                    if ((parent != null) && (parent instanceof MIBProduct) &&
                            (mibElement.getId() != 1) &&
                            (mibElement.getId() != 2)) {
                        // Steps past every following OID that begins with this one and a dot. The
                        // final j-- undoes the loop's own j++. For [a, a.1, a.2, b] at j=0, j
                        // becomes 3, then 2, and the loop moves on to b.
                        j++;

                        while ((j < oids.size()) &&
                                ((String) oids.get(j)).startsWith(oid + ".")) {
                            j++;
                        }

                        j--;
                    } else if (!mibElement.isVisible()) {
                        j++;

                        while ((j < oids.size()) &&
                                ((String) oids.get(j)).startsWith(oid + ".")) {
                            j++;
                        }

                        j--;
                    } else if ((parent == null) || (parent instanceof MIBTableEntry) ||
                            (parent instanceof MIBTable)) {
                        continue;
                    } else {
                        Element xmlStatusDataEntry = domDocument.createElement(XML_ELEMENT_STATUSDATAENTRY);
                        xmlStatusDataEntry.setAttribute(XML_ATTRIBUTE_OID, oid);
                        xmlStatusDataEntry.setAttribute(XML_ATTRIBUTE_INDENT,
                            getIndent(oid));
                        xmlStatusDataEntry.appendChild(getXMLStatusDataLabel(
                                mibElement.getName()));

                        // Only tables and leaves get a status_data_type; any other node gives an
                        // entry with just a label and indent.
                        if ((mibElement instanceof MIBTable) ||
                                (mibElement instanceof MIBLeaf)) {
                            ExtendedVar statusValue = fspmc.getStatusManager()
                                                           .getStatus((Host) domainComponent,
                                    mibElement.getNumberedOidString());
                            Element xmlStatusDataType = domDocument.createElement(XML_ELEMENT_STATUSDATATYPE);
                            xmlStatusDataEntry.appendChild(xmlStatusDataType);

                            if (mibElement instanceof MIBTable) {
                                Element xmlStatusTableElement = getXMLTable(((MIBTable) mibElement).getEntry(
                                        mibVersion), statusValue, mibVersion);
								// A table counts as empty only when it has no rows, so a table
								// whose cells are all blank is still kept. The continue drops the
								// entry before it is appended and before its OID is recorded.
								if (hideEmptyEntries && !xmlStatusTableElement.hasChildNodes()) {
									continue;
								}
                                xmlStatusDataType.appendChild(xmlStatusTableElement);
                            } else {
                                MIBLeaf leaf = (MIBLeaf) mibElement;
                                // For a leaf the status value is cast to SnmpVar; a null value
                                // passes the cast and goes to the handler as null.
                                SnmpVar statusVar = (SnmpVar) statusValue;
                                StatusValueHandler handler = fspmc.getStatusManagerPrv()
                                                       .getValueHandler(leaf.getNumberedOidString());
                                String valueToShow = handler.getVisualRepresentation(leaf,
                                        statusVar);
								// Empty means a null or zero-length visual representation.
								if (hideEmptyEntries && (valueToShow == null || valueToShow.length() == 0)) {
									continue;
								}
                                xmlStatusDataType.appendChild(getXMLStatusDataType(getElementName(
                                            leaf), valueToShow));
                            }
							// Reached only when the value was not dropped, so the set holds just
							// OIDs with content, plus their ancestors.
							if (hideEmptyEntries) {
								nonEmptyValueOID(nonEmptyValueOIDs, oid);
							}
                        }
                        // Entries are appended only here, so every continue above leaves the
                        // domain element without that entry.
                        xmlDomainComponent.appendChild(xmlStatusDataEntry);
                    }
                }
                // Pruning waits until the whole OID list is done because a branch entry is written
                // before it is known whether any of its descendants has a value.
                if (hideEmptyEntries) {
                    hideEmptyElements(nonEmptyValueOIDs, xmlDomainComponent);
                }
            }
        }
    }

    /**
     * Adds each prefix of the OID that ends just before a dot found at index 12 or later, then the
     * OID itself. For "1.3.6.1.4.1.2213.11.2" the dots after index 12 are at 16 and 19, giving
     * "1.3.6.1.4.1.2213" and "1.3.6.1.4.1.2213.11", and then the full OID.
     */
    private void nonEmptyValueOID(Collection nonEmptyValueOIDs, String nonEmptyOID) {
        // adds every ancestor OID below the "1.3.6.1.4.1." prefix (12 characters)
        for (int index = nonEmptyOID.indexOf('.', 12); index != -1; index = nonEmptyOID.indexOf('.', index + 1)) {
            String tmp = nonEmptyOID.substring(0, index);
            if (!nonEmptyValueOIDs.contains(tmp)) {
                nonEmptyValueOIDs.add(tmp);
            }
        }
        nonEmptyValueOIDs.add(nonEmptyOID);
    }

	/**
	 * Walks the children from last to first because the DOM child list is live, and removing a
	 * node shifts the positions of the nodes after it. Every child here is a status_data_entry
	 * with an oid attribute, so getNamedItem finds one. With the set {a, a.b, a.b.c}, entry a is
	 * kept and an entry a.d is removed.
	 */
	private void hideEmptyElements(Collection nonEmptyValueOIDs, Element xmlDomainComponent) {
		NodeList nodes = xmlDomainComponent.getChildNodes();
		for (int i = nodes.getLength(); --i >= 0;) {
			Node node = nodes.item(i);
			if (!nonEmptyValueOIDs.contains(node.getAttributes().getNamedItem(XML_ATTRIBUTE_OID).getNodeValue())) {
				xmlDomainComponent.removeChild(node);
			}
		}
	}

    /**
     * Counts the dot-separated parts, subtracts 8 and multiplies by 16. "1.3.6.1.4.1.2213.11.2"
     * has 9 parts and gives "16"; 8 parts give "0", and fewer give a negative value.
     */
    private String getIndent(String oid) {
        StringTokenizer tokenizer = new StringTokenizer(oid, ".");

        return ((tokenizer.countTokens() - 8) * 16) + "";
    }

    private Element getXMLStatusDataLabel(String label) {
        Element xmlStatusDataLabel = domDocument.createElement(XML_ELEMENT_STATUSLABEL);
        xmlStatusDataLabel.appendChild(domDocument.createTextNode(label));

        return xmlStatusDataLabel;
    }

    /**
     * A null value becomes empty text, so the element always has a text child; type is an element
     * name from getElementName.
     */
    private Element getXMLStatusDataType(String type, String statusValue) {
        String value;
        if (statusValue != null) {
            value = statusValue;
        } else {
            value = "";
        }

        Element xmlStatusDataType = domDocument.createElement(type);
        xmlStatusDataType.appendChild(domDocument.createTextNode(value));

        return xmlStatusDataType;
    }

    /**
     * Joins the names of the ancestors from the root down, leaving out the domain itself. For root
     * R, child A and host H this builds "/A", then "/R/A", and returns "R/A"; a domain with no
     * parent gives "".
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
     * The info attribute is set only when the node exists at the host's MIB version, its status is
     * non-null and its text parses as a long. That number is treated as seconds and multiplied by
     * 1000 to get a Date; if it does not parse, the attribute is left out. The cast to Host holds
     * because the constructor calls this only for Host instances.
     */
    private Element getXMLDomainComponent(Domain domain) {
        Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);

        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH,
            getDomainPath(domain));
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST,
            domain.toString());

        MIBNode node = getMIBNodeForDomain("1.3.6.1.4.1.2213.11.2.14.6", domain);
        ExtendedVar time;

        if ((node != null) &&
                ((time = fspmc.getStatusManager()
                              .getStatus((Host) domain,
                    node.getNumberedOidString())) != null)) {
            try {
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_INFOSTRING,
                    ResourceUtils.getResourceString("statusUpdated") + ": " +
                    Report.DATE_TIME_FORMAT.format(new Date(Long.parseLong(
                                time.toString()) * 1000)));
            } catch (NumberFormatException _ex) {
            }
        }

        return xmlDomainComponent;
    }

    /**
     * A null table gives a table element with no rows, which counts as empty when hiding is on. In
     * each row, column i is paired by position with row.fieldAt(i) and with the entry's i-th child
     * at this MIB version, and that child is cast to MIBLeaf.
     */
    private Element getXMLTable(MIBTableEntry mibTableEntry, ExtendedVar table,
                                int mibVersion) {
        Element xmlTable = domDocument.createElement(XML_ELEMENT_TABLE);

        if (table != null) {
            for (Enumeration rows = ((Table) table).rows();
                    rows.hasMoreElements();) {
                Element xmlTableRow = domDocument.createElement(XML_ELEMENT_TABLEROW);
                xmlTable.appendChild(xmlTableRow);

                Row row = (Row) rows.nextElement();

                for (int i = 0; i < mibTableEntry.getChildrenNumber(mibVersion);
                        i++) {
                    MIBLeaf columnMibNode = (MIBLeaf) mibTableEntry.getChildAt(i,
                            mibVersion);
                    SnmpVar field = row.fieldAt(i);
                    StatusValueHandler handler = fspmc.getStatusManagerPrv()
                                           .getValueHandler(columnMibNode.getNumberedOidString());
                    String valueToShow = handler.getVisualRepresentation(columnMibNode,
                            field);
                    Element xmlTableColumn = domDocument.createElement(XML_ELEMENT_TABLECOLUMN);
                    xmlTableColumn.setAttribute(XML_ATTRIBUTE_TABLECOLUMN,
                        columnMibNode.getName());

                    Element xmlStatusDataType = domDocument.createElement(XML_ELEMENT_STATUSDATATYPE);
                    xmlStatusDataType.appendChild(getXMLStatusDataType(getElementName(
                                columnMibNode), valueToShow));
                    xmlTableColumn.appendChild(xmlStatusDataType);
                    xmlTableRow.appendChild(xmlTableColumn);
                }
            }
        }

        return xmlTable;
    }

    /**
     * The constructor lowercases this ID for the report-type element name.
     */
    public String getReportTypeID() {
        return "Status";
    }
}
