/*
 * Builds an XML DOM report that lists, for each given domain, the MIB data the domain sets itself
 * rather than inherits, with each value, its validity and its restrictions. collectReportData
 * walks every domain against every OID and skips OIDs with no MIB or node. It also skips whole
 * subtrees under most product-level nodes and under invisible nodes, and reports only visible
 * nodes that FSAMethodTranslator.isOverriden accepts for the domain. Leaf values go through
 * isValid, getXMLInheritanceDataType and getXMLRestriction, while tables go through getXMLTable.
 * Every helper writes into the shared xmlDocument field, so the helpers work only after
 * collectReportData has created it.
 */
package com.telteno.fsa.reporting.reporttype;

import NortaZo.TelteNo.Administrator.domain.Domain;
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

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.fsa.reporting.ReportGenerator;
import com.telteno.fsa.reporting.ReportModule;
import com.telteno.shaded.common.util.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** InheritenceReportType is report type implementation for the
 *  inherited management data.
 */
public final class InheritanceReportType extends ReportType {

    /* XML ELEMENT/ATTRIBUTE names */

    private static final String XML_ELEMENT_REPORT           = "report";
    private static final String XML_ATTRIBUTE_CREATION_TIME  = "time";
    private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST   = "host";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";
    private static final String XML_ELEMENT_INHERITANCEDATAENTRY  = "inheritance_data_entry";
    private static final String XML_ATTRIBUTE_OID   = "oid";
    private static final String XML_ATTRIBUTE_INDENT = "indent";
    private static final String XML_ELEMENT_INHERITANCELABEL = "inheritance_label";

    /**
     * Despite its constant name, this wrapper holds a child element whose tag comes from
     * getElementName; it is used for leaf values, for table cells and for each listed choice.
     */
    private static final String XML_ELEMENT_INHERITANCEDATATYPE = "policy_data_type";

    private static final String XML_ELEMENT_RESTRICTION       = "restrictions";
    private static final String XML_ELEMENT_ACCESSRESTRICTION = "access_restrictions";
    private static final String XML_ELEMENT_HIDDEN            = "hidden";
    private static final String XML_ELEMENT_FINAL             = "final";
    private static final String XML_ELEMENT_VALUERESTRICTION  = "value_restrictions";
    private static final String XML_ELEMENT_RANGE             = "range";
    private static final String XML_ELEMENT_LOW               = "low";
    private static final String XML_ELEMENT_HIGH              = "high";
    private static final String XML_ELEMENT_CHOICE            = "choice";

    private static final String XML_ELEMENT_TABLE     = "table";
    private static final String XML_ELEMENT_TABLEROW  = "table_row";
    private static final String XML_ELEMENT_TABLECOLUMN = "table_column";
    /**
     * Attribute on each table_column that carries the name of the column's MIB node.
     */
    private static final String XML_ATTRIBUTE_TABLECOLUMN = "name";

    private static final String XML_ELEMENT_INVALID = "invalid";

    /**
     * Written when a domain ends up with no reported entries; its text is the parent domain's
     * name, or it is empty for a domain without a parent.
     */
    private static final String XML_ELEMENT_ALLINHERITED = "all_inherited";

    /* XML Document we are building for the report */
    private Document xmlDocument;

    /**
     * Creates inheritance report type for the given report generator.
     */
    public InheritanceReportType(ReportGenerator reportGenerator) {
        super(reportGenerator);
    }

    /**
     * Collects all "inheritance report" data to the xml document.
     *
     * @param       reportConfig Configuration properties for report (not used by this report type).
     * @param       recursiveFlag Not used by this report type.
     * @param       affectedDomains List of domains
     * @param       affectedOIDs MIB oids to process
     */
    public Document collectReportData(Properties reportConfig,
		      boolean recursiveFlag,
                      List affectedDomains,
                      List affectedOIDs) {


        // The module is used only to fire progress events, once per domain and once more after the
        // last domain.
        ReportModule reportModule = reportGenerator.getReportModule();

        // A fresh document is created on each call and stored in the field, because all helper
        // methods create their elements from this field.
        xmlDocument = createDocument();
        Element xmlReport = xmlDocument.createElement(XML_ELEMENT_REPORT);
        // The creation time is formatted with the FULL date and time styles of the default locale.
        xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        xmlDocument.appendChild(xmlReport);
        // The type element is named by the lowercased report type ID, so here it is "inheritance";
        // every domain_component is placed under it.
        Element xmlType = xmlDocument.createElement(getReportTypeID().toLowerCase());
        xmlReport.appendChild(xmlType);

        Domain domainComponent;
        Element xmlDomainComponent;
        Element xmlInheritanceDataEntry; //for oid table stuff
        MIBNode mibElement;
        String  oid;
        int mibVersion;

        for (int i=0; i<affectedDomains.size(); i++) {
            // A stop check before each domain and each OID lets a stop request end the run between
            // items rather than at the end.
            checkStopped();
            reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
            domainComponent = (Domain) affectedDomains.get(i);
            xmlDomainComponent = getXMLDomainComponent(domainComponent);
            xmlType.appendChild(xmlDomainComponent);
            for (int j=0; j<affectedOIDs.size(); j++) {
                checkStopped();
                Thread.yield();

                oid = (String) affectedOIDs.get(j);
                // An OID that resolves to no MIB is skipped silently, so nothing is written for
                // it.
                MIB mib = FSAMethodTranslator.getMIB(oid);

                if (mib == null)
                    continue;

                // The MIB version is looked up per domain, so the same OID can give a different
                // node, or no node at all, in different domains.
                mibVersion = FSAMethodTranslator.obtainMIBVersionForDomain(mib, domainComponent);
                mibElement = mib.getNode(oid, mibVersion);

                if (mibElement == null)
                    continue;

                MIBNode parent = mibElement.getParent();

                // Nodes directly under a MIBProduct are not reported, and neither are their
                // descendants, unless the node ID is 1 or 3.
                if (parent != null
                    && parent instanceof MIBProduct
                    && mibElement.getID()!=1
                    && mibElement.getID()!=3)  {
                    // Skipping all below
                    j++;
                    while ((j<affectedOIDs.size()) &&
                           (((String) affectedOIDs.get(j)).startsWith(oid + "."))) {
                      Thread.yield();
                      j++;
                    }
                    // Step back one place, because the for loop's own j++ then lands on the first
                    // OID that is not a descendant.
                    j--;
                } else if (mibElement.isVisible()) {
                    // Table entries and columns are left out here because their data is written by
                    // the table's own element. Unlike the invisible case, the children of a
                    // visible node that is skipped here are still visited one by one.
                    if (parent == null
                        || parent instanceof MIBTableEntry
                        || parent instanceof MIBTable
                        || !FSAMethodTranslator.isOverriden(domainComponent, mibElement)) {
                        // do not report the only inherited data
                        continue;
                    }

                    xmlInheritanceDataEntry = xmlDocument.createElement(XML_ELEMENT_INHERITANCEDATAENTRY);
                    xmlInheritanceDataEntry.setAttribute(XML_ATTRIBUTE_OID, oid);
                    // Example: an OID of 9 dot-separated parts gets indent "16".
                    xmlInheritanceDataEntry.setAttribute(XML_ATTRIBUTE_INDENT, getIndent(oid));
                    xmlDomainComponent.appendChild(xmlInheritanceDataEntry);
                    xmlInheritanceDataEntry.appendChild(getXMLInheritanceDataLabel(mibElement.getName()));

                    ExtendedVar policyValue = null;
                    Element xmlTable = null;

                    // A leaf with no policy value still gets an entry, but that entry holds only
                    // its label.
                    if (mibElement instanceof MIBLeaf
                        && (policyValue = FSAMethodTranslator.getPolicy(domainComponent, mibElement)) != null) {

                        Element xmlInheritanceDataType = xmlDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
                        xmlInheritanceDataEntry.appendChild(xmlInheritanceDataType);
                        // In the leaf case, the invalid marker goes before the value element
                        // inside policy_data_type.
                        if (!isValid((MIBLeaf) mibElement, policyValue))
                            xmlInheritanceDataType.appendChild(xmlDocument.createElement(XML_ELEMENT_INVALID));
                        xmlInheritanceDataType.appendChild(getXMLInheritanceDataType(getElementName((MIBLeaf) mibElement), policyValue));

                        // Restrictions

                        Element xmlRestriction = getXMLRestriction((MIBLeaf) mibElement, policyValue);
                        // Restrictions are appended only when getXMLRestriction found at least one
                        // to write.
                        if (xmlRestriction != null)
                            xmlInheritanceDataEntry.appendChild(xmlRestriction);

                    } else if (mibElement instanceof MIBTable
                               && (xmlTable = getXMLTable(((MIBTable) mibElement).getEntry(mibVersion), FSAMethodTranslator.getPolicy(domainComponent, mibElement), mibVersion)) != null) {
                        // This is reached only when getXMLTable returned an element, meaning the
                        // table has at least one row that is not inherited; otherwise the entry
                        // keeps only its label.
                        Element xmlInheritanceDataType = xmlDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
                        xmlInheritanceDataEntry.appendChild(xmlInheritanceDataType);
                        xmlInheritanceDataType.appendChild(xmlTable);
                    }
                } else {
                    // skip all children of not visible parents
                     j++;
                     // The same prefix-based subtree skip as above, under the same ordering rule,
                     // applied below an invisible node.
                     while ((j<affectedOIDs.size()) &&
                            (((String) affectedOIDs.get(j)).startsWith(oid + "."))) {
                        Thread.yield();
                        j++;
                     }
                     j--;
                }
            }

            // A domain_component gets children only from reported entries, so zero children means
            // nothing was overridden at this domain.
            if (xmlDomainComponent.getChildNodes().getLength() == 0) {
                xmlDomainComponent.appendChild(getXMLAllInherited(domainComponent));
            }
        }

        // A final progress event and stop check after all domains, before the finished document is
        // returned.
        reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
        checkStopped();
        return xmlDocument;
    }

    /**
     * A value is invalid when an SnmpVar says it is invalid, or when its restriction rejects the
     * type or the value, or when the leaf is required and the value is null or blank. Values that
     * are not SnmpVar only go through the required check.
     */
    private boolean isValid(MIBLeaf leaf, ExtendedVar value) {
        if (value != null && value instanceof SnmpVar) {
            SnmpVar varValue = (SnmpVar) value;
            if (!varValue.isValid()) {
                return false;
            }
            // add restriction check to be sure the data values are really valid
            PolicyRestriction restriction = varValue.getPolicyRestriction();
            if (restriction != null
                && (!restriction.isCorrect(varValue.getType())
                    || !restriction.isAcceptable(varValue))) {
                return false;
            }
        }
        // A value whose toString is only spaces counts as empty here.
        if ((value == null || value.toString().trim().length() == 0) && leaf.isRequired()) {
            return false;
        }
        return true;
    }

    private String getIndent(String oid) {
        // The indent is computed as (number of dot-separated parts − 8) × 16, returned as a
        // string: 9 parts give "16", 8 give "0", and 7 give "-16".
        return (new StringTokenizer(oid, ".").countTokens()-8) * 16 + "";
    }

    /*
     * Returns a XML Element telling that all data is inherited from the parent.
     */

    private Element getXMLAllInherited(Domain domainComponent) {
        Element xmlAllInherited = xmlDocument.createElement(XML_ELEMENT_ALLINHERITED);
        // The parent is rendered through its toString; with no parent, the element stays empty.
        Domain parent = domainComponent.getParent();
        if (parent != null) {
            xmlAllInherited.appendChild(xmlDocument.createTextNode(parent.toString()));
        }
        return xmlAllInherited;
    }

    /*
     * Returns a XML Element for inheritance data label
     */
    private Element getXMLInheritanceDataLabel(String label) {
        Element xmlInheritanceDataLabel = xmlDocument.createElement(XML_ELEMENT_INHERITANCELABEL);
        xmlInheritanceDataLabel.appendChild(xmlDocument.createTextNode(label));
        return xmlInheritanceDataLabel;
    }

    /*
     * Returns a XML Element for inheritance data type
     */
    private Element getXMLInheritanceDataType(String type, ExtendedVar policyValue) {
        String value;

        // A null value still produces the element, with empty text. The tag name is the type
        // string that callers obtain from getElementName.
        if (policyValue != null)
            value = policyValue.toString();
        else
            value = "";

        Element xmlInheritanceDataType = xmlDocument.createElement(type);
        xmlInheritanceDataType.appendChild(xmlDocument.createTextNode(value));
        return xmlInheritanceDataType;
    }

    /**
     * The path runs from the root ancestor down to the direct parent and leaves out the domain
     * itself. For a domain C under B under A, the loop builds "/A/B", and substring(1) gives
     * "A/B". A domain with no parent gives "".
     */
    private String getDomainPath(Domain domainComponent) {
        String path = "";
	Domain parent;

        for (parent = domainComponent.getParent();
             parent != null;
             parent = parent.getParent()) {
            path = "/" + parent.toString() + path;
        }
        if (path.length() > 0)
            path = path.substring(1);
        return path;
    }

    /*
     * Returns a XML Element for domain component.
     */
    private Element getXMLDomainComponent(Domain domain) {
        Element xmlDomainComponent = xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domain));
        // Exactly one of the host or domain attributes is set, chosen by isHost, and each holds
        // the domain's toString.
        if (domain.isHost())
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, domain.toString());
        else
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domain.toString());
        return xmlDomainComponent;
    }


    /*
     * Returns a XML Element for inheritance table.
     */
    private Element getXMLTable(MIBTableEntry mibTableEntry, ExtendedVar table, int mibVersion) {
        Element xmlTable = xmlDocument.createElement(XML_ELEMENT_TABLE);

        Enumeration rows;
        Row row;
        MIBNode columnMIB;
        SnmpVar field;
        Element xmlTableRow, xmlTableColumn, xmlInheritanceDataType;

        // j counts every row, including inherited ones, so isRowInheritedAt receives the row's
        // position in the full table.
        int j = 0;
        if (table != null) {
            // The table policy value is cast to RITable, so any other ExtendedVar type here throws
            // ClassCastException.
            for (rows = ((RITable) table).rows(); rows.hasMoreElements();) {
                row = (Row) rows.nextElement();
                if (!((RITable) table).isRowInheritedAt(j)) {
                    xmlTableRow = xmlDocument.createElement(XML_ELEMENT_TABLEROW);
                    xmlTable.appendChild(xmlTableRow);

                    // Columns come from the entry's children for this MIB version, and
                    // row.fieldAt(i) is paired with them by position. Each column node is cast to
                    // MIBLeaf.
                    for (int i = 0; i < mibTableEntry.getChildrenNumber(mibVersion); i++) {
                        field = row.fieldAt(i);
                        columnMIB = mibTableEntry.getChildAt(i, mibVersion);
                        xmlTableColumn = xmlDocument.createElement(XML_ELEMENT_TABLECOLUMN);
                        xmlTableColumn.setAttribute(XML_ATTRIBUTE_TABLECOLUMN, columnMIB.getName());

                        xmlInheritanceDataType = xmlDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
                        xmlInheritanceDataType.appendChild(getXMLInheritanceDataType(getElementName((MIBLeaf) columnMIB), field));
                        // In table cells the invalid marker follows the value element, unlike the
                        // leaf case, where it comes first.
                        if (!isValid((MIBLeaf) columnMIB, field))
                            xmlInheritanceDataType.appendChild(xmlDocument.createElement(XML_ELEMENT_INVALID));
                        xmlTableColumn.appendChild(xmlInheritanceDataType);

                        Element xmlRestriction = getXMLRestriction((MIBLeaf) columnMIB, field);
                        if (xmlRestriction != null)
                            xmlTableColumn.appendChild(xmlRestriction);

                        xmlTableRow.appendChild(xmlTableColumn);
                    }
                }
                j++;
            }
        }
        // Returns null when the table value was null or every row was inherited, which tells the
        // caller to write no policy_data_type for the table.
        if (!xmlTable.hasChildNodes())
            xmlTable = null;
        return xmlTable;
    }

    /*
     * Returns a XML Element for policy restrictions.
     */
    private Element getXMLRestriction(MIBLeaf mibElement, ExtendedVar policyValue) {
        // A non-null policy value is cast to SnmpVar, so any other ExtendedVar type throws
        // ClassCastException here.
        PolicyRestriction restriction;
        if (policyValue != null)
            restriction = ((SnmpVar) policyValue).getPolicyRestriction();
        else
            restriction = null;

        Element xmlRestriction = null;

        if (restriction != null) {
            xmlRestriction = xmlDocument.createElement(XML_ELEMENT_RESTRICTION);

            // Access restrictions

            if (restriction.isHidden() || restriction.isFinal()) {

                Element xmlAccessRestriction = xmlDocument.createElement(XML_ELEMENT_ACCESSRESTRICTION);
                xmlRestriction.appendChild(xmlAccessRestriction);
                if (restriction.isHidden()) {
                    xmlAccessRestriction.appendChild(xmlDocument.createElement(XML_ELEMENT_HIDDEN));
                }
                if (restriction.isFinal()) {
                    xmlAccessRestriction.appendChild(xmlDocument.createElement(XML_ELEMENT_FINAL));
                }
            }

            // Value restrictions

            if (restriction instanceof PolicyRange) {
                Element xmlValueRestriction = xmlDocument.createElement(XML_ELEMENT_VALUERESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);

                Element xmlRangeRestriction = xmlDocument.createElement(XML_ELEMENT_RANGE);
                xmlValueRestriction.appendChild(xmlRangeRestriction);

                Element xmlRangeRestrictionLow = xmlDocument.createElement(XML_ELEMENT_LOW);
                if (policyValue instanceof SnmpTimeticks)
                    xmlRangeRestrictionLow.appendChild(xmlDocument.createTextNode(SnmpTimeticks.
                            toString(((PolicyRange)restriction).getLongLower())));
                else
                    xmlRangeRestrictionLow.appendChild(xmlDocument.
                            createTextNode(((PolicyRange)restriction).getLower()));
                xmlRangeRestriction.appendChild(xmlRangeRestrictionLow);

                Element xmlRangeRestrictionHigh = xmlDocument.createElement(XML_ELEMENT_HIGH);
                if (policyValue instanceof SnmpTimeticks)
                    xmlRangeRestrictionHigh.appendChild(xmlDocument.createTextNode(SnmpTimeticks.
                            toString(((PolicyRange)restriction).getLongHigher())));
                else
                    xmlRangeRestrictionHigh.appendChild(xmlDocument.
                            createTextNode(((PolicyRange)restriction).getHigher()));
                xmlRangeRestriction.appendChild(xmlRangeRestrictionHigh);
            } else if (restriction instanceof PolicyChoice) {
                // Choices are listed only when a MIB leaf is given, because it supplies the value
                // element's tag. Each choice becomes choice/policy_data_type/<element name>
                // holding that choice's text.
                if (mibElement != null) {
                    Element xmlValueRestriction = xmlDocument.createElement(XML_ELEMENT_VALUERESTRICTION);
                    xmlRestriction.appendChild(xmlValueRestriction);


                    SnmpVar choice;
                    Element xmlChoiceRestriction;
                    Element xmlChoiceDataType;
                    Element xmlChoiceDataValue;

                    for (Enumeration choices = ((PolicyChoice)restriction).choices();
                         choices.hasMoreElements();) {

                        choice = (SnmpVar) choices.nextElement();

                        xmlChoiceRestriction = xmlDocument.createElement(XML_ELEMENT_CHOICE);
                        xmlValueRestriction.appendChild(xmlChoiceRestriction);

                        xmlChoiceDataType = xmlDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
                        xmlChoiceRestriction.appendChild(xmlChoiceDataType);

                        xmlChoiceDataValue = xmlDocument.createElement(getElementName(mibElement));
                        xmlChoiceDataValue.appendChild(xmlDocument.createTextNode(choice.toString()));
                        xmlChoiceDataType.appendChild(xmlChoiceDataValue);
                    }
                }
            }

            // The restrictions element is dropped when nothing was written into it, for example a
            // restriction that is neither hidden nor final and is neither a range nor a choice.
            if (!xmlRestriction.hasChildNodes())
                xmlRestriction = null;
        }

        return xmlRestriction;
    }

    /**
     * Returns the unique ID string for this report type.
     */
    public String getReportTypeID() {
        // collectReportData lowercases this ID to name the report's type element.
        return "Inheritance";
    }

    /**
     * Returns the name string for this report type.
     */
    public String getReportTypeName() {
        // The display name is read from the resource bundle under the key "ReportTypeID".
        return Resources.get("ReportTypeID");
    }
}
