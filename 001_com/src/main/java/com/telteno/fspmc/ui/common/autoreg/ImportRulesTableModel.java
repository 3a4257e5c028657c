/*
 * Presents the import rules held by an ImportRuleLoader as table rows. Columns have a fixed
 * layout: row number, enabled flag and target domain come first. Six fixed property columns
 * follow: WINS, IP, DNS, DHCP IPs, DHCP DNS names and platform. Then come any further domain
 * property IDs and any further custom property IDs known to the loader. Cell edits write straight
 * into the ImportRule objects. Rule operations such as clone, add, delete and move go through the
 * loader and then fire table events. init copies the loader's other IDs into ordered lists, and
 * calculateIndexes works out their column ranges each time a lookup needs them.
 */
package com.telteno.fspmc.ui.common.autoreg;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.autoreg.ImportRule;
import com.telteno.fsa.autoreg.ImportRuleLoader;
import com.telteno.fsa.domain.CoreDomainProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

final class ImportRulesTableModel extends AbstractTableModel
{
    static     final String NUMBER_COLUMN_NAME                      = " ";
    static     final String ENABLED_COLUMN_NAME                     = ResourceUtils.getResourceString("enabledColumnName");
    static     final String TARGET_DOMAIN_COLUMN_NAME               = ResourceUtils.getResourceString("targetDomainColumnName");

    private static final String DHCP_IP_ADDRESSES_PROPERTY_NAME     = ResourceUtils.getResourceString("dhcpIpPropName");
    private static final String DHCP_DNS_NAMES_PROPERTY_NAME        = ResourceUtils.getResourceString("dhcpDnsPropName");
    private static final String DHCP_IP_ADDRESSES_ID                = "dhcp_ip_addresses";
    private static final String DHCP_DNS_NAMES_ID                   = "dhcp_dns_names";
    private static final String TARGET_DOMAIN_UNDEFINED             = ResourceUtils.getResourceString("targetDomainUndefined");

    /**
     * Domain property IDs that have their own fixed columns, so init leaves them out of the extra
     * columns.
     */
    private static final Set<String> SupportedDomainProperties = new HashSet<String>();
    /**
     * Custom property IDs with fixed columns, in the same way as the set above.
     */
    private static final Set<String> CustomProperties = new HashSet<String>();

    static
    {
        SupportedDomainProperties.add(CoreDomainProperty.WINS.getId());
        SupportedDomainProperties.add(CoreDomainProperty.DNS.getId());
        SupportedDomainProperties.add(CoreDomainProperty.IP.getId());
        SupportedDomainProperties.add(CoreDomainProperty.PLATFORM.getId());

        CustomProperties.add(DHCP_DNS_NAMES_ID);
        CustomProperties.add(DHCP_IP_ADDRESSES_ID);
    }

    static final int NUMBER_COLUMN = 0;
    static final int ENABLED_COLUMN = 1;
    static final int TARGET_DOMAIN_COLUMN = 2;
    static final int WINS_COLUMN = 3;
    static final int IP_COLUMN = 4;
    static final int DNS_COLUMN = 5;
    static final int DHCP_IP_COLUMN = 6;
    static final int DHCP_DNS_COLUMN = 7;
    static final int PLATFORM_COLUMN = 8;
    /**
     * First column after the fixed ones, where extra domain property columns begin.
     */
    static final int END_COLUMN = 9;

    private final ImportRuleLoader loader;

    /**
     * Extra domain property IDs in the iteration order of the loader's set; entry i appears at
     * column domStart + i.
     */
    private final List<String> domainPropertyIDs = new ArrayList<String>();
    /**
     * Extra custom property IDs; entry i appears at column customStart + i.
     */
    private final List<String> customPropertyIDs = new ArrayList<String>();

    private int nonPropertyColumnCount;

    ImportRulesTableModel(FsaPrivateApi fsa)
    {
        loader = fsa.getAutoregManagerPrv().getImportRuleLoader();
        init();
    }

    /**
     * Rebuilds both extra-ID lists, so it must run again whenever the loader's property sets
     * change.
     */
    private void init()
    {
        Set<String> idSet = loader.getDomainPropertyIDSet();
        domainPropertyIDs.clear();
        for (String id : idSet)
        {
            if (!SupportedDomainProperties.contains(id))
            {
                domainPropertyIDs.add(id);
            }
        }
        // Adds the fixed IDs to the set obtained from the loader; the counts in getColumnCount and
        // calculateIndexes treat these IDs as members of the loader's sets.
        idSet.addAll(SupportedDomainProperties);

        idSet = loader.getCustomPropertyIDSet();
        customPropertyIDs.clear();
        for (String id : idSet)
        {
            if (!CustomProperties.contains(id))
            {
                customPropertyIDs.add(id);
            }
        }
        idSet.addAll(CustomProperties);
        nonPropertyColumnCount = 3; // number, domain, enabled;
    }

    @Override
    public int getColumnCount()
    {
        // For example, a domain set of 6 IDs and a custom set of 3 IDs give 3 + 6 + 3 = 12
        // columns.
        return nonPropertyColumnCount
            + loader.getDomainPropertyIDSet().size()
            + loader.getCustomPropertyIDSet().size();
    }

    @Override
    public int getRowCount()
    {     
        return loader.getSize();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Reporting Boolean lets JTable show this column as a check box.
        if(columnIndex == ENABLED_COLUMN)
            return Boolean.class;

        return super.getColumnClass(columnIndex);
    }

    // NOTE: If you modify this method, make sure to change method getColumnClass() as well, if needed.
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // The number and target-domain cells are read-only here; the target domain is changed
        // through setTargetDomain instead.
        return (columnIndex == ENABLED_COLUMN) || (columnIndex >= WINS_COLUMN);
    }

    // Ugly hack to calculate index values only when needed
    private int domStart, domEnd, customStart, customEnd;

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ImportRule ir = loader.getRule(rowIndex);

        switch (columnIndex)
        {
            case NUMBER_COLUMN:
                // Rows are numbered from 1 for display.
                return Integer.toString(rowIndex + 1);
            case ENABLED_COLUMN:
                return ir.isEnabled();
            case TARGET_DOMAIN_COLUMN:
                SuperDomain domain = ir.getTargetDomain();
                if (domain != null)
                    return domain;
                // A rule without a domain shows a resource text instead of null.
                return TARGET_DOMAIN_UNDEFINED;
            case WINS_COLUMN:
                return ir.getDomainProperty(CoreDomainProperty.WINS.getId());
            case IP_COLUMN:
                return ir.getDomainProperty(CoreDomainProperty.IP.getId());
            case DNS_COLUMN:
                return ir.getDomainProperty(CoreDomainProperty.DNS.getId());
            case DHCP_IP_COLUMN:
                return ir.getCustomProperty(DHCP_IP_ADDRESSES_ID);
            case DHCP_DNS_COLUMN:
                return ir.getCustomProperty(DHCP_DNS_NAMES_ID);
            case PLATFORM_COLUMN:
                return ir.getDomainProperty(CoreDomainProperty.PLATFORM.getId());
            default:
                // Columns from END_COLUMN on are looked up in the extra domain range first, then
                // in the extra custom range.
                calculateIndexes();
                if (columnIndex >= domStart && columnIndex < domEnd)
                {
                    final String id = domainPropertyIDs.get(columnIndex - domStart);
                    return ir.getDomainProperty(id);
                }

                if (columnIndex >= customStart && columnIndex < customEnd)
                {
                    final String id = customPropertyIDs.get(columnIndex - customStart);
                    return ir.getCustomProperty(id);
                }
                // An index past customEnd has no column and throws.
                throw new RuntimeException("unknown columnIndex: " + columnIndex);
        }
    }

    private void calculateIndexes()
    {
        domStart = END_COLUMN;
        // With 6 domain IDs and 3 custom IDs: domStart is 9 and domEnd is 9 + (6 - 4) = 11, then
        // customStart is 11 and customEnd is 11 + (3 - 2) = 12, ending at the column count.
        domEnd = domStart + (loader.getDomainPropertyIDSet().size() - SupportedDomainProperties.size());

        customStart = domEnd;
        customEnd = customStart + (loader.getCustomPropertyIDSet().size() - CustomProperties.size());
    }

    /**
     * Returns mixed types: text keys for the first three columns, CoreDomainProperty objects for
     * the core columns, and ID strings for the DHCP and extra columns.
     */
    public Object getColumnProperty(int columnIndex)
    {
        switch (columnIndex)
        {
            case NUMBER_COLUMN:
                return "N";
            case ENABLED_COLUMN:
                return "Enabled";
            case TARGET_DOMAIN_COLUMN:
                return "Domain";
            case WINS_COLUMN:
                return CoreDomainProperty.WINS;
            case IP_COLUMN:
                return CoreDomainProperty.IP;
            case DNS_COLUMN:
                return CoreDomainProperty.DNS;
            case DHCP_IP_COLUMN:
                return DHCP_IP_ADDRESSES_ID;
            case DHCP_DNS_COLUMN:
                return DHCP_DNS_NAMES_ID;
            case PLATFORM_COLUMN:
                return CoreDomainProperty.PLATFORM;
            default:
                calculateIndexes();
                if (columnIndex >= domStart && columnIndex < domEnd)
                    return domainPropertyIDs.get(columnIndex - domStart);

                if (columnIndex >= customStart && columnIndex < customEnd)
                    return customPropertyIDs.get(columnIndex - customStart);

                throw new RuntimeException("unknown columnIndex: " + columnIndex);
        }

    }

    /**
     * Extra columns are headed by their raw property ID, not a localized name.
     */
    public String getColumnName(int columnIndex)
    {

        switch (columnIndex)
        {
            case NUMBER_COLUMN:
                return NUMBER_COLUMN_NAME;
            case ENABLED_COLUMN:
                return ENABLED_COLUMN_NAME;
            case TARGET_DOMAIN_COLUMN:
                return TARGET_DOMAIN_COLUMN_NAME;
            case WINS_COLUMN:
                return CoreDomainProperty.WINS.getName();
            case IP_COLUMN:
                return CoreDomainProperty.IP.getName();
            case DNS_COLUMN:
                return CoreDomainProperty.DNS.getName();
            case DHCP_IP_COLUMN:
                return DHCP_IP_ADDRESSES_PROPERTY_NAME;
            case DHCP_DNS_COLUMN:
                return DHCP_DNS_NAMES_PROPERTY_NAME;
            case PLATFORM_COLUMN:
                return CoreDomainProperty.PLATFORM.getName();
            default:
                calculateIndexes();
                if(columnIndex >= domStart && columnIndex < domEnd)
                {
                    return domainPropertyIDs.get(columnIndex - domStart);
                }
                if (columnIndex >= customStart && columnIndex < customEnd)
                {
                    return customPropertyIDs.get(columnIndex - customStart);
                }
                throw new RuntimeException("unknown columnIndex: " + columnIndex);
        }
    }

    public ImportRule getRule(int selectedRow)
    {
        return loader.getRule(selectedRow);
    }

    /**
     * Values are cast to Boolean for the enabled column and to String elsewhere, so an editor must
     * supply those types.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        ImportRule ir = loader.getRule(rowIndex);
        if (ir != null)
        {
            switch (columnIndex)
            {
                // The number and target domain columns ignore writes, matching isCellEditable.
                case NUMBER_COLUMN:
                    break;
                case ENABLED_COLUMN:
                    ir.setEnabled(((Boolean) value));
                    break;
                case TARGET_DOMAIN_COLUMN:
                    break;
                case WINS_COLUMN:
                    ir.setDomainProperty(CoreDomainProperty.WINS.getId(), (String) value);
                    break;
                case IP_COLUMN:
                    ir.setDomainProperty(CoreDomainProperty.IP.getId(), (String) value);
                    break;
                case DNS_COLUMN:
                    ir.setDomainProperty(CoreDomainProperty.DNS.getId(), (String) value);
                    break;
                case DHCP_IP_COLUMN:
                    ir.setCustomProperty(DHCP_IP_ADDRESSES_ID, (String) value);
                    break;
                case DHCP_DNS_COLUMN:
                    ir.setCustomProperty(DHCP_DNS_NAMES_ID, (String) value);
                    break;
                case PLATFORM_COLUMN:
                    ir.setDomainProperty(CoreDomainProperty.PLATFORM.getId(), (String) value);
                    break;
                default:
                    calculateIndexes();
                    // An extra column index outside both ranges changes nothing, but the update
                    // event below still fires.
                    if(columnIndex >= domStart && columnIndex < domEnd)
                    {
                        final String id = domainPropertyIDs.get(columnIndex - domStart);
                        ir.setDomainProperty(id, (String) value);
                    }else if(columnIndex >= customStart && columnIndex < customEnd)
                    {
                        final String id = customPropertyIDs.get(columnIndex - customStart);
                        ir.setCustomProperty(id, (String) value);
                    }
                    break;
            }
            // One cell event per write, so only that cell repaints.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public ImportRuleLoader getImportRuleLoader()
    {
        return loader;
    }

    /**
     * columnIndex only chooses which cell is reported as updated; it is not checked against
     * TARGET_DOMAIN_COLUMN.
     */
    public void setTargetDomain(int row, SuperDomain newParent, int columnIndex)
    {
        ImportRule ir = loader.getRule(row);
        if (ir != null)
        {
            ir.setTargetDomain(newParent);
            fireTableCellUpdated(row, columnIndex);
        }
    }

    public void cloneRule(int row)
    {
        ImportRule ir = loader.getRule(row);
        if (ir != null)
        {
            // The copy goes directly below the source rule.
            ir = new ImportRule(ir);
            loader.insertRule(ir, row + 1);
            fireTableDataChanged();
        }
    }

    public void addRule(SuperDomain targetDomain, int row)
    {
        // When the row yields a rule, the new rule goes directly below it; otherwise it is
        // appended at the end.
        ImportRule ir = loader.getRule(row);
        if (ir != null)
        {
            ir = new ImportRule();
            ir.setTargetDomain(targetDomain);
            loader.insertRule(ir, row + 1);
            fireTableDataChanged();
        }
        else
        {
            ir = new ImportRule();
            ir.setTargetDomain(targetDomain);
            loader.insertRule(ir, loader.getSize());
            fireTableDataChanged();
        }
    }

    /**
     * Deletes from the last given index to the first, so earlier removals do not shift indexes
     * still to be deleted when the array is ascending.
     */
    public void deleteRule(int[] row)
    {
        int i = row.length;

        while (--i >= 0)
        {
            loader.deleteRule(row[i]);
        }

        fireTableDataChanged();
    }

    public void moveUp(int row)
    {
        // An event fires only when the loader reports that the rule moved, for example not for the
        // first row moving up.
        if (loader.moveRule(row, row - 1))
            fireTableDataChanged();
    }

    public void moveDown(int row)
    {
        if (loader.moveRule(row, row + 1))
            fireTableDataChanged();
    }

    /**
     * After the loader gains the property, init rebuilds the ID lists, and the structure event
     * makes views rebuild their columns.
     */
    public void addCustomProperty(String name)
    {
        loader.addCustomProperty(name);
        init();
        fireTableStructureChanged();        
    }
}
