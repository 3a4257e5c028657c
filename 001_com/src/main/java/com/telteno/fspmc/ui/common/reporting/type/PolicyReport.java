/*
 * Builds an XML policy report in the inherited domDocument. The report root carries the creation
 * time and holds a policy-type element, which gets one domain component per selected domain, each
 * holding one policy data entry per selected OID that passes the filters. The constructor does all
 * the work: for each domain and OID it resolves the MIB node at the domain's MIB version and reads
 * the domain's own policy value or, failing that, the default. Leaves go to the value, validity
 * and restriction helpers, and tables go to getXMLTable, which reuses the same helpers for each
 * column.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpTimeticks;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * The constructor fills domDocument, so the policy XML is complete by the time the object is
 * returned; getReportTypeID supplies the name of the element under the root.
 */
final class PolicyReport extends Report {

    /**
     * XML element name
     */
    private static final String REPORT = "report";
    /**
     * XML element attribute key for creation time
     */
    private static final String CREATION_TIME = "time";
    /**
     * XML element attribute key for report header info
     */
    private static final String INHERITANCE_INFO = "inheritance_info";
    /**
     * XML element name
     */
    private static final String DOMAINCOMPONENT = "domain_component";
    /**
     * XML element attribute key for domain path
     */
    private static final String DOMAINCOMPONENTPATH = "path";
    /**
     * XML element attribute key for domain host
     */
    private static final String DOMAINCOMPONENTHOST = "host";
    /**
     * XML element attribute key for domain domain
     */
    private static final String DOMAINCOMPONENTDOMAIN = "domain";
    /**
     * XML element attribute key for policy info string
     */
    private static final String INFOSTRING = "info";
    /**
     * XML element name for policy data row
     */
    private static final String POLICYDATAENTRY = "policy_data_entry";
    /**
     * XML element attribute key for policy object identifier
     */
    private static final String OID = "oid";
    /**
     * XML element attribute key for policy object identifiers heirarchy indent
     */
    private static final String INDENT = "indent";
    /**
     * XML element name for inherited row
     */
    private static final String INHERITED = "inherited";
    /**
     * XML element name for policy label
     */
    private static final String POLICYLABEL = "policy_label";
    /**
     * XML element name for policy data type
     */
    private static final String POLICYDATATYPE = "policy_data_type";
    /**
     * XML element name for restriction
     */
    private static final String RESTRICTION = "restrictions";
    /**
     * XML element name for access restriction
     */
    private static final String ACCESSRESTRICTION = "access_restrictions";
    /**
     * XML element name for hidden restriction
     */
    private static final String HIDDEN = "hidden";
    /**
     * XML element name for final restriction
     */
    private static final String FINAL = "final";
    /**
     * XML element name for value restriction
     */
    private static final String VALUERESTRICTION = "value_restrictions";
    /**
     * XML element name for range
     */
    private static final String RANGE = "range";
    /**
     * XML element name for range's low value
     */
    private static final String LOW = "low";
    /**
     * XML element name for range's high value
     */
    private static final String HIGH = "high";
    /**
     * XML element name for choice
     */
    private static final String CHOICE = "choice";
    /**
     * XML element name for table
     */
    private static final String TABLE = "table";
    /**
     * XML element name for table row
     */
    private static final String TABLEROW = "table_row";
    /**
     * XML element name for table column
     */
    private static final String TABLECOLUMN = "table_column";
    /**
     * XML element attribute key for table column name
     */
    private static final String TABLECOLUMNNAME = "name";
    /**
     * XML element name for empty table
     */
    private static final String EMPTY = "empty";
    /**
     * XML element name for invalid data
     */
    private static final String INVALID = "invalid";

    /**
     * domains holds Domain objects and oids holds dotted OID strings; both lists are walked in
     * order, so the XML keeps their order, domains outer and OIDs inner.
     */
    PolicyReport(FspmcApi fspmc, ReportGeneration generation, ReportGenerationObserver observer,
        Properties reportConfig, boolean recursive, List domains, List oids) {
        super(fspmc, generation, reportConfig, recursive, domains, oids);

        Domain domain;
        Element rootReportElement;
        Element reportTypeElement;
        Element xmlDomainComponent;
        Element xmlPolicyDataEntry;

        //Setup reportElement
        rootReportElement = domDocument.createElement(REPORT);
        // The creation time comes from the base class and is formatted in the default locale's
        // default date and time style.
        rootReportElement.setAttribute(CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.DEFAULT,
                DateFormat.DEFAULT).format(new Date(getCreationTime())));
        domDocument.appendChild(rootReportElement);
        // getReportTypeID returns Policy, so this element is named policy; its inheritance_info
        // attribute copies the raw inheritance property string.
        reportTypeElement = domDocument.createElement(getReportTypeID().toLowerCase(Locale.ENGLISH));
        reportTypeElement.setAttribute(INHERITANCE_INFO, reportConfig.getProperty("inheritance"));
        rootReportElement.appendChild(reportTypeElement);

        //According to the selected domain and leaf,
        //generate policy data from policy lookup pool
        for (int domainsIndex = 0; domainsIndex < domains.size(); domainsIndex++) {
            //check if report generation is canceled
            generation.checkCanceled();

            //update progress status label
            observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));
            domain = (Domain)domains.get(domainsIndex);

            // The component is appended before any OID is processed, so a domain with no matching
            // OIDs still appears as an empty component.
            xmlDomainComponent = getXMLDomainComponent(domain);
            reportTypeElement.appendChild(xmlDomainComponent);

            for (int selectedOIDsIndex = 0; selectedOIDsIndex < oids.size(); selectedOIDsIndex++) {
                //check if report generation is canceled
                generation.checkCanceled();
                String oid = (String)oids.get(selectedOIDsIndex);

                // An OID unknown to the MIB manager, or with no node at this domain's MIB version,
                // adds nothing to the report.
                MIB mib = fspmc.getMIBManager().getMib(oid);

                if (mib != null) {
                    ExtendedVar policyValue;
                    // The node is looked up at the version the status manager reports for this
                    // domain, so the same OID can resolve to different nodes for different
                    // domains.
                    int mibVersion = fspmc.getStatusManager().getDomainMibVersion(mib, domain);
                    MIBNode mibElement = mib.getNode(oid, mibVersion);
                    if (mibElement == null) {
                        continue;
                    }

                    MIBNode parent = mibElement.getParent();
                    // skip product-level nodes other than ids 1 and 3, together with their subtrees
                    if (parent != null && parent instanceof MIBProduct && mibElement.getId() != 1L
                        && mibElement.getId() != 3L) {

                        // This skips the node and every following OID that starts with its string and a dot,
                        // which relies on oids listing descendants directly after their ancestor.
                        // The decrement undoes the extra step, because the for loop increments
                        // again.
                        selectedOIDsIndex++;

                        while (selectedOIDsIndex < oids.size()
                            && ((String)oids.get(selectedOIDsIndex)).startsWith(oid + ".")) {

                            selectedOIDsIndex++;
                        }
                        selectedOIDsIndex--;
                        continue;
                    }

                    //filter out hidden nodes
                    if (!mibElement.isVisible()) {
                        // Hidden nodes are skipped the same way, so the descendants of an
                        // invisible node are dropped even when they are visible themselves.
                        selectedOIDsIndex++;

                        while (selectedOIDsIndex < oids.size()
                            && ((String)oids.get(selectedOIDsIndex)).startsWith(oid + ".")) {

                            selectedOIDsIndex++;
                        }
                        selectedOIDsIndex--;
                        continue;
                    }

                    // Root nodes, table entries and table columns get no entry of their own;
                    // columns are rendered inside their table by getXMLTable.
                    if (parent == null || parent instanceof MIBTableEntry || parent instanceof MIBTable) {
                        continue;
                    }

                    xmlPolicyDataEntry = domDocument.createElement(POLICYDATAENTRY);
                    xmlPolicyDataEntry.setAttribute(OID, oid);
                    // The indent grows with the OID's depth; see getIndent.
                    xmlPolicyDataEntry.setAttribute(INDENT,
                                                    getIndent(oid));
                    xmlDomainComponent.appendChild(xmlPolicyDataEntry);
                    xmlPolicyDataEntry.appendChild(getXMLPolicyDataLabel(
                        mibElement.getName()));

                    // Nodes that are neither tables nor leaves appear only as a labelled heading
                    // with oid and indent.
                    if (mibElement instanceof MIBTable || mibElement instanceof MIBLeaf) {

                        Element xmlPolicyDataType = domDocument.createElement(POLICYDATATYPE);
                        // A null result means this domain sets no value itself for the node.
                        policyValue = fspmc.getPolicyManager().getPolicy(domain, mibElement);
                        //no policy set on this domain
                        if (policyValue == null) {
                            //mark it as inherited if requested and fall back to the default value
                            if (Boolean.parseBoolean(reportConfig.getProperty("inheritance")) == true) {
                                xmlPolicyDataEntry.appendChild(domDocument.createElement(INHERITED));
                            }
                            // The default may also be null; every helper below treats null as an
                            // empty value.
                            policyValue = fspmc.getPolicyManager().getDefaultPolicy(domain, mibElement);
                        }
                        // The data type element is appended after any inherited marker, so the
                        // marker comes first within the entry.
                        xmlPolicyDataEntry.appendChild(xmlPolicyDataType);

                        if (mibElement instanceof MIBTable) {
                            // The table's entry at this MIB version defines the columns, and the
                            // inheritance flag lets getXMLTable mark inherited rows.
                            xmlPolicyDataType.appendChild(getXMLTable(((MIBTable)mibElement).getEntry(mibVersion),
                                policyValue, Boolean.parseBoolean(reportConfig.getProperty("inheritance")), mibVersion));
                        } else {
                            //still need invalid info even there is no policy value

                            if (!isValid((MIBLeaf)mibElement, policyValue)) {
                                xmlPolicyDataType.appendChild(domDocument.createElement(INVALID));
                            }

                            // getElementName, from the base class, chooses the element name for
                            // the leaf; the value text is empty when policyValue is null.
                            xmlPolicyDataType.appendChild(getXMLPolicyDataType(getElementName((MIBLeaf)mibElement),
                                policyValue));

                            //add restrictions, if any
                            Element xmlRestriction = getXMLRestriction((MIBLeaf)mibElement, policyValue);
                            // Restrictions sit beside the data type in the entry, not inside it,
                            // and are left out when getXMLRestriction returns null.
                            if (xmlRestriction != null) {
                                xmlPolicyDataEntry.appendChild(xmlRestriction);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when an SnmpVar value reports itself invalid, when its restriction rejects its
     * type or its value, or when a required leaf has a null or blank value; values that are not
     * SnmpVar face only the required check. For example, a required leaf whose value prints as
     * spaces is invalid, while an optional leaf with a null value is valid.
     */
    private boolean isValid(MIBLeaf leaf, ExtendedVar value) {
        if (value != null && value instanceof SnmpVar) {
            SnmpVar v = (SnmpVar)value;
            if (v.isValid() == false) {
                return false;
            }
            // Without a restriction, an SnmpVar passes this part on its own validity flag alone.
            PolicyRestriction restr = v.getPolicyRestriction();
            if (restr != null) {
                if (!(restr.isCorrect(v.getType()) && restr.isAcceptable(v))) {
                    return false;
                }
            }
        }

        // Blank means the text is empty after trimming, so a whitespace-only value counts as
        // missing.
        if ((value == null || value.toString().trim().equals("")) && leaf.isRequired()) {
            return false;
        }

        return true;
    }

    /**
     * Gives 16 units for each dotted component past the eighth, as a string for the attribute.
     * Nine components give (9-8)*16 = 16, ten give 32, eight give 0, and fewer than eight give a
     * negative number.
     */
    private String getIndent(String oid) {
        StringTokenizer st = new StringTokenizer(oid, ".");
        return (st.countTokens() - 8) * 16 + "";
    }

    private Element getXMLPolicyDataLabel(String label) {
        Element xmlPolicyDataLabel = domDocument.createElement(POLICYLABEL);
        xmlPolicyDataLabel.appendChild(domDocument.createTextNode(label));
        return xmlPolicyDataLabel;
    }

    /**
     * Wraps the value's text in an element named by dataType; a null value yields an element with
     * empty text, so callers need no null check.
     */
    private Element getXMLPolicyDataType(String dataType, ExtendedVar policyValue) {
        String value;
        if (policyValue != null) {
            value = policyValue.toString();
        } else {
            value = "";
        }
        Element xmlPolicyDataType = domDocument.createElement(dataType);
        xmlPolicyDataType.appendChild(domDocument.createTextNode(value));
        return xmlPolicyDataType;
    }

    /**
     * Joins the names of the domain's ancestors, root first, with slashes, leaving out the domain
     * itself. For C under B under A, the loop builds /A/B and the leading slash is cut to give
     * A/B; a domain with no parent gives an empty path.
     */
    private String getDomainPath(Domain domainComponent) {
        String path = "";
        Domain aux = domainComponent.getParent();
        while (aux != null) {
            path = '/' + aux.toString() + path;
            aux = aux.getParent();
        }

        if (path.length() > 0) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Hosts get host and info attributes and other domains get a domain attribute, both set from
     * toString; every component also gets the ancestor path.
     */
    private Element getXMLDomainComponent(Domain domain) {
        Element xmlDomainComponent = domDocument.createElement(DOMAINCOMPONENT);
        xmlDomainComponent.setAttribute(DOMAINCOMPONENTPATH, getDomainPath(domain));
        if (domain instanceof Host) {
            xmlDomainComponent.setAttribute(DOMAINCOMPONENTHOST, domain.toString());

            // The info text starts as not in use and changes to in use only when all of these
            // hold: the serial number node exists for this domain, the comm manager has a last
            // serial number, the host has a status for that node, and the two texts match.
            String infoString = ResourceUtils.getResourceString("policyNotInUse");
            ExtendedVar bpfserialnbr;
            MIBNode node;
            // getMIBNodeForDomain, from the base class, resolves this fixed OID for the domain; a
            // null node skips the comparison.
            node = getMIBNodeForDomain("1.3.6.1.4.1.2213.11.2.14.5", domain);
            String ipfserialnbr;
            if (node != null
                && (ipfserialnbr = fspmc.getCommManagerPrv().getLastSerialNumber()) != null
                && (bpfserialnbr = fspmc.getStatusManager()
                    .getStatus((Host)domain, node.getNumberedOidString())) != null
                && bpfserialnbr.toString().equals(ipfserialnbr)) {
                infoString = ResourceUtils.getResourceString("policyInUse");
            }

            ExtendedVar time;
            // The received time is appended only when both its node and its status exist.
            node = getMIBNodeForDomain("1.3.6.1.4.1.2213.11.2.14.7", domain);
            if (node != null && (time = fspmc.getStatusManager()
                        .getStatus((Host)domain, node.getNumberedOidString())) != null) {
                try {
                    // The status is read as whole seconds and multiplied by 1000 for Date, so 60
                    // becomes 60000 ms; the text uses the base class DATE_TIME_FORMAT.
                    infoString += ", " + ResourceUtils.getResourceString("policyReceived") + ": " +
                        Report.DATE_TIME_FORMAT.format(new Date(Long.parseLong(time.toString()) * 1000));
                } catch (NumberFormatException ignore) {
                    // an unparsable received time is left out of the info string
                }
            }
            xmlDomainComponent.setAttribute(INFOSTRING, infoString);
        } else {
            xmlDomainComponent.setAttribute(DOMAINCOMPONENTDOMAIN, domain.toString());
        }
        return xmlDomainComponent;
    }

    /**
     * Renders each row of the RITable as a table_row with one table_column for each column of
     * mibTableEntry at mibVersion. Each column holds the field's value, an invalid marker and
     * restrictions, as leaves do. A null table, or one with no rows, yields a table holding only
     * an empty element.
     */
    private Element getXMLTable(MIBTableEntry mibTableEntry, ExtendedVar table, boolean inheritance, int mibVersion) {
        Element xmlTable = domDocument.createElement(TABLE);
        Element xmlTableRow;
        Element xmlTableColumn;
        Element xmlPolicyDataType;
        MIBNode columnMibNode;

        //check policy value is null
        if (table != null) {
            int rowIndex = 0;
            Row row;
            SnmpVar field;
            // A non-null table must be an RITable; rowIndex counts rows in step with the
            // enumeration for the inheritance lookup.
            for (Enumeration rows = ((RITable)table).rows(); rows.hasMoreElements();) {
                xmlTableRow = domDocument.createElement(TABLEROW);
                xmlTable.appendChild(xmlTableRow);

                //if it is inherit and has inherited value
                if (inheritance == true) {
                    // The inherited check runs before nextElement, which is correct because
                    // rowIndex is only incremented once the row is finished, so the first row is
                    // checked as index 0.
                    if (((RITable)table).isRowInheritedAt(rowIndex)) {
                        xmlTableRow.appendChild(domDocument.createElement(INHERITED));
                    }
                }

                row = (Row)rows.nextElement();
                // Columns come from the MIB entry rather than the row, so the row is expected to
                // have a field for every column index, and each column node is cast to MIBLeaf.
                for (int fieldIndex = 0; fieldIndex < mibTableEntry.getChildrenNumber(mibVersion); fieldIndex++) {
                    field = row.fieldAt(fieldIndex);
                    columnMibNode = mibTableEntry.getChildAt(fieldIndex, mibVersion);
                    xmlTableColumn = domDocument.createElement(TABLECOLUMN);
                    xmlTableColumn.setAttribute(TABLECOLUMNNAME, columnMibNode.getName());
                    xmlPolicyDataType = domDocument.createElement(POLICYDATATYPE);
                    // Here the value element goes in before the invalid marker, the reverse of the
                    // order used for leaves in the constructor.
                    xmlPolicyDataType.appendChild(getXMLPolicyDataType(getElementName((MIBLeaf)columnMibNode), field));
                    if (!isValid((MIBLeaf)columnMibNode, field)) {
                        xmlPolicyDataType.appendChild(domDocument.createElement(INVALID));
                    }
                    xmlTableColumn.appendChild(xmlPolicyDataType);
                    Element xmlRestriction = getXMLRestriction((MIBLeaf)(columnMibNode), field);
                    if (xmlRestriction != null) {
                        xmlTableColumn.appendChild(xmlRestriction);
                    }
                    xmlTableRow.appendChild(xmlTableColumn);
                }
                rowIndex++;
            }
        }
        // Every row appends a child, so this applies only when no rows were appended.
        if (!xmlTable.hasChildNodes()) { //check if the defined table policy is an empty table
            xmlTable.appendChild(domDocument.createElement(EMPTY));
        }
        return xmlTable;
    }

    /**
     * Returns a restrictions element with access and value parts, or null when there is no value,
     * no restriction or nothing to show. A non-null policyValue is cast to SnmpVar, so it must be
     * one.
     */
    private Element getXMLRestriction(MIBLeaf mibElement, ExtendedVar policyValue) {
        Element xmlRestriction;
        PolicyRestriction restriction;
        if (policyValue != null) {
            restriction = ((SnmpVar)policyValue).getPolicyRestriction();
        } else {
            restriction = null;
        }
        xmlRestriction = null;
        if (restriction != null) {
            xmlRestriction = domDocument.createElement(RESTRICTION);
            // Hidden and final share one access_restrictions element, and each flag that is set
            // adds its own child.
            if (restriction.isHidden() || restriction.isFinal()) {
                Element xmlAccessRestriction = domDocument.createElement(ACCESSRESTRICTION);
                xmlRestriction.appendChild(xmlAccessRestriction);
                if (restriction.isHidden()) {
                    xmlAccessRestriction.appendChild(domDocument.createElement(HIDDEN));
                }
                if (restriction.isFinal()) {
                    xmlAccessRestriction.appendChild(domDocument.createElement(FINAL));
                }
            }
            if ((Object)restriction instanceof PolicyRange) {
                Element xmlValueRestriction = domDocument.createElement(VALUERESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);
                Element xmlRangeRestriction = domDocument.createElement(RANGE);
                xmlValueRestriction.appendChild(xmlRangeRestriction);
                Element xmlRangeRestrictionLow = domDocument.createElement(LOW);
                // Timeticks bounds are formatted from their long values by SnmpTimeticks; other
                // types use the range's bound strings as given.
                if (policyValue instanceof SnmpTimeticks) {
                    xmlRangeRestrictionLow.appendChild(domDocument.createTextNode(SnmpTimeticks
                            .toString(((PolicyRange)(Object)restriction).getLongLower())));
                } else {
                    xmlRangeRestrictionLow.appendChild(domDocument.createTextNode(((PolicyRange)(Object)restriction).getLower()));
                }
                xmlRangeRestriction.appendChild(xmlRangeRestrictionLow);
                Element xmlRangeRestrictionHigh = domDocument.createElement(HIGH);
                if (policyValue instanceof SnmpTimeticks) {
                    xmlRangeRestrictionHigh.appendChild(domDocument.createTextNode(SnmpTimeticks
                            .toString(((PolicyRange)(Object)restriction).getLongHigher())));
                } else {
                    xmlRangeRestrictionHigh.appendChild(domDocument.createTextNode(((PolicyRange)(Object)restriction).getHigher()));
                }
                xmlRangeRestriction.appendChild(xmlRangeRestrictionHigh);
            } else if (restriction instanceof PolicyChoice && mibElement != null) {
                Element xmlValueRestriction = domDocument.createElement(VALUERESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);
                for (Enumeration choices = ((PolicyChoice)restriction).choices(); choices.hasMoreElements();) {
                    SnmpVar choice = (SnmpVar)choices.nextElement();
                    Element xmlChoiceRestriction = domDocument.createElement(CHOICE);
                    xmlValueRestriction.appendChild(xmlChoiceRestriction);
                    Element xmlChoiceDataType = domDocument.createElement(POLICYDATATYPE);
                    xmlChoiceRestriction.appendChild(xmlChoiceDataType);
                    Element xmlChoiceDataValue = domDocument.createElement(getElementName(mibElement));
                    xmlChoiceDataValue.appendChild(domDocument.createTextNode(choice.toString()));
                    xmlChoiceDataType.appendChild(xmlChoiceDataValue);
                }
            }

            // With no access flags and no range or choice, nothing was appended, so the element is
            // dropped to null and callers append nothing.
            if (!xmlRestriction.hasChildNodes()) {
                xmlRestriction = null;
            }
        }
        return xmlRestriction;
    }

    /**
     * The constructor lowercases this into the name of the report type element.
     */
    public String getReportTypeID() {
        return "Policy";
    }

}
