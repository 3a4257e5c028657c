/*
 * Builds the XML DOM for the Properties report in the inherited domDocument, all inside the
 * constructor. Four booleans read from the report configuration choose which property groups are
 * written. Under a root element holding the creation time sits an element named after the
 * lowercased report type ID, which lists the chosen groups and then holds one domain_component
 * element per input domain, in list order. Hosts get every chosen group, while other domains get
 * only the misc comment. Cancellation is checked before each domain and between groups, and
 * progress is reported once per domain.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.product.Platform;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Properties report implementation, generates the Properties report
 */
final class PropertiesReport extends Report
{
  /** XML element and attribute names */
  private static final String XML_ELEMENT_REPORT = "report";
  private static final String XML_ATTRIBUTE_CREATION_TIME = "time";
  private static final String XML_ATTRIBUTE_PROPERTY_SETS = "property_sets";
  private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";
  private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";
  private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";
  private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";
  
  private static final String XML_ELEMENT_PROPERTYDATATYPE = "property_data_type";
  
  private static final String XML_ELEMENT_IDENTITY = "identity_properties";
  private static final String XML_ELEMENT_IDENTITYTYPE = "identity_type";
  private static final String XML_ATTRIBUTE_IDENTITYTYPE = "identity_type_nbr";
  private static final String XML_ELEMENT_UID = "uid";
  private static final String XML_ELEMENT_WINSNAME = "wins_name";
  private static final String XML_ELEMENT_DNSNAME = "dns_names";
  private static final String XML_ELEMENT_IPADDRESS = "ip_addresses";
  
  private static final String XML_ELEMENT_PLATFORM = "platform_properties";
  private static final String XML_ELEMENT_OSNAME = "os_name";
  private static final String XML_ELEMENT_OSVERSION = "os_version";
  private static final String XML_ELEMENT_OSTYPE = "os_type";
  private static final String XML_ELEMENT_OSARCH = "os_arch";
  
  private static final String XML_ELEMENT_MISC = "misc_properties";
  private static final String XML_ELEMENT_ALIAS = "alias";
  private static final String XML_ELEMENT_COMMENT = "comment";
  
  private static final String XML_ELEMENT_POLLING = "polling_properties";
  private static final String XML_ELEMENT_STATUSPOLL = "status_poll";
  private static final String XML_ATTRIBUTE_STATUSPOLLTIMESTAMP = "status_poll_time_stamp";
  private static final String XML_ELEMENT_POLICYPOLL = "policy_fetch";
  private static final String XML_ATTRIBUTE_POLICYPOLLTIMESTAMP = "policy_fetch_time_stamp";
  private static final String XML_ELEMENT_FSMASTART = "fsma_start";
  private static final String XML_ATTRIBUTE_FSMASTARTTIMESTAMP = "fsma_start_time_stamp";

  /** Report parameter sets */
  static List<String> PROPERTIES_NAMES = Arrays.asList(
  
  ResourceUtils.getResourceString( PropertiesReportTypePanel.class, "propertiesCB0"),
  ResourceUtils.getResourceString( PropertiesReportTypePanel.class, "propertiesCB1"),
  ResourceUtils.getResourceString( PropertiesReportTypePanel.class, "propertiesCB2"),
  ResourceUtils.getResourceString( PropertiesReportTypePanel.class, "propertiesCB4") );
  
  PropertiesReport(FspmcApi i_fspmc, ReportGeneration i_generation, ReportGenerationObserver i_observer, Properties i_reportConfig, boolean i_operatesOnGroups, List<Domain> i_domains, List i_customOIDs ) {
    super( i_fspmc, i_generation, i_reportConfig, i_operatesOnGroups, i_domains, i_customOIDs );
    
    // A missing or non-"true" value parses to false, so a key absent from the config leaves that
    // group out.
    boolean l_incIdentityProps = Boolean.parseBoolean(i_reportConfig.getProperty(PROPERTIES_NAMES.get(0)));
    boolean l_incPlatformProps = Boolean.parseBoolean(i_reportConfig.getProperty(PROPERTIES_NAMES.get(1)));
    boolean l_incMiscProps = Boolean.parseBoolean(i_reportConfig.getProperty(PROPERTIES_NAMES.get(2)));
    boolean l_incPollingProps = Boolean.parseBoolean(i_reportConfig.getProperty(PROPERTIES_NAMES.get(3)));

    // error if no properties selected
    if(!l_incIdentityProps && !l_incPlatformProps && !l_incMiscProps && !l_incPollingProps) {
      i_fspmc.getGUIManager().showErrorMessage( ResourceUtils.getResourceString( "noPropertiesSelected" ) );
      i_generation.cancel();
    }

    // set root element
    Element l_rootEl = domDocument.createElement( XML_ELEMENT_REPORT ); 
    // The root's time attribute is the inherited creation time, formatted with FULL date and time
    // style in the default locale.
    l_rootEl.setAttribute( XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format( new Date( getCreationTime() ) ) );
    domDocument.appendChild( l_rootEl );
    
    // set report type specific child node
    Element l_xmlEl = domDocument.createElement( getReportTypeID().toLowerCase(Locale.ENGLISH) );
    // Produces a comma-separated list of the chosen groups in a fixed order. For example, with
    // only platform and misc chosen it gives "platform,misc".
    StringBuilder l_propertysets = new StringBuilder();
    addPropertySet( l_propertysets, l_incIdentityProps,"identities");
    addPropertySet( l_propertysets, l_incPlatformProps,"platform");
    addPropertySet( l_propertysets, l_incMiscProps,"misc");
    addPropertySet( l_propertysets, l_incPollingProps,"polling");
    l_xmlEl.setAttribute( XML_ATTRIBUTE_PROPERTY_SETS, l_propertysets.toString() );
    l_rootEl.appendChild(l_xmlEl);
    
    // Each domain becomes one domain_component whose path attribute lists its ancestors, and which
    // then carries either a host or a domain attribute depending on the branch taken below.
    for ( Domain l_domain : i_domains )
    {
      i_generation.checkCanceled();
      i_observer.reportGenerationProgressed( ResourceUtils.getResourceString( "progressLabel" ) );
      
      Element domainEl = domDocument.createElement( XML_ELEMENT_DOMAINCOMPONENT );
      domainEl.setAttribute( XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath( l_domain ) );
      
      // Only Host instances get identity, platform and polling data. The polling helpers cast to
      // Host, which holds only because they are called from this branch.
      if ( l_domain instanceof Host ) {
        Host host = (Host)l_domain;
        domainEl.setAttribute( XML_ATTRIBUTE_DOMAINCOMPONENTHOST, host.toString() );
        
        Element childEl;
        
        i_generation.checkCanceled();
        if ( l_incIdentityProps ) {
          // identity properties
          childEl = domDocument.createElement( XML_ELEMENT_IDENTITY );
          domainEl.appendChild( childEl );
          
          childEl.appendChild( getXMLIdentityType( host ) );
          childEl.appendChild( getXmlUid( host, XML_ELEMENT_UID ) );
          
          // The WINS name is wrapped in its own property_data_type element, built inline, while
          // the other identity values get their wrapper from helper methods.
          Element grandChildEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
          grandChildEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_WINSNAME, host.getWINSName() ) );
          childEl.appendChild( grandChildEl );
          
          childEl.appendChild( getXmlDnsNames( host, XML_ELEMENT_DNSNAME ) );
          childEl.appendChild( getXmlIpAddresses( host, XML_ELEMENT_IPADDRESS ) );
        }
        
        i_generation.checkCanceled();
        if ( l_incPlatformProps ) {
          // platform properties
          childEl = domDocument.createElement( XML_ELEMENT_PLATFORM );
          domainEl.appendChild( childEl );
          
          Element grandChildEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
          // The version, type and architecture are read once. They feed the combined OS name and
          // are also written out as separate elements.
          String l_osVersion = host.getPlatformVersion();
          Platform.Type l_osType = host.getPlatformType();
          Platform.Architecture l_osArch = host.getPlatformArchitecture();
          int l_platformID = host.getPlatformId();
          String l_osName = Platform.getExtendedPlatformName( l_platformID, l_osVersion, l_osType, l_osArch );
          grandChildEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_OSNAME, l_osName ) );
          childEl.appendChild( grandChildEl );
          
          grandChildEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
          grandChildEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_OSVERSION, l_osVersion ) );
          childEl.appendChild( grandChildEl );
          
          grandChildEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
          grandChildEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_OSTYPE, l_osType.toString() ) );
          childEl.appendChild( grandChildEl );
          
          grandChildEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
          grandChildEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_OSARCH, l_osArch.toString() ) );
          childEl.appendChild( grandChildEl );
        }
        
        i_generation.checkCanceled();
        if ( l_incMiscProps ) {
          // misc properties
          childEl = domDocument.createElement( XML_ELEMENT_MISC );
          domainEl.appendChild( childEl );
          
          childEl.appendChild( getXMLAlias( host ) );
          // getXMLComment takes a Domain rather than a Host, so the same helper serves the
          // non-host branch below.
          childEl.appendChild( getXMLComment( l_domain ) );
        }
        
        i_generation.checkCanceled();
        if ( l_incPollingProps ) {
          // polling properties
          childEl = domDocument.createElement( XML_ELEMENT_POLLING );
          domainEl.appendChild( childEl );

          // Children are written in the order policy fetch, status poll, FSMA start. This differs
          // from the order of the constants.
          childEl.appendChild( getXMLPolicyPoll( l_domain ) );
          childEl.appendChild( getXMLStatusPoll( l_domain ) );
          childEl.appendChild( getXmlFsmaStart( l_domain ) );
        }
        
        i_generation.checkCanceled();
      }
      else {
        i_generation.checkCanceled();
        domainEl.setAttribute( XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, l_domain.toString() );
        
        Element miscEl;
        
        // For non-host domains only the misc group applies, and it holds just the comment, with no
        // alias.
        if ( l_incMiscProps ) {
         // misc properties
          miscEl = domDocument.createElement( XML_ELEMENT_MISC );
          domainEl.appendChild( miscEl );
          
          miscEl.appendChild( getXMLComment( l_domain ) );
        }
      }
      
      l_xmlEl.appendChild( domainEl );
    }
  }
  
  /**
   * Appends i_paramPart only when i_include is true. A comma goes first if the builder already has
   * text, so no leading comma appears.
   */
  private void addPropertySet( StringBuilder o_sbParameters, boolean i_include, String i_paramPart ) {
    if ( i_include ) {
      if ( o_sbParameters.length() > 0 ) {
        o_sbParameters.append( ',' );
      }
      o_sbParameters.append( i_paramPart );
    }
  }
  
  /**
   * Builds the path from the root down to the component's parent, leaving out the component
   * itself. For example, with grandparent A and parent B the loop yields "/A/B", then the leading
   * slash is stripped, giving "A/B". A domain with no parent gives "".
   */
  private String getDomainPath( Domain i_domainComponent )
  {
    String l_path = "";
    Domain parent = i_domainComponent.getParent();
    while ( parent != null ) {
      l_path = '/' + parent.toString() + l_path;
      parent = parent.getParent();
    }
    
    if ( l_path.length() > 0) {
      l_path = l_path.substring( 1 );
    }
    
    return l_path;
  }
  
  /**
   * Looks up the MIB node for the fixed OID on this domain, then asks the status manager for that
   * host's value. The value is read as seconds and multiplied by 1000 to get the milliseconds Date
   * expects. For example, "120" gives 120000, which is formatted as text and also stored raw in
   * the timestamp attribute.
   */
  private Element getXMLPolicyPoll( Domain i_domain ) {
    // timestamp of the last policy fetch, in seconds
    Element policyPollEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    
    ExtendedVar l_result;
    MIBNode l_node = getMIBNodeForDomain( "1.3.6.1.4.1.2213.11.2.14.7", i_domain );
    // The assignment inside the condition means getStatus runs only when a node was found. A null
    // status skips to the empty element.
    if (l_node != null && (l_result = fspmc.getStatusManager().getStatus( (Host)i_domain, l_node.getNumberedOidString() )) != null) {
      try {
        long l_time = Long.parseLong( l_result.toString() ) * 1000;
        policyPollEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_POLICYPOLL, Report.DATE_TIME_FORMAT.format(new Date( l_time )), XML_ATTRIBUTE_POLICYPOLLTIMESTAMP, Long.toString( l_time ) ) );
        return policyPollEl;
      } catch(NumberFormatException exc) {
      }
    }

    // no/invalid status -> empty element
    policyPollEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_POLICYPOLL ) );
    return policyPollEl;
  }

  /**
   * Same scheme as getXMLPolicyPoll, with a different OID, element and attribute: the seconds
   * value becomes a formatted date plus a millisecond timestamp attribute, or an empty element
   * when the node, status or number is missing.
   */
  private Element getXMLStatusPoll( Domain i_domain ) {
    // timestamp of the last status poll, in seconds
    Element statusPollEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    
    ExtendedVar l_result;
    MIBNode l_node = getMIBNodeForDomain( "1.3.6.1.4.1.2213.11.2.14.6", i_domain );
    if (l_node != null && (l_result = fspmc.getStatusManager().getStatus( (Host)i_domain, l_node.getNumberedOidString() )) != null) {
      try {
        long l_time = Long.parseLong( l_result.toString() ) * 1000;
        statusPollEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_STATUSPOLL, Report.DATE_TIME_FORMAT.format(new Date( l_time )), XML_ATTRIBUTE_STATUSPOLLTIMESTAMP, Long.toString( l_time ) ) );
        return statusPollEl;
      } catch(NumberFormatException exc) {
      }
    }

    // no/invalid status -> empty element
    statusPollEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_STATUSPOLL ) );
    return statusPollEl;
  }
  
  /**
   * Same scheme as the other two timestamp helpers, for the FSMA start element and attribute.
   */
  private Element getXmlFsmaStart( Domain i_domain ) {
    // timestamp of the FSMA start, in seconds
    Element fsmaStartEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    
    ExtendedVar l_result;
    MIBNode l_node = getMIBNodeForDomain( "1.3.6.1.4.1.2213.11.2.22.2", i_domain );
    if ( l_node != null && (l_result = fspmc.getStatusManager().getStatus( (Host)i_domain, l_node.getNumberedOidString() )) != null) {
      try {
        long l_time = Long.parseLong( l_result.toString() ) * 1000;
        fsmaStartEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_FSMASTART, Report.DATE_TIME_FORMAT.format(new Date( l_time )), XML_ATTRIBUTE_FSMASTARTTIMESTAMP, Long.toString( l_time ) ) );
        return fsmaStartEl;
      } catch(NumberFormatException exc) {
      }
    }

    // no/invalid status -> empty element
    fsmaStartEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_FSMASTART ) );
    return fsmaStartEl;
  }
  
  /**
   * The alias is trimmed before use. A null or whitespace-only alias, such as "  ", yields an
   * empty alias element, while " x " is written as "x".
   */
  private Element getXMLAlias( Host i_domainComponent ) {
    Element propertyDataTypeEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    String alias = i_domainComponent.getAlias();
    if ( alias == null || alias.trim().length() == 0) {
      // no alias -> empty element
      propertyDataTypeEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_ALIAS ) );
    }
    else {
      propertyDataTypeEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_ALIAS, alias.trim() ) );
    }
    
    return propertyDataTypeEl;
  }
  
  /**
   * Uses the same trim rule as the alias, so an absent or blank comment still produces an empty
   * comment element and keeps the structure the same for every domain.
   */
  private Element getXMLComment( Domain i_domainComponent ) {
    Element propertyDataTypeEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
        
    String comment = i_domainComponent.getComment();
    if ( comment == null || comment.trim().length() == 0) {
      // no comment -> empty element
      propertyDataTypeEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_COMMENT ) );
    }
    else {
      propertyDataTypeEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_COMMENT, comment.trim() ) );
    }
    
    return propertyDataTypeEl;
  }
  
  /**
   * The numeric identity type selects a resource string by key. For example, type 2 looks up
   * "identityType2" as the element text, and the raw number goes into the identity_type_nbr
   * attribute.
   */
  private Element getXMLIdentityType( Host i_domainComponent ) {
    Element identityTypeEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    
    int identityType  = i_domainComponent.getIdentityType();
    identityTypeEl.appendChild( getXMLPropertyDataType( XML_ELEMENT_IDENTITYTYPE, ResourceUtils.getResourceString( "identityType" + identityType ), XML_ATTRIBUTE_IDENTITYTYPE, Integer.toString( identityType ) ) );
    
    return identityTypeEl;
  }
  
  /**
   * The element name is passed in by the caller rather than fixed here. A null or blank UID yields
   * an empty element, and otherwise the trimmed UID is written.
   */
  private Element getXmlUid( Host i_domainComponent, String i_uidElName ) {
    Element uidEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    
    String uid = i_domainComponent.getUID();
    if ( uid == null || uid.trim().length() == 0) {
      uidEl.appendChild( getXMLPropertyDataType( i_uidElName ) );
    }
    else {
      uidEl.appendChild( getXMLPropertyDataType( i_uidElName, uid.trim() ) );
    }

    return uidEl;
  }
  
  /**
   * Writes the host's DNS name list as one trimmed text value, using the same empty-element rule
   * as getXmlUid.
   */
  private Element getXmlDnsNames( Host i_domainComponent, String i_dnsNamesElName ) {
    Element dnsNamesEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    
    String dnsNames = i_domainComponent.getDNSNameList();
    if ( dnsNames == null || dnsNames.trim().length() == 0) {
      dnsNamesEl.appendChild( getXMLPropertyDataType( i_dnsNamesElName ) );
    }
    else {
      dnsNamesEl.appendChild( getXMLPropertyDataType( i_dnsNamesElName, dnsNames.trim() ) );
    }

    return dnsNamesEl;
  }
  
  /**
   * Writes the host's IP list as one trimmed text value, with an empty element when it is null or
   * blank.
   */
  private Element getXmlIpAddresses( Host i_domainComponent, String i_ipsElName ) {
    Element ipsEl = domDocument.createElement( XML_ELEMENT_PROPERTYDATATYPE );
    
    String ips = i_domainComponent.getIPList();
    if ( ips == null || ips.trim().length() == 0) {
      ipsEl.appendChild( getXMLPropertyDataType( i_ipsElName ) );
    }
    else {
      ipsEl.appendChild( getXMLPropertyDataType( i_ipsElName, ips.trim() ) );
    }

    return ipsEl;
  }
  
  private Element getXMLPropertyDataType( String i_type ) {
    return getXMLPropertyDataType( i_type, null, null, null );
  }
  
  private Element getXMLPropertyDataType( String i_type, String i_value ) {
    return getXMLPropertyDataType( i_type, i_value, null, null );
  }

  /**
   * Creates an element named i_type. The text node is added only when i_value is not null, and the
   * attribute only when i_attributeValue is not null, so the shorter overloads that pass null
   * yield a bare empty element.
   */
  private Element getXMLPropertyDataType( String i_type, String i_value, String i_attribute, String i_attributeValue ) {
    Element l_el = domDocument.createElement( i_type );
    if ( i_value != null ) {
      l_el.appendChild( domDocument.createTextNode( i_value ) );
    }
    if ( i_attributeValue != null) {
      l_el.setAttribute( i_attribute, i_attributeValue);
    }
    return l_el;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getReportTypeID() {
    // Must stay equal to the panel's ID; it also becomes the lowercased element name under the
    // root.
    return "Properties";
  }
}
