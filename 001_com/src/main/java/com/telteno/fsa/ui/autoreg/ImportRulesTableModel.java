/*
 * Adapts the rule list held by an ImportRuleLoader to a Swing table. Each row is one ImportRule.
 * Columns 0 and 1 show its position and target domain, columns 2 to 7 show six fixed properties,
 * and from column 8 on come the further domain property IDs followed by the further custom
 * property IDs. init() builds the lists of those further IDs from the loader's ID sets, and
 * calculateIndexes() turns the set sizes into column ranges before any lookup past column 7. Reads
 * and edits go straight to the loader's rules, while the mutating methods change the loader first
 * and then fire the matching table event.
 */
package com.telteno.fsa.ui.autoreg;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.autoreg.ImportRule;
import com.telteno.fsa.autoreg.ImportRuleLoader;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

final class ImportRulesTableModel extends AbstractTableModel {
	static final String TargetDomainColumnName = Resources.get("targetDomainColumnName");
	/**
	 * A single space keeps the row-number column's header blank.
	 */
	static final String NumberColumnName = " ";
	private static final String dhcpIPAddressesPropertyName = Resources
			.get("dhcpIpPropName");
	private static final String dhcpDNSNamesPropertyName = Resources.get("dhcpDnsPropName");

	/**
	 * IDs of the four domain properties that have fixed columns; they are passed as they stand to
	 * the rules and to the domain properties handler.
	 */
	private static final String PLATFORM_ID = "2213.11.4";	
	private static final String WINS_PROP_ID = "2213.11.6";
	private static final String DNS_PROP_ID = "2213.11.7";
	private static final String IP_PROP_ID = "2213.11.8";
	private static final String DHCP_IP_Addresses_ID = "dhcp_ip_addresses";
	private static final String DHCP_DNS_Names_ID = "dhcp_dns_names";

	private static final String TargetDomainUndefined = Resources
			.get("targetDomainUndefined");
	
	/**
	 * IDs that already have a fixed column: init() leaves them out of domainPropertyIDs so they
	 * are not shown twice, and calculateIndexes() subtracts this set's size.
	 */
	private static Set DomainsProperties = new HashSet();
	static {
		DomainsProperties.add(WINS_PROP_ID);
		DomainsProperties.add(DNS_PROP_ID);
		DomainsProperties.add(IP_PROP_ID);
		DomainsProperties.add(PLATFORM_ID);
	}
	
	/**
	 * Custom property IDs with a fixed column, kept out of customPropertyIDs for the same reason.
	 */
	private static Set CustomProperties = new HashSet();
	static {
		CustomProperties.add(DHCP_DNS_Names_ID);
		CustomProperties.add(DHCP_IP_Addresses_ID);
	}

	private final ImportRuleLoader loader;
	private final DomainPropertiesHandler domainPropertiesHandler;
	/**
	 * Extra domain property IDs in the iteration order of the loader's set; entry k is shown in
	 * column domStart + k.
	 */
	private final List domainPropertyIDs = new FArrayList();
	private final List customPropertyIDs = new FArrayList();
	/**
	 * Counts the number and target-domain columns, which carry no property.
	 */
	private int nonPropertyColumnCount;
	/**
	 * Half-open column ranges [start, end) for the extra IDs, recomputed by calculateIndexes()
	 * before each use so they follow the loader's current set sizes.
	 */
	private int domStart;
	private int domEnd;
	private int customStart;
	private int customEnd;

	// Constructor
	ImportRulesTableModel(FsaPrivateApi prv) {
		loader = prv.getAutoregManagerPrv().getImportRuleLoader();
		domainPropertiesHandler = prv.getDomainManagerPrv()
				.getCombinedDomainPropertiesHandler();
		init();
	}

	/**
	 * Rebuilds both extra-ID lists; it runs from the constructor and again after a custom property
	 * is added, so a new ID gets its own column.
	 */
	private void init() {
		Set ids = loader.getDomainPropertyIDSet();
		domainPropertyIDs.clear();
		for (Iterator i = ids.iterator(); i.hasNext();) {
			String id = (String) i.next();
			if (!DomainsProperties.contains(id)) {
				domainPropertyIDs.add(id);
			}
		}
		ids.addAll(DomainsProperties);
		ids = loader.getCustomPropertyIDSet();
		customPropertyIDs.clear();
		for (Iterator i = ids.iterator(); i.hasNext();) {
			String id = (String) i.next();
			if (!CustomProperties.contains(id)) {
				customPropertyIDs.add(id);
			}
		}
		ids.addAll(CustomProperties);

		// Domain, N
		nonPropertyColumnCount = 2;
	}

	static final int NUMBER_COLUMN = 0;
	static final int TARGET_DOMAIN_COLUMN = 1;
	static final int WINS_COLUMN = 2;
	static final int IP_COLUMN = 3;
	static final int DNS_COLUMN = 4;
	static final int DHCP_IP_COLUMN = 5;
	static final int DHCP_DNS_COLUMN = 6;
	static final int PLATFORM_COLUMN = 7;
	static final int END_COLUMN = 8;
	
	// Methods
	public final int getColumnCount() {
		// Adds 2 to the full sizes of both loader sets, which matches END_COLUMN plus the extra
		// columns only when the sets include the fixed IDs: a domain set of 6 (4 fixed + 2 extra)
		// and a custom set of 3 (2 fixed + 1 extra) give 2 + 6 + 3 = 11 columns, the last at index
		// 10.
		return nonPropertyColumnCount + loader.getDomainPropertyIDSet().
			size() + loader.getCustomPropertyIDSet().size();
	}

	public int getRowCount() {
		return loader.getSize();
	}

	public boolean isCellEditable(int row, int column) {
		// Number and target-domain cells are read-only here; the target domain changes only
		// through setTargetDomain().
		return (column >= WINS_COLUMN);
	}

	public final Object getValueAt(int row, int column) {
		// The rule is fetched before the switch, but column 0 does not use it and shows the
		// 1-based row number instead.
		ImportRule rule = loader.getRule(row);
		switch (column) {
			case NUMBER_COLUMN:
				return Integer.toString(row + 1);
			case TARGET_DOMAIN_COLUMN:
				SuperDomain parent = rule.getTargetDomain();
				if (parent != null)
					return parent;
				// A rule with no target domain shows a localized placeholder rather than null.
				return TargetDomainUndefined;
			case WINS_COLUMN:
				return rule.getDomainProperty(WINS_PROP_ID);
			case IP_COLUMN:
				return rule.getDomainProperty(IP_PROP_ID);
			case DNS_COLUMN:
				return rule.getDomainProperty(DNS_PROP_ID);
			case DHCP_IP_COLUMN:
				return rule.getCustomProperty(DHCP_IP_Addresses_ID);
			case DHCP_DNS_COLUMN:
				return rule.getCustomProperty(DHCP_DNS_Names_ID);
			case PLATFORM_COLUMN:
				return rule.getDomainProperty(PLATFORM_ID);
			default:
				// With the sizes above, domStart is 8, domEnd 10, customStart 10 and customEnd 11,
				// so column 9 reads domainPropertyIDs[1] and column 10 reads customPropertyIDs[0].
				calculateIndexes();
				if (column >= domStart && column < domEnd) {
					String id = (String) domainPropertyIDs.get(column - domStart);
					return rule.getDomainProperty(id);					
				}
				if (column >= customStart && column < customEnd) {
					String id = (String) customPropertyIDs.get(column - customStart);
					return rule.getCustomProperty(id);
				}
				// A column outside both ranges throws rather than returning null.
				throw new RuntimeException("unknown columnIndex: "+column);
		}
	}
	
	private void calculateIndexes()
	{
		// Extra columns start right after the fixed ones, and each range's length is its loader
		// set size minus the fixed IDs, so the sets are expected to contain those fixed IDs.
		domStart = END_COLUMN;
		domEnd = domStart + loader.getDomainPropertyIDSet()
			.size() - DomainsProperties.size();
		customStart = domEnd;
		customEnd = customStart + loader.getCustomPropertyIDSet()
			.size() - CustomProperties.size();
	}

	/**
	 * Maps a column to the property ID it shows; columns 0 and 1 return the markers "N" and
	 * "Domain", which are not property IDs.
	 */
	public final String getPropertyID(int columnIndex) {
		switch (columnIndex) {
		case NUMBER_COLUMN:
			return "N";
		case TARGET_DOMAIN_COLUMN:
			return "Domain";
		case WINS_COLUMN:
			return WINS_PROP_ID;
		case IP_COLUMN:
			return IP_PROP_ID;
		case DNS_COLUMN:
			return DNS_PROP_ID;
		case DHCP_IP_COLUMN:
			return DHCP_IP_Addresses_ID;
		case DHCP_DNS_COLUMN:
			return DHCP_DNS_Names_ID;
		case PLATFORM_COLUMN:
			return PLATFORM_ID;
		default:
			calculateIndexes();
			if (columnIndex >= domStart && columnIndex < domEnd)
				return (String) domainPropertyIDs.get(columnIndex - domStart);
			if (columnIndex >= customStart && columnIndex < customEnd)
				return (String) customPropertyIDs.
					get(columnIndex - customStart);				
			throw new RuntimeException("unknown columnIndex: "+columnIndex);
		}
	}

	/**
	 * Fixed domain columns take their header from the domain properties handler, looked up by ID
	 * and then by index; the DHCP columns use resource strings; extra columns show their raw ID.
	 */
	public final String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case NUMBER_COLUMN:
			return ImportRulesTableModel.NumberColumnName;
		case TARGET_DOMAIN_COLUMN:
			return ImportRulesTableModel.TargetDomainColumnName;
		case WINS_COLUMN:
			return domainPropertiesHandler.getPropertyName(
				domainPropertiesHandler.getPropertyIndex(WINS_PROP_ID));
		case IP_COLUMN:
			return domainPropertiesHandler.getPropertyName(
				domainPropertiesHandler.getPropertyIndex(IP_PROP_ID));
		case DNS_COLUMN:
			return domainPropertiesHandler.getPropertyName(
				domainPropertiesHandler.getPropertyIndex(DNS_PROP_ID));
		case DHCP_IP_COLUMN:			
			return ImportRulesTableModel.dhcpIPAddressesPropertyName;
		case DHCP_DNS_COLUMN:
			return ImportRulesTableModel.dhcpDNSNamesPropertyName;
		case PLATFORM_COLUMN:
			return domainPropertiesHandler.getPropertyName(
				domainPropertiesHandler.getPropertyIndex(PLATFORM_ID));			
		default:
			calculateIndexes();
			if (columnIndex >= domStart && columnIndex < domEnd) {
				String id = (String) domainPropertyIDs.get(columnIndex - domStart);
				return id;
			}
			if (columnIndex >= customStart && columnIndex < customEnd) {
				String id = (String) customPropertyIDs.get(columnIndex - customStart);
				return id;				
			}			
			throw new RuntimeException("unknown columnIndex: "+columnIndex);
		}
	}

	public ImportRule getRule(int selectedRow) {
		return loader.getRule(selectedRow);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ImportRule rule = loader.getRule(rowIndex);
		// A row index for which the loader returns no rule is ignored.
		if (rule != null) {
			// Cell values must be Strings; any other type fails this cast.
			String value = (String) aValue;
			switch (columnIndex) {
				// Columns without a property are ignored.
				case NUMBER_COLUMN:
				case TARGET_DOMAIN_COLUMN:
					break;
				case WINS_COLUMN:
					rule.setDomainProperty(WINS_PROP_ID, value);
					break;
				case IP_COLUMN:
					rule.setDomainProperty(IP_PROP_ID, value);
					break;
				case DNS_COLUMN:
					rule.setDomainProperty(DNS_PROP_ID, value);
					break;
				case DHCP_IP_COLUMN:
					rule.setCustomProperty(DHCP_IP_Addresses_ID, value);
					break;
				case DHCP_DNS_COLUMN:
					rule.setCustomProperty(DHCP_DNS_Names_ID, value);
					break;
				case PLATFORM_COLUMN:
					rule.setDomainProperty(PLATFORM_ID, value);
					break;
				default:
					calculateIndexes();
					// Unlike getValueAt(), a column outside both ranges is silently ignored here.
					if (columnIndex >= domStart && columnIndex < domEnd) {
						String id = (String) domainPropertyIDs.get(columnIndex - domStart);
						rule.setDomainProperty(id, value);
					} else if (columnIndex >= customStart && columnIndex < customEnd) {
						String id = (String) customPropertyIDs.get(columnIndex - customStart);
						rule.setCustomProperty(id, value);
					}
					break;
			}
		}
	}

	public ImportRuleLoader getImportRuleLoader() {
		return loader;
	}

	public void setTargetDomain(int row, SuperDomain newParent, int columnIndex) {
		ImportRule rule = loader.getRule(row);
		if (rule != null) {
			rule.setTargetDomain(newParent);
			// columnIndex is used only to tell listeners which cell changed.
			fireTableCellUpdated(row, columnIndex);
		}		
	}

	public void cloneRule(int row) {
		ImportRule rule = loader.getRule(row);
		if (rule != null) {
			// The copy is placed directly below the original, at row + 1.
			rule = loader.cloneRule(rule);
			loader.insertRule(rule, row+1);
			fireTableDataChanged();
		}		
	}

	public void addRule(SuperDomain parent, int row) {
		// When row has a rule, the new empty rule goes right below it; when getRule() returns
		// null, the new rule is appended after the last one.
		ImportRule rule = loader.getRule(row);
		if (rule != null) {
			rule = loader.createEmptyRule();
			rule.setTargetDomain(parent);
			loader.insertRule(rule, row+1);
			fireTableDataChanged();
		} else {
			rule = loader.createEmptyRule();
			rule.setTargetDomain(parent);
			loader.insertRule(rule, loader.getSize());
			fireTableDataChanged();
		}
	}

	public void deleteRule(int[] rows) {
		// Deletes from the last entry back, so with ascending rows each removal leaves the lower
		// indexes valid: for {1, 3} row 3 goes first, whereas deleting 1 first would shift the old
		// row 3 to 2.
		for (int i = rows.length; --i >= 0; )
			loader.deleteRule(rows[i]);
		fireTableDataChanged();
	}

	public void moveUp(int row) {
		// Fires only when the loader returns true for the move.
		if (loader.moveRule(row, row-1))
			fireTableDataChanged();
	}

	public void moveDown(int row) {
		if (loader.moveRule(row, row+1))
			fireTableDataChanged();
	}

	public void addCustomProperty(String name) {
		// The loader gets the new ID first; then init() rebuilds the ID lists and the structure
		// event lets a listening table rebuild its columns, including the new one.
		loader.addCustomProperty(name);
		init();		
		fireTableStructureChanged();
	}
}
