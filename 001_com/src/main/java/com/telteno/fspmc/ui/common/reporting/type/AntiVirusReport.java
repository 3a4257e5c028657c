package com.telteno.fspmc.ui.common.reporting.type;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * <b>Antivirus</b> report implementation.
 */
final class AntiVirusReport extends Report {

	/** XML element for the report */
	private static final String XML_ELEMENT_REPORT = "report";

	/** XML attribute for report creation time */
	private static final String XML_ATTRIBUTE_CREATION_TIME = "time";

	/** XML element for a domain component */
	private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";

	/** Attribute for a domain component's domain name */
	private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";

    /** Attribute for a domain component's host name */
    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";

	/** Attribute for a domain component's path */
	private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";

	/** Attribute if AV is present for the host. */
	private static final String XML_ATTRIBUTE_AV_PRESENT = "av_present";

    /** XML element for the host's name for the AV data entry. */
    private static final String XML_ELEMENT_HOSTNAME = "host_name";

	/**
	 * XML element for the AV details of the host.
	 */
	private static final String XML_ELEMENT_ANTIVIRUSDATAENTRY = "antivirus_data_entry";

	/** XML element for the antivirus product. */
	private static final String XML_ELEMENT_ANTIVIRUSPRODUCT = "antivirus_product";
    
	/**
	 * XML element for the product's version.
	 */
	private static final String XML_ELEMENT_ANTIVIRUSVERSION = "antivirus_version";

	/**
	 * Anti-virus database ID.
	 */
	private static final String XML_ELEMENT_DATABASEID = "database_id";

	/**
	 * Anti-virus database name.
	 */
	private static final String XML_ELEMENT_DATABASENAME = "database_name";

	/**
	 * Anti-virus database status.
	 */
	private static final String XML_ELEMENT_DATABASESTATUS = "database_status";

	/**
	 * Attribute for status ID.
	 */
	private static final String XML_ATTRIBUTE_DATABASESTATUS_ID = "id";

	/**
	 * Anti-virus database version.
	 */
	private static final String XML_ELEMENT_DATABASEVERSION = "database_version";

	/**
	 * Anti-virus database date.
	 */
	private static final String XML_ELEMENT_DATABASEDATE = "database_date";

	/**
	 * Anti-virus database time stamp for timing purposes.
	 */
	private static final String XML_ATTRIBUTE_DATABASETIMESTAMP = "database_time_stamp";

	/**
	 * Workstation version OID, presence means we have AV installed.
	 */
	private static final String AV_WKS_VERSION_OID = "1.3.6.1.4.1.2213.12.2.1";

	/**
	 * Server version OID, if workstation version fails, try this one.
	 */
	private static final String AV_SRV_VERSION_OID = "1.3.6.1.4.1.2213.31.2.1";

	/**
	 * Plugins OID for workstation anti-virus.
	 */
	private static final String AV_WKS_PLUGINS_OID = "1.3.6.1.4.1.2213.12.2.12";

	/**
	 * Plugins OID for server anti-virus.
	 */
	private static final String AV_SRV_PLUGINS_OID = "1.3.6.1.4.1.2213.31.2.12";

	/**
	 * Parsing tries these formats from the last entry back, so the ones with a time of day come
	 * before the date-only ones. Parsing starts at position 0 and ignores trailing text, so
	 * "MM/dd/yy" would also accept "12/31/05 10:00:00" and drop its time.
	 */
	private static final DateFormat[] databaseDateFormatsInStatus = { new SimpleDateFormat("MM/dd/yy"),
			new SimpleDateFormat("yyyy-MM-dd"), new SimpleDateFormat("MM/dd/yy hh:mm:ss"),
			new SimpleDateFormat("yyyy-MM-dd hh:mm:ss") };

	/**
	 * Creates a new <code>AntiVirusReport</code> from the given parameters.
	 *
	 * @param fspmc
	 *            the FSPMC API instance
	 * @param observer
	 *            an observer to be used for notifying progress of this report
	 */
	AntiVirusReport(FspmcApi fspmc, ReportGeneration generation, ReportGenerationObserver observer,
			Properties reportConfig, boolean recursive, List domains, List oids) {
		super(fspmc, generation, reportConfig, recursive, domains, oids);

		// Create XML elements.
		Element rootReportElement = domDocument.createElement(XML_ELEMENT_REPORT);
		// The creation time is written with full date and time styles in the default locale.
		rootReportElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME,
				DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date(getCreationTime())));
		domDocument.appendChild(rootReportElement);
		// The child element is named after the report type ID, so "AntiVirus" becomes "antivirus".
		// A fixed locale keeps the lowercase mapping independent of the default locale.
		Element reportTypeElement = domDocument.createElement(getReportTypeID().toLowerCase(Locale.ENGLISH));
		rootReportElement.appendChild(reportTypeElement);

		// Each flag records whether that AV variant's version OID resolves to a MIB node. The
		// status queries for each variant below run only when its flag is set.
		boolean avWksMibAvailable = getMIBNode(AV_WKS_VERSION_OID) != null;
		boolean avSrvMibAvailable = getMIBNode(AV_SRV_VERSION_OID) != null;

		// If neither MIB is available, there is nothing to report
		if (avWksMibAvailable == false && avSrvMibAvailable == false) {
			// The document then holds only the root and the empty type element.
			return;
		}

		// For each domain component
		for (int i = 0; i < domains.size(); i++) {
			// Cancellation is checked before each domain component and once more after the last
			// one.
			generation.checkCanceled();
			observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));

			Domain domainComponent = (Domain) domains.get(i);

			// Hosts are reported directly. Other components produce output only when recursive is
			// false; with recursive true they add nothing here.
			if (domainComponent instanceof Host) {
				Host host = (Host) domainComponent;
				boolean includeHostInReport = false;

				Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
				xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(host));
				xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, host.toString());

				// The workstation MIB is tried first, and the server MIB only if the first yields
				// no version. After this block, oid is non-null exactly when version is non-null,
				// and oid is the base OID of the variant found.
				ExtendedVar version = null;
				Table table;
				String oid;

				// See if we have anti-virus from the workstation
				if (avWksMibAvailable && (version = fspmc.getStatusManager().getStatus(host, AV_WKS_VERSION_OID)) != null) {
					table = (Table) fspmc.getStatusManager().getStatus(host, AV_WKS_PLUGINS_OID);
					oid = "1.3.6.1.4.1.2213.12";
				} // See if we have anti-virus from the server MIB
				else if (avSrvMibAvailable && (version = fspmc.getStatusManager().getStatus(host, AV_SRV_VERSION_OID)) != null) {
					table = (Table) fspmc.getStatusManager().getStatus(host, AV_SRV_PLUGINS_OID);
					oid = "1.3.6.1.4.1.2213.31";
				} else {
					table = null;
					oid = null;
				}

				// "na" marks a host without status information, "false" one without an AV version,
				// and "true" one with AV. Hosts marked "na" or "false" are always included in the
				// report.
				String avPresent;
				if (fspmc.getStatusManager().isStatusInfoAvailable(host) == false) {
					avPresent = "na";
					includeHostInReport = true; // include when state info not
												// available
				} else if (oid == null) {
					avPresent = "false";
					includeHostInReport = true; // include when no AV is present
				} else {
					avPresent = "true";
				}
				xmlDomainComponent.setAttribute(XML_ATTRIBUTE_AV_PRESENT, avPresent);

				// A host with AV is left out only when its table has rows and none of them pass
				// the date filter.
				if (table != null && table.size() > 0) {
					int rowCount = table.size();
					for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
						Row row = table.rowAt(rowIndex);
						// Row fields are read as 0 ID, 1 name, 2 status, 3 version and 4 date.
						SnmpVar dateValue = row.fieldAt(4);

						// compare the database date to the property selected.
						long time = getDatabaseDateInMillis(dateValue) / 1000;
						// The config "value" must be a decimal integer number of seconds, or -1; a
						// missing or non-numeric value makes parseLong throw. Example: with value
						// 86400 and the clock at 1,000,000,000 s, the cutoff is 999,913,600, so
						// only databases dated at or before that are included. An unparsable date
						// gives time 0 and so always passes.
						long reftime = Long.parseLong(reportConfig.getProperty("value"));

						// case -1: include all regardless of the database date.
						if (reftime == -1 || time <= (System.currentTimeMillis() / 1000 - reftime)) {
							Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);
							xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(getMIBNode(oid)));
							// oid + ".2.1" rebuilds the version OID of the variant found. For
							// example, "1.3.6.1.4.1.2213.12" gives AV_WKS_VERSION_OID.
							xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(domainComponent, getMIBNode(oid + ".2.1")));
							xmlAntiVirusDataEntry.appendChild(getDatabaseIDElement(row.fieldAt(0)));
							xmlAntiVirusDataEntry.appendChild(getDatabaseNameElement(row.fieldAt(1)));
							xmlAntiVirusDataEntry.appendChild(getDatabaseStatusElement(row.fieldAt(2)));
							xmlAntiVirusDataEntry.appendChild(getDatabaseVersionElement(row.fieldAt(3)));
							xmlAntiVirusDataEntry.appendChild(getDatabaseDateElement(dateValue, time));

							xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
							includeHostInReport = true; // a matching database entry was added
						}
					}
				} else if (version != null) {
					// Host has AV but no databases installed, add it now.
					Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);
					xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(getMIBNode(oid)));
					xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(domainComponent, getMIBNode(oid + ".2.1")));
					xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
					includeHostInReport = true;
				}

				if (includeHostInReport == true) {
					reportTypeElement.appendChild(xmlDomainComponent);
				}
			} else {
				// Without recursion, the selected domain gets a single domain_component. Hosts
				// anywhere beneath it are listed inside it as entries, each tagged with its host
				// name.
				if (recursive == false) {

					// Treat this just like a host, adding a domain component
					List newSubDomains = new ArrayList();

					Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
					xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domainComponent));
					xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domainComponent.toString());
					// The domain component is appended even if no host beneath it yields an entry.
					reportTypeElement.appendChild(xmlDomainComponent);

					newSubDomains.add(domainComponent);

					// This is a breadth-first walk with newSubDomains as a FIFO queue, seeded with
					// the selected domain. Every queued item is cast to SuperDomain on removal,
					// and every child that is not a SuperDomain is cast to Host.
					while (newSubDomains.isEmpty() == false) {
						SuperDomain parentDomain = (SuperDomain) newSubDomains.get(0);
						newSubDomains.remove(0);

						Domain[] subDomains = parentDomain.getChildren();

						int subDomainCount = subDomains.length;
						for (int subDomainIndex = 0; subDomainIndex < subDomainCount; subDomainIndex++) {
							Domain subDomain = subDomains[subDomainIndex];
							if (subDomain instanceof SuperDomain) {
								newSubDomains.add(subDomain);
							} else {
								Host host = (Host) subDomain;
								Table table = null;
								ExtendedVar version = null;
								String oid = null;

								if (avWksMibAvailable && (version = fspmc.getStatusManager().getStatus(
										host, AV_WKS_VERSION_OID)) != null) {
									table = (Table) fspmc.getStatusManager().getStatus(host,
											AV_WKS_PLUGINS_OID);
									oid = "1.3.6.1.4.1.2213.12";
								} else if (avSrvMibAvailable && (version = fspmc.getStatusManager().getStatus(host, AV_SRV_VERSION_OID)) != null) {
									table = (Table) fspmc.getStatusManager().getStatus(host,
											AV_SRV_PLUGINS_OID);
									oid = "1.3.6.1.4.1.2213.31";
								}

								// Unlike the direct host path, hosts here without status or
								// without AV add nothing, and no per-host inclusion check applies.
								if (table != null && table.size() > 0) {
									int rowCount = table.size();
									for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
										Row row = table.rowAt(rowIndex);
										SnmpVar dateValue = row.fieldAt(4);
										// compare the database date to the property selected.
										long time = getDatabaseDateInMillis(dateValue) / 1000;
										long reftime = Long.parseLong(reportConfig.getProperty("value"));

										// case -1: include all regardless of the database date.
										if (reftime == -1 || time <= (System.currentTimeMillis() / 1000 - reftime)) {
											Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);
											xmlAntiVirusDataEntry.appendChild(getHostNameElement(host));
											xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(getMIBNode(oid)));
											xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(host, getMIBNode(oid + ".2.1")));
											xmlAntiVirusDataEntry.appendChild(getDatabaseIDElement(row.fieldAt(0)));
											xmlAntiVirusDataEntry.appendChild(getDatabaseNameElement(row.fieldAt(1)));
											xmlAntiVirusDataEntry.appendChild(getDatabaseStatusElement(row.fieldAt(2)));
											xmlAntiVirusDataEntry.appendChild(getDatabaseVersionElement(row.fieldAt(3)));
											xmlAntiVirusDataEntry.appendChild(getDatabaseDateElement(dateValue, time));
											xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
										}
									}
								} else if (version != null) {
									Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);
									xmlAntiVirusDataEntry.appendChild(getHostNameElement(host));
									xmlAntiVirusDataEntry.appendChild(getAntiVirusProductElement(getMIBNode(oid)));
									xmlAntiVirusDataEntry.appendChild(getAntiVirusVersionElement(host, getMIBNode(oid + ".2.1")));
									xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
								}
							}
						}
					}
				}
			}
		}

		generation.checkCanceled();
	}

	/**
	 * Get a domain's path excluding the domain. For example, for "domain/host"
	 * return "domain".
	 */
	private String getDomainPath(Domain domainComponent) {
		// Get the domain's path from the domain tree.
		String path = "";
		// Walks up to the root, prepending each ancestor. Example: a host under "root" then "sub"
		// builds "/root/sub" and returns "root/sub"; a component without a parent returns "".
		for (Domain parent = domainComponent.getParent(); parent != null; parent = parent.getParent()) {
			path = '/' + parent.toString() + path;
		}
		if (path.length() > 0) {
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * Get the host name for the data entry.
	 */
	private Element getHostNameElement(Domain domainComponent) {
		return getXMLAntiVirusDataType(XML_ELEMENT_HOSTNAME, domainComponent.toString());
	}

	/**
	 * Get the product name as an XML element.
	 */
	private Element getAntiVirusProductElement(MIBNode mibElement) {
		String value;
		// A missing node or node name yields an empty element rather than none, so every entry
		// keeps the same child layout.
		if (mibElement != null && (value = mibElement.getName()) != null) {
			return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSPRODUCT, value);
		}
		return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSPRODUCT, "");
	}

	/**
	 * Get the anti-virus version as an XML element.
	 */
	private Element getAntiVirusVersionElement(Domain domainComponent, MIBNode mibElement) {
		// Only a leaf node is queried. The component is cast to Host, and both call sites pass a
		// host.
		if (mibElement != null && mibElement instanceof MIBLeaf) {
			SnmpVar value = (SnmpVar) fspmc.getStatusManager().getStatus((Host) domainComponent,
					mibElement.getNumberedOidString());
			if (value != null) {
				return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSVERSION, value.toString());
			}
		}
		return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSVERSION, "");
	}

	/**
	 * Get the Database ID as an XML element.
	 */
	private Element getDatabaseIDElement(SnmpVar value) {
		if (value != null) {
			return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEID, value.toString());
		}
		return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEID, "");
	}

	/**
	 * Get the Database Name for the host in an XML element.
	 */
	private Element getDatabaseNameElement(SnmpVar value) {
		if (value != null) {
			return getXMLAntiVirusDataType(XML_ELEMENT_DATABASENAME, value.toString());
		}
		return getXMLAntiVirusDataType(XML_ELEMENT_DATABASENAME, "");
	}

	/**
	 * Get the database status for the host.
	 */
	private Element getDatabaseStatusElement(SnmpVar value) {
		if (value != null) {
			return getXMLAntiVirusDataType(XML_ELEMENT_DATABASESTATUS, value.toString(), XML_ATTRIBUTE_DATABASESTATUS_ID,
					value.getValue());
		}
		return getXMLAntiVirusDataType(XML_ELEMENT_DATABASESTATUS, "", XML_ATTRIBUTE_DATABASESTATUS_ID, "");
	}

	/**
	 * Get the database version for the host.
	 */
	private Element getDatabaseVersionElement(SnmpVar value) {
		if (value != null) {
			return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEVERSION, value.toString());
		}
		return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEVERSION, "");
	}

	/**
	 * Get the date with the given time.
	 */
	private Element getDatabaseDateElement(SnmpVar value, long time) {
		String strValue;
		if (value != null) {
			strValue = value.toString();
		} else {
			strValue = "";
		}
		return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEDATE, strValue, XML_ATTRIBUTE_DATABASETIMESTAMP,
				Long.toString(time));
	}

	/**
	 * Returns the time of the database in milliseconds.
	 * 
	 * @param value
	 *            <code>SnmpVar</code>, value of the date.
	 * @return <code>long</code>, time of the date in milliseconds since
	 *         01/01/1970, or 0 if the date cannot be parsed
	 * 
	 * @see Date#getTime()
	 */
	private long getDatabaseDateInMillis(SnmpVar value) {
		// Null, empty or blank values return 0, as do values that no format accepts; callers then
		// treat the date as the epoch.
		if (value != null && value.toString().trim().length() > 0) {
			Date dbdate = null;

			// The value should be one of the defined in databaseDateFormatsInStatus.
			for (int i = databaseDateFormatsInStatus.length; --i >= 0;) {
				// Each attempt gets a new position, so parsing always starts at the beginning of
				// the string.
				dbdate = databaseDateFormatsInStatus[i].parse(value.toString(), new ParsePosition(0));
				if (dbdate != null) {
					// Break at first correct format.
					break;
				}
			}

			if (dbdate == null) {
				return 0;
			}

			return dbdate.getTime();
		}
		return 0;
	}

	/**
	 * Creates an XML element with the given name and value.
	 */
	private Element getXMLAntiVirusDataType(String type, String value) {
		return getXMLAntiVirusDataType(type, value, null, null);
	}

	/**
	 * Creates an XML element with the given name and value, along with an
	 * attribute.
	 */
	private Element getXMLAntiVirusDataType(String type, String value, String attr, String attrValue) {
		Element xmlAntiVirusDataType = domDocument.createElement(type);
		// A null value gives an element without text, while an empty string still adds an empty
		// text node.
		if (value != null) {
			xmlAntiVirusDataType.appendChild(domDocument.createTextNode(value));
		}
		// The attribute is set only when both name and value are non-null, so the two-argument
		// overload never adds one.
		if (attr != null && attrValue != null) {
			xmlAntiVirusDataType.setAttribute(attr, attrValue);
		}
		return xmlAntiVirusDataType;
	}

	@Override
	public String getReportTypeID() {
		return "AntiVirus";
	}

}
