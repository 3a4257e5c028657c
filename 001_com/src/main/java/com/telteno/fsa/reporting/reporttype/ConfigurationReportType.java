/*
 * Builds an XML DOM report of installed product versions and hotfix IDs for the selected hosts and
 * domains. collectReportData creates a new document and stores it in xmlDocument, and
 * getXMLConfigurationDataEntry builds its elements from that field, so entries can only be made
 * during or after a collectReportData call. A host gets one entry per reported product. A domain,
 * handled only when recursiveFlag is false, gets one entry per distinct product, version and
 * hotfix combination found on all hosts below it, with a host count. getHotfixes reads a host's
 * hotfix table and joins the IDs into one string.
 */
package com.telteno.fsa.reporting.reporttype;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ConfigurationReportType extends ReportType {

   private static final String XML_ELEMENT_REPORT="report";

   private static final String XML_ATTRIBUTE_CREATION_TIME="time";

   private static final String XML_ELEMENT_DOMAINCOMPONENT="domain_component";

   private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH="path";

   private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST="host";

   private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN="domain";

   private static final String XML_ELEMENT_CONFIGURATIONDATAENTRY="configuration_data_entry";

   private static final String XML_ELEMENT_INSTALLEDPRODUCTDATATYPE="installed_product";

   private static final String XML_ELEMENT_PRODUCT="product_name";

   private static final String XML_ELEMENT_VERSION="version";

   private static final String XML_ELEMENT_HOTFIXES="hotfixes";

   private static final String XML_ELEMENT_COUNT="count";

   /**
    * Document being built; replaced on every collectReportData call and read by
    * getXMLConfigurationDataEntry.
    */
   private Document xmlDocument;

   public ConfigurationReportType(ReportGenerator reportGenerator) {
     super(reportGenerator);
   }

   /**
    * Returns a tree shaped report/configuration/domain_component/configuration_data_entry, or null
    * if the product MIB list is unavailable. A product is reported only when its OID is in
    * affectedOIDs and its version node exists as a leaf.
    */
   public Document collectReportData(Properties config,
                                     boolean recursiveFlag,
                                     List affectedDomainComponents,
                                     List affectedOIDs)
   {
     ReportModule rm=reportGenerator.getReportModule();

     xmlDocument=createDocument();

     Element xmlReport=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_REPORT);
     xmlReport.setAttribute(ConfigurationReportType.XML_ATTRIBUTE_CREATION_TIME,
                            DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL).format(new Date()));

     xmlDocument.appendChild(xmlReport);

     // getReportTypeID returns "Configuration", so this element is named "configuration".
     Element xmlType=xmlDocument.createElement(getReportTypeID().toLowerCase());

     xmlReport.appendChild(xmlType);

     List products=FSAMethodTranslator.getProductMIBs();

     // Returns null here, not an empty report, before any component is visited.
     if (products==null)
       return(null);

     int size=products.size();

     for (int i=0 ; i<affectedDomainComponents.size() ; i++) {
       // checkStopped runs once per component and once more before the document is returned.
       checkStopped();

       Thread.yield();

       rm.fireReportProgressEvent(this,Resources.get("progressLabel"));

       Domain domainComponent=(Domain)affectedDomainComponents.get(i);

       // A host gets per-product entries with no count element.
       if (domainComponent.isHost()) {
         Host host=(Host)domainComponent;

         Element xmlDomainComponent=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_DOMAINCOMPONENT);
         xmlDomainComponent.setAttribute(ConfigurationReportType.XML_ATTRIBUTE_DOMAINCOMPONENTPATH,
                                         getDomainPath(domainComponent));
         xmlDomainComponent.setAttribute(ConfigurationReportType.XML_ATTRIBUTE_DOMAINCOMPONENTHOST,
                                         domainComponent.toString());

         for (int j=0 ; j<size ; j++) {

           MIBNode productMibNode=((MIB)products.get(j)).getCompany().getProduct();
           String productOID=productMibNode.getNumberedOIDString();

           // The version leaf sits two levels under the product node; for product OID "1.2.3" this
           // looks up "1.2.3.2.1".
           MIBNode versionMibNode=FSAMethodTranslator.getMIBNode(productOID+".2.1");

           if (versionMibNode!=null  &&  versionMibNode instanceof MIBLeaf  &&  affectedOIDs.contains(productOID)) {
             ExtendedVar versionValue=FSAMethodTranslator.getStatus(host,versionMibNode.getNumberedOIDString());

             String version;

             // A missing status value still lists the product, using the localized
             // no-installed-version text.
             if (versionValue!=null)
               version=versionValue.toString();
             else
               version=Resources.get("noInstalledVersionString");

             String hotfixes=getHotfixes(host,productOID);

             xmlDomainComponent.appendChild(getXMLConfigurationDataEntry(productMibNode.toString(),
                                                                         version,
                                                                         null,
                                                                         hotfixes));
           }
         }

         // A host with no matching products is left out of the report.
         if (xmlDomainComponent.getChildNodes().getLength()>0)
           xmlType.appendChild(xmlDomainComponent);
       }
       else
         if (!recursiveFlag) {
           // Breadth-first work queue of domains: entries are taken from the front and non-host
           // children are added at the back, so every level below the selected domain is visited.
           FArrayList newSubDomains=new FArrayList();
              // Maps product name to a map from VersionAndHotfixes to a one-element int[] host
              // counter.
              Map productHash=new HashMap(size+size/2);

           Element xmlDomainComponent=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_DOMAINCOMPONENT);
           xmlDomainComponent.setAttribute(ConfigurationReportType.XML_ATTRIBUTE_DOMAINCOMPONENTPATH,
                                           getDomainPath(domainComponent));
           xmlDomainComponent.setAttribute(ConfigurationReportType.XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN,
                                           domainComponent.toString());

           newSubDomains.add(domainComponent);

           while (!newSubDomains.isEmpty()) {
             // Every non-host entry in the queue is cast to SuperDomain to read its children.
             SuperDomain parentDomain=(SuperDomain)newSubDomains.get(0);

             newSubDomains.remove(0);

             int subDomainCount=parentDomain.getChildCount();
             Domain[] subDomains=new Domain[subDomainCount];

             parentDomain.getChildren(subDomains);

             // Children are visited last to first; order does not affect the result because hosts
             // are only counted.
             while (--subDomainCount>=0) {
               Domain subDomain=subDomains[subDomainCount];

               if (!subDomain.isHost()) {
                 newSubDomains.add(subDomain);
               }
               else {
                 Host host=(Host)subDomain;

                 for (int j=0 ; j<size ; j++) {

                   MIBNode productMibNode=((MIB)products.get(j)).getCompany().getProduct();
                   String productName=productMibNode.toString();
                   String productOID=productMibNode.getNumberedOIDString();

                   MIBNode versionMibNode=FSAMethodTranslator.getMIBNode(productOID+".2.1");

                   if (versionMibNode!=null  &&  versionMibNode instanceof MIBLeaf  &&  affectedOIDs.contains(productOID)) {
                     ExtendedVar versionValue=FSAMethodTranslator.getStatus(host,versionMibNode.getNumberedOIDString());

                     String version;

                     if (versionValue!=null)
                       version=versionValue.toString();
                     else
                       version=Resources.get("noInstalledVersionString");

                     String hotfixes=getHotfixes(host,productOID);
                     // Hosts whose version and hotfix strings match, ignoring case, share one key
                     // and so one counter.
                     VersionAndHotfixes versionAndHotfixes=new VersionAndHotfixes(version,hotfixes);

                     Map versionHash=(HashMap)productHash.get(productName);

                     if (versionHash==null) {
                       versionHash=new HashMap(7);
                       // A mutable int[] lets later hits increment in place without a second put.
                       // Example: three hosts with ("5.0","") and one with ("5.0","KB1") give two
                       // keys with counts 3 and 1.
                       versionHash.put(versionAndHotfixes,new int[]{1});
                       productHash.put(productName,versionHash);
                     }
                     else {
                       int[] count=(int[])versionHash.get(versionAndHotfixes);

                       if (count!=null)
                         count[0]++;
                       else
                         versionHash.put(versionAndHotfixes,new int[]{1});
                     }
                   }
                 }
               }
             }
           }

           // Entries follow the product MIB list order; products found on no host are skipped.
           for (int j=0 ; j<products.size() ; j++) {

              String productName=((MIB)products.get(j)).getCompany().getProduct().toString();
              Map versionHash=(Map)productHash.get(productName);

              if (versionHash!=null) {
                // Within a product, entries are listed in the order given by versions.sort().
                FArrayList versions=new FArrayList(versionHash.keySet());
                versions.sort();

                for (int k=0 ; k<versions.size() ; k++) {
                  VersionAndHotfixes versionAndHotfixes=(VersionAndHotfixes)versions.get(k);
                  int[] count=(int[])versionHash.get(versionAndHotfixes);
                  xmlDomainComponent.appendChild(getXMLConfigurationDataEntry(productName,
                                                                              versionAndHotfixes.version,
                                                                              Integer.toString(count[0]),
                                                                              versionAndHotfixes.hotfixes));
                }
              }
           }

           // The domain element is appended even when no product entries were added, unlike the
           // host branch.
           xmlType.appendChild(xmlDomainComponent);
         }
     }

     checkStopped();

     return(xmlDocument);
   }

   /**
    * Returns the non-blank values of the second field of each row in the product's hotfix table,
    * trimmed and joined with ", ". It returns "" when the table node is not in the MIB, or the
    * host has no status for it, or the status is not a Table. Example: values " KB1 ", "" and
    * "KB2" give "KB1, KB2".
    */
   private String getHotfixes(Host host, String productOID)
   {
     String hotfixesTableOID=productOID+".2.9.10";

     if (FSAMethodTranslator.getMIBNode(hotfixesTableOID)!=null) {
       ExtendedVar hotfixesValue=FSAMethodTranslator.getStatus(host,hotfixesTableOID);

       if (hotfixesValue!=null  &&  hotfixesValue instanceof Table) {

         Table hotfixesTable=(Table)hotfixesValue;

         int hotfixesTableSize=hotfixesTable.size();
         // Initial capacity allows about 12 characters per row.
         StringBuffer hotfixesBuffer=new StringBuffer(12*hotfixesTableSize);

         for (int rowIndex=0 ; rowIndex<hotfixesTableSize ; rowIndex++) {

            Row row=hotfixesTable.rowAt(rowIndex);

            // Rows with fewer than two fields carry no ID and are skipped.
            if (row.size()>=2) {
              SnmpVar idValue=row.fieldAt(1);

              if (idValue!=null) {
                String id=idValue.toString().trim();

                if (id.length()>0) {
                  if (hotfixesBuffer.length()>0)
                    hotfixesBuffer.append(", ");

                  hotfixesBuffer.append(id);
                }
              }
            }
          }

          return(hotfixesBuffer.toString());
        }
      }

      return("");
    }

   /**
    * Joins the names of all ancestors, root first, with "/" and leaves out the component's own
    * name. Example: a host under domain B under top-level domain A gives "A/B"; a component with
    * no parent gives "".
    */
   private String getDomainPath(Domain domainComponent) {
     String path="";

     Domain parent=domainComponent.getParent();

     // Traverse the domain component hierarchy upwards
     while (parent!=null) {
       // Each step prepends the parent's name, so the loop ends with "/A/B" before the first slash
       // is removed.
       path="/"+parent.toString()+path;
       parent=parent.getParent();
     }

     // Remove the leading slash
     if (path.length()>0)
       path=path.substring(1);

     return(path);
   }

   /**
    * Wraps product_name, version, hotfixes and an optional count inside installed_product inside
    * configuration_data_entry. It uses xmlDocument, so it needs the document set by
    * collectReportData.
    */
   private Element getXMLConfigurationDataEntry(String product,
                                                String version,
                                                String count,
                                                String hotfixes)
   {
     Element xmlProduct=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_PRODUCT);
     xmlProduct.appendChild(xmlDocument.createTextNode(product));

     Element xmlVersion=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_VERSION);
     xmlVersion.appendChild(xmlDocument.createTextNode(version));

     Element xmlHotfixes=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_HOTFIXES);
     xmlHotfixes.appendChild(xmlDocument.createTextNode(hotfixes));

     Element xmlInstalledProductDataType=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_INSTALLEDPRODUCTDATATYPE);
     xmlInstalledProductDataType.appendChild(xmlProduct);
     xmlInstalledProductDataType.appendChild(xmlVersion);
     xmlInstalledProductDataType.appendChild(xmlHotfixes);

     // Host entries pass null and get no count element; domain entries pass the host count.
     if (count!=null) {
       Element xmlCount=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_COUNT);
       xmlCount.appendChild(xmlDocument.createTextNode(count));
       xmlInstalledProductDataType.appendChild(xmlCount);
     }

     Element xmlConfigurationDataEntry=xmlDocument.createElement(ConfigurationReportType.XML_ELEMENT_CONFIGURATIONDATAENTRY);
     xmlConfigurationDataEntry.appendChild(xmlInstalledProductDataType);

     return(xmlConfigurationDataEntry);
   }

   /**
    * Same ID string as the panel class; lowercased, it names the report's type element.
    */
   public String getReportTypeID() {
     return("Configuration");
   }

   public String getReportTypeName() {
     return(Resources.get("ReportTypeID"));
   }

   /**
    * Key that groups hosts by version and hotfix string; equals and compareTo both ignore case.
    */
   private static final class VersionAndHotfixes implements Comparable {

      final String version;
      final String hotfixes;

      VersionAndHotfixes(String version,
                         String hotfixes)
      {
        this.version=version;
        this.hotfixes=hotfixes;
      }

      public int hashCode() {
        return(version.hashCode()^hotfixes.hashCode());
      }

      public boolean equals(Object obj) {
        VersionAndHotfixes v=(VersionAndHotfixes)obj;
        return(version.equalsIgnoreCase(v.version)  &&  hotfixes.equalsIgnoreCase(v.hotfixes));
      }

      /**
       * Orders by version first, with hotfixes breaking ties; ("5.0","KB1") sorts before
       * ("5.0","KB2"), which sorts before ("6.0","").
       */
      public int compareTo(Object o) {
        VersionAndHotfixes v=(VersionAndHotfixes)o;

        int res=version.compareToIgnoreCase(v.version);

        if (res==0)
          res=hotfixes.compareToIgnoreCase(v.hotfixes);

        return(res);
      }
    }
  }
