/*
 * Builds id-to-name lookups from the rows of one MIB policy table. The constructor resolves the
 * table at its MIB's latest version and turns the id and name column IDs into positions within the
 * table entry. getIdNameTable then fetches the policy table for a domain and policy data, and
 * IdNameTable keeps the rows the RowFilter accepts together with a map from each row's id to its
 * display name. Subclasses can override how ids, names, the table and the placeholder for empty
 * names are obtained.
 */
package com.telteno.fsa;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that defines an abstract base class for mapping ids to Names in the context of an MIBTable.
 *
 */
public abstract class IdToNameMapper {
    
    /**
     * Shown in place of a missing or empty name, so a blank cell still has visible text.
     */
    public static final String NULL_VALUE_STRING = " ";

    protected final FsaInternalApi fsa;
    
    protected final String tableOid;
    
    /**
     * Decides which table rows enter an IdNameTable; must not be null.
     */
    protected final RowFilter rowFilter;
    
    protected final int idColumnIndex;
    protected final int nameColumnIndex;
    
    // HIERARCHY TEMPLATE ///////////////////////////////////////////////////////////////////////
    protected IdToNameMapper(FsaInternalApi fsa, String tableOid, int idColumnId, int nameColumnId, RowFilter rowFilter) {
        AssertUtils.checkParamIsNotNull(fsa);
        AssertUtils.checkParamIsNotNull(tableOid);
        AssertUtils.checkParamIsNotNull(rowFilter);
        
        this.fsa = fsa;
        this.tableOid = tableOid;
        this.rowFilter = rowFilter;
        
        // Column positions are computed once here from the latest MIB version and are not
        // recomputed if that version changes later.
        MIB mib = fsa.getMIBManager().getMib(tableOid);
        int version = mib.getLatestVersion();
        MIBTable tableNode = (MIBTable) mib.getNode(tableOid, version);
        
        // indexOf maps a column ID to its position in the entry; getId and getName pass that
        // position to Row.fieldAt.
        this.idColumnIndex = tableNode.getEntry(version).indexOf(idColumnId, version);
        this.nameColumnIndex = tableNode.getEntry(version).indexOf(nameColumnId, version);
    }
    
    
    // HIERARCHY HELPER METHODS /////////////////////////////////////////////////////////////////
    
    protected String getId(Row row) {
        return getId(row.fieldAt(idColumnIndex));
    }
    
    protected String getName(Row row) {
        return toString(row.fieldAt(nameColumnIndex));
    }
            
    
    // CONVENIENCE METHODS //////////////////////////////////////////////////////////////////////
    
    protected final String getId(SnmpVar value) {
        // A null or empty value gives a null id, so all accepted rows with empty ids share the
        // single map key null.
        return value == null || StringUtils.isNullOrEmpty(value.getValue()) ? null : value.getValue();
    }

    /**
     * @param value
     * @return non-null field valuestring
     */
    protected final String toString(SnmpVar value) {
        // Never returns null: an empty value gives the placeholder, otherwise SnmpVar.toString()
        // is used, whereas ids come from getValue().
        return value == null || StringUtils.isNullOrEmpty(value.getValue()) ? getNullValueVisibleString() : value.toString();
    }

    protected final Map<String, Object> getProperties(SnmpVar value) {
        return value != null ? value.getProperties() : null;
    }
    
    protected final Map<String, Object> getTempProperties(SnmpVar value) {
        return value != null ? value.getTempProperties() : null;
    }

    /**
     * Creates an IdNameTable of an RITable instance for the specified domain and policy data.
     * 
     * @param domain
     * @param policyData
     * @return IdNameTable
     */
    protected final IdNameTable getIdNameTable(Domain domain, PolicyData policyData) {
        RITable table = getTable(domain, policyData);
        
        return new IdNameTable(table, domain, policyData);
    }
    
    protected RITable getTable(Domain domain, PolicyData policyData) {
        // Always passes CREATE_TABLE, along with this mapper's table OID and the caller's domain
        // and policy data.
        return fsa.getPolicyManager().getPolicyTable(
            domain,
            tableOid,
            PolicyManager.CreateTable.CREATE_TABLE,
            policyData);
    }
    
    protected final PolicyRestriction getRestriction(SnmpVar value) {
        return value != null ? value.getPolicyRestriction() : null;
    }
    
    /**
     * @return the internal used string for values that should be visible on screen. 
     * Defaults to " ".
     */
    protected String getNullValueVisibleString() {
        // Subclasses can override this to show another placeholder for empty names.
        return NULL_VALUE_STRING;
    }
    
    
    // INNER CLASS //////////////////////////////////////////////////////////////////////////////

    public final class IdNameTable {
        private final Domain domain;
        private final PolicyData policyData;
        private final List<Row> rows;
        private final Map<String, String> idToNameMap;
        
        /**
         * Only getIdNameTable creates instances; as an inner class it reads the outer mapper's
         * rowFilter and column positions.
         */
        private IdNameTable(RITable table, Domain domain, PolicyData policyData) {
            this.domain = domain;
            this.policyData = policyData;
            
            List<Row> rows = new ArrayList<Row>();
            // Capacity of 1.5 times the row count keeps the default 0.75 load factor from forcing
            // a resize: for 10 rows the capacity is 15, rounded up to 16 with a threshold of 12.
            Map<String, String> idToNameMap = new LinkedHashMap<String, String>(table.size() + (table.size() / 2));
            
            for(int i = 0; i < table.size(); ++ i) {
                Row row = table.rowAt(i);
                if(rowFilter.accepts(row)) {
                    // When two accepted rows share an id, the later row's name replaces the
                    // earlier one, but the key keeps its first insertion position and both rows
                    // stay in rows.
                    idToNameMap.put(getId(row), getName(row));
                    rows.add(row);
                }
            }
            
            // Wrapped unmodifiable so callers cannot change the lists that the getters return.
            this.rows = Collections.unmodifiableList(rows);
            this.idToNameMap = java.util.Collections.unmodifiableMap(idToNameMap);
        }
        
        /**
         * @return the domain
         */
        public Domain getDomain() {
            return domain;
        }

        /**
         * @return the policyData
         */
        public PolicyData getPolicyData() {
            return policyData;
        }
        
        /**
         * This list is unmodifiable.
         * 
         * @return list of accepted table rows.
         */
        public List<Row> getRows() {
            return rows;
        }

        /**
         * This map is unmodifiable.
         * 
         * @return Map<String, String> which maps an id to its name.
         */
        public Map<String, String> getIdToNameMap() {
            return idToNameMap;
        }
        
        public Set<String> getIdSet() {
            // A view of the map's keys, in the order the rows were accepted; it cannot be
            // modified.
            return idToNameMap.keySet();
        }
    }
}
