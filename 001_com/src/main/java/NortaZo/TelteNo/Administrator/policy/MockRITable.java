/*
 * Answers RITable queries from two parallel lists fixed at construction: rows, and an inheritance
 * flag for each row at the same index. Reads such as rowAt, size, indexOf and isRowInheritedAt go
 * straight to these lists, and the overridden-row methods keep rows whose flag is not
 * Boolean.TRUE. The row and flag lists are never changed here: addRow, addRows and the clear
 * methods only record their input in addedRows or clearedRows for getAddedRows and getClearedRows,
 * and the other setters do nothing.
 */
package NortaZo.TelteNo.Administrator.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.FsaPrivateApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MockRITable extends RITable {
    /**
     * Parallel to rowInheritance: index i of both lists describes the same row, so both lists must
     * have the same length.
     */
    private final List rows;
    private final List rowInheritance;
    private final boolean fixedSize;
    private final boolean fixedSizeInherited;

    // action methods store the data here for closer inspection
    private final List addedRows = new ArrayList();
    private final List clearedRows = new ArrayList();

    /**
     * Keeps the given lists themselves, so later changes by the caller show through every query.
     */
    public MockRITable(List rows, List rowInheritance,
                       boolean fixedSize, boolean fixedSizeInherited) {
        this.rows = rows;
        this.rowInheritance = rowInheritance;
        this.fixedSize = fixedSize;
        this.fixedSizeInherited = fixedSizeInherited;
    }

    /**
     * Takes each row of defaultTable by reference and flags it as not inherited, so every row
     * counts as overridden; fixedSizeInherited is always true here.
     */
    public MockRITable(Table defaultTable) {
        final int rowCount = defaultTable.size();
        final List rows = new ArrayList(rowCount);
        final List rowInheritance = new ArrayList(rowCount);
        for (int i = 0; i < rowCount; i++) {
            rows.add(defaultTable.rowAt(i));
            rowInheritance.add(Boolean.FALSE);
        }
        this.rows = rows;
        this.rowInheritance = rowInheritance;
        fixedSize = defaultTable.getFixedSize();
        fixedSizeInherited = true;
    }

    public void update(Observable o, Object arg) {
        super.update(o, arg);
    }

    public void init(Domain domain, String storageOID, String policyDataID,
                     FsaPrivateApi fsa) {
    }

    public void setEnabledRI(boolean enabled) {
    }

    public boolean isEnabledRI() {
        return true;
    }

    public Domain getDomain() {
        return null;
    }

    public String getStorageOID() {
        return null;
    }

    public String getPolicyDataID() {
        return null;
    }

    public void addRow(Row row) throws IllegalArgumentException {
        addedRows.add(row);
    }

    public void addRows(List rows) throws IllegalArgumentException {
        addedRows.addAll(rows);
    }

    /**
     * Records a new Row built from the row at index and leaves rows untouched; an index outside
     * the list makes List.get throw IndexOutOfBoundsException.
     */
    public void clearRowAt(int index) {
        clearedRows.add(new Row(rowAt(index)));
    }

    /**
     * A row not in the list gives indexOf -1, so clearRowAt throws instead of skipping it.
     */
    public void clearRow(Row row) {
        clearRowAt(indexOf(row));
    }

    public void clearRows(List rows) {
        for (Iterator i = rows.iterator(); i.hasNext();) {
            clearRow((Row)i.next());
        }
    }

    public void removeAllRows() {
        clearAllRows();
    }

    /**
     * Records the row objects themselves, unlike clearRowAt, which records new Row instances.
     */
    public void clearAllRows() {
        clearedRows.addAll(rows);
    }

    public void setFieldAt(SnmpVar value, int rowIndex, int colIndex) {
    }

    public void setRowAt(Row newRow, int rowIndex) {
    }

    public void insertRowAt(Row row, int index) {
    }

    public void removeRowAt(int row) {
    }

    public void setFixedSize(boolean fixedSize) {
    }

    public void clearFixedSize() {
    }

    public Row rowAt(int index) {
        return (Row)rows.get(index);
    }

    public Enumeration rows() {
        return Collections.enumeration(rows);
    }

    public boolean isRowInherited(Row row)  {
        return isRowInheritedAt(indexOf(row));
    }

    public boolean isRowInheritedAt(int index) {
        // Compares by identity, so only the Boolean.TRUE instance marks a row as inherited; any
        // other value, including null, means overridden.
        return rowInheritance.get(index) == Boolean.TRUE;
    }

    public boolean getFixedSize() {
        return fixedSize;
    }

    public boolean isFixedSizeInherited() {
        return fixedSizeInherited;
    }

    public int size() {
        return rows.size();
    }

    public int searchRow(Row row) {
        throw new UnsupportedOperationException();
    }

    public int indexOf(Row row) {
        return rows.indexOf(row);
    }

    /**
     * Counts overridden rows only: with three rows all flagged TRUE, size() is 3 but isEmpty() is
     * true.
     */
    public boolean isEmpty()
    {
        return getOverriddenRowsCopy().isEmpty();
    }

    public int getOverriddenRowsCount()
    {
        return getOverriddenRowsCopy().size();
    }

    public Enumeration getOverriddenRows()
    {
        return Collections.enumeration(getOverriddenRowsCopy());
    }

    /**
     * Builds a fresh list on each call and keeps table order; for flags FALSE, TRUE, FALSE the
     * result holds rows 0 and 2.
     */
    public List getOverriddenRowsCopy()
    {
        final int rowCount = rows.size();
        final List overriddenRows = new ArrayList(rowCount);
        for (int i = 0; i < rowCount; i++) {
            if (!isRowInheritedAt(i)) {
                overriddenRows.add(rowAt(i));
            }
        }
        return overriddenRows;
    }

   public void modifyAccessRestrictions(boolean setFinal, boolean finalValue, boolean setHidden, boolean hiddenValue)
   {
   }

    public boolean isVpnAutogeneratedRow(int index) {
        return false;
    }

    public boolean areAllRowsVpnAutogenerated() {
        return false;
    }
    public void notifyObservers() {
    }

    public void setObserver(Observer o) {
    }

    public void deleteObserver(Observer o) {
    }

    /**
     * Returns the live recording lists, so they grow across calls and callers see later actions.
     */
    public List getAddedRows() {
        return addedRows;
    }

    public List getClearedRows() {
        return clearedRows;
    }
}
