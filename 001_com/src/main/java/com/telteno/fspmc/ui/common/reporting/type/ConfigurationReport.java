/*
 * Builds a configuration report as an XML DOM, entirely inside the constructor. The root report
 * element carries the creation time and holds one element named after the lowercased report type
 * ID. Each listed Host gets a domain_component element with one installed-product entry for each
 * selected product. When recursive is false, each non-host domain gets a single domain_component
 * that counts, per product, how many hosts below it share each version-and-hotfixes combination.
 * Versions and hotfix tables are read through the status manager, keyed by OIDs derived from each
 * product MIB's numbered OID.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

final class ConfigurationReport extends Report {
    // Static fields.
    private static final String XML_ELEMENT_REPORT = "report";
    private static final String XML_ATTRIBUTE_CREATION_TIME = "time";
    private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";
    private static final String XML_ELEMENT_CONFIGURATIONDATAENTRY = "configuration_data_entry";
    private static final String XML_ELEMENT_INSTALLEDPRODUCTDATATYPE = "installed_product";
    private static final String XML_ELEMENT_PRODUCT = "product_name";
    private static final String XML_ELEMENT_VERSION = "version";
    private static final String XML_ELEMENT_HOTFIXES = "hotfixes";
    private static final String XML_ELEMENT_COUNT = "count";

    ConfigurationReport(FspmcApi fspmc, ReportGeneration generation, ReportGenerationObserver observer,
    	Properties reportConfig, boolean recursive, List domains, List oids) {
        super(fspmc, generation, reportConfig, recursive, domains, oids);
    	// The report element is appended to domDocument before anything else because it becomes
    	// the document's single root element; every later node hangs below it.
    	Element xmlReport = domDocument.createElement(XML_ELEMENT_REPORT);
    	xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME,
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date(getCreationTime())));
    	domDocument.appendChild(xmlReport);
    	// With getReportTypeID returning "Configuration", the element is named "configuration";
    	// the English locale keeps the lowercasing independent of the default locale's case rules.
    	Element xmlType = domDocument.createElement(getReportTypeID().toLowerCase(Locale.ENGLISH));
    	xmlReport.appendChild(xmlType);
    	// The product MIB list is fetched once and reused for every domain and every host.
    	List products = fspmc.getMibManagerPrv().getProductMibs();
    	for (int i = 0; i < domains.size(); i++) {
            // Cancellation and progress are checked once per entry in domains, not per host inside
            // a domain walk.
            generation.checkCanceled();
            observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));
	    Domain domainComponent = (Domain)domains.get(i);
	    if(domainComponent instanceof Host) {
                Host host = (Host)domainComponent;
                Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                // The path holds only the parent domains (see getDomainPath); the host's own name
                // goes in the separate host attribute.
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domainComponent));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, domainComponent.toString());
                for (int j = 0; j < products.size(); j++) {
                    MIBProduct productMibNode = ((MIB)products.get(j)).getCompany().getProduct();
                    String productOID = productMibNode.getNumberedOidString();
                    MIBNode versionMibNode = getMIBNode(productOID + ".2.1");
                    // A product is reported only if its numbered OID is itself in oids and the
                    // node at its OID plus ".2.1" is a MIBLeaf; that leaf's status value is used
                    // as the version.
                    if (versionMibNode != null  && versionMibNode instanceof MIBLeaf && oids.contains(productOID)) {
                        ExtendedVar versionValue = fspmc.getStatusManager()
                            .getStatus(host, versionMibNode.getNumberedOidString());
                        String version;
                        // A missing status value yields the noInstalledVersionString resource text
                        // instead of dropping the product.
                        if (versionValue != null) {
                            version = versionValue.toString();
                        } else {
                            version = ResourceUtils.getResourceString("noInstalledVersionString");
                        }
			String hotfixes = getHotfixes(host, productOID);
                        // Count is passed as null, so per-host entries carry no count element.
                        xmlDomainComponent.appendChild(getXMLConfigurationDataEntry(productMibNode.toString(),
                                                                                    version, null, hotfixes));
		    }
                }
		// A host with no matching product is left out of the report entirely.
		if(xmlDomainComponent.getChildNodes().getLength() > 0) {
                    xmlType.appendChild(xmlDomainComponent);
                }
	    } else if (!recursive) {
                List newSubDomains = new ArrayList();
                // Maps product name to a map from VersionAndHotfixes to a one-element int array;
                // the array lets a count be incremented in place without putting it back.
                Map productHash = new HashMap(products.size() + products.size() / 2);
                Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domainComponent));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domainComponent.toString());
                newSubDomains.add(domainComponent);
		// Breadth-first walk: the queue starts with the domain itself, is drained from the front,
		// and children are scanned from last to first. Visiting order does not matter, because
		// only totals are kept.
		while (!newSubDomains.isEmpty()) {
                    SuperDomain parentDomain = (SuperDomain)newSubDomains.get(0);
                    newSubDomains.remove(0);
                    Domain[] subDomains = parentDomain.getChildren();
                    int subDomainCount = subDomains.length;
                    while (--subDomainCount >= 0) {
                        Domain subDomain = subDomains[subDomainCount];
                        if (subDomain instanceof SuperDomain) {
                            newSubDomains.add(subDomain);
                        } else {
                            Host host = (Host)subDomain;
                            for (int j = 0; j < products.size(); j++) {
                                MIBNode productMibNode = ((MIB)products.get(j)).getCompany().getProduct();
                                String productName = productMibNode.toString();
                                String productOID = productMibNode.getNumberedOidString();
                                MIBNode versionMibNode = getMIBNode(productOID + ".2.1");
                                if (versionMibNode != null && versionMibNode instanceof MIBLeaf && oids.contains(productOID)) {
                                    ExtendedVar versionValue = fspmc.getStatusManager()
                                        .getStatus(host, versionMibNode.getNumberedOidString());
                                    String version;
                                    if(versionValue != null) {
                                        version = versionValue.toString();
                                    } else {
                                        version = ResourceUtils.getResourceString("noInstalledVersionString");
                                    }
				    String hotfixes = getHotfixes(host, productOID);
                                    VersionAndHotfixes versionAndHotfixes = new VersionAndHotfixes(version, hotfixes);
                                    // Example: hosts A and B report version 2.0 with no hotfixes
                                    // and host C reports 2.0 with "HF1". The result is {(2.0, ""):
                                    // [2], (2.0, "HF1"): [1]}. Keys compare without case, so
                                    // "V2.0" and "v2.0" count together.
                                    Map versionHash = (HashMap)productHash.get(productName);
                                    if (versionHash == null) {
                                        versionHash = new HashMap(7);
                                        versionHash.put(versionAndHotfixes, new int[]{ 1 });
                                        productHash.put(productName, versionHash);
                                    } else {
                                        int[] count = (int[])versionHash.get(versionAndHotfixes);
                                        if (count != null) {
                                            count[0]++;
                                        } else {
                                            versionHash.put(versionAndHotfixes, new int[]{ 1 });
                                        }
                                    }
                                }
			    }
			}
                    }
                }
		// Entries are written in the product list's order, looked up by product name; products
		// with no counted host are skipped.
		for (int j = 0; j < products.size(); j++) {
                    String productName = ((MIB)products.get(j)).getCompany().getProduct().toString();
                    Map versionHash = (Map)productHash.get(productName);
		    if (versionHash != null) {
                        List versions = new ArrayList(versionHash.keySet());
                        // Sorting uses VersionAndHotfixes.compareTo, which compares strings, not
                        // numbers: "1.10" sorts before "1.9".
                        Collections.sort(versions);
			for (int k = 0; k < versions.size(); k++) {
                            VersionAndHotfixes versionAndHotfixes = (VersionAndHotfixes)versions.get(k);
                            int[] count = (int[])versionHash.get(versionAndHotfixes);
                            xmlDomainComponent.appendChild(getXMLConfigurationDataEntry(productName, versionAndHotfixes.version,
                                    Integer.toString(count[0]), versionAndHotfixes.hotfixes));
			}
                    }
		}
                // Unlike the host case, the domain component is appended even when it has no
                // entries.
                xmlType.appendChild(xmlDomainComponent);
            }
        }
        // A final check after the loop, so a cancel during the last domain is still seen.
        generation.checkCanceled();
    }

    // Return a comma-separated list of the hotfix ids reported for the given product on the given managed host.
    private String getHotfixes(Host host, String productOID) {
	// Returns "" when this table OID is not a known MIB node or its status is not a Table, so the
	// result is never null.
	String hotfixesTableOID = productOID + ".2.9.10";
	if (getMIBNode(hotfixesTableOID) != null) {
	    ExtendedVar hotfixesValue = fspmc.getStatusManager().getStatus(host, hotfixesTableOID);
	    if (hotfixesValue != null && hotfixesValue instanceof Table) {
	        // The hotfix id is in the second field of each row.
		Table hotfixesTable = (Table)hotfixesValue;
		int hotfixesTableSize = hotfixesTable.size();
		// Capacity is a rough guess of twelve characters per row.
		StringBuilder hotfixesBuffer = new StringBuilder(12 * hotfixesTableSize);
		for (int rowIndex = 0; rowIndex < hotfixesTableSize; rowIndex++) {
		    Row row = hotfixesTable.rowAt(rowIndex);
		    // Rows with fewer than two fields, null ids or blank ids are skipped. Rows with ids
		    // "KB1", "  " and "KB2" give "KB1, KB2".
		    if (row.size() >= 2) {
			SnmpVar idValue = row.fieldAt(1);
			if (idValue != null) {
			    String id = idValue.toString().trim();
			    if (id.length() > 0) {
			        if (hotfixesBuffer.length() > 0) {
				    hotfixesBuffer.append(", ");
				}
				hotfixesBuffer.append(id);
			    }
			}
		    }
		}
		return hotfixesBuffer.toString();
	    }
        }
	return "";
    }

    // Return the hierarchical path for the given domain component including all its parent domain names, starting with the
    // root domain and ending with the direct parent domain; domain names are separated by slashes and the string does not
    // end with a slash.
    private String getDomainPath(Domain domainComponent) {
	// For a host h in domain B under root A, the loop builds "/B", then "/A/B", and the leading
	// slash is stripped to give "A/B". A component without a parent gets "".
	String path = "";
        for (Domain parent = domainComponent.getParent(); parent != null; parent = parent.getParent()) {
            path = '/' + parent.toString() + path;
	}
	if (path.length() > 0) {
	    path = path.substring(1); // Remove first slash.
        }
        return path;
    }

    /**
     * Builds configuration_data_entry > installed_product > product_name, version, hotfixes, plus
     * count only when count is non-null. An empty hotfixes string still produces an empty hotfixes
     * element.
     */
    private Element getXMLConfigurationDataEntry(String product, String version, String count, String hotfixes) {
	Element xmlProduct = domDocument.createElement(XML_ELEMENT_PRODUCT);
	xmlProduct.appendChild(domDocument.createTextNode(product));
	Element xmlVersion = domDocument.createElement(XML_ELEMENT_VERSION);
	xmlVersion.appendChild(domDocument.createTextNode(version));
	Element xmlHotfixes = domDocument.createElement(XML_ELEMENT_HOTFIXES);
	xmlHotfixes.appendChild(domDocument.createTextNode(hotfixes));
	Element xmlInstalledProductDataType = domDocument.createElement(XML_ELEMENT_INSTALLEDPRODUCTDATATYPE);
	xmlInstalledProductDataType.appendChild(xmlProduct);
	xmlInstalledProductDataType.appendChild(xmlVersion);
	xmlInstalledProductDataType.appendChild(xmlHotfixes);
	if (count != null) {
	    Element xmlCount = domDocument.createElement(XML_ELEMENT_COUNT);
	    xmlCount.appendChild(domDocument.createTextNode(count));
	    xmlInstalledProductDataType.appendChild(xmlCount);
	}
	Element xmlConfigurationDataEntry = domDocument.createElement(XML_ELEMENT_CONFIGURATIONDATAENTRY);
	xmlConfigurationDataEntry.appendChild(xmlInstalledProductDataType);
	return xmlConfigurationDataEntry;
    }

    // Return the report type ID used in report generation API.
    public String getReportTypeID() {
        // ConfigurationReportTypePanel returns the same ID, and the constructor uses its
        // lowercased form as an element name.
        return "Configuration";
    }

    /**
     * Counting key for one version and hotfix-list pair. Equality, hashing and ordering all ignore
     * case. Hotfixes is never null here, because getHotfixes returns "" rather than null.
     */
    private static final class VersionAndHotfixes implements Comparable {
        final String version;
        final String hotfixes;

        VersionAndHotfixes(String version, String hotfixes) {
            this.version = version;
            this.hotfixes = hotfixes;
        }

        public int hashCode() {
            // Both strings are lowercased before hashing so that values equal under
            // equalsIgnoreCase give the same hash; XOR combines the two hashes.
            return version.toLowerCase(Locale.ENGLISH).hashCode() ^ hotfixes.toLowerCase(Locale.ENGLISH).hashCode();
        }

        public boolean equals(Object obj) {
            // Compares version first, then hotfixes, both ignoring case.
            VersionAndHotfixes v = (VersionAndHotfixes)obj;
            return version.equalsIgnoreCase(v.version) && hotfixes.equalsIgnoreCase(v.hotfixes);
        }

        public int compareTo(Object o) {
            VersionAndHotfixes v = (VersionAndHotfixes)o;
            // Example: ("2.0", "HF2") sorts after ("2.0", "HF1") and before ("2.1", ""), because
            // hotfixes are compared only when the versions tie.
            int res = version.compareToIgnoreCase(v.version);
            if (res == 0) {
                res =hotfixes.compareToIgnoreCase(v.hotfixes);
            }
            return res;
        }
    }
}
