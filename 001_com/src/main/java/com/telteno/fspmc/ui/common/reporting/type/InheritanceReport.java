/*
 * Builds an XML DOM report that lists, for each given domain component, the MIB oids whose policy
 * is overridden there instead of inherited. The constructor does all the work in one pass. It
 * creates a root element stamped with the creation time and a child named after the report type.
 * Under that child it adds one domain_component element per domain, with an inheritance_data_entry
 * for each visible overridden node. Private helpers build the label, the leaf value or table rows,
 * validity markers and restriction elements in the inherited domDocument. The oid list must be
 * sorted so that each oid's descendants directly follow it, because skipping a subtree walks
 * forward over the following entries.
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
 * InheritanceReport represents a report containing a list of domain components where
 * inheritance is broken and the list of MIB id's with different values than the
 * inherited ones.
 */
final class InheritanceReport extends Report {
	/**
	 * These constants are the element and attribute names of the generated XML. Changing one
	 * changes the structure of every report this class produces.
	 */
	private static final String XML_ELEMENT_REPORT = "report";
	private static final String XML_ATTRIBUTE_CREATION_TIME = "time";
	private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";
	private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";
	private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";
	private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";
	private static final String XML_ELEMENT_INHERITANCEDATAENTRY = "inheritance_data_entry";
	private static final String XML_ATTRIBUTE_OID = "oid";
	private static final String XML_ATTRIBUTE_INDENT = "indent";
	private static final String XML_ELEMENT_INHERITANCELABEL = "inheritance_label";
	private static final String XML_ELEMENT_INHERITANCEDATATYPE = "policy_data_type";
	private static final String XML_ELEMENT_RESTRICTION = "restrictions";
	private static final String XML_ELEMENT_ACCESSRESTRICTION = "access_restrictions";
	private static final String XML_ELEMENT_HIDDEN = "hidden";
	private static final String XML_ELEMENT_FINAL = "final";
	private static final String XML_ELEMENT_VALUERESTRICTION = "value_restrictions";
	private static final String XML_ELEMENT_RANGE = "range";
	private static final String XML_ELEMENT_LOW = "low";
	private static final String XML_ELEMENT_HIGH = "high";
	private static final String XML_ELEMENT_CHOICE = "choice";
	private static final String XML_ELEMENT_TABLE = "table";
	private static final String XML_ELEMENT_TABLEROW = "table_row";
	private static final String XML_ELEMENT_TABLECOLUMN = "table_column";
	private static final String XML_ATTRIBUTE_TABLECOLUMN = "name";
	private static final String XML_ELEMENT_INVALID = "invalid";
	private static final String XML_ELEMENT_ALLINHERITED = "all_inherited";

	/**
	 * The domains list holds Domain objects and the oids list holds dotted oid Strings.
	 * generation.checkCanceled is polled before each domain and before each oid, so a cancel is
	 * noticed between steps and not in the middle of one.
	 */
	InheritanceReport(final FspmcApi fspmc, final ReportGeneration generation,
			final ReportGenerationObserver observer,
			final Properties reportConfig, final boolean recursive,
			final List domains, List oids) {
		super(fspmc, generation, reportConfig, recursive, domains, oids);

		Element reportRootElement = domDocument.createElement(XML_ELEMENT_REPORT);
		// The creation time is formatted with FULL date and time styles in the default locale.
		reportRootElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat
				.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)
				.format(new Date(getCreationTime())));
		domDocument.appendChild(reportRootElement);

		// The element is named by lowercasing the report type id, which gives "inheritance".
		// Locale.ENGLISH keeps the result the same under locales with special casing rules, such
		// as Turkish dotted and dotless i.
		Element xmlType = domDocument.createElement(getReportTypeID().toLowerCase(Locale.ENGLISH));
		reportRootElement.appendChild(xmlType);

		for (int i = 0; i < domains.size(); i++) {
			generation.checkCanceled();
			// Progress is reported once per domain, not once per oid.
			observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));

			final Domain domainComponent = (Domain) domains.get(i);
			final Element xmlDomainComponent = getXMLDomainComponent(domainComponent);
			xmlType.appendChild(xmlDomainComponent);

			for (int j=0; j < oids.size(); j++) {
				generation.checkCanceled();
				String oid = (String) oids.get(j);
				// If no MIB is found for an oid, only that oid is skipped. Its descendants are
				// still looked up one by one.
				MIB mib = fspmc.getMIBManager().getMib(oid);

				if (mib == null) {
					continue;
				}

				// The MIB version is looked up per domain, so the node, and later the table
				// columns, match the MIB version that domain uses.
				int mibVersion = fspmc.getStatusManager().getDomainMibVersion(mib,
						domainComponent);
				MIBNode mibElement = mib.getNode(oid, mibVersion);

				if (mibElement == null) {
					continue;
				}

				// This three-way branch decides the oid's fate. Product children other than ids 1
				// and 3 skip their subtree. Visible nodes are checked for an override. Invisible
				// nodes skip their subtree.
				final MIBNode parent = mibElement.getParent();
				// Skip direct children of a product, except ids 1 and 3,
				// together with all oids below them.
				if (parent != null && parent instanceof MIBProduct &&
						mibElement.getId() != 1 &&
						mibElement.getId() != 3) {
					// Skipping descendants relies on the oid list being sorted so each oid's
					// descendants follow it directly. The match is the oid and a dot, so
					// "1.2.10" does not count as below "1.2.1". The final j-- offsets the for-loop's
					// own j++.
					j++;
					while(j < oids.size() && (((String) oids.get(j)).startsWith(oid + "."))) {
						j++;
					}
					j--;
				} else if (mibElement.isVisible()) {

					// Skip nodes whose parent is a table or table entry;
					// report only the overridden ones
					final boolean overwritten = parent != null &&
							!(parent instanceof MIBTableEntry || parent instanceof MIBTable) &&
							fspmc.getPolicyManager().isOverridden(domainComponent, mibElement);
					// Only overridden nodes get an entry. A node that is not overridden does not
					// advance j, so its descendants are still examined and may each be reported on
					// their own.
					if (overwritten) {
						final Element xmlInheritanceDataEntry = domDocument.createElement(XML_ELEMENT_INHERITANCEDATAENTRY);
						xmlInheritanceDataEntry.setAttribute(XML_ATTRIBUTE_OID, oid);
						// The indent attribute comes from the oid depth. For example, a
						// nine-component oid gives "16".
						xmlInheritanceDataEntry.setAttribute(XML_ATTRIBUTE_INDENT, getIndent(oid));
						xmlDomainComponent.appendChild(xmlInheritanceDataEntry);

						final Element xmlInheritanceDataLabel = getXMLInheritanceDataLabel(mibElement.getName());
						xmlInheritanceDataEntry.appendChild(xmlInheritanceDataLabel);

						// Both variables are assigned inside the branch conditions below. Each one
						// is used only in the branch whose condition set it.
						ExtendedVar policyValue = null;
						Element xmlTable = null;

						// Add the overridden policy value as a leaf value,
						// otherwise as a table, otherwise leave it out
						if (mibElement instanceof MIBLeaf && (policyValue = fspmc.getPolicyManager().getPolicy(domainComponent, mibElement)) != null) {

							final Element xmlInheritanceDataType = domDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
							xmlInheritanceDataEntry.appendChild(xmlInheritanceDataType);

							// The invalid marker is appended before the value element, so in the
							// leaf case it comes first inside policy_data_type.
							if (!isValid((MIBLeaf) mibElement, policyValue)) {
								final Element xmlValueElement = domDocument.createElement(XML_ELEMENT_INVALID);
								xmlInheritanceDataType.appendChild(xmlValueElement);
							}

							// The tag of the value element comes from getElementName for the leaf,
							// and its text is the policy value's string form.
							final Element xmlDataValue = getXMLInheritanceDataType(
									getElementName((MIBLeaf) mibElement),
									policyValue);
							xmlInheritanceDataType.appendChild(xmlDataValue);

							final Element xmlRestriction = getXMLRestriction((MIBLeaf) mibElement, policyValue);
							if (xmlRestriction != null) {
								xmlInheritanceDataEntry.appendChild(xmlRestriction);
							}
						} else if (mibElement instanceof MIBTable && (xmlTable = getXMLTable(((MIBTable) mibElement).getEntry(mibVersion), fspmc.getPolicyManager().getPolicy(domainComponent, mibElement), mibVersion)) != null) {

							// A table entry gets a policy_data_type element only when getXMLTable
							// returned a table with at least one non-inherited row. Otherwise the
							// entry holds just its label.
							final Element xmlInheritanceDataType = domDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
							xmlInheritanceDataEntry.appendChild(xmlInheritanceDataType);
							xmlInheritanceDataType.appendChild(xmlTable);
						}
					}
				} else {

					// Skip all oids below a node that is not visible
					j++;
					// This is the same forward skip as for product children. All oids that start
					// with this oid plus a dot are passed over, and the final j-- offsets the
					// loop's j++.
					while(j < oids.size() && (((String) oids.get(j)).startsWith(oid + "."))) {
						j++;
					}
					j--;

				}
			}

			// Add inherited state if nothing has been overwritten in component.
			if (xmlDomainComponent.getChildNodes().getLength() == 0) {
				// Only inheritance_data_entry elements are appended to the component, so zero
				// children means no oid was reported as overridden. The all_inherited marker is
				// added instead.
				xmlDomainComponent.appendChild(getXMLAllInherited(domainComponent));
			}
		}
	}

	/**
	 * An SnmpVar value is invalid if it reports itself invalid, or if its restriction rejects its
	 * type or its value. After that, for any value type, a null or blank value is invalid only
	 * when the leaf is required. For example, an empty string on a required leaf returns false,
	 * while on an optional leaf it returns true. Values that are not SnmpVar skip the first
	 * checks.
	 */
	private boolean isValid(MIBLeaf leaf, ExtendedVar value) {
		if (value != null && value instanceof SnmpVar) {
			SnmpVar varValue = (SnmpVar) value;

			if (!varValue.isValid()) {
				return false;
			}

			PolicyRestriction restr = varValue.getPolicyRestriction();
			if (restr != null) {
				if (!restr.isCorrect(varValue.getType()) || !restr.isAcceptable(varValue)) {
					return false;
				}
			}
		}

		// consider a null or EMPTY value VALID only if not required by MIB
		return ((value == null || value.toString().trim().length() == 0) && leaf.isRequired()) == false;
	}

	/**
	 * Counts the dot-separated components of the oid. Eight components give 0, and each extra
	 * level adds 16. For example, "1.3.6.1.4.1.9.2.5" has 9 tokens, so (9 - 8) * 16 = "16". An oid
	 * with fewer than eight components gives a negative value. StringTokenizer ignores empty
	 * tokens, such as those from a doubled dot.
	 */
	private String getIndent(String oid) {
		StringTokenizer st = new StringTokenizer(oid, ".");

		return String.valueOf((st.countTokens() - 8) * 16);
	}

	/**
	 * The marker's text names the parent the component inherits from. A component with no parent
	 * gets an empty all_inherited element.
	 */
	private Element getXMLAllInherited(final Domain domainComponent) {
		final Element xmlAllInherited = domDocument.createElement(XML_ELEMENT_ALLINHERITED);
		final Domain parent = domainComponent.getParent();
		if (parent != null) {
			xmlAllInherited.appendChild(domDocument.createTextNode(parent.toString()));
		}
		return xmlAllInherited;
	}

	private Element getXMLInheritanceDataLabel(final String label) {
		final Element xmlInheritanceDataLabel = domDocument.createElement(XML_ELEMENT_INHERITANCELABEL);
		xmlInheritanceDataLabel.appendChild(domDocument.createTextNode(label));
		return xmlInheritanceDataLabel;
	}

	/**
	 * The type argument becomes the element's tag name, so it must be a legal XML name. A null
	 * value gives empty text.
	 */
	private Element getXMLInheritanceDataType(final String type, final ExtendedVar policyValue) {
		final String value = policyValue != null ? policyValue.toString() : "";

		final Element xmlInheritanceDataType = domDocument.createElement(type);
		xmlInheritanceDataType.appendChild(domDocument.createTextNode(value));
		return xmlInheritanceDataType;
	}

	/**
	 * Builds a slash-separated path of the component's ancestors, root first, leaving out the
	 * component itself. For example, a component under B, which is under root A, yields "A/B". A
	 * root component yields "". The substring call removes the leading slash added by the first
	 * prepend.
	 */
	private String getDomainPath(final Domain domainComponent) {
		String path = "";
		for (Domain parent = domainComponent.getParent(); parent != null; parent = parent.getParent()) {
			path = '/' + parent.toString() + path;
		}
		if (path.length() > 0) {
			path = path.substring(1);
		}
		return path;
	}

	private Element getXMLDomainComponent(final Domain domain) {
		final Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
		xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domain));

		// A Host gets the host attribute and any other domain gets the domain attribute. An
		// element never carries both.
		if (domain instanceof Host) {
			xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, domain.toString());
		} else {
			xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domain.toString());
		}
		return xmlDomainComponent;
	}

	/**
	 * Emits one table_row per non-inherited row and one table_column per child of the table entry
	 * for the given MIB version. Fields are read by column position, so a row's field order must
	 * follow the entry's child order. The policy must be an RITable and each column node a MIBLeaf
	 * for the casts to succeed. Returns null when no row was emitted, which includes a null table.
	 */
	private Element getXMLTable(final MIBTableEntry mibTableEntry, final ExtendedVar table, final int mibVersion) {
		final Element xmlTable = domDocument.createElement(XML_ELEMENT_TABLE);

		if (table != null) {
			int j = 0;
			// The loop header increments j even when a row is skipped with continue. That keeps j
			// equal to the row's position in the enumeration, which isRowInheritedAt needs.
			for (Enumeration e = ((RITable) table).rows(); e.hasMoreElements(); j++) {
				final Row row = (Row) e.nextElement();

				if (((RITable) table).isRowInheritedAt(j)) {
					continue;
				}

				final Element xmlTableRow = domDocument.createElement(XML_ELEMENT_TABLEROW);
				xmlTable.appendChild(xmlTableRow);

				for (int i = 0; i < mibTableEntry.getChildrenNumber(mibVersion); i++) {
					final SnmpVar field =  row.fieldAt(i);
					final MIBNode columnMibNode = mibTableEntry.getChildAt(i, mibVersion);

					final Element xmlTableColumn = domDocument.createElement(XML_ELEMENT_TABLECOLUMN);
					xmlTableColumn.setAttribute(XML_ATTRIBUTE_TABLECOLUMN, columnMibNode.getName());

					final Element xmlInheritanceDataType = domDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
					// Unlike the leaf case, here the value element is appended before the invalid
					// marker inside policy_data_type.
					xmlInheritanceDataType.appendChild(getXMLInheritanceDataType(getElementName((MIBLeaf) columnMibNode), field));

					if (!isValid((MIBLeaf) columnMibNode, field)) {
						final Element xmlValueElement = domDocument.createElement(XML_ELEMENT_INVALID);
						xmlInheritanceDataType.appendChild(xmlValueElement);
					}

					xmlTableColumn.appendChild(xmlInheritanceDataType);

					final Element xmlColumnRestriction = getXMLRestriction((MIBLeaf) columnMibNode, field);
					if (xmlColumnRestriction != null) {
						xmlTableColumn.appendChild(xmlColumnRestriction);
					}

					xmlTableRow.appendChild(xmlTableColumn);
				}
			}
		}

		return xmlTable.hasChildNodes() ? xmlTable : null;
	}

	/**
	 * The value is cast to SnmpVar to read its restriction, and a null value yields no
	 * restriction. Access flags go under access_restrictions. A range or a choice list goes under
	 * value_restrictions.
	 */
	private Element getXMLRestriction(final MIBLeaf mibElement, final ExtendedVar policyValue) {
		final PolicyRestriction restriction = policyValue != null ? ((SnmpVar) policyValue).getPolicyRestriction() : null;

		Element xmlRestriction = null;
		if (restriction != null) {
			xmlRestriction = domDocument.createElement(XML_ELEMENT_RESTRICTION);

			// Access restrictions
			if (restriction.isHidden() || restriction.isFinal()) {
				final Element xmlAccessRestriction = domDocument.createElement(XML_ELEMENT_ACCESSRESTRICTION);
				xmlRestriction.appendChild(xmlAccessRestriction);

				if (restriction.isHidden()) {
					final Element xmlAccessRestrictionHidden = domDocument.createElement(XML_ELEMENT_HIDDEN);
					xmlAccessRestriction.appendChild(xmlAccessRestrictionHidden);
				}

				if (restriction.isFinal()) {
					final Element xmlAccessRestrictionFinal = domDocument.createElement(XML_ELEMENT_FINAL);
					xmlAccessRestriction.appendChild(xmlAccessRestrictionFinal);
				}
			}

			// Value restriction
			if ((Object) restriction instanceof PolicyRange) {
				final Element xmlValueRestriction = domDocument.createElement(XML_ELEMENT_VALUERESTRICTION);
				xmlRestriction.appendChild(xmlValueRestriction);

				final Element xmlRangeRestriction = domDocument.createElement(XML_ELEMENT_RANGE);
				xmlValueRestriction.appendChild(xmlRangeRestriction);

				final Element xmlRangeRestrictionLow = domDocument.createElement(XML_ELEMENT_LOW);
				if (policyValue instanceof SnmpTimeticks) {
					xmlRangeRestrictionLow.appendChild(domDocument.createTextNode(SnmpTimeticks.toString((((PolicyRange) (Object) restriction).getLongLower()))));
				} else {
					xmlRangeRestrictionLow.appendChild(domDocument.createTextNode(((PolicyRange) (Object) restriction).getLower()));
				}
				xmlRangeRestriction.appendChild(xmlRangeRestrictionLow);

				final Element xmlRangeRestrictionHigh = domDocument.createElement(XML_ELEMENT_HIGH);
				if (policyValue instanceof SnmpTimeticks) {
					xmlRangeRestrictionHigh.appendChild(domDocument.createTextNode(SnmpTimeticks.toString((((PolicyRange) (Object) restriction).getLongHigher()))));
				} else {
					xmlRangeRestrictionHigh.appendChild(domDocument.createTextNode(((PolicyRange) (Object) restriction).getHigher()));
				}
				xmlRangeRestriction.appendChild(xmlRangeRestrictionHigh);
			} else if (restriction instanceof PolicyChoice && mibElement != null) {
				// Each allowed choice becomes choice, then policy_data_type, then an element named
				// for the leaf, holding the choice's text. This mirrors the layout of a leaf
				// value.
				final Element xmlValueRestriction = domDocument.createElement(XML_ELEMENT_VALUERESTRICTION);
				xmlRestriction.appendChild(xmlValueRestriction);

				for (Enumeration e = ((PolicyChoice) restriction).choices(); e.hasMoreElements();) {
					final SnmpVar choice = (SnmpVar) e.nextElement();
					final Element xmlChoiceRestriction = domDocument.createElement(XML_ELEMENT_CHOICE);
					xmlValueRestriction.appendChild(xmlChoiceRestriction);

					final Element xmlChoiceDataType = domDocument.createElement(XML_ELEMENT_INHERITANCEDATATYPE);
					xmlChoiceRestriction.appendChild(xmlChoiceDataType);

					final Element xmlChoiceDataValue = domDocument.createElement(getElementName(mibElement));
					xmlChoiceDataValue.appendChild(domDocument.createTextNode(choice.toString()));
					xmlChoiceDataType.appendChild(xmlChoiceDataValue);
				}
			}

			// A restriction that is neither hidden, final, a range nor a choice leaves an empty
			// element. Returning null here keeps empty restrictions elements out of the report.
			xmlRestriction = xmlRestriction.hasChildNodes() ? xmlRestriction : null;
		}

		return xmlRestriction;
	}

	/**
	 * Returns the ID this Report represents.
	 * @return Returns the ID of the type of Report.
	 */
	@Override
	public String getReportTypeID() {
		// This is the same id string that InheritanceReportTypePanel returns. The constructor
		// lowercases it to name the report type element.
		return "Inheritance";
	}
}
