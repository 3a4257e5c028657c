package NortaZo.TelteNo.mib;

import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.jtrace.JTrace;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.ResourceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Comparator;

public final class MIBTable extends MIBTree {
    private static final boolean DEBUG = false;
    private static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * For controlling serialization.
     */
    private static final long serialVersionUID = 7976898682100938537L;

    /** Number of rows in the default table. */
    private int rowsCount = 0;

    /** Cache for default value of the table. */
    private transient Table defValCache = null;

    private long[] indexes = new long[0];
    private boolean showRestrictionEditor = true;
    /** Treeview OID where configuration data of this leaf is to be stored. */
    private String StoreWithOID = null;

    /**
     * Creates new empty <code>MIBTable</code>.
     */
    public MIBTable (MIBTree parent) {
        super(parent);
        // Every table is created with its entry as child 0, which getEntry relies on.
        addChild(new MIBTableEntry(this));
    }

    /**
     * Creates new empty <code>MIBTable</code>.
     */
    public MIBTable (MIB mib) {
        super(mib);
        addChild(new MIBTableEntry(this));
    }

    MIBTable() { }

    public void copyParam(MIBNode newNode) {
        super.copyParam(newNode);
        MIBTable newTable = (MIBTable)newNode;
        newTable.setShowRestrictionEditor(showRestrictionEditor);
        newTable.rowsCount = rowsCount;
        ((MIBTable)newNode).setIndexes(indexes);
        if (StoreWithOID != null) newTable.StoreWithOID = StoreWithOID;
        else newTable.StoreWithOID = null;
    }

    /**
     * Returns table's entry.
     */
    public final MIBTableEntry getEntry () {
        return (MIBTableEntry)getChildAt(0);
    }

    /**
     * Returns table's entry.
     */
    public final MIBTableEntry getEntry (int version) {
        return (MIBTableEntry)getChildAt(0, version);
    }

    /**
     * Sets table's indexes.
     */
    public final void setIndexes (long[] indexes) {
        this.indexes = indexes;
    }

    /**
     * Returns table's indexes.
     */
    public final long[] getIndexes () {
        return indexes;
    }

    /**
     * Returns indexes of columns that are index columns.
     * Uses default MIB version.
     */
    public final int[] getIndexColumns () {
        return getIndexColumns(getMIB().getDefaultVersion());
    }

    /**
     * Returns indexes of columns that are index columns.
     */
    public final int[] getIndexColumns (int version) {
        // Converts the OIDs of table indexes stored in indexes
	// to indexes of columns.
        MIBTableEntry tableEntry = getEntry(version);
        int tableEntryChildrenNum = tableEntry.getChildrenNumber(version);
        int im = indexes.length;
        int[] index = new int[im];
        for (int i = 0; i < im; i ++) {
                int j;
                int mj = tableEntryChildrenNum;
                // Maps each index sub-identifier to the position of the column with that ID.
                // Example: indexes {2} with column IDs 1, 2, 3 gives [1]. An index with no
                // matching column throws.
                for (j = 0; (j < mj) && (indexes[i] != tableEntry.getChildAt(j, version).getId());
                     j ++); // Nothing here
                if (j == mj)
                        throw new IllegalArgumentException(ResourceUtils.getResourceString("error1", Long.toString(indexes[i])));
                index[i] = j;
        }
        return index;
    }

    /**
     * Returns indices of columns that have <code>isVisible() == true</code> for the given version.
     */
    public int[] getVisibleColumnIndices(int mibVersion) {
        MIBTableEntry tableEntry = getEntry(mibVersion);
        int[] allIndexesArray = new int[tableEntry.getChildrenNumber(mibVersion)];
        int visibleLeavesCount = 0;
        // Collects visible positions from last to first, then reverses them so the result is
        // ascending. Example: with columns 0, 2 and 3 visible, the scratch array holds [3, 2, 0]
        // and the method returns [0, 2, 3].
        for (int i = allIndexesArray.length; --i >= 0;)
            if (tableEntry.getChildAt(i, mibVersion).isVisible()) allIndexesArray[visibleLeavesCount ++] = i;
        int[] returnArray = new int[visibleLeavesCount];
        int j = 0;
        for (int i = visibleLeavesCount; --i >= 0;)
            returnArray[j++] = allIndexesArray[i];
        return returnArray;
    }

    /**
     * Creates a new row and fills it with default values, taken from
     * columns' definitions.
     * 
     * @param autoNumberingParameter This number is substituted into the format patterns
     *                               of SnmpDisplayString defaults of the columns.
     */
    public Row createRowWithDefaults(int mibVersion, int autoNumberingParameter) {
        MIBTableEntry entryNode = getEntry(mibVersion);
        SnmpVar[] fields = new SnmpVar[entryNode.getChildrenNumber(mibVersion)];
        for (int i = entryNode.getChildrenNumber(mibVersion); --i >= 0;) {
            MIBLeaf columnNode = (MIBLeaf)entryNode.getChildAt(i, mibVersion);
            SnmpVar defaultValue = columnNode.getDefVal();
            // Display-string defaults are treated as message patterns with {0} set to the
            // auto-numbering parameter. Example: "Rule {0}" with 5 gives "Rule 5". Other defaults
            // are put into the row by reference.
            if (defaultValue instanceof SnmpDisplayString)
                defaultValue = new SnmpDisplayString(
                    MessageFormatUtils.formatPreservingQuotes(
                        defaultValue.toString(), 
                        new Object[] {new Integer(autoNumberingParameter)}), 
                    columnNode.getRestriction());
            fields[i] = defaultValue;
        }
        return new Row(fields);
    }

    /**
     * Returns show restriction editor property.
     */
    public final boolean getShowRestrictionEditor() {
        return showRestrictionEditor;
    }

    /**
     * Sets show restriction editor property.
     */
    public final void setShowRestrictionEditor(boolean showRestrictionEditor) {
        this.showRestrictionEditor = showRestrictionEditor;
    }

    public final String getStoreWithOID () {
        return StoreWithOID;
    }

    public final void setStoreWithOID (String OID) {
        StoreWithOID = OID;
    }

    public final Table getDefVal() {
	return getDefVal(getMIB().getDefaultVersion());
    }

    public final Table getDefVal(int version) {
        // The cache does not record which version built it; later calls with any version return it
        // until it is invalidated.
        if (defValCache == null) {
            Table table = new Table();
            Boolean fixedSize = (Boolean)getProperty("Default.FixedSize");
            if (fixedSize != null) {
                table.setFixedSize(fixedSize.booleanValue());
            }
            MIBTableEntry entry = getEntry(version);
            int colsCount = entry.getChildrenNumber(version);
            // With no columns, null is returned and nothing is cached.
            if (colsCount <= 0) return null;
            for (int rowNo = 0; rowNo < rowsCount; rowNo ++) {
                SnmpVar[] row = new SnmpVar[colsCount];
                for (int colNo = 0; colNo < colsCount; colNo ++) {
                    MIBLeaf columnLeaf = (MIBLeaf)entry.getChildAt(colNo, version);
                    // Adds the column's default to defColumn when it holds fewer values than
                    // rowsCount, so the stored column grows.
                    if (columnLeaf.defColumn.size() <= rowNo)
                        // If rowCount is accidentally increased, take column's default value
                        columnLeaf.defColumn.add(columnLeaf.getDefVal());
                    row[colNo] = (SnmpVar)columnLeaf.defColumn.get(rowNo);
                }
                Row ourRow = new Row(row);
                // Insert row according to natural sort order defined by compareRows() if that is possible.
                int i;
                // Inserts rows sorted by the index columns. A row whose index values equal an
                // existing row replaces it, so the table can end up with fewer than rowsCount
                // rows. With no index columns every comparison is 0, and only the last row
                // remains.
                for (i = 0; i < table.size(); i ++) {
                    int comp;
                    Row existRow = table.rowAt(i);
                    if ((comp = compareRows(ourRow, existRow, version)) == 0) {
                        // Duplicate row. Overwrite it.
                        table.setRowAt(ourRow, i);
                    } else if (comp < 0) {
                        table.insertRowAt(ourRow, i);
                    } else {
                        continue;
                    }
                    break;
                }
                // No place found among existing rows, append at the end
                if (i == table.size())
                    table.addRow(ourRow);
            }
            defValCache = table;
        }
        return defValCache;
    }

    public final void setDefVal(ExtendedVar defVal) {
        setDefVal(defVal, getMIB().getDefaultVersion());
    }

    public final void setDefVal(ExtendedVar defVal, int version) {
        Table table = (Table)defVal;
        MIBTableEntry entry = getEntry(version);
        // Saves the fixed-size flag as a property so getDefVal can restore it on the rebuilt
        // table.
        if (table != null)
            setProperty ("Default.FixedSize", table.getFixedSize() ? Boolean.TRUE : Boolean.FALSE);
        // This method seems to be general and handle changing of rowsCount and columnsCount
        // not known in advance. But this cannot be achieved by using ONLY MIBTableEntry
        // interface of the current design, because addColumn, insertColumn and deleteColumn
        // are not proper API methods of MIBTableEntry. So we do not bother with it.
	int colsCount = entry.getChildrenNumber(version);
	if (colsCount <= 0) return;
	for (int colNo = 0; colNo < colsCount; colNo ++) 
	    ((MIBLeaf)entry.getChildAt(colNo, version)).defColumn.clear();
	if (table == null || table.size() <= 0) {
	    rowsCount = 0;
	    defValCache = null;
	    return;
	}
        rowsCount = table.size();
        // Rows are stored column by column: field colNo of each row is appended to column colNo's
        // defColumn, in row order.
        for (int colNo = 0; colNo < colsCount; colNo ++) {
            for (int rowNo = 0; rowNo < rowsCount; rowNo ++) {
                ((MIBLeaf)entry.getChildAt(colNo, version)).defColumn.add(table.rowAt(rowNo).fieldAt(colNo));
            }
        }
        // The next getDefVal rebuilds the table from the new columns.
        defValCache = null;
    }
    
    /**
     * Invalidates defVal cache.
     */
    final void invalidateDefValCache() {
	defValCache = null;	
    }

    /**
     * Returns a comparator that orders rows by the values of their index columns in the given
     * version.
     */
    public final Comparator<Row> getIndexValuesComparator(final int version) {
        return new Comparator<Row>() {
            public int compare(Row row1, Row row2) {
                return compareRows(row1, row2, version);
            }
        };
    }

    /**
     * Compares two rows based on their index columns
     */
    private int compareRows(Row row1, Row row2, int version) {
        int i = 0;
        int[] indices = getIndexColumns(version);
        // The first index column whose values differ decides the order. Two null fields count as
        // equal.
        for (i = 0; i < indices.length; i++) {
            SnmpVar field1 = row1.fieldAt(indices[i]);
            SnmpVar field2 = row2.fieldAt(indices[i]);
            if (field1 != null || field2 != null) {
                int res = 0;
                if (field1 == null) res = -field2.compareTo(field1);
                else res = field1.compareTo(field2);
                if (res != 0) return res;
            }
        }
        return 0;
    }

    /**
     * Read the object from Stream.
     * Initializes indexes when they are missing from the serialized data.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	// A stream without the indexes field leaves it null. The transient cache is also null after
	// reading and is rebuilt on first use.
	if (indexes == null) indexes = new long[0];
    }
}
