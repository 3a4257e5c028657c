/*
 * Builds an XML DOM report of per-component properties. collectReportData reads five on/off flags
 * from the report configuration, keyed by the same localized check-box labels the panel uses, and
 * walks the given domain components, adding one domain_component element per entry under
 * report/properties. Hosts get identity, platform, misc, VPN and polling sections as enabled;
 * plain domains get at most the misc comment. Each private helper wraps one leaf from
 * getXMLPropertyDataType in a property_data_type element, and all of them write into the
 * xmlDocument field, so they work only after collectReportData has created it.
 */
package com.telteno.fsa.reporting.reporttype;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.fsa.reporting.ReportGenerator;
import com.telteno.fsa.reporting.ReportModule;
import com.telteno.shaded.common.util.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*------------------------------------------------------------------
 *
 * Class: PropertiesReportType
 *
 *-----------------------------------------------------------------*/
/**
 * Properties report type.
 *
 */
public final class PropertiesReportType extends ReportType {
    
    private static final String XML_ELEMENT_REPORT                  = "report";
    private static final String XML_ATTRIBUTE_CREATION_TIME         = "time";
        
    private static final String XML_ELEMENT_DOMAINCOMPONENT         = "domain_component";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH   = "path";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST   = "host";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";
    private static final String XML_ELEMENT_PROPERTYDATATYPE        = "property_data_type";
    
    private static final String XML_ELEMENT_IDENTITY                = "identity_properties";
    private static final String XML_ELEMENT_IDENTITYTYPE            = "identity_type";
    private static final String XML_ATTRIBUTE_IDENTITYTYPE          = "identity_type_nbr";
    private static final String XML_ELEMENT_UID                     = "uid";
    private static final String XML_ELEMENT_WINSNAME                = "wins_name";
    private static final String XML_ELEMENT_DNSNAME                 = "dns_names";
    private static final String XML_ELEMENT_IPADDRESS               = "ip_addresses";
    
    private static final String XML_ELEMENT_PLATFORM                = "platform_properties";
    private static final String XML_ELEMENT_OSNAME                  = "os_name";
    private static final String XML_ELEMENT_OSVERSION               = "os_version";
    
    private static final String XML_ELEMENT_MISC                    = "misc_properties";
    private static final String XML_ELEMENT_ALIAS                   = "alias";
    private static final String XML_ELEMENT_COMMENT                 = "comment";
    
    private static final String XML_ELEMENT_POLLING                 = "polling_properties";
    private static final String XML_ELEMENT_STATUSPOLL              = "status_poll";
    private static final String XML_ATTRIBUTE_STATUSPOLLTIMESTAMP   = "status_poll_time_stamp";
    private static final String XML_ELEMENT_POLICYPOLL              = "policy_fetch";
    private static final String XML_ATTRIBUTE_POLICYPOLLTIMESTAMP   = "policy_fetch_time_stamp";
    private static final String XML_ELEMENT_FSMASTART               = "fsma_start";
    private static final String XML_ATTRIBUTE_FSMASTARTTIMESTAMP    = "fsma_start_time_stamp";
    
    private static final String XML_ELEMENT_VPN                     = "vpn_properties";
    private static final String XML_ELEMENT_VPNDNSNAME              = "vpn_dns_names";
    private static final String XML_ELEMENT_VPNIPADDRESS            = "vpn_ip_addresses";
    private static final String XML_ELEMENT_VPNEMAILADDRESS         = "vpn_email_addresses";
    private static final String XML_ELEMENT_VPNX500DISTINGUISHEDNAME= "vpn_x500_distinguished_names";
    private static final String XML_ELEMENT_VPNIDENTITYTYPE         = "vpn_identity_type";
    private static final String XML_ATTRIBUTE_VPNIDENTITYTYPE       = "vpn_identity_nbr";
    
    /**
     * Display labels for VPN identity types; they are reached through VPNIdentityTypeList, not
     * indexed by the host's type number directly.
     */
    private static final String VPNIdentityList[] = {
        "None",
        "Email Address (User@FQDN)",
        "DNS Name (FQDN)",
        "IP Address",
        "X.500 Distinguished Name"
    };
    /**
     * Maps a host's VPN identity type number, used as the index, to a position in VPNIdentityList;
     * e.g. type 1 gives position 3, "IP Address", and type 3 gives position 4, "X.500
     * Distinguished Name". Type -1 is handled separately by getXMLVPNIdentityType.
     */
    private static final int VPNIdentityTypeList[] = {
        -1, 3, 2, 1, 4
    };
    
    /**
     * DOM being built by the current collectReportData call; every helper creates its nodes in it,
     * and each call replaces it with a fresh document.
     */
    private Document xmlDocument;
    
    /**
     * Localized labels for the five sections, in the same order as the panel's propertiesCB
     * indices: identity, platform, misc, VPN, polling. They are the keys looked up in the report
     * configuration.
     */
    private String[] propertiesStrings = new String[5];
    
    public PropertiesReportType(ReportGenerator reportGenerator) {
        super(reportGenerator);
        for (int i = 0; i < propertiesStrings.length; i++) {
            // Looked up against the panel class so the keys equal the check-box texts the panel
            // stores in its configuration.
            propertiesStrings[i] = Resources.get(PropertiesReportTypePanel.class, "propertiesCB" + i);
        }
    }
    
    // from ReportType
    
    public Document collectReportData(Properties reportConfig, boolean recursiveFlag, List affectedDomainComponents, List affectedOIDs){
    	final ReportModule reportModule = reportGenerator.getReportModule();
        // A missing key gives null, which Boolean.valueOf turns into false, so an absent flag
        // leaves its section out.
        boolean includeIdentitiesProperties = Boolean.valueOf(reportConfig.getProperty(propertiesStrings[0])).booleanValue();
        boolean includePlatformProperties   = Boolean.valueOf(reportConfig.getProperty(propertiesStrings[1])).booleanValue();
        boolean includeMiscProperties       = Boolean.valueOf(reportConfig.getProperty(propertiesStrings[2])).booleanValue();
        boolean includeVPNProperties        = Boolean.valueOf(reportConfig.getProperty(propertiesStrings[3])).booleanValue();
        boolean includePollingProperties    = Boolean.valueOf(reportConfig.getProperty(propertiesStrings[4])).booleanValue();
        
        // When no section is chosen, an error message is shown and the report module is told to
        // stop generating.
        if( !(includeIdentitiesProperties || includePlatformProperties || includeMiscProperties ||
            includeVPNProperties || includePollingProperties) ) {
            FSAMethodTranslator.getGUIManager().showErrorMessage(Resources.get("noPropertiesSelected"));
            reportModule.stopGenerating();
        }
        
        xmlDocument = createDocument();
        Element xmlReport = xmlDocument.createElement(XML_ELEMENT_REPORT);
        // The creation time uses the default locale with full date and full time style.
        xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME,
                           DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format( new Date() ));
        xmlDocument.appendChild(xmlReport);
        
        // The element name is the report type ID lowercased, "properties".
        Element xmlType = xmlDocument.createElement(getReportTypeID().toLowerCase());
        xmlReport.appendChild(xmlType);
        
        // Each entry must be a Domain; each becomes one domain_component child of the type
        // element, in list order.
        for (int i = 0; i < affectedDomainComponents.size(); i++) {
            // Before each component, cancellation is checked, the thread yields and a progress
            // event is fired.
            checkStopped();
            Thread.yield();
        reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
            Domain domainComponent = (Domain)affectedDomainComponents.get(i);
            
            Element xmlDomainComponent = xmlDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
            // The path holds only the ancestors; the component's own name goes into the host or
            // domain attribute below.
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH,getDomainPath(domainComponent));
	    // Only hosts get identity, platform, VPN and polling sections, and every Host cast in this
	    // branch relies on this check.
	    if( domainComponent.isHost() ){
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST,domainComponent.toString());
                checkStopped();
                if (includeIdentitiesProperties) {
                    Element xmlPropertyType = xmlDocument.createElement(XML_ELEMENT_IDENTITY);
                    xmlDomainComponent.appendChild(xmlPropertyType);
        
                    xmlPropertyType.appendChild(getXMLIdentityType((Host)domainComponent));
                    
                    xmlPropertyType.appendChild(getXMLUID((Host)domainComponent, XML_ELEMENT_UID));
        
                    Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
                    // The WINS name is passed untrimmed and without a blank check; a null name
                    // gives a wins_name element with no text.
                    xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_WINSNAME, ((Host)domainComponent).getWINSName()));
                    xmlPropertyType.appendChild(xmlPropertyDataType);
                    
                    xmlPropertyType.appendChild(getXMLDNSNames((Host)domainComponent, XML_ELEMENT_DNSNAME));
                    
                    xmlPropertyType.appendChild(getXMLIPAddresses((Host)domainComponent, XML_ELEMENT_IPADDRESS));
                } // if includeIdentitiesProperties
                 
                checkStopped();
                if (includePlatformProperties) {
                    Element xmlPropertyType = xmlDocument.createElement(XML_ELEMENT_PLATFORM);
                    xmlDomainComponent.appendChild(xmlPropertyType);
                    
                    Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
                    xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
                    // The numeric platform ID is turned into a name by the product manager; the
                    // version is written as the host reports it.
                    int platformID = ((Host)domainComponent).getPlatformID();
                    String platformName = FSAMethodTranslator.getProductManager().getPlatformName(platformID);
                    xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_OSNAME, platformName));
                    xmlPropertyType.appendChild(xmlPropertyDataType);
                    
                    xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
                    xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_OSVERSION,((Host)domainComponent).getPlatformVersion()));
                    xmlPropertyType.appendChild(xmlPropertyDataType);
                
                }
                checkStopped();
                if (includeMiscProperties) {
                    Element xmlPropertyType = xmlDocument.createElement(XML_ELEMENT_MISC);
                    xmlDomainComponent.appendChild(xmlPropertyType);
                    
                    // The alias comes first and is written only for hosts; plain domains get just
                    // the comment.
                    xmlPropertyType.appendChild(getXMLAlias((Host)domainComponent));
                    
                    xmlPropertyType.appendChild(getXMLComment(domainComponent));
                }
                checkStopped();
                if (includeVPNProperties) {
                    Element xmlPropertyType = xmlDocument.createElement(XML_ELEMENT_VPN);
                    xmlDomainComponent.appendChild(xmlPropertyType);
                    
                    xmlPropertyType.appendChild(getXMLVPNIdentityType((Host)domainComponent));
                    
                    xmlPropertyType.appendChild(getXMLVPNEMailAddresses((Host)domainComponent));
                    
                    xmlPropertyType.appendChild(getXMLVPNX500DistinguishedNames((Host)domainComponent));
                    
                    // The VPN DNS names and IP addresses come from the same host lists as the
                    // identity section, written under VPN-specific element names.
                    xmlPropertyType.appendChild(getXMLDNSNames((Host)domainComponent, XML_ELEMENT_VPNDNSNAME));
                    
                    xmlPropertyType.appendChild(getXMLIPAddresses((Host)domainComponent, XML_ELEMENT_VPNIPADDRESS));
                
                }
                if (includePollingProperties) {
                    Element xmlPropertyType = xmlDocument.createElement(XML_ELEMENT_POLLING);
                    xmlDomainComponent.appendChild(xmlPropertyType);
                 
                    // Output order is policy fetch, status poll, then fsma_start; each helper
                    // casts the component to Host, which holds inside this host branch.
                    xmlPropertyType.appendChild(getXMLPolicyPoll(domainComponent));
                    xmlPropertyType.appendChild(getXMLStatusPoll(domainComponent));
                    xmlPropertyType.appendChild(getXMLFSMAStart(domainComponent));
                }
                checkStopped();
            }else{
                checkStopped();
                // A non-host component is named in the domain attribute, and with misc enabled
                // gets only the comment.
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN,domainComponent.toString());
                if (includeMiscProperties) {
                    Element xmlPropertyType = xmlDocument.createElement(XML_ELEMENT_MISC);
                    xmlDomainComponent.appendChild(xmlPropertyType);
                    
                    xmlPropertyType.appendChild(getXMLComment(domainComponent));
                }
            }
            // The component element is attached after all its sections are filled.
            xmlType.appendChild(xmlDomainComponent);
        } // for affectedDomainComponents
    // A final progress event and cancellation check follow the loop, so even an empty component
    // list fires one event.
    reportModule.fireReportProgressEvent(this, Resources.get("progressLabel"));
        checkStopped();
        return xmlDocument;
    }
    
    /**
     * get full path to DC from root.
     *
     *@param  domainComponent  The domain component
     *@return String  The full path of the DC.
     */
    private String getDomainPath(Domain domainComponent){
        // Walks up getParent until null, prepending "/" plus each ancestor's name, then drops the
        // leading slash; e.g. a host under B under root A builds "/A/B" and returns "A/B". A
        // component with no parent gets the empty string, and the component itself is never part
        // of the path.
        String path="";
        Domain parent = domainComponent.getParent();
        while(parent != null ){
            path = "/"+parent.toString() + path;
            parent = parent.getParent();
        }
        if (path.length() > 0)
            path = path.substring(1);
        return path;
    }
    
    /*
     * Polling properties
     **/
    
    private Element getXMLPolicyPoll(Domain domain) {
        // Looks up the policy-fetch MIB node for this component and reads its status value; the
        // value is taken as seconds and multiplied by 1000, e.g. "1000" becomes 1000000 ms, which
        // is written both formatted as text and raw in the time-stamp attribute.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        MIBNode node = FSAMethodTranslator.getMIBNodeOfDomainComponent("1.3.6.1.4.1.2213.11.2.14.7", domain);
        
        
        if (node != null) {
            // The Host cast holds because collectReportData calls this only for hosts.
            ExtendedVar time = FSAMethodTranslator.getStatus((Host)domain, node.getNumberedOIDString());
            
            if (time != null) {
                try {
                    long t = Long.parseLong(time.toString()) * 1000;
                    
                    xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_POLICYPOLL,
                           ReportType.dateTimeFormat.format(new Date(t)), XML_ATTRIBUTE_POLICYPOLLTIMESTAMP, t + ""));
                    
                    return xmlPropertyDataType;
                } catch (NumberFormatException e) {
                    // no data
                }
            }
        }
        
        // Reached when the node or status is missing or the value is not a whole number; an empty
        // policy_fetch element keeps the section's shape the same for every host.
        xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_POLICYPOLL));
        return xmlPropertyDataType;
    }
    
    private Element getXMLStatusPoll(Domain domain) {
        // Same steps as getXMLPolicyPoll, for the status-poll time under its own node and element
        // names; the seconds value is scaled to milliseconds before formatting.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        MIBNode node = FSAMethodTranslator.getMIBNodeOfDomainComponent("1.3.6.1.4.1.2213.11.2.14.6", domain);
        
        
        if (node != null) {
            ExtendedVar time = FSAMethodTranslator.getStatus((Host)domain, node.getNumberedOIDString());
            
            if (time != null) {
                try {
                    long t = Long.parseLong(time.toString()) * 1000;
                    
                    xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_STATUSPOLL,
                          ReportType.dateTimeFormat.format(new Date(t)), XML_ATTRIBUTE_STATUSPOLLTIMESTAMP,t + ""));
                    
                    return xmlPropertyDataType;
                } catch (NumberFormatException e) {
                    // no data
                }
            }
        }
        
        // An empty status_poll element is written when no usable value was found.
        xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_STATUSPOLL));
        return xmlPropertyDataType;
    }
    
    private Element getXMLFSMAStart(Domain domain) {
        // Same steps as getXMLPolicyPoll, for the fsma_start time; a NumberFormatException from a
        // non-numeric value drops to the empty element below.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        MIBNode node = FSAMethodTranslator.getMIBNodeOfDomainComponent("1.3.6.1.4.1.2213.11.2.22.2", domain);
        
        
        if (node != null) {
            ExtendedVar time = FSAMethodTranslator.getStatus((Host)domain, node.getNumberedOIDString());
            
            if (time != null) {
                try {
                    long t = Long.parseLong(time.toString()) * 1000;
                    
                    xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_FSMASTART,
                       ReportType.dateTimeFormat.format(new Date(t)), XML_ATTRIBUTE_FSMASTARTTIMESTAMP,t + ""));
                    
                    return xmlPropertyDataType;
                } catch (NumberFormatException e) {
                    // no data
                }
            }
        }
        
        xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_FSMASTART));
        return xmlPropertyDataType;
    }
    
    /*
     * Misc properties
     **/
    private Element getXMLAlias(Host domainComponent) {
        // A null or whitespace-only alias gives an empty alias element; otherwise the trimmed
        // alias is its text.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        String alias = domainComponent.getAlias();
        if (alias == null || alias.trim().length() == 0) {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_ALIAS));
        } else {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_ALIAS, alias.trim()));
        }
        
        return xmlPropertyDataType;
    }
    
    private Element getXMLComment(Domain domainComponent) {
        // Takes a Domain rather than a Host, so both hosts and plain domains use it; a blank or
        // null comment gives an empty element.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        String comment = domainComponent.getComment();
        if (comment == null || comment.trim().length() == 0) {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_COMMENT));
        } else {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_COMMENT, comment.trim()));
        }
        
        return xmlPropertyDataType;
    }
    
    /*
     * VPN properties
     **/
    private Element getXMLVPNEMailAddresses(Host domainComponent) {
        // The host's whole email list string becomes one trimmed text node; null or
        // whitespace-only gives an empty element.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        String userFQDN = domainComponent.getEmailAddressList();
        
        if (userFQDN == null || userFQDN.trim().equals("")) {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_VPNEMAILADDRESS));
        } else {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_VPNEMAILADDRESS, userFQDN.trim()));
        }
        
        return xmlPropertyDataType;
    }
    
    private Element getXMLVPNX500DistinguishedNames(Host domainComponent) {
        // The whole distinguished-name list string becomes one trimmed text node; null or blank
        // gives an empty element.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        String x500DN = domainComponent.getX500DNList();
        
        if (x500DN == null || x500DN.trim().equals("")) {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_VPNX500DISTINGUISHEDNAME));
        } else {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_VPNX500DISTINGUISHEDNAME, x500DN.trim()));
        }
        
        return xmlPropertyDataType;
    }
    
    private Element getXMLVPNIdentityType(Host domainComponent) {
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        // Type -1 gives "None"; any other type is mapped through VPNIdentityTypeList, e.g. type 2
        // gives VPNIdentityList[2], "DNS Name (FQDN)". The raw number goes into vpn_identity_nbr
        // in both cases.
        int type = domainComponent.getVPNIdentityType();
        String typeStr;
        
        if (type != -1) {
            typeStr = VPNIdentityList[VPNIdentityTypeList[type]];
        } else {
            typeStr = VPNIdentityList[0];
        }
        
        xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_VPNIDENTITYTYPE, typeStr,
                                XML_ATTRIBUTE_VPNIDENTITYTYPE, Integer.toString(type)));
        
        return xmlPropertyDataType;
    }
    
    /*
     * Identity properties
     **/
    private Element getXMLIdentityType(Host domainComponent) {
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        // The label is read from the resource key "identityType" plus the number, e.g. type 2 uses
        // "identityType2"; the number itself goes into identity_type_nbr.
        int type = domainComponent.getIdentityType();
        
        xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_IDENTITYTYPE, Resources.get("identityType" + type),
                                  XML_ATTRIBUTE_IDENTITYTYPE, type + ""));
        return xmlPropertyDataType;
    }
    
    private Element getXMLUID(Host domainComponent, String XMLString) {
        // The element name comes from the caller; a null or blank UID gives an empty element,
        // otherwise the trimmed UID is its text.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        String uid = domainComponent.getUID();
        if (uid == null || uid.trim().length() == 0) {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XMLString));
        } else {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XMLString, uid.trim()));
        }
        
        return xmlPropertyDataType;
    }
    
    private Element getXMLDNSNames(Host domainComponent, String XMLString) {
        // Shared by the identity and VPN sections, which pass different element names; the whole
        // DNS list string becomes one trimmed text node.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        String dnsNames = domainComponent.getDNSNameList();
        if (dnsNames == null || dnsNames.trim().length() == 0) {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XMLString));
        } else {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XMLString, dnsNames.trim()));
        }
        
        return xmlPropertyDataType;
    }
    
    private Element getXMLIPAddresses(Host domainComponent, String XMLString) {
        // Shared by the identity and VPN sections like getXMLDNSNames; a null or blank IP list
        // gives an empty element.
        Element xmlPropertyDataType = xmlDocument.createElement(XML_ELEMENT_PROPERTYDATATYPE);
        
        String ips = domainComponent.getIPList();
        if (ips == null || ips.trim().length() == 0) {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XMLString));
        } else {
            xmlPropertyDataType.appendChild(getXMLPropertyDataType(XMLString, ips.trim()));
        }
        
        return xmlPropertyDataType;
    }
    
    
    
    /*
     *  Creates xml element <type>value</type>
     *
     *  @param  type
     *  @param  value
     *
     *  @return Created element with the value as text
     **/
    private Element getXMLPropertyDataType(String type) {
        // An element with no text and no attribute, used for blank or missing values.
        return getXMLPropertyDataType(type, null, null, null);
    }
    private Element getXMLPropertyDataType(String type, String value) {
        return getXMLPropertyDataType(type, value, null, null);
    }
    /**
     * Text is added only for a non-null value and the attribute only for a non-null attr, so
     * attrName is ignored when attr is null; e.g. ("alias", "x", null, null) gives an alias
     * element with text x. An empty-string value still adds an empty text node.
     */
    private Element getXMLPropertyDataType(String type, String value, String attrName, String attr) {
        Element xmlPropertyDataType = xmlDocument.createElement(type);
        if (value != null)
            xmlPropertyDataType.appendChild(xmlDocument.createTextNode(value));
        if (attr != null)
            xmlPropertyDataType.setAttribute(attrName, attr);
        return xmlPropertyDataType;
    }
    
    public String getReportTypeID() {
        // Also used, lowercased, as the type element name in the report.
        return "Properties";
    }
    
    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }
    
}
