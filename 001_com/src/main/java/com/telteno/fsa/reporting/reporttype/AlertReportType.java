/*
 * Builds an alert report as a DOM document: for each selected host, or each host beneath a
 * selected domain when the recursive flag is off, it reads the alert entries of that host's
 * packages as INI data. It keeps the alerts whose product OID is selected and whose severity is
 * enabled in the report configuration, turning each into an alert_data_entry element.
 * collectReportData drives the run and stores the new document in the xmlDocument field that every
 * element-building helper writes into, so it must run before any helper is used. getHostAlerts
 * fills a domain_component element through the getXML* helpers; collectReportData then detaches
 * the entries, sorts them with AlertComparator using up to ten configured sort keys, and appends
 * them back. Text content goes through createStringElement, which picks between raw CDATA, a
 * Unicoder conversion and Base64.
 */
package com.telteno.fsa.reporting.reporttype;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBTrap;

import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.fsa.reporting.ReportGenerator;
import com.telteno.fsa.reporting.ReportModule;
import com.telteno.shaded.common.util.BASE64Encoder;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;
import com.telteno.shaded.common.util.Unicoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AlertReportType extends ReportType {    
    /**
     * Element and attribute names of the generated XML; AlertComparator looks values up by these
     * same names, so renaming one changes both the output and the sorting. XML_ATTRIBUTE_SEVERITY
     * equals the severity element name and is used as a tag name in compare.
     */
    private final static String XML_ELEMENT_REPORT = "report";
    private final static String XML_ATTRIBUTE_CREATION_TIME = "time"; 
    private final static String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";
    private final static String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";
    private final static String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";
    private final static String XML_ELEMENT_HOSTNAME = "host_name";
    private final static String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";
    private final static String XML_ELEMENT_ALERTDATAENTRY = "alert_data_entry";
    private final static String XML_ELEMENT_ALERTDATATYPE = "alert_data_type";
    private final static String XML_ELEMENT_PRODUCTNAME = "product_name";
    private final static String XML_ATTRIBUTE_OID = "oid";
    private final static String XML_ELEMENT_DESCRIPTION = "description";
    private final static String XML_ELEMENT_MESSAGE = "message";
    private final static String XML_ELEMENT_TRAPNUMBER = "trap_number";    
    private final static String XML_ELEMENT_TRAPCOUNT = "trap_count";
    private final static String XML_ELEMENT_SEVERITY = "severity";
    private final static String XML_ATTRIBUTE_SEVERITY = "severity";    
    private final static String XML_ELEMENT_TIMESTAMP = "time_stamp";
    private final static String XML_ELEMENT_USERNAME = "user_name";
    private final static String XML_ELEMENT_REPORTFILE = "report_file";
    private final static String XML_ELEMENT_CHECKED = "acknowledgement";
    private final static String XML_ATTRIBUTE_CHECKED = "ack";
    private final static String XML_ATTRIBUTE_ENCODING = "encoding";
    private final static String BASE64ENCODING = "base64";
    
    /**
     * Localized severity labels, index 0 to 4 for severity 1 to 5; each label is both the text of
     * a severity element and the reportConfig key whose value "true" enables that severity in
     * getXMLSeverity.
     */
    private final String[] severityStrings = new String[5];
    
    /**
     * Document being built by the current collectReportData call; every helper creates nodes
     * through it, so helpers must not run before collectReportData has set it, and each run
     * replaces it.
     */
    private Document xmlDocument;
    
    public AlertReportType(ReportGenerator reportGenerator) {
        super(reportGenerator);
        // Labels come from the resources of AlertReportTypePanel under keys severityCB0 to
        // severityCB4, so the panel's labels and the config keys read later are the same strings.
        for(int i = 0; i < 5; i++) {
            severityStrings[i] = Resources.get(AlertReportTypePanel.class, "severityCB" + i);
        }
    }

    /**
     * Returns a document shaped report/alert/domain_component/alert_data_entry, with one
     * domain_component per processed entry of affectedDomainComponents, appended even when it
     * holds no alerts. Each entry must be a Domain, and non-host entries must be SuperDomain
     * instances. affectedOIDs is matched against each alert's ProdOID string with List.contains,
     * so it must hold strings.
     */
    public Document collectReportData(Properties reportConfig, boolean recursiveFlag, List affectedDomainComponents, List affectedOIDs) {
        ReportModule rm = reportGenerator.getReportModule();
        xmlDocument = createDocument();
        Element xmlReport = xmlDocument.createElement(XML_ELEMENT_REPORT);
        // Creation time uses the default locale's full date and time style, so the attribute text
        // varies with locale.
        xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        xmlDocument.appendChild(xmlReport);
        // The type element is named after getReportTypeID in lower case, which gives alert.
        Element xmlType = xmlDocument.createElement(getReportTypeID().toLowerCase());
        xmlReport.appendChild(xmlType);
        
        AlertComparator comparator = new AlertComparator();
        // Filled from reportConfig before each sort; the comparator keeps a reference to this
        // array rather than a copy.
        int[] sortKeys = new int[10];
        
        for(int i = 0; i < affectedDomainComponents.size(); i++) {
            // stop here if report generation was cancelled, otherwise signal progress
            checkStopped();
            Thread.yield();
            rm.fireReportProgressEvent(this, Resources.get("progressLabel"));
            Domain domainComponent = (Domain)affectedDomainComponents.get(i);
            Element xmlDomainComponent;
            // A host selected directly gets its own domain_component carrying the host attribute,
            // and its alerts come only from that host.
            if(domainComponent.isHost()) {
                xmlDomainComponent = xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domainComponent));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, domainComponent.toString());
                getHostAlerts(xmlDomainComponent, affectedOIDs, (Host)domainComponent, reportConfig);
            } else {
                // With the recursive flag set, non-host entries are skipped entirely and only
                // hosts in the list are reported; otherwise a domain's whole subtree is gathered
                // into one element.
                if(recursiveFlag) continue;
                xmlDomainComponent = xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domainComponent));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domainComponent.toString());
                // Breadth-first walk: the list is a queue of domains still to expand, starting
                // with the selected domain; hosts found at any depth add their alerts straight to
                // this single domain_component, while sub-domains are queued.
                FArrayList newSubDomains = new FArrayList();
                newSubDomains.add(domainComponent);
                while(!newSubDomains.isEmpty()) {
                    SuperDomain parentDomain = (SuperDomain)newSubDomains.get(0);
                    newSubDomains.remove(0);
                    int subDomainCount = parentDomain.getChildCount();
                    Domain[] subDomains = new Domain[subDomainCount];
                    parentDomain.getChildren(subDomains);
                    // Children are visited last to first, which only affects the order of entries
                    // that the later sort treats as equal.
                    for(int j = subDomainCount -1; j > -1; j--) {
                        if(!subDomains[j].isHost()) {
                            newSubDomains.add(subDomains[j]);
                        } else {
                            getHostAlerts(xmlDomainComponent, affectedOIDs, (Host)subDomains[j], reportConfig);
                        }
                    }
                }
            }
            // All alert entries are detached into a vector so they can be sorted and re-appended.
            // The NodeList is live, so removing the last item shrinks it and the loop ends when
            // the element is empty; the vector ends up in reverse document order.
            Vector xmlAlertDataEntryVector = new Vector();
            NodeList xmlAlertDataEntries = xmlDomainComponent.getChildNodes();
            while(xmlAlertDataEntries.getLength() > 0) {
                // stop here if report generation was cancelled
                checkStopped();
                Node xmlAlertDataEntry = xmlAlertDataEntries.item(xmlAlertDataEntries.getLength() - 1);
                xmlDomainComponent.removeChild(xmlAlertDataEntry);
                xmlAlertDataEntryVector.add(xmlAlertDataEntry);
            }
            // Sort keys sort0 to sort9 are reread for every component; a missing or non-numeric
            // key becomes -1, which matches no comparator case and is ignored. Collections.sort is
            // stable, so entries equal on all keys keep their vector order.
            if (xmlAlertDataEntryVector.size() > 0 ) {
               // stop here if report generation was cancelled
               checkStopped();
               Thread.yield();
            	   for(int j = 0; j < 10; j++) {
	                sortKeys[j] = comparator.getRuleValue(reportConfig.getProperty("sort" + j));
	            }
	            comparator.setRules(sortKeys);
	            Collections.sort(xmlAlertDataEntryVector, (Comparator)comparator);
	            for(Enumeration e = xmlAlertDataEntryVector.elements(); e.hasMoreElements();) {
	                xmlDomainComponent.appendChild((Element)e.nextElement());
	            }
            }
            xmlType.appendChild(xmlDomainComponent);
        };
        // One more progress event after the last component, sent even when the list is empty.
        rm.fireReportProgressEvent(this, Resources.get("progressLabel"));
        // stop here if report generation was cancelled
        checkStopped();
        return xmlDocument;
    }
        
    /**
     * Builds the slash-separated names of the ancestors, root first, excluding the component
     * itself. Example: a host whose parent is B under root A gives "/B", then "/A/B", and the
     * leading slash is cut to "A/B"; a component with no parent gives the empty string.
     */
    private String getDomainPath(Domain domainComponent) {
        String path = "";
        Domain parent = domainComponent.getParent();
        while(parent != null) {
            path = "/" + parent.toString() + path;
            parent = parent.getParent();
        }
        if(path.length() > 0) path = path.substring(1);
        return path;
    }
    
    /**
     * Creates an element of the given name with no child, as the message uses when TrapNumber is
     * unparseable, so the comparator's getTextValue sees no child and returns null.
     */
    private Element getXMLAlertDataType(String type, boolean checkBinary) {
        return getXMLAlertDataType(type, null, null, null, checkBinary);
    }
    
    private Element getXMLAlertDataType(String type, String value, boolean checkBinary) {
        return getXMLAlertDataType(type, value, null, null, checkBinary);
    }
    
    /**
     * General builder: value, when non-null, becomes the element's CDATA content through
     * createStringElement; the attribute is set only when attr is non-null, so attrName is ignored
     * otherwise.
     */
    private Element getXMLAlertDataType(String type, String value, String attrName, String attr, boolean checkBinary) {
        Element xmlAlertDataType = xmlDocument.createElement(type);
        if(value != null) createStringElement(xmlAlertDataType, value, checkBinary);
        if(attr != null ) {
            xmlAlertDataType.setAttribute(attrName, attr);
        }
        return xmlAlertDataType;
    }
    
    /**
     * Appends exactly one CDATA child holding source in one of three forms. Empty or
     * whitespace-only strings are stored unchanged, skipping both the binary scan and the Unicoder
     * conversion.
     */
    private void createStringElement(Element xmlStringElement, String source, boolean checkBinary) {
        if(source == null || source.trim().length() == 0) {
            xmlStringElement.appendChild(xmlDocument.createCDATASection(source));
        } else if(checkBinary) {
            boolean binaryData = false;
            // The scan follows the XML 1.0 Char production: tab, line feed, carriage return, 0x20
            // to 0xD7FF and 0xE000 to 0xFFFD are allowed. Any other char, including each half of a
            // surrogate pair and controls such as 0x01, marks the string as binary because it
            // cannot appear in document text.
            char[] ch = source.toCharArray();
            for(int i = 0; i < ch.length; i++) {
                if((ch[i] < 0x0020 || ch[i] > 0xd7ff) &&
                    ch[i] != 0x000a &&
                    ch[i] != 0x000d &&
                    ch[i] != 0x0009 &&
                    (ch[i] < 0xe000 || ch[i] > 0xfffd)) {
                    binaryData = true;
                    break;
                }
            }
            // Binary text is written as Base64 of source.getBytes(), which uses the platform
            // default charset, and the element is marked encoding="base64" so readers know to
            // decode it.
            if(binaryData) {
                xmlStringElement.setAttribute(XML_ATTRIBUTE_ENCODING, BASE64ENCODING);
                xmlStringElement.appendChild(xmlDocument.createCDATASection(BASE64Encoder.encode(source.getBytes())));
            } else {
                // Only strings Unicoder classes as Latin-1 or ASCII are passed through
                // utf2Unicode; if that conversion throws UTFDataFormatException the original
                // string is kept, and other strings are stored as they are.
                if(Unicoder.isLatin_1(source) || Unicoder.isASCII(source)) {
                    try {
                        xmlStringElement.appendChild(xmlDocument.createCDATASection(Unicoder.utf2Unicode(source)));
                    } catch(UTFDataFormatException utfe) {
                        xmlStringElement.appendChild(xmlDocument.createCDATASection(source));
                    }
                } else {
                    xmlStringElement.appendChild(xmlDocument.createCDATASection(source));
                }
            }
        } else {
            // Same conversion as above without the binary scan, for values callers treat as plain
            // text such as host names, user names and severity labels.
            if(Unicoder.isLatin_1(source) || Unicoder.isASCII(source)) {
                try {
                    xmlStringElement.appendChild(xmlDocument.createCDATASection(Unicoder.utf2Unicode(source)));
                } catch(UTFDataFormatException utfe) {
                    xmlStringElement.appendChild(xmlDocument.createCDATASection(source));
                }
            } else {
                xmlStringElement.appendChild(xmlDocument.createCDATASection(source));
            }
        }
    }
    
    /**
     * Appends one alert_data_entry to parentElement for each matching alert of each package
     * enumeratePackages returns for the host. Section names are read from keys Alert0, Alert1 and
     * so on of the Entries section until one is missing, so a gap in the numbering ends that
     * package's list. An IOException closes the stream and ends the method: entries already
     * appended stay, remaining packages of this host are not read.
     */
    private void getHostAlerts(Element parentElement, List affectedOIDs, Host host, Properties reportConfig) {
        IniFile currentTrapFile = null;
        PackageLocation pl = null;
        InputStream is = null;
        try {
            // Cancellation is checked once per package, before its stream is opened.
            for(Enumeration packages = FSAMethodTranslator.enumeratePackages(6, new Object[] {host}); packages.hasMoreElements();) {
                checkStopped();
                pl = (PackageLocation)packages.nextElement();
                is = pl.openInputStream();
                currentTrapFile = new IniFile(is);
                int alertNum = 0;
                String alertDef = currentTrapFile.getString("Entries", "Alert" + 0);
                while(alertDef != null) {
                    String oid = currentTrapFile.getString(alertDef, "ProdOID");
                    // An alert is kept only if its ProdOID is among affectedOIDs and
                    // getXMLSeverity returns non-null, meaning its severity is valid and enabled.
                    if(affectedOIDs.contains(oid)) {
                        // conditionally add an alert only if it passes the 
                        // selected severity levels
                        Element xmlSeverity = getXMLSeverity(currentTrapFile, 
                        	alertDef, reportConfig);
                        if (xmlSeverity != null) {
	                        // Children are appended in a fixed order: severity, product name,
	                        // description, message, host name, time, user name, report file, trap
	                        // count, acknowledgement, each wrapped in its own alert_data_type.
	                        // AlertComparator finds them by tag name, so reordering changes only
	                        // the output order.
	                        Element xmlAlertDataEntry = xmlDocument.createElement(XML_ELEMENT_ALERTDATAENTRY);
	                        xmlAlertDataEntry.appendChild(xmlSeverity);
	                        // Product name is the text of the MIB node for the alert's OID, and
	                        // the OID itself is kept as the oid attribute.
	                        xmlAlertDataEntry.appendChild(getXMLAlertProductName(FSAMethodTranslator.getMIBNode(oid).toString(), oid));
	                        xmlAlertDataEntry.appendChild(getXMLAlertDescription(currentTrapFile, alertDef, oid));
	                        xmlAlertDataEntry.appendChild(getXMLAlertMessage(currentTrapFile, alertDef, oid));
	                        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
	                        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_HOSTNAME, host.toString(), false));
	                        xmlAlertDataEntry.appendChild(xmlAlertDataType);
	                        xmlAlertDataEntry.appendChild(getXMLTime(currentTrapFile, alertDef));
	                        xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
	                        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_USERNAME, currentTrapFile.getString(alertDef, "UserName"), false));
	                        xmlAlertDataEntry.appendChild(xmlAlertDataType);
	                        xmlAlertDataEntry.appendChild(getXMLReportFile(currentTrapFile, alertDef)); //alert_data_type encapsulated by the call
	                        xmlAlertDataEntry.appendChild(getXMLTrapCount(currentTrapFile, alertDef)); //alert_data_type encapsulated by the call
	                        xmlAlertDataEntry.appendChild(getXMLChecked(currentTrapFile, alertDef)); //alert_data_type encapsulated by the call                        
	                        parentElement.appendChild(xmlAlertDataEntry);
                        }
                    }
                    // Pre-increment advances to the next AlertN key before the lookup.
                    alertDef = currentTrapFile.getString("Entries", "Alert" + ++alertNum);
                }
                is.close();
            }
        } catch(IOException ex) {
        	try {
        		if (is !=null) {
        			is.close();
        		}
        	} catch (IOException e) {
        		//ignore
        	}
        }
    }
    
    /**
     * Orders alert_data_entry elements by the keys in the rules array, applied in order; the first
     * key on which two entries differ decides, and 0 is returned if none does. A key value outside
     * 0 to 9 matches no case and is skipped.
     */
    class AlertComparator implements Comparator {
        /**
         * Key codes as stored in the sort0 to sort9 properties; as final fields with constant
         * initializers they are compile-time constants and can serve as case labels.
         */
        public final int TIME_STAMP = 0;
        public final int TRAP_COUNT = 1;
        public final int SEVERITY = 2;
        public final int HOST_NAME = 3;
        public final int USER_NAME = 4;
        public final int DESCRIPTION = 5;
        public final int CHECKED = 6;
        public final int PRODUCT_NAME = 7;
        public final int MESSAGE = 8;
        public final int REPORT_FILE = 9;
        
        int[] rules;
        
        AlertComparator(int[] rules) {
            setRules(rules);
        }
        
        /**
         * Default order uses every key once, in code order from time stamp to report file.
         */
        AlertComparator() {
            rules = new int[10];
            for(int i = 0; i < 10; i++)
                rules[i] = i;
        }
        
        /**
         * Keeps the reference, not a copy; compare reads ten entries, so the array needs at least
         * ten elements.
         */
        public void setRules(int[] rules) {
            this.rules = rules;
        }
        
        /**
         * Returns -1 for a null or non-numeric key, as Integer.parseInt throws
         * NumberFormatException for both; -1 disables that sort slot.
         */
        public int getRuleValue(String key) {
            try { return Integer.parseInt(key); } catch(NumberFormatException ex) { return -1; }
        }
        
        /**
         * Returns the value of the first child of the first element with the given tag, or null
         * when that element has no child, as for a user name missing from the INI data or a
         * message built with no content.
         */
        private String getTextValue(Element e, String tag) {
            Node child = e.getElementsByTagName(tag).item(0).getFirstChild();
            return child == null ? null : child.getNodeValue();
        }
        
        /**
         * Each case compares the two entries on one field and returns only when they differ;
         * otherwise the break moves on to the next rule. Values that fail to parse, such as the
         * empty text written for a missing time or trap count, make that key count as equal.
         */
        public int compare(Object o1, Object o2) {
            Element e1 = (Element)o1;
            Element e2 = (Element)o2;
            int i1;
            int i2;
            String s1 = null, s2 = null;
            Date d1 = null, d2 = null;
            for(int i = 0; i < 10; i++) {
                switch(rules[i]) {
                    // Time stamps are parsed back with the same ReportType.dateTimeFormat used to
                    // write them in getXMLTime, giving ascending chronological order.
                    case TIME_STAMP :                        
                        try {
                        	d1 = ReportType.dateTimeFormat.parse(e1.getElementsByTagName(XML_ELEMENT_TIMESTAMP).item(0).getChildNodes().item(0).getNodeValue());
                        	d2 = ReportType.dateTimeFormat.parse(e2.getElementsByTagName(XML_ELEMENT_TIMESTAMP).item(0).getChildNodes().item(0).getNodeValue());
                        } catch(ParseException e) {
                            break;
                        }
                        if(d1 == null) return -1;
                        if(d2 == null) return 1;
                        if(!d1.equals(d2)) return (int)(d1.compareTo(d2));
                    break;
                    // Ascending by count; counts are read with parseInt, so a value beyond the int
                    // range fails to parse and the key is skipped.
                    case TRAP_COUNT :
                        try {
                            i1 = Integer.parseInt(e1.getElementsByTagName(XML_ELEMENT_TRAPCOUNT).item(0).getChildNodes().item(0).getNodeValue());
                            i2 = Integer.parseInt(e2.getElementsByTagName(XML_ELEMENT_TRAPCOUNT).item(0).getChildNodes().item(0).getNodeValue());
                        } catch(NumberFormatException e) {
                            break;
                        }
                        if(i1 != i2) return i1 - i2;
                    break;
                    // Looks up the severity element by tag name and reads its single severity
                    // attribute, a number 1 to 5; i2 - i1 puts higher numbers first. Example:
                    // entries with severity 2 and 4 give 4 - 2 = 2, so the severity 4 entry comes
                    // first.
                    case SEVERITY :
                        try {
                            i1 = Integer.parseInt(e1.getElementsByTagName(XML_ATTRIBUTE_SEVERITY).item(0).getAttributes().item(0).getNodeValue());
                            i2 = Integer.parseInt(e2.getElementsByTagName(XML_ATTRIBUTE_SEVERITY).item(0).getAttributes().item(0).getNodeValue());
                        } catch(NumberFormatException e) {
                            break;
                        }
                        if(i1 != i2) return i2 - i1;
                    break;
                    // String keys compare with String.compareTo, which orders by UTF-16 code unit
                    // and is case-sensitive, so "Zeta" sorts before "alpha".
                    case HOST_NAME :
                        s1 = e1.getElementsByTagName(XML_ELEMENT_HOSTNAME).item(0).getChildNodes().item(0).getNodeValue();
                        s2 = e2.getElementsByTagName(XML_ELEMENT_HOSTNAME).item(0).getChildNodes().item(0).getNodeValue();
                        if(s1 == null) return -1;
                        if(s2 == null) return 1;
                        if(!s1.equals(s2)) return s1.compareTo(s2);
                    break;
                    // User name and message may have no text child at all, so they go through
                    // getTextValue; two missing values count as equal, and a missing one sorts
                    // before a present one.
                    case USER_NAME :
                        s1 = getTextValue(e1, XML_ELEMENT_USERNAME);
                        s2 = getTextValue(e2, XML_ELEMENT_USERNAME);
                        if(s1 == null && s2 == null) break;
                        if(s1 == null) return -1;
                        if(s2 == null) return 1;
                        if(!s1.equals(s2)) return s1.compareTo(s2);
                    break;
                    case DESCRIPTION :
                        s1 = e1.getElementsByTagName(XML_ELEMENT_DESCRIPTION).item(0).getChildNodes().item(0).getNodeValue();
                        s2 = e2.getElementsByTagName(XML_ELEMENT_DESCRIPTION).item(0).getChildNodes().item(0).getNodeValue();
                        if(s1 == null) return -1;
                        if(s2 == null) return 1;
                        if(!s1.equals(s2)) return s1.compareTo(s2);
                    break;
                    // Reverse order of the localized acknowledgement text, so which state comes
                    // first depends on the resource strings in use.
                    case CHECKED :
                        s1 = e1.getElementsByTagName(XML_ELEMENT_CHECKED).item(0).getChildNodes().item(0).getNodeValue();
                        s2 = e2.getElementsByTagName(XML_ELEMENT_CHECKED).item(0).getChildNodes().item(0).getNodeValue();
                        if(s1 == null) return -1;
                        if(s2 == null) return 1;
                        if(!s1.equals(s2)) return s2.compareTo(s1);
                    break;
                    case PRODUCT_NAME :
                        s1 = e1.getElementsByTagName(XML_ELEMENT_PRODUCTNAME).item(0).getChildNodes().item(0).getNodeValue();
                        s2 = e2.getElementsByTagName(XML_ELEMENT_PRODUCTNAME).item(0).getChildNodes().item(0).getNodeValue();
                        if(s1 == null) return -1;
                        if(s2 == null) return 1;
                        if(!s1.equals(s2)) return s1.compareTo(s2);
                    break;
                    case MESSAGE :
                        s1 = getTextValue(e1, XML_ELEMENT_MESSAGE);
                        s2 = getTextValue(e2, XML_ELEMENT_MESSAGE);
                        if(s1 == null && s2 == null) break;
                        if(s1 == null) return -1;
                        if(s2 == null) return 1;
                        if(!s1.equals(s2)) return s1.compareTo(s2);
                    break;
                    case REPORT_FILE :
                        s1 = e1.getElementsByTagName(XML_ELEMENT_REPORTFILE).item(0).getChildNodes().item(0).getNodeValue();
                        s2 = e2.getElementsByTagName(XML_ELEMENT_REPORTFILE).item(0).getChildNodes().item(0).getNodeValue();
                        if(s1 == null) return -1;
                        if(s2 == null) return 1;
                        if(!s1.equals(s2)) return s1.compareTo(s2);
                    break;
                }
            }
            return 0;
        }
    }
    
    /**
     * Wraps the alert's ReportFile value; a missing key gives empty text, while a present value is
     * scanned for non-XML characters and may be stored as Base64.
     */
    private Element getXMLReportFile(IniFile currentTrapFile, String alertDef) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String reportFile = currentTrapFile.getString(alertDef, "ReportFile");

        if(reportFile == null)
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_REPORTFILE, "", false));
        else
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_REPORTFILE, reportFile, true));
    
        return xmlAlertDataType;
    }

    /**
     * Writes the localized acknowledged or unacknowledged label as text and the raw Checked value
     * as the ack attribute. A missing key counts as "0"; any value other than "1", for example
     * "2", gives the unacknowledged label while ack keeps "2".
     */
    private Element getXMLChecked(IniFile currentTrapFile, String alertDef) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String checked = currentTrapFile.getString(alertDef, "Checked");
        if(checked == null) {
            checked = "0";
        }
        String checkedString;
        if (checked.equals("1")) {
            checkedString = Resources.get("Acknowledgement");
        } else {
            checkedString = Resources.get("UnAcknowledgement");
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_CHECKED, checkedString, XML_ATTRIBUTE_CHECKED, checked, false));
        return xmlAlertDataType;
    }

    /**
     * Writes TrapCount as decimal text; a missing, non-numeric or negative value gives empty text.
     * Long.parseLong throws NumberFormatException for a missing key's null too, so that case needs
     * no separate check. Example: "12" is written as "12", "-1" as empty.
     */
    private Element getXMLTrapCount(IniFile currentTrapFile, String alertDef) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        long trapCount;
        try {
            trapCount = Long.parseLong(currentTrapFile.getString(alertDef, "TrapCount"));
            if(trapCount < 0) {
                xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TRAPCOUNT, "", false));
                return xmlAlertDataType;
            }
        } catch(NumberFormatException ex) {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TRAPCOUNT, "", false));
            return xmlAlertDataType;
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TRAPCOUNT, trapCount + "", false));
        return xmlAlertDataType;
    }

    /**
     * Time in the INI data is in seconds since the epoch and is multiplied by 1000 because Date
     * takes milliseconds; for example "60" becomes one minute after the epoch, formatted with
     * ReportType.dateTimeFormat. Missing or non-numeric values give empty text.
     */
    private Element getXMLTime(IniFile currentTrapFile, String alertDef) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String timeString;
        try {
        	timeString = ReportType.dateTimeFormat.format(new Date(Long.parseLong(currentTrapFile.getString(alertDef, "Time"))*1000));
        } catch(NumberFormatException ex) {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TIMESTAMP, "", false));
            return xmlAlertDataType;
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TIMESTAMP, timeString, false));
        return xmlAlertDataType;
    }
    
    /**
     * Returns null to drop the alert when Severity is missing, non-numeric or outside 1 to 5, or
     * when reportConfig does not hold "true" in any letter case under that severity's label.
     * Example: Severity 3 uses severityStrings[2]; if that property is "true" the result holds the
     * label as text and "3" as the severity attribute.
     */
    private Element getXMLSeverity(IniFile currentTrapFile, String alertDef, Properties reportConfig) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        int severity;
        try {
            severity = Integer.parseInt(currentTrapFile.getString(alertDef, "Severity"));
            if(severity < 1 || severity > 5) {
                return null;
            }
            if (!Boolean.valueOf(reportConfig.getProperty(severityStrings[severity-1])).booleanValue() ) {
            	return null ;
            }
        } catch(NumberFormatException ex) {
        	return null ;
        }
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_SEVERITY, severityStrings[severity-1], XML_ATTRIBUTE_SEVERITY, severity + "", false));
        return xmlAlertDataType;
    }

    private Element getXMLAlertProductName(String productName, String oid) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_PRODUCTNAME, productName, XML_ATTRIBUTE_OID, oid, false));
        return xmlAlertDataType;
    }
    
    /**
     * Message text comes from the MIB trap for a nonzero TrapNumber, or from NotLocalizedText for
     * zero, and is then filled with the alert's parameters. A missing or non-numeric TrapNumber
     * gives an element with no content; an unknown trap, missing text or an
     * IllegalArgumentException from parametrizeMessage gives empty text.
     */
    private Element getXMLAlertMessage(IniFile currentTrapFile, String alertDef, String oid) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String trapNumber = currentTrapFile.getString(alertDef, "TrapNumber");
        long trapNum;
        String message = "";
        try {
            trapNum = Long.parseLong(trapNumber);
        } catch(NumberFormatException ex) {            
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_MESSAGE, false));
            return xmlAlertDataType;
        }
        if(trapNum != 0) {
            MIBTrap trap = FSAMethodTranslator.getMIBTrap(oid, trapNum);
            if(trap == null) {
                xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_MESSAGE, "", false));
                return xmlAlertDataType;
            }
            message = trap.getMessage();
        } else {
            message = currentTrapFile.getString(alertDef, "NotLocalizedText");
            if(message == null) {
                xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_MESSAGE, "", false));
                return xmlAlertDataType;
            }
        }
        // Parameters are keys Param0, Param1 and so on, counted until the first missing one and
        // then read back by index. Example: Param0 and Param1 present, Param2 absent gives a
        // two-element array, and a later Param3 would be ignored.
        int paramNum = 0;
        while(currentTrapFile.getString(alertDef, "Param" + paramNum) != null) {
            paramNum++;
        }
        String[] params = new String[paramNum];
        while(--paramNum >= 0) {
            params[paramNum] = currentTrapFile.getString(alertDef, "Param" + paramNum);
        }
        try {
            message = MIBTrap.parametrizeMessage(message, params);
        } catch(IllegalArgumentException ex) {            
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_MESSAGE, "", false));
            return xmlAlertDataType;
        }
        // The final text is scanned for non-XML characters, and the raw TrapNumber string is kept
        // in a trap_number attribute.
        xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_MESSAGE, message, XML_ELEMENT_TRAPNUMBER, trapNumber, true));
        return xmlAlertDataType;        
    }
    
    /**
     * Description is the name of the MIB trap for the alert's OID and nonzero TrapNumber; a zero,
     * missing or non-numeric number, or no matching trap, gives empty text.
     */
    private Element getXMLAlertDescription(IniFile currentTrapFile, String alertDef, String oid) {
        Element xmlAlertDataType = xmlDocument.createElement(XML_ELEMENT_ALERTDATATYPE);
        String trapNumber = currentTrapFile.getString(alertDef, "TrapNumber");
        long trapNum;
        try {
            trapNum = Long.parseLong(trapNumber);
        } catch(NumberFormatException ex) {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_DESCRIPTION, "", false));
            return xmlAlertDataType;
        }
        if(trapNum != 0) {
            MIBTrap trap = FSAMethodTranslator.getMIBTrap(oid, trapNum);
            if(trap == null) {
                xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_DESCRIPTION, "", false));
            } else {
                xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_DESCRIPTION, trap.getName(), true));
            }
        } else {
            xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_DESCRIPTION, "", false));
        }
        return xmlAlertDataType;
    }
    
    /**
     * Lower-cased by collectReportData to name the type element, so the XML holds alert.
     */
    public String getReportTypeID() {
        return "Alert";
    }
    
    /**
     * Localized display name read from the resources under ReportTypeID.
     */
    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }
}
