package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpString;

import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table editor for scheduled tasks. Rows are created and changed only through the wizard, never by
 * cell editing.
 */
public final class SchedulingEditor extends TableEditor {

    /**
     * OID of the scheduled processing table.
     */
    static final String SCHEDULED_PROCESSING_TABLE_OID = "1.3.6.1.4.1.2213.20.1.30";

    /**
     * Id of the TASK_ID node in the table.
     */
    static final long TASK_ID_NODE_ID = 1;

    /**
     * Id of the ACTIVE node in the table.
     */
    static final long ACTIVE_NODE_ID = 1100;

    /**
     * Id of the NAME node in the table.
     */
    static final long NAME_NODE_ID = 5;

    /**
     * Id of the FREQUENCY node in the table.
     */
    static final long FREQUENCY_NODE_ID = 20L;

    /**
     * Id of the TIME node in the table.
     */
    static final long TIME_NODE_ID = 10;

    /**
     * Scheduling wizard.
     */
    private SchedulingWizard schedulingWizard = null;

    /**
     * The table component.
     */
    private JTable tableComponent = null;

    protected void initComponent() {
        super.initComponent();
        tableComponent = (JTable)component.getComponentById(7);
        component.addActionListener(SchedulingEditorComponent.COPY_BUTTON_ID, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyRowActionPerformed();
            }
        });

        addRowEditListener();
    }
    protected PolicyEditorComponent createComponent() {
        return new SchedulingEditorComponent();
    }

    /**
     * Creates a new row and tries to add it to the table.
     */
    protected void addRowActionPerformed() {
        // The wizard is created lazily and reused by add, copy and edit.
        if (schedulingWizard == null) {
            schedulingWizard = new SchedulingWizard(fsa.getGUIManager());
        }

        Row row = currentTable.createRowWithDefaults(getModel().getRowCount() + 1);
        schedulingWizard.start(row, mibTable.getEntry(currentMIBVersion), currentMIBVersion);
        // The row is added only when the wizard finished; a cancelled wizard discards it.
        if (schedulingWizard.isFinished()) {
            // sets serial number of the row
            row.setFieldAt(new SnmpString(fsa.getSessionManager().getNextSerialNumber().toString()), mibTable.getEntry(currentMIBVersion).indexOf(TASK_ID_NODE_ID, currentMIBVersion));
            addRow(row);
        }
    }

    /**
     * Copies a row and tries to add it to the table.
     */
    void copyRowActionPerformed() {
        if (schedulingWizard == null) {
            schedulingWizard = new SchedulingWizard(fsa.getGUIManager());
        }

        // The copy button is enabled only with exactly one selected row (see
        // updateEditRemoveState()).
        Row row = currentTable.createCopyOf(currentTable.rowAt(getTableComponent().getSelectedRow()));
        schedulingWizard.start(row, mibTable.getEntry(currentMIBVersion), currentMIBVersion);
        if (schedulingWizard.isFinished()) {
            // sets serial number of the row
            row.setFieldAt(new SnmpString(fsa.getSessionManager().getNextSerialNumber().toString(), null), 0);
            addRow(row);
        }
    }

    protected void editCellActionPerformed() {
        if (schedulingWizard == null) {
            schedulingWizard = new SchedulingWizard(fsa.getGUIManager());
        }
        int selectedRowIndex = getTableComponent().getSelectedRow();
        int newRowIndex = selectedRowIndex;

        // The wizard edits a copy, so cancelling leaves the stored row unchanged.
        Row row = currentTable.createCopyOf(currentTable.rowAt(selectedRowIndex));
        schedulingWizard.start(row, mibTable.getEntry(currentMIBVersion), currentMIBVersion);
        if (schedulingWizard.isFinished()) {
            currentTable.setRowAt(row, selectedRowIndex);
            setPolicy(currentTable);
            getModel().fireTableRowsUpdated(selectedRowIndex, selectedRowIndex);
            // After setPolicy() the row may sit at a new index, so both positions are refreshed
            // and the selection follows the row.
            newRowIndex = currentTable.indexOf(row);
            if (newRowIndex != selectedRowIndex) {
                getModel().fireTableRowsUpdated(newRowIndex, newRowIndex);
            }
            updateEditRemoveState();
        }
        // selects the edited row at its current position
        getTableComponent().setRowSelectionInterval(newRowIndex, newRowIndex);
    }

    private void addRowEditListener() {
        // In read-only mode no edit listener is installed, so rows cannot be opened for editing.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            getTableComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editCellActionPerformed();
                }
            });
        }
    }


    /**
     * No cell editor; rows are edited through the wizard.
     */
    protected TableCellEditor getCellEditor(int column) {
        return null;
    }

    protected PolicyTableModel createTableModel() {
        return new SchedulingTableModel(fsa, this);
    }

    protected void updateEditRemoveState() {
        super.updateEditRemoveState();
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            // Copy needs a single selected row to take as the source.
            component.setComponentEnabled(SchedulingEditorComponent.COPY_BUTTON_ID, tableComponent.getRowCount() > 0 && tableComponent.getSelectedRowCount() == 1);
        }
    }

}
