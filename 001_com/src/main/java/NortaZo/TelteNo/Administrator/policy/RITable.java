package NortaZo.TelteNo.Administrator.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;
import NortaZo.TelteNo.policy.impl.ValueFilter;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.policy.handlers.TableInheritanceHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/** A class representing tables with row inheritance.
*/
public class RITable extends Table implements ValueFilter  {
    private static final long serialVersionUID = 6953674333412324491L;

	public static RITable createRITable(Domain domain, String oid,
            PolicyData polda, FsaPrivateApi fsa) {
        return new RITable(domain, oid, polda, fsa);
    }

    public static RITable createRITable(RITable other, PolicyData polda) {
        return new RITable(other, polda);
    }

    //instance data
    private transient List<Row> rowsCache = new ArrayList<Row>(); // Domain-specific content of this table
    /**
     * Parallel to rowsCache: the entry at i tells whether cache row i is inherited. mergeRows
     * fills both together.
     */
    private transient List<Boolean> rowsInheritance = new ArrayList<Boolean>();  // For each row in rowsCache, stores boolean telling if that row is inherited
    private transient List<Row> rowsWithoutMibDefaults = new ArrayList<Row>(); // Merged rows without the MIB default rows

    private transient Domain domain = null;
    private transient String oid = null;
    public transient PolicyData policyData = null;
    private transient FsaPrivateApi fsa = null;
    private boolean fixedSizeInherited = true; // keeps track if fixedSize property is inherited. If not, then setFixedSize has been called
    //Internal variables that are meant to be available to outsiders
    public transient boolean isNull = true; // true, if this table is not interesting or visible, for example no rows overriden / inherited
    /**
     * False makes the next read call validate() and rebuild all three caches.
     */
    public transient boolean valid = false; //transient so it is not serialized

    /**
     * Serialized; only fixRiEnabled sets it, and only to true.
     */
    private boolean RIenabled = true;

    /**
     * A new table starts as isNull and is registered only as the transient value. invalidate()
     * promotes it to the stored value once it has overridden rows or an explicit fixed size.
     */
    private RITable(Domain domain, String oid, PolicyData polda,
            FsaPrivateApi fsa) {
        this.domain = domain;
        this.oid = oid;
        this.policyData = polda;
        this.fsa = fsa;
        fixedSizeInherited = true;

        if (domain != null) {
            fsa.getPolicyManagerPrv().setTransientPolicyDataValue(domain, oid, polda, this);
        }

        this.isNull = true;
        this.valid = false;

        // fsa is used here even when domain is null, so it must never be null.
        TableInheritanceHandler tableInheritanceHandler = fsa.getPolicyManagerPrv().getTableInheritanceHandler(this.oid);
        tableInheritanceHandler.initTable(this);
    }

    private RITable(RITable other, PolicyData polda) {
        super(other);
        this.policyData = polda;

        this.domain = other.domain;
        this.oid = other.oid;
        this.fsa = other.fsa;
        this.fixedSizeInherited = other.fixedSizeInherited;
        this.fixedSize = other.fixedSize; // Table(Table) leaves it out; validate() keeps an explicit one

        // Same condition invalidate() uses: with no overridden rows and an inherited fixed size,
        // the copy counts as null.
        this.isNull = isEmpty() && fixedSizeInherited;
        this.valid = false;

        //RowFirer needs to have pointer here so that it can be invalidated
        for (Row row : Rows)
            row.setValueFilter(this);
    }

    /**
     * domain, oid and fsa stay null until init(); most methods need fsa.
     */
    RITable() {}

	public void init(Domain domain, String oid, PolicyData polda, FsaPrivateApi fsa) {
		this.domain = domain;
        this.oid = oid;
        this.policyData = polda;
        this.fsa = fsa;

		// Treated as already stored. Unlike the constructor, nothing is registered with the policy
		// manager.
		this.isNull = false;
        this.valid = false;

        //RowFirer needs to have pointer here so that it can be invalidated
        for (Row row : Rows) {
            row.setValueFilter(this);
        }
	}

    /** Sets RIenabled to true.
     *  @return true, if RIenabled was false before the call
     */
    public boolean fixRiEnabled() {
        if (this.RIenabled)
            return false;

        this.RIenabled = true;

        return true;
    }//end fixRiEnabled()

    /** Returns the domain from which this policy table is.
    */
    public Domain getDomain() {
        return domain;
    }//end getDomain()

    /** Returns the object identifier of this policy table.
    */
    public String getOid() {
        return oid;
    }//end getOid()

    /** Returns the policy data instance associated with this policy table.
    */
    public PolicyData getPolicyData() {
        return policyData;
    }//end getPolicyData

	public Row createRowWithDefaults()
	{
		// size() counts effective rows, inherited ones included. Example: 3 rows give
		// auto-numbering 4.
		return createRowWithDefaults(size()+1);
	}//end createRowWithDefaults()

    /** Creates new row with table size field set to 'autoNumberingParameter'. Requires MIB access so
    *  might throw exception at some occasions
    */
    public Row createRowWithDefaults(int autoNumberingParameter) {
        int mibVersion = getDomainMibVersion();
    	MIBTable tableNode = getTableNode(mibVersion);
    	Row r = tableNode.createRowWithDefaults(mibVersion, autoNumberingParameter);
		r.setValueFilter(this);
		return r;
    }//end createRowWithDefaults(int)

    /** create new row as a copy of other row */
    public Row createCopyOf(Row other) {
        Row row = new Row(other);
        row.setValueFilter(this);
        return row;
    }//end createCopyOf(Row)

    public Row createRow(SnmpVar[] fields) {
        return createRow(fields, null);
    }

	public Row createRow(SnmpVar[] fields, Map<String, Object> styleProperties) {
		Row row = new Row(fields, styleProperties);
		row.setValueFilter(this);
		return row;
	}//end createRow(SnmpVar[], Map<String, Object>)

    //=========================================================================
    // Methods for modifying the overridden rows of the table

    public void addRow(Row row) throws IllegalArgumentException {
        // If addRowImpl throws, invalidate() is skipped and the table is unchanged.
        addRowImpl(row);
        invalidate(); //Notify servicing of ValueModel
    }//end addRow(Row)

    public void addRows(List<Row> rows) throws IllegalArgumentException {
        // Rows are added one by one. If one throws, the earlier ones stay added and invalidate()
        // is not called.
        for (Row element : rows) {
            addRowImpl(element);
        }
        invalidate();
    }

    /**
     * rowIndex refers to the effective rows. An inherited row throws.
     */
    public void clearRowAt(int rowIndex) {
        clearRowAtImpl(rowIndex);
        invalidate();
    } // end clearRowAt(int)

    public void clearRow(Row row) {
        // Removes by equality from the overridden rows only. An inherited row matches nothing, but
        // the table is still invalidated.
        this.Rows.remove(row);
        invalidate();
    }

    public void clearRows(List<Row> rows) {
        this.Rows.removeAll(rows);

        invalidate();
    }


    public void removeAllRows() {
        clearAllRows();
    }

    public void clearAllRows() {
        this.Rows.clear();
        // Releases the spare capacity of the emptied list.
        this.Rows.trimToSize();
        invalidate();
    }//end clearAllRows()

    /**
     * The effective row is copied before the change, so an inherited row becomes a new override
     * and the cached row is not modified. Only an overridden row was removed, so only that one is
     * restored on failure.
     */
    public void setFieldAt(SnmpVar value, int rowIndex, int columnIndex) {
        Row row = rowAt(rowIndex);
        boolean proceedUndo = false;

        if (! isRowInheritedAt(rowIndex)) {
	        clearRowAtImpl(rowIndex);
	        proceedUndo = true;
        }

        Row rowCopy = createCopyOf(row);

        rowCopy.setFieldAt(value, columnIndex);

        Exception ex = null;

        try {
            addRowImpl(rowCopy);
            invalidate(); //Important
        } catch(IllegalArgumentException e) {
        	ex = e;
            if (proceedUndo) {
                addRowImpl(row); //Restore previous values
            }
        }

        if (ex != null) {
        	// Rethrown after any restore, so the caller sees the original failure.
        	throw (IllegalArgumentException)ex;
        }
    }//end setFieldAt(SnmpVar, int, int)

    /*
     * Replaces the row at rowIndex. An overridden row at rowIndex is first cleared and then the new row is added.
     * If adding the new row fails, the previously overridden row is restored and the exception is rethrown.
     */
    public void setRowAt(Row row, int rowIndex) throws IllegalArgumentException {
        // Fetched before clearing, so the restore re-adds exactly the row that was replaced.
        Row prevRow = rowAt(rowIndex);
        boolean proceedUndo = false;

        if (! isRowInheritedAt(rowIndex)) {
            clearRowAtImpl(rowIndex);
            proceedUndo = true;
        }

        try {
            addRowImpl(row); // this might throw exception
            invalidate(); // ValueModel
        } catch(IllegalArgumentException e) {
            if (proceedUndo) {
                addRowImpl(prevRow); //Restore previous values
            }

            throw e;
        }
    }//end setRowAt(Row, int)

    public void insertRowAt(Row row, int rowIndex) {
        // Row positions come from the merged view, so a position-based insert has no meaning here.
        throw new IllegalArgumentException("Unusable with row-inheritance: Use addRow() instead");
    }//end insertRowAt(Row, int)

    public void removeRowAt(int row) {
        throw new IllegalArgumentException("Unusable with row-inheritance: Use clearRowAt() instead");
    }//end removeRowAt(int)

    /* Add row to Rows, keeping them ordered by index values.
     * Throws IllegalArgumentException if a row with the same index values already exists.
      * Does not invalidate the table.
      */
    private void addRowImpl(Row row) throws IllegalArgumentException {
        if (row == null) throw new NullPointerException("row being added is null");

        boolean doAdd = true;

        // Padded first so the comparator sees the full column count. The stored row can then be a
        // new object, not the one the caller passed in.
        row = convertRow(row); // Handle tables which have less columns than current mib-node has

        //Find index where row is to be inserted (between two rows or at the end of the list)
        int overriddenRowsCount = this.Rows.size();
        Row overriddenRow; // object y in comparison
        int comp;

        // Rows stays ordered by index values through a linear scan. Equal index values are
        // rejected. Example: with keys 1, 3, 5, key 4 goes in at 2 and key 3 throws.
        for (int i = 0; i < overriddenRowsCount; i++) { // Loops through rows and tries to find first row "after" new row according to the comparator
            overriddenRow = Rows.get(i);

            comp = getIndexValuesComparator().compare(row, overriddenRow); // compares new row to old row in 'Rows'
            if (comp==0) {
                throw new IllegalArgumentException(ResourceUtils.getResourceString("cannotReplaceExistingRow"));
            } else if (comp < 0) { // first row whose index value(s) is(are) larger than the index values in 'row'
                this.Rows.add(i, row); // add row to that position
                doAdd = false; // don't add the row to the end of the list
                break;
            }
        }

        if (doAdd) { // if all index values were larger than those of the already existing rows in 'Rows'
            this.Rows.add(row);
        }

        // Set on the row actually stored, which may be the converted copy.
        row.setValueFilter(this);
    }//end addRowImpl(Row)

    /* Removes the overridden row at rowIndex from Rows.
     * Throws IllegalArgumentException if trying to clear an inherited row.
     * Does not invalidate the table.
     */
    private void clearRowAtImpl(int rowIndex) {
        // rowIndex is a cache index. The row found there is removed from Rows by equality.
        if (isRowInheritedAt(rowIndex))
                throw new IllegalArgumentException("Cannot clear inherited row");

        this.Rows.remove(rowAt(rowIndex));
    }//end clearRowAtImpl(int)

    //=========================================================================
    // Methods for reading the effective rows of the table

    /* Return the row at location 'rowIndex' in this table's cache.
     */
    public Row rowAt(int rowIndex) {
        // Every reader validates first, so the cache reflects the latest overrides and parent
        // data.
        this.validate();

        return this.rowsCache.get(rowIndex);
    }//end rowAt(int)

    /* Returns an enumeration of rows in this table's cache.
     */
    public Enumeration<Row> rows() {
        this.validate();

        return Collections.enumeration(this.rowsCache);
    }//end rows()

    /* Returns true if the given row is in this table's cache and is an inherited row
     */
    public boolean isRowInherited(Row row) {
        int index = this.indexOf(row);

        return index >= 0 && this.isRowInheritedAt(index);
    }

    public boolean isRowInheritedAt(int rowIndex) {
        this.validate();

        return this.rowsInheritance.get(rowIndex).equals(Boolean.TRUE);

    }//end isRowInheritedAt(int)

    //=========================================================================
    // Methods for modifying the fixedSize property

    public void setFixedSize(boolean fixedSize) {
        // An explicit value makes invalidate() store the table even when it has no overridden
        // rows.
        this.fixedSizeInherited = false;
        super.setFixedSize(fixedSize);
        invalidate();
    }

    public void clearFixedSize() {
        // The old fixedSize stays in the field until validate() overwrites it with the inherited
        // value.
        this.fixedSizeInherited = true;
        invalidate();
    }

    //=========================================================================
    // Methods for reading properties of the table.
    // These methods always ask the information from cache

    public boolean getFixedSize() {
        this.validate();

        return super.getFixedSize();
    }

    public boolean isFixedSizeInherited() {
    	return fixedSizeInherited;
    }
    /* Return the number of rows in this table's cache.
     */
    public int size() {
    	// Counts effective rows, inherited ones included; getOverriddenRowsCount counts only
    	// overrides.
    	this.validate();

        return this.rowsCache.size();
    }
    
    /** Searches for a row with the same key values as the given row in the row list. The key is
     * defined by the policy value's index values in the MIB entry of this table.
     * 
     * @returns the row index or -1 if not found.
     */
    public int searchRow(Row searchKey) {
    	this.validate(); //Ensure rowsCache and Rows contain valid values
        
        searchKey = convertRow(searchKey); //column count might be different if the table schema has changed.
        Comparator<Row> rowComparator = getIndexValuesComparator();
        int size = rowsCache.size();
        Row currentRow;
        
        // Scans from the end, so if several rows match, the highest index is returned.
        for (int i = size; --i >= 0; ) {
        	currentRow = rowsCache.get(i);
        	if (rowComparator.compare(searchKey, currentRow) == 0) {
        		return i;
        	}
        }
        return -1;
    }//end searchRow(Row)
    
    /** Return the index of a given row in this table's cache.
     */
    public int indexOf(Row row) {
    	this.validate();
        return rowsCache.indexOf(row);
    }

    public boolean isEmpty() {
        return super.isEmpty();
    }

    //=========================================================================
    // Methods for reading the overridden rows of the table. (NOT from cache)

    /** Returns the number of rows which have been overriden for this table.
    */
    public int getOverriddenRowsCount() {
        // super.size() counts Rows, unlike the overridden size() here.
        return super.size();
    }

    /** Returns an unmodifiable list of rows which have been overridden for this table.
    */
    public List<Row> getOverriddenRows() {
        // A read-only view, so later changes to the overridden rows show through it.
        return Collections.unmodifiableList(this.Rows);
    }

    public List<Row> getRowsWithoutMibDefaults() {
        this.validate();
        return Collections.unmodifiableList(this.rowsWithoutMibDefaults);
    }

    //=========================================================================
    // Methods for reading the inherited properties from parent domains

    /** Returns the value of a fixed size flag obtained by traversing up the domain tree.
    */
    public boolean getInheritedFixedSize() {
        TableInheritanceHandler tableInheritanceHandler = fsa.getPolicyManagerPrv().getTableInheritanceHandler(this.oid);

        int domainMibVersion = getDomainMibVersion();
        MIBTable tableNode = this.getTableNode(domainMibVersion);

        return tableInheritanceHandler.getInheritedFixedSize(this.domain, tableNode, this.policyData, domainMibVersion);
    }//end getInheritedFixedSize()

    /** Invokes the changeAccessRestriction operation defined in the SnmpVar class on each row in the table.
    *  @see SnmpVar#changeAccessRestriction
    */
    public void changeAccessRestrictions(boolean createRW, boolean valueRW,
                                         boolean createHidden, boolean valueHidden) {

        this.validate();//validate must be called first so that the rows cache is accurate
        int domainMibVersion = getDomainMibVersion();
        MIBTableEntry tableEntry = this.getTableEntryNode(domainMibVersion);
        int nCols = tableEntry.getChildrenNumber(domainMibVersion);
        // Every effective row is rebuilt into Rows, so inherited rows become overridden rows of
        // this domain.
        this.Rows.clear();

        List<Row> cachedRows = this.rowsCache;
        int nRows = cachedRows.size();

        //cache rows in Rows
        for (int rowIndex = 0; rowIndex < nRows; rowIndex++) {
            Row row = cachedRows.get(rowIndex);
            int nRowFields = row.size();
            SnmpVar[] fields = new SnmpVar[nRowFields];

            for (int colIndex = nRowFields; --colIndex >= 0;) {
                // Columns beyond the MIB's column count are copied unchanged.
                if (colIndex < nCols) {
                    MIBLeaf leaf = (MIBLeaf)tableEntry.getChildAt(colIndex, domainMibVersion);

					if (leaf.isVisible()) {
						fields[colIndex] = SnmpVar.changeAccessRestriction(
								row.fieldAt(colIndex), leaf.getType(),
								createRW, valueRW, createHidden, valueHidden);
					} else {
						fields[colIndex] = row.fieldAt(colIndex);
					}
                } else {
                    fields[colIndex] = row.fieldAt(colIndex);
                }
            }

            Row newRow = new Row(fields, row.getProperties());
            newRow.addObserver(this);
            newRow.setValueFilter(this);
            this.Rows.add(newRow);
            // Relies on rowsInheritance having one entry per cache row, which the earlier
            // validate() ensures.
            this.rowsInheritance.set(rowIndex, Boolean.FALSE);
        }

        // Runs before the cache refill; it clears valid and updates the stored value. The cache is
        // then loaded straight from Rows and marked valid, so no merge follows.
        invalidate();
        this.rowsCache.clear();
        this.rowsCache.addAll(this.Rows);
        this.valid = true;
    }//end changeAccessRestrictions(boolean, boolean, boolean, boolean)

    public void notifyObservers() {
        if (this.observer != null) this.observer.update(null, this);

        if (domain instanceof SuperDomain) {
            // If a table/row in a super-domain is changed, then the tables of the host domains
            // under it must be invalidated in order to correctly display inherited rows
            Map<Domain, ExtendedVar> values = fsa.getPolicyManagerPrv().getAllPolicyData(domain, oid, policyData, true, true);

            if (values != null) {
            	for (ExtendedVar value : values.values()) {
                    if (value instanceof RITable) {
                        RITable table = (RITable)value;
                        table.valid = false;
                    }
                }
            }
        }
    }//end notifyObservers()

    /** Called when any of the watched rows are modified.
     */
    public void update(Observable o, Object arg) {
    	// Without fsa, as before init(), row changes are ignored.
    	if (fsa != null) {
        	valid = false;

            notifyObservers();
        }
    }//end update(Observable, Object)

    /**
     * Moves the table between transient and stored whenever its null state flips. The old slot is
     * cleared before the other is set.
     */
    private void invalidate() {
        this.valid = false;
	
        // Tables without a domain never move between the two slots.
        if (this.domain != null) {
            PolicyManagerPrv policyManager = this.fsa.getPolicyManagerPrv();
            
            if (this.isNull && (!isEmpty() || !this.fixedSizeInherited)) {
                policyManager.setTransientPolicyDataValue(this.domain, this.oid, this.policyData, null);
                policyManager.setPolicyDataValue(this.domain, this.oid, this.policyData, this);
                this.isNull = false;
            } else if (!this.isNull && isEmpty() && this.fixedSizeInherited) {
                policyManager.setTransientPolicyDataValue(this.domain, this.oid, this.policyData, this);
                policyManager.setPolicyDataValue(this.domain, this.oid, this.policyData, null);
                this.isNull = true;
            }
        }

        update(null, null);
    }//end invalidate()

	private void validate() {
        if (this.valid) {
            return;
        }
		
        // Overridden rows are padded to the current column count before merging.
        if (getOverriddenRowsCount() > 0) {
            this.convertTable();
        }

        this.rowsCache.clear();
        this.rowsInheritance.clear();
        this.rowsWithoutMibDefaults.clear();
        
        int mibVersion = this.getDomainMibVersion();
        MIBTable tableNode = this.getTableNode(mibVersion);
        TableInheritanceHandler tableInheritanceHandler = fsa.getPolicyManagerPrv().getTableInheritanceHandler(this.oid);
        
        // Fills rowsCache, rowsWithoutMibDefaults and rowsInheritance in one pass from the
        // overrides and the parent data.
        tableInheritanceHandler.mergeRows(this,
                                this.domain,
                                tableNode,
                                this.policyData,
                                mibVersion,
                                this.Rows,
                                this.rowsCache,
                                this.rowsWithoutMibDefaults,
                                this.rowsInheritance);

	    //Get inherited fixedSize value
	    if (this.fixedSizeInherited) {
            // An explicitly set fixedSize is left as it is.
            this.fixedSize = tableInheritanceHandler.getInheritedFixedSize(this.domain, tableNode, this.policyData, mibVersion);
        }

        this.valid = true;
    }//end validate()

    /** Ensures that all overriden rows have as many columns as
     * this table's mib node does.
     */
    private void convertTable() {
        // Pads to the latest MIB version, not the domain's. Example: a 3-column row under a
        // 5-column entry gets two default cells.
        int mibVersion = this.getLatestMibVersion();
        MIBTableEntry tableEntry = this.getTableEntryNode(mibVersion);
        int colCount = tableEntry.getChildrenNumber(mibVersion);

        Row newRow;
        Row curRow;

        //Cannot use for each loop due to use of Vector.set later
		for (int i = getOverriddenRowsCount(); --i >= 0; ) {
            curRow = super.rowAt(i);

            if (curRow.size() < colCount) {
                SnmpVar[] cells = new SnmpVar[colCount];
                curRow.copyFields(cells);

                //Copy default values of all new columns
                for (int k = curRow.size(); k < colCount; k++) {
                    cells[k] = ((MIBLeaf)tableEntry.getChildAt(k, mibVersion)).getDefVal();
                }

                newRow = new Row(cells, curRow.getProperties());

                //Switching the observers to the new row.
                curRow.deleteObserver(this);
                Rows.set(i, newRow);

                newRow.addObserver(this);
                newRow.setValueFilter(this);
            }//end if (curRow.size < colCount)
        }//end for
    }//end convertTable()

    public Comparator<Row> getIndexValuesComparator() {
        int version = getDomainMibVersion();
    	MIBTable tableNode = getTableNode(version);
    	return tableNode.getIndexValuesComparator(version);
    }

    private Row convertRow(Row row) {
        int version = getLatestMibVersion();
        MIBTableEntry tableEntryNode = getTableEntryNode(version);
        int colCount = tableEntryNode.getChildrenNumber(version);

        // Rows with at least the MIB's column count are returned as they are.
        if (row.size() >= colCount) {
            return row;
        }

        Row newRow;
        SnmpVar[] cells = new SnmpVar[colCount];
        row.copyFields(cells);

        //Copy default values of all new columns
        for (int k = row.size(); k < colCount; k++) {
            cells[k] = ((MIBLeaf)tableEntryNode.getChildAt(k, version)).getDefVal();
        }

        newRow = new Row(cells, row.getProperties());

        return newRow;
    }

    private int getLatestMibVersion() {
        MIB mib = this.fsa.getMibManagerPrv().getMib(this.oid);
        return mib.getLastVersionOfExistence(this.oid);
    }//end getLatestMibVersion()


    private int getDomainMibVersion() {
        MIB mib = this.fsa.getMibManagerPrv().getMib(this.oid);
        int mibVersion = this.fsa.getStatusManagerPrv().getDomainMibVersion(mib, this.domain);

        // If the node does not exist in the domain's MIB version, the latest version that has it
        // is used.
        if (mib.getNode(this.oid, mibVersion) == null) { // node missing in the domain's version: use the latest one
            mibVersion = mib.getLastVersionOfExistence(this.oid);
        }

        return mibVersion;
    }//end getDomainMibVersion()

    private MIBTable getTableNode(int mibVersion) {
        MIB mib = this.fsa.getMibManagerPrv().getMib(this.oid);
        return (MIBTable)mib.getNode(this.oid, mibVersion);
    }//end getTableNode(int)

    private MIBTableEntry getTableEntryNode(int mibVersion) {
        MIBTable table = this.getTableNode(mibVersion);
        return table.getEntry(mibVersion);
    }//end getTableEntryNode(int)

    public SnmpVar filterGetValue(int colIndex, SnmpVar value) {
        // Column OIDs always come from the latest MIB version.
        String oid = this.getColumnNodeOid(colIndex);

        return this.fsa.getPolicyManagerPrv().filterGetPolicy(this.domain, oid, this.policyData, value);
    }


    public SnmpVar filterSetValue(int colIndex, SnmpVar value) {
        String oid = this.getColumnNodeOid(colIndex);

        return this.fsa.getPolicyManagerPrv().filterSetPolicy(this.domain, oid, this.policyData, value);
    }

    private String getColumnNodeOid(int colIndex) {
        int mibVersion = this.getLatestMibVersion();
        MIBTableEntry tableEntry = this.getTableEntryNode(mibVersion);
        MIBNode colNode = tableEntry.getChildAt(colIndex, mibVersion);

        return colNode.getNumberedOidString();
    }//end getColumnNodeOid(int)

    //=========================================================================
    // Serialization
	private void readObject(ObjectInputStream stream) throws IOException,
									ClassNotFoundException {
		stream.defaultReadObject();

        // The caches are transient and start empty. valid reads false, so the first read rebuilds
        // them. domain, oid, fsa and policyData stay null until init().
        rowsCache = new ArrayList<Row>();
        rowsInheritance = new ArrayList<Boolean>();
        rowsWithoutMibDefaults = new ArrayList<Row>();

        this.isNull = false;
    }

}//end class RITable
