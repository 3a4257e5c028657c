/*
 * Adapts the RITable being edited to a Swing table model. setup fetches the table from the editor
 * and builds realLeafIndexes, which maps each view column to a leaf index in the MIB table entry;
 * before setup, the model reports zero rows and zero columns. View rows are translated through the
 * overridable getRealRowIndex, an identity mapping here. Cell writes go back through
 * TableEditor.setValueAt, and validity is checked against the column's MIB leaf by the policy
 * manager. Toggle columns, none by default, show Boolean values and store them as the strings "1"
 * and "0".
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.ValueCheckResult;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

public class PolicyTableModel extends AbstractTableModel
{
	/**
	 * String stored in a toggle column's SnmpVar for false; ENABLED is the one for true.
	 */
	public static final String DISABLED = "0";
	public static final String ENABLED = "1";

	/**
	 * View column index to leaf index; null until setup runs.
	 */
	protected int[] realLeafIndexes = null;
	protected final FsaInternalApi fsa;
	protected final TableEditor editor;
	protected RITable currentTable = null;
	/**
	 * Read once at construction, so a later change of session mode does not reach this model.
	 */
	protected final boolean isReadOnlyMode;

	public PolicyTableModel(final FsaInternalApi fsa, final TableEditor editor)
	{
		this.fsa = fsa;
		this.editor = editor;
		isReadOnlyMode = fsa.getSessionManager().isReadOnlyMode();
	}

	public void setup()
	{
		realLeafIndexes = createColumnIndexes();
		currentTable = editor.getValue();
	}

	/**
	 Creates table column indexes that should be displayed in the table editor's table.
	 Default implementation returns visible columns in the MIBTable of the current MIB node
	 Subclasses can change the columns by overriding this method.
	*/
	protected int[] createColumnIndexes()
	{
		return editor.getCurrentMIBNode().getVisibleColumnIndices(editor.getCurrentMIBVersion());
	}

	public int getLeafIndexForColumn(int columnIndex){
		// No bounds check: columnIndex must be below getColumnCount, and setup must have run.
		return realLeafIndexes[columnIndex];
	}

	/**
	 * Linear search over the visible columns; -1 means the leaf is not shown.
	 */
	public int getColumnIndexForLeaf(int leafIndex) {
		for(int i = 0; i < realLeafIndexes.length; i++) {
			if(realLeafIndexes[i] == leafIndex) {
				return i;
			}
		}
		return -1;
	}

	public int getRealRowIndex(int rowIndex) {
		return rowIndex;
	}

	public boolean isRowInherited(int row) {
		return currentTable.isRowInheritedAt(getRealRowIndex(row));
	}

	public Row getRow(int viewRowIndex) 
	{
		int realIndex = getRealRowIndex(viewRowIndex);
		// A -1 from an overriding getRealRowIndex means the view row has no table row behind it.
		if(realIndex == -1) {
			return null;
		}
		return currentTable.rowAt(realIndex);
	}

	public int searchRowByIndexValues(Row row) 
	{
		Comparator<Row> indexValuesComparator = currentTable.getIndexValuesComparator();

		// Scans from the last row down, so the highest matching view row is returned. A view row
		// without a table row (getRow gives null) matches nothing.
		for (int i = getRowCount(); --i >= 0;) {
			Row viewRow = getRow(i);
			if (viewRow != null && row != null && indexValuesComparator.compare(viewRow, row) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An IllegalArgumentException from the table propagates before the event, so a rejected row
	 * fires nothing.
	 */
	public void addRow(Row row) throws IllegalArgumentException 
	{
		currentTable.addRow(row);
		fireTableDataChanged();
	}

	/**
	 * The real indexes are sorted and then processed from the highest down, and inherited rows are
	 * left untouched. An event fires once per index, skipped ones included. For example, view rows
	 * {4, 1} sort to [1, 4] and are handled as 4 and then 1.
	 */
	public void removeRows(int [] rows) 
	{
		int [] realRows = new int [rows.length];
		for (int i = 0; i < rows.length; i++) {
			realRows[i] = getRealRowIndex(rows[i]);
		}
		Arrays.sort(realRows);
		for (int i = realRows.length; --i >= 0;) {
			if (!currentTable.isRowInheritedAt(realRows[i])) {
				currentTable.clearRowAt(realRows[i]);
			}
			fireTableDataChanged();
		}
	}

	public void clearAllRows()
	{
		currentTable.removeAllRows();
		fireTableDataChanged();
	}

	public String getColumnName(int column) {
		return editor.getMibColumnName(realLeafIndexes[column]);
	}

	public int getColumnCount()
	{
		if(realLeafIndexes != null) {
			return realLeafIndexes.length;
		}
		return 0;
	}

	public int getRowCount() {
		if(currentTable != null) {
			return currentTable.size();
		}
		return 0;
	}

	/**
	 * The row is not null-checked here. For a toggle column, a missing field reads as false, and
	 * only the value "1" reads as true.
	 */
	public Object getValueAt(final int rowIndex, final int columnIndex) 
	{
		Row row = getRow(rowIndex);
		SnmpVar value = row.fieldAt(realLeafIndexes[columnIndex]);
		if(isToggleColumn(columnIndex)) {
			return value != null && ENABLED.equals(value.getValue());
		}
		return value;
	}

	public boolean isValueValidAt(final int rowIndex, int columnIndex)
	{
		// From here on, columnIndex holds the leaf index, because getColumnMibNode and fieldAt
		// both take leaf indexes. A view row without a table row counts as valid.
		columnIndex = realLeafIndexes[columnIndex];
		MIBLeaf tableColumnNode = getColumnMibNode(columnIndex);
		Row row = getRow(rowIndex);
		if (row != null) {
			return fsa.getPolicyManager().checkValueAndRestrictions(
					tableColumnNode, row.fieldAt(columnIndex)) == ValueCheckResult.VALID_VALUE;
		}
		return true;
	}

	/**
	 * Resolves the column's leaf under the editor's current MIB version; the caller must pass a
	 * leaf index, not a view index.
	 */
	private MIBLeaf getColumnMibNode(int columnNodeIndex) {
		MIBTable mibTableNode = editor.getCurrentMIBNode();
		int	 currentMIBVersion = editor.getCurrentMIBVersion();
		MIBTableEntry tableEntryNode = mibTableNode.getEntry(currentMIBVersion);
		return (MIBLeaf) tableEntryNode.getChildAt(columnNodeIndex, currentMIBVersion);
	}

	/**
	 * Validates a value that has not been stored yet, which the cell editor does on each change
	 * while editing.
	 */
	public boolean isValueValidAt(int rowIndex, int columnIndex, SnmpVar value)
	{
		columnIndex = realLeafIndexes[columnIndex];
		MIBLeaf tableColumnNode = getColumnMibNode(columnIndex);
		return fsa.getPolicyManager().checkValueAndRestrictions(tableColumnNode, value) == 
				     ValueCheckResult.VALID_VALUE;
	}

	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Nothing is editable in read-only mode or while the table is empty. Otherwise a cell is
		// editable when its column has a cell editor or is a toggle column; the view column index
		// is passed to getCellEditor.
		return !isReadOnlyMode && currentTable.size() > 0 && 
			    (editor.getCellEditor(columnIndex) != null || isToggleColumn(columnIndex));
	}

	public Class<?> getColumnClass(int columnIndex) {
		if (isToggleColumn(columnIndex)) {
			return Boolean.class;
		}
		return super.getColumnClass(columnIndex);
	}

	/**
	 * No toggle columns by default; overriding this switches getValueAt, getColumnClass and
	 * setValueAt to Boolean handling.
	 */
	protected boolean isToggleColumn(int columnIndex) {
		return false;
	}

	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) 
	{
		final int ritableRowIndex = getRealRowIndex(rowIndex);
		final int ritableFieldIndex = getLeafIndexForColumn(columnIndex);
		Object val = value;
		// A Boolean from a toggle column becomes an SnmpVar. For example, true becomes "1", and
		// under a PolicyChoice restriction the choice item mapped to "1" supplies the visible
		// text.
		if (val instanceof Boolean && isToggleColumn(columnIndex)) {
			String strValue = ((Boolean) val).booleanValue() ? ENABLED : DISABLED;
			MIBLeaf columnMibNode = getColumnMibNode(ritableFieldIndex);
			PolicyRestriction restriction = columnMibNode.getRestriction();
			SnmpVar enabledSnmpValue;
			if (restriction instanceof PolicyChoice) {
				PolicyChoice choice = (PolicyChoice) restriction;
				SnmpVar enabledChoiceSnmpValue = (SnmpVar) choice.getValueToChoiceItemMap().get(strValue);
				enabledSnmpValue = SnmpVar.createSnmpVar(columnMibNode, 
						strValue, restriction, enabledChoiceSnmpValue.getVisibleValue());
			} else {
				enabledSnmpValue = SnmpVar.createSnmpVar(columnMibNode, strValue, restriction);
			}
			val = enabledSnmpValue;
		}
		// Values that are not SnmpVar are ignored, and the boolean result of editor.setValueAt is
		// not used here.
		if (val instanceof SnmpVar) {
			editor.setValueAt((SnmpVar) val, ritableRowIndex, ritableFieldIndex);
		}
	}
}
