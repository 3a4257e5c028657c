/*
 * Edits one SnmpVar cell of the policy table, choosing a ValueEditor from the column's MIB leaf
 * each time editing starts and using its component as the delegate. The editor panel's EDIT button
 * is disabled while a cell is being edited, and cancelCellEditing turns it back on.
 * stopCellEditing commits through TableEditor.setValueAt and ends editing only when that write is
 * accepted; otherwise editing continues and focus is requested back. Each value change
 * re-validates the pending value and sets the error flag on the ValueEditor.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.table.FTableCellEditor;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

public class RITableCellEditor extends FTableCellEditor implements ValueChangeListener
{
	protected ValueEditor valueEditor = null;
	private MIBLeaf columnNode = null;
	private final TableEditor tableEditor;

	public RITableCellEditor(final TableEditor tableEditor)
	{
		this.tableEditor = tableEditor;
		minMouseClickCount = 2;
	}

	public void cancelCellEditing() 
	{
		super.cancelCellEditing();
		tableEditor.component.setComponentEnabled(PolicyEditorComponent.EDIT_BUTTON_ID, true);
		JTable jTable = (JTable) tableEditor.component.getComponentById(PolicyEditorComponent.TABLE_COMPONENT_ID);
		// JTable.setRowHeight(int) resets every row to one height, which undoes the tripled height
		// a multiline cell was given.
		jTable.setRowHeight(jTable.getRowHeight());
	}

	public boolean stopCellEditing() 
	{
		PolicyTableModel model = tableEditor.getModel();

		// row and column are view indexes, converted here to a table row and a leaf index for the
		// write.
		int ritableRowIndex = model.getRealRowIndex(row); 
		int ritableFieldIndex = model.getLeafIndexForColumn(column);

		// On success, cancelCellEditing ends the session so that the EDIT button and the row
		// heights are restored as well.
		if(tableEditor.setValueAt(valueEditor.getValue(), ritableRowIndex, ritableFieldIndex)) {
			cancelCellEditing();
			return true;
		}

		// A rejected value returns false, which keeps the editor open; focus is requested again
		// after pending events have run.
		EventQueueUtilities.invokeLater(
			new Runnable(){
				public void run() {
					requestFocus();
				}
			}
		);
		return false;
	}

	protected void setValue(JTable jTable, Object value, int row, int column) {
		SnmpVar snmpValue = (SnmpVar) value;
		// Relies on columnNode having been set by getTableCellEditorComponent for this cell.
		valueEditor.setValue(snmpValue, columnNode.getRestriction());
	}

	public Object getCellEditorValue() {
		return valueEditor.getValue();
	}

	public Component getTableCellEditorComponent(JTable currentTable, Object value, 
															  boolean isSelected, int row, int column)
	{
		columnNode = (MIBLeaf) tableEditor.mibTable.getEntry(tableEditor.currentMIBVersion).getChildAt(
							tableEditor.getModel().getLeafIndexForColumn(column), tableEditor.currentMIBVersion);
		// A missing leaf or a value that is not an SnmpVar gets a NULL-type editor, with no
		// listener and no error check.
		if (columnNode == null || (value != null && !(value instanceof SnmpVar))) {
			// fallback editor for a missing column node or a non-SNMP value
			valueEditor = ValueEditor.getEditor(SnmpVarTypes.NULLType, false, false, false);
		} else {
			SnmpVar snmpValue = (SnmpVar) value;
			valueEditor = ValueEditor.getEditor(columnNode.getType(), 
											columnNode.hasMultilineRepresentation(), true, columnNode.getUseUnicode());
			valueEditor.setDefault(false);
			valueEditor.setEditable(true);
			valueEditor.setError(!tableEditor.getModel().isValueValidAt(row, column, snmpValue));
			valueEditor.addValueChangeListener(this);
			// Multiline leaves get a row three times as tall unless the value is a choice; for
			// example, a height of 16 becomes 48 for this row only.
			if (columnNode.hasMultilineRepresentation() && 
				(snmpValue == null || !(snmpValue.getPolicyRestriction() instanceof PolicyChoice))) {
				currentTable.setRowHeight(row, currentTable.getRowHeight() * 3);
			}
		}
		setDelegate(valueEditor.getComponent());
		tableEditor.component.setComponentEnabled(PolicyEditorComponent.EDIT_BUTTON_ID, false);
		return super.getTableCellEditorComponent(currentTable, value, isSelected, row, column);
	}

	/**
	 * Enter is swallowed only in multiline columns; every other key goes to the superclass.
	 */
	protected void processKeyEvent(KeyEvent e) {
		// to prevent the entering of newlines in
		// multiline texts
		if(e.getKeyCode() != KeyEvent.VK_ENTER || !columnNode.hasMultilineRepresentation()) {
			super.processKeyEvent(e);
		}
		return;
	}

	public void valueChanged(ValueChangeEvent event) 
	{
		// Reads the table's editing cell in view indexes, which isValueValidAt maps to a leaf
		// index.
		final int row = tableEditor.getTableComponent().getEditingRow();
		final int column = tableEditor.getTableComponent().getEditingColumn();
		valueEditor.setError(!tableEditor.getModel().isValueValidAt(row, column, valueEditor.getValue()));
	}
}
