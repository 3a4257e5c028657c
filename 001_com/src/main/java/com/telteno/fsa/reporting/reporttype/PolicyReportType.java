/*
 * Builds an XML report of policy settings: for each given domain component it writes a
 * domain_component element and, beneath it, one policy_data_entry per given OID with label, value,
 * validity mark and restrictions. collectReportData drives the walk, and the private helpers
 * create their nodes from the shared xmlDocument field, which that method replaces at the start of
 * every call, so the helpers only work inside such a call. A component without its own policy
 * value gets the default policy instead, marked as inherited when the inheritance option is on.
 * Table policies are expanded row by row and column by column through getXMLTable, and leaves and
 * table columns share the same validity and restriction helpers.
 */
package com.telteno.fsa.reporting.reporttype;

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

/**
* Report type that collects the policy settings of domain components
* into an XML document.
*/
public final class PolicyReportType extends ReportType {

    /**
     * Element and attribute names of the produced XML; changing any of them changes the structure
     * of every generated report document.
     */
    private static final String XML_ELEMENT_REPORT = "report"; //NOI18N
    private static final String XML_ATTRIBUTE_CREATION_TIME = "time"; //NOI18N
    
    private static final String XML_ATTRIBUTE_INHERITANCE_INFO = "inheritance_info"; //NOI18N
    
    private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component"; //NOI18N
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path"; //NOI18N
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host"; //NOI18N
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain"; //NOI18N
    private static final String XML_ATTRIBUTE_INFOSTRING = "info"; //NOI18N
    
    private static final String XML_ELEMENT_POLICYDATAENTRY = "policy_data_entry"; //NOI18N
    private static final String XML_ATTRIBUTE_OID = "oid"; //NOI18N
    private static final String XML_ATTRIBUTE_INDENT = "indent"; //NOI18N
    
    private static final String XML_ELEMENT_INHERITED = "inherited"; //NOI18N
    
    private static final String XML_ELEMENT_POLICYLABEL = "policy_label"; //NOI18N
    
    private static final String XML_ELEMENT_POLICYDATATYPE = "policy_data_type"; //NOI18N
    
    private static final String XML_ELEMENT_RESTRICTION = "restrictions"; //NOI18N
    private static final String XML_ELEMENT_ACCESSRESTRICTION = "access_restrictions"; //NOI18N
    private static final String XML_ELEMENT_HIDDEN = "hidden"; //NOI18N
    private static final String XML_ELEMENT_FINAL = "final"; //NOI18N
    private static final String XML_ELEMENT_VALUERESTRICTION = "value_restrictions"; //NOI18N
    private static final String XML_ELEMENT_RANGE = "range"; //NOI18N
    private static final String XML_ELEMENT_LOW = "low"; //NOI18N
    private static final String XML_ELEMENT_HIGH = "high"; //NOI18N
    private static final String XML_ELEMENT_CHOICE = "choice"; //NOI18N
    
    private static final String XML_ELEMENT_TABLE = "table"; //NOI18N
    private static final String XML_ELEMENT_TABLEROW = "table_row"; //NOI18N
    private static final String XML_ELEMENT_TABLECOLUMN = "table_column"; //NOI18N
    private static final String XML_ATTRIBUTE_TABLECOLUMN = "name"; //NOI18N
    
    private static final String XML_ELEMENT_EMPTY = "empty"; //NOI18N
    private static final String XML_ELEMENT_INVALID = "invalid"; //NOI18N
    
    /**
     * Document being filled by the current collectReportData call; every helper creates nodes from
     * it, so calling one before that method has set it would use a missing or stale document.
     */
    private Document xmlDocument;
    
    /** Creates new PolicyReportType. */
    public PolicyReportType(ReportGenerator reportGenerator) {
        super(reportGenerator);
    }
    
    /** Collects data for report of this report type. Uses FSA-Methods to
    *   collect data and copies it to a new xml-document.
    *  Take a look to {@link FSAMethodTranslator}.
    *  Method is called by Report-Generator.
    *
    *  @see com.telteno.fsa.reporting.ReportGenerator
    *  @see com.telteno.fsa.reporting.FSAMethodTranslator
    *  @see com.telteno.fsa.reporting.ReportModule
    *  @param reportConfig reportOptions chosen by user
    *  @param recursiveFlag not used by this report type
    *  @param affectedDomainComponents domain components to report on
    *  @param affectedOIDs policy OIDs to report on
    *  @return document with the report data
    */
    public Document collectReportData(Properties reportConfig,
    boolean recursiveFlag,
    List affectedDomainComponents,
    List affectedOIDs) {
        
        // Progress events for this report are sent through the generator's report module.
        ReportModule reportModule = reportGenerator.getReportModule();
        
        // A fresh document per call, so nothing from an earlier report is carried over into this
        // one.
        this.xmlDocument=createDocument();
        
        Element xmlReport=xmlDocument.createElement(XML_ELEMENT_REPORT);
        // The creation time is formatted with the default locale's full date and full time style.
        xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME,
        DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        xmlDocument.appendChild(xmlReport);
        
        // The type element is named by the lowercased report type ID, giving "policy", and records
        // the raw "inheritance" option text.
        Element xmlType=xmlDocument.createElement(getReportTypeID().toLowerCase());
        xmlType.setAttribute(XML_ATTRIBUTE_INHERITANCE_INFO,
        reportConfig.getProperty("inheritance"));
        xmlReport.appendChild(xmlType);
        
        for( int i = 0 ; i < affectedDomainComponents.size() ; i++) {
            // Checked before each component and again before each OID, so a stop request is
            // noticed between single steps of the walk.
            checkStopped();
            reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
            Domain domainComponent = (Domain) affectedDomainComponents.get(i);
            Element xmlDomainComponent = getXMLDomainComponent(domainComponent);
            xmlType.appendChild(xmlDomainComponent);
            
            for(int j = 0; j < affectedOIDs.size(); ++j) {
                checkStopped();
                // Yields to other threads on every OID, since the nested loop can run long for
                // many components times many OIDs.
                Thread.yield();
                
                // new policydataentry
                String oid = (String) affectedOIDs.get(j);
                // An OID that no MIB covers, or that has no node in the MIB version chosen for
                // this component, produces no entry at all.
                MIB mib = FSAMethodTranslator.getMIB(oid);
                if (mib != null) {
                    // The version is chosen per domain component, so the same OID can resolve to
                    // different nodes for different components.
                    int mibVersion = FSAMethodTranslator.obtainMIBVersionForDomain(mib, domainComponent);
                    MIBNode mibElement = mib.getNode(oid, mibVersion);
                    if (mibElement != null) {
                        MIBNode parent = (MIBNode)mibElement.getParent();
                        // A direct child of a product node is skipped unless its ID is 1 or 3.
                        // Every following OID whose text starts with this OID and a dot is skipped
                        // with it.
                        // The final --j undoes the loop's ++j, so the next pass starts at the
                        // first OID that does not match.
                        if (parent != null && parent instanceof MIBProduct && mibElement.getID() != 1 && mibElement.getID() != 3) {
                            ++j;
                            while(j < affectedOIDs.size() && ((String) affectedOIDs.get(j)).startsWith(oid + ".")) {
                                Thread.yield();
                                ++j;
                            }
                            --j;
                            continue;
                        }
                        if (!(mibElement.isVisible())) {
                            ++j;
                            while(j < affectedOIDs.size() && ((String) affectedOIDs.get(j)).startsWith(oid + ".")) {
                                Thread.yield();
                                ++j;
                            }
                            --j;
                            continue;
                        }
                        // Nodes under a table or table entry are columns and get no entry of their
                        // own, since getXMLTable writes them inside their table; a node without a
                        // parent is also left out.
                        if ( parent != null && !(parent instanceof MIBTableEntry) && !(parent instanceof MIBTable) ) {
                            Element xmlPolicyDataEntry = xmlDocument.createElement(XML_ELEMENT_POLICYDATAENTRY);
                            xmlPolicyDataEntry.setAttribute(XML_ATTRIBUTE_OID, oid);
                            xmlPolicyDataEntry.setAttribute(XML_ATTRIBUTE_INDENT, getIndent(oid));
                            xmlDomainComponent.appendChild(xmlPolicyDataEntry);
                            // The entry is attached to the component before its children are
                            // added, so entries keep the order of affectedOIDs.
                            xmlPolicyDataEntry.appendChild(getXMLPolicyDataLabel(mibElement.getName()));
                            
                            // Only tables and leaves carry a value; any other node yields an entry
                            // holding just its oid, indent and label.
                            if (mibElement instanceof MIBTable || mibElement instanceof MIBLeaf) {
                                Element xmlPolicyDataType = xmlDocument.createElement(XML_ELEMENT_POLICYDATATYPE);
                                
                                // any policy set?
                                ExtendedVar policyValue = FSAMethodTranslator.getPolicy(domainComponent, mibElement);
                                // Without a value of its own the default policy is used; the
                                // inherited marker is added only when the option reads "true" in
                                // any case, so a missing option counts as off.
                                if(policyValue == null) {
                                    if (Boolean.valueOf(reportConfig.getProperty("inheritance")).booleanValue()) {
                                        xmlPolicyDataEntry.appendChild(xmlDocument.createElement(XML_ELEMENT_INHERITED));
                                    }
                                    policyValue = FSAMethodTranslator.getDefaultPolicy(domainComponent, mibElement);
                                }
                                // Appended after the optional inherited marker, so inherited
                                // always precedes policy_data_type within the entry.
                                xmlPolicyDataEntry.appendChild(xmlPolicyDataType);
                                
                                if (mibElement instanceof MIBTable) {
                                    // The table's entry node for this MIB version supplies the
                                    // column definitions that getXMLTable pairs with each row's
                                    // fields.
                                    xmlPolicyDataType.appendChild(getXMLTable((MIBTableEntry)((MIBTable)mibElement).getEntry(mibVersion),
                                    policyValue,
                                    Boolean.valueOf(reportConfig.getProperty("inheritance")).booleanValue(),
                                    mibVersion));
                                } else {
                                    // For leaves the invalid marker is placed before the value
                                    // element inside policy_data_type.
                                    if (!isValid((MIBLeaf)mibElement, policyValue)) {
                                        xmlPolicyDataType.appendChild(xmlDocument.createElement(XML_ELEMENT_INVALID));
                                    }
                                    xmlPolicyDataType.appendChild(getXMLPolicyDataType(getElementName((MIBLeaf) mibElement),
                                    policyValue));
                                    // Restrictions sit beside policy_data_type in the entry, and
                                    // only when getXMLRestriction found something to report.
                                    Element xmlRestriction=getXMLRestriction((MIBLeaf)mibElement, policyValue);
                                    if (xmlRestriction != null) {
                                        xmlPolicyDataEntry.appendChild(xmlRestriction);
                                    }
                                }
                            }
                        }
                    }
                }
            } // next policydataentry
        } // next domain component
        // A last progress event and stop check after all components, before the finished document
        // is handed back.
        reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
        checkStopped();
        return xmlDocument;
    } // end of method
    
    
    /**
     * Returns false when an SnmpVar value reports itself invalid, when its restriction rejects the
     * value's type or the value itself, or when the leaf is required and the value is null or only
     * whitespace as text. A null value for an optional leaf is valid, and values that are not
     * SnmpVar face only the required check.
     */
    private boolean isValid(MIBLeaf leaf, ExtendedVar value) {
        if (value != null && value instanceof SnmpVar) {
            SnmpVar snmpValue = (SnmpVar) value;
            if (!snmpValue.isValid()) {
                return false;
            }
            PolicyRestriction restr = snmpValue.getPolicyRestriction();
            if ((restr != null) && (!restr.isCorrect(snmpValue.getType()) || !restr.isAcceptable(snmpValue))) {
                return false;
            }
        }
        if ((value == null || value.toString().trim().equals("")) && leaf.isRequired())
            return false;
        return true;
    }
    
    private String getIndent(String oid) {
        // Indent is (number of dot-separated parts minus 8) times 16, as text;
        // "1.3.6.1.4.1.2213.11.2" has 9 parts and gives "16", a 10-part OID gives "32". Empty
        // parts such as in "1..2" are not counted by StringTokenizer.
        return ((new StringTokenizer(oid, ".").countTokens() - 8)*16) + "";
    }
    
    private Element getXMLPolicyDataLabel(String label) {
        
        Element xmlPolicyDataLabel=xmlDocument.createElement(XML_ELEMENT_POLICYLABEL);
        xmlPolicyDataLabel.appendChild(xmlDocument.createTextNode(label));
        
        return xmlPolicyDataLabel;
        
    }
    
    /**
     * The element is named by the given type, so the value's tag says its data type; a null value
     * still yields the element, with empty text.
     */
    private Element getXMLPolicyDataType(String type, ExtendedVar policyValue) {
        String value;
        
        if (policyValue != null) {
            value=policyValue.toString();
        } else {
            value = "";
        }
        Element xmlPolicyDataType=xmlDocument.createElement(type);
        xmlPolicyDataType.appendChild(xmlDocument.createTextNode(value));
        return xmlPolicyDataType;
        
    }
    
    /** Finds the full path of the domain component
    */
    private String getDomainPath(Domain domainComponent) {
        // Builds the path of the component's ancestors only, the component itself excluded; for C
        // under B under root A each step prepends "/name", giving "/A/B", and the leading slash is
        // then cut to "A/B". A root component yields "".
        String path = "";
        
        // The path is generated in the reverse order, going upwards in the tree
        // to the root
        
        Domain parent = (Domain)domainComponent.getParent();
        while (parent != null) {
            path = "/" + parent.toString() + path;
            parent = (Domain)parent.getParent();
        }
        if (path.length() > 0) {
            // Remove the first "/"
            path = path.substring(1);
        }
        return path;
    }
    
    /** Constructs a domain component element
    */
    
    private Element getXMLDomainComponent(Domain domain) {
        Element xmlDomainComponent;
        xmlDomainComponent=xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domain));
        // Hosts get a host attribute plus an info string about their policy state; every other
        // component gets only a domain attribute.
        if(domain.isHost()) {
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, domain.toString());
            // The info starts as the not-in-use text and switches to in-use only when the host's
            // status at the first fixed OID equals the translator's last serial number; a missing
            // node, serial number or status keeps the not-in-use text.
            String infoString = Resources.get("policyNotInUse");
            String serialNumber;
            MIBNode node = FSAMethodTranslator.getMIBNodeOfDomainComponent("1.3.6.1.4.1.2213.11.2.14.5",
            domain);
            if (node != null) {
                serialNumber = FSAMethodTranslator.getLastSerialNumber();
                if (serialNumber != null) {
                    ExtendedVar status = FSAMethodTranslator.getStatus((Host)domain, node.getNumberedOIDString());
                    if(status != null && status.toString().equals(serialNumber)) {
                        infoString = Resources.get("policyInUse");
                    }
                }
            }
            node = FSAMethodTranslator.getMIBNodeOfDomainComponent("1.3.6.1.4.1.2213.11.2.14.7", domain);
            if (node != null) {
                // The second status value is read as seconds and multiplied by 1000 for Date's
                // milliseconds, so "60" becomes 60000 ms; a non-numeric value is ignored and the
                // received time is simply not appended.
                ExtendedVar time = FSAMethodTranslator.getStatus((Host)domain, node.getNumberedOIDString());
                if( time != null) {
                    try {
                        infoString += ", " + Resources.get("policyReceived") + ": " +
                        dateTimeFormat.format(new Date(Long.parseLong(time.toString())*1000));
                    }
                    catch (NumberFormatException e) {
                    }
                }
            }
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_INFOSTRING, infoString);
            
        }
        else {
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domain.toString());
        }
        return xmlDomainComponent;
    }
    
    /**
     * Writes one table_row per policy row and, inside it, one table_column per column of the given
     * MIB version, pairing field i with column i. A null table or one without rows yields a table
     * holding only the empty marker. The value must be an RITable.
     */
    private Element getXMLTable(MIBTableEntry mibTableEntry, ExtendedVar table, boolean inheritance, int mibVersion) {
        Element xmlTable = xmlDocument.createElement(XML_ELEMENT_TABLE);
        
        // j is the row index passed to isRowInheritedAt and is advanced once per row, after its
        // columns are written.
        int j = 0;
        if (table != null) {
            Enumeration rows = ((RITable)table).rows();
            
            while (rows.hasMoreElements()) {
                Element xmlTableRow = xmlDocument.createElement(XML_ELEMENT_TABLEROW);
                xmlTable.appendChild(xmlTableRow);
                // The inherited marker is the row's first child, placed before any columns.
                if (inheritance && ((RITable)table).isRowInheritedAt(j)) {
                    xmlTableRow.appendChild(xmlDocument.createElement(XML_ELEMENT_INHERITED));
                }
                Row row = (Row) rows.nextElement();
                for (int i = 0; i < mibTableEntry.getChildrenNumber(mibVersion); i++) {
                    SnmpVar field = row.fieldAt(i);
                    MIBNode columnMIB = mibTableEntry.getChildAt(i, mibVersion);
                    Element xmlTableColumn = xmlDocument.createElement(XML_ELEMENT_TABLECOLUMN);
                    xmlTableColumn.setAttribute(XML_ATTRIBUTE_TABLECOLUMN, columnMIB.getName());
                    Element xmlPolicyDataType = xmlDocument.createElement(XML_ELEMENT_POLICYDATATYPE);
                    // Unlike leaf entries, in columns the value element comes first and the
                    // invalid marker after it.
                    xmlPolicyDataType.appendChild(getXMLPolicyDataType(getElementName((MIBLeaf) columnMIB), field));
                    if (!isValid((MIBLeaf)columnMIB, field)) {
                        xmlPolicyDataType.appendChild(xmlDocument.createElement(XML_ELEMENT_INVALID));
                    }
                    xmlTableColumn.appendChild(xmlPolicyDataType);
                    // Column restrictions are nested in the table_column, next to its
                    // policy_data_type.
                    Element xmlRestriction = getXMLRestriction((MIBLeaf) columnMIB, field);
                    if (xmlRestriction != null) {
                        xmlTableColumn.appendChild(xmlRestriction);
                    }
                    xmlTableRow.appendChild(xmlTableColumn);
                }
                ++j;
            }
        }
        if (!xmlTable.hasChildNodes()) {
            xmlTable.appendChild(xmlDocument.createElement(XML_ELEMENT_EMPTY));
        }
        return xmlTable;
    }
    
    /**
     * Returns a restrictions element describing access flags and value limits, or null when the
     * value is null, has no restriction, or the restriction yields no child elements. A non-null
     * value must be an SnmpVar.
     */
    private Element getXMLRestriction(MIBLeaf mibElement, ExtendedVar policyValue) {
        PolicyRestriction restriction;
        if(policyValue != null) {
            restriction = ((SnmpVar)policyValue).getPolicyRestriction();
        }
        else {
            restriction = null;
        }
        
        Element xmlRestriction=null;
        
        if (restriction!=null) {
            xmlRestriction=xmlDocument.createElement(XML_ELEMENT_RESTRICTION);
            // access_restrictions is added only when at least one of hidden and final is set, and
            // then holds a child per set flag.
            if (restriction.isHidden() || restriction.isFinal()) {
                Element xmlAccessRestriction=xmlDocument.createElement(XML_ELEMENT_ACCESSRESTRICTION);
                xmlRestriction.appendChild(xmlAccessRestriction);
                if (restriction.isHidden()) {
                    xmlAccessRestriction.appendChild(xmlDocument.createElement(XML_ELEMENT_HIDDEN));
                }
                if (restriction.isFinal()) {
                    xmlAccessRestriction.appendChild(xmlDocument.createElement(XML_ELEMENT_FINAL));
                }
            }
            
            // A range gives value_restrictions/range with low and high children; a choice list is
            // handled in the else branch, so a restriction is never reported as both.
            if (restriction instanceof PolicyRange) {
                Element xmlValueRestriction=xmlDocument.createElement(XML_ELEMENT_VALUERESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);
                Element xmlRangeRestriction=xmlDocument.createElement(XML_ELEMENT_RANGE);
                xmlValueRestriction.appendChild(xmlRangeRestriction);
                Element xmlRangeRestrictionLow=xmlDocument.createElement(XML_ELEMENT_LOW);
                // For timeticks values the bounds are formatted from their long form through
                // SnmpTimeticks; all other types use the range's string bounds.
                if (policyValue instanceof SnmpTimeticks) {
                    xmlRangeRestrictionLow.appendChild(xmlDocument.createTextNode(SnmpTimeticks.toString(((PolicyRange)restriction).getLongLower())));
                } else {
                    xmlRangeRestrictionLow.appendChild(xmlDocument.createTextNode(((PolicyRange)restriction).getLower()));
                }
                xmlRangeRestriction.appendChild(xmlRangeRestrictionLow);
                Element xmlRangeRestrictionHigh=xmlDocument.createElement(XML_ELEMENT_HIGH);
                if (policyValue instanceof SnmpTimeticks) {
                    xmlRangeRestrictionHigh.appendChild(xmlDocument.createTextNode(SnmpTimeticks.toString(((PolicyRange)restriction).getLongHigher())));
                }
                else {
                    xmlRangeRestrictionHigh.appendChild(xmlDocument.createTextNode(((PolicyRange)restriction).getHigher()));
                }
                
                xmlRangeRestriction.appendChild(xmlRangeRestrictionHigh);
            } else {
                // Choices are listed only when a leaf is given, since the leaf decides the element
                // name; each choice becomes choice/policy_data_type/<element name> holding the
                // choice text.
                if (restriction instanceof PolicyChoice && mibElement != null) {
                    Element xmlValueRestriction=xmlDocument.createElement(XML_ELEMENT_VALUERESTRICTION);
                    xmlRestriction.appendChild(xmlValueRestriction);
                    Enumeration choices = ((PolicyChoice)restriction).choices();
                    SnmpVar choice;
                    while (choices.hasMoreElements()) {
                        choice = (SnmpVar)choices.nextElement();
                        Element xmlChoiceRestriction=xmlDocument.createElement(XML_ELEMENT_CHOICE);
                        xmlValueRestriction.appendChild(xmlChoiceRestriction);
                        
                        Element xmlChoiceDataType=xmlDocument.createElement(XML_ELEMENT_POLICYDATATYPE);
                        xmlChoiceRestriction.appendChild(xmlChoiceDataType);
                        
                        Element xmlChoiceDataValue=xmlDocument.createElement(getElementName(mibElement));
                        xmlChoiceDataValue.appendChild(xmlDocument.createTextNode(choice.toString()));
                        xmlChoiceDataType.appendChild(xmlChoiceDataValue);
                    }
                }
            }
            // A restriction that produced no children, such as a plain restriction without flags,
            // is reported as none.
            if (!xmlRestriction.hasChildNodes()) {
                xmlRestriction = null;
            }
        }
        return xmlRestriction;
    }
    
    public String getReportTypeID() {
        // Same ID as the panel's getReportTypeID; lowercased it names the report's type element.
        return "Policy";
    }
    
    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }
}
