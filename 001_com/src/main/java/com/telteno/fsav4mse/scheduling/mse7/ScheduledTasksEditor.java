/*
 * Table editor for scheduled-task rows in which adding, copying and editing each run a
 * ScheduledTaskWizard over a Row. Add starts from a row with defaults, while copy and edit work on
 * a copy of the selected row. While the wizard is open, a policy change listener on this table's
 * OID refreshes the wizard on the event thread, and a finally block always removes it. On finish,
 * the wizard's settings are saved into the row. New and copied rows get a fresh ID and are
 * appended, and an edited row replaces the original at its index.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpString;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FTable;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableCellEditor;

public final class ScheduledTasksEditor extends TableEditor {

    /**
     * Set in initComponent; updateEditRemoveState reads it, so initComponent must run first.
     */
    private FTable table;
    
    /**
     * The copy listener is always registered, but editing on a cell action is wired up only
     * outside read-only mode.
     */
    protected void initComponent() {
        super.initComponent();
        table = (FTable)component.getComponentById(7);
        component.addActionListener(ScheduledTasksEditorComponent.COPY_BUTTON_ID, 
                new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyScheduledTask();
            }
        });     
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            getTableComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    editCellActionPerformed();
                }
            });
        }        
    } 

    protected PolicyEditorComponent createComponent() {
        return new ScheduledTasksEditorComponent();
    }  
    
    /**
     * Only the copy is edited, so cancelling leaves the table unchanged. A new ID is given before
     * adding so the copy does not keep the source row's ID.
     */
    private void copyScheduledTask() {            
        final Row copiedRow = currentTable.createCopyOf(currentTable.rowAt(
                getTableComponent().getSelectedRow()));
        final ScheduledTaskWizard scheduledTaskWizard = new ScheduledTaskWizard(fsa.getGUIManager(), 
            new SettingValuesEditorImpl(fsa), createTaskSettingsForRow(copiedRow));
        final PolicyChangeListener policyChangeListener = addPolicyTableListener(scheduledTaskWizard);
        try {
            scheduledTaskWizard.editTask(); 
            if (scheduledTaskWizard.isFinished()) {
                scheduledTaskWizard.saveTaskSettings();
                setTaskId(copiedRow);
                addRow(copiedRow);
            }            
        } finally {            
            removePolicyTableListener(policyChangeListener);
        }
    }     
    
    /**
     * Same flow as copying, but starting from a default row and opening the wizard in create mode.
     */
    protected void addRowActionPerformed() {
        final Row newRow = currentTable.createRowWithDefaults();
        final ScheduledTaskWizard scheduledTaskWizard = new ScheduledTaskWizard(fsa.getGUIManager(), 
            new SettingValuesEditorImpl(fsa), createTaskSettingsForRow(newRow));
        final PolicyChangeListener policyChangeListener = addPolicyTableListener(scheduledTaskWizard);
        try {
            scheduledTaskWizard.createTask();
            if (scheduledTaskWizard.isFinished()) {
                scheduledTaskWizard.saveTaskSettings();
                setTaskId(newRow);
                addRow(newRow);
            }            
        } finally {            
            removePolicyTableListener(policyChangeListener);
        }
    }      

    /**
     * The wizard edits a copy, so cancelling discards every change and the original row stays as
     * it was. The selection is restored afterwards: at the row's new index after a finish, or at
     * the original index after a cancel.
     */
    protected void editCellActionPerformed() {
        final int selectedRowIndex = getTableComponent().getSelectedRow();
        int newRowIndex = selectedRowIndex;
        final Row updatedRow = currentTable.createCopyOf(
                currentTable.rowAt(selectedRowIndex));

        final ScheduledTaskWizard scheduledTaskWizard = new ScheduledTaskWizard(fsa.getGUIManager(), 
            new SettingValuesEditorImpl(fsa), createTaskSettingsForRow(updatedRow));
        final PolicyChangeListener policyChangeListener = addPolicyTableListener(scheduledTaskWizard);
        
        try {
            scheduledTaskWizard.editTask();            
            if (scheduledTaskWizard.isFinished()) {                                                    
                scheduledTaskWizard.saveTaskSettings();             

                // 1. Store modified row
                currentTable.setRowAt(updatedRow, selectedRowIndex);
                
                // 2. Store modified table
                setPolicy(currentTable);

                // 3. Fire update event to refresh the table modified row
                getModel().fireTableRowsUpdated(selectedRowIndex, selectedRowIndex);
                
                // 4. Refresh the row again if it has moved to another index
                newRowIndex = currentTable.indexOf(updatedRow);
                if (newRowIndex != selectedRowIndex) {                
                    getModel().fireTableRowsUpdated(newRowIndex, newRowIndex);
                }
                    
                // 5. Make sure the controls state is still valid 
                updateEditRemoveState();
            }
            getTableComponent().setRowSelectionInterval(newRowIndex, newRowIndex);
        } finally {
            removePolicyTableListener(policyChangeListener);
        }
    }  
    
    /**
     * Policy events may come from outside the Swing thread, so the refresh is passed to the event
     * thread. The listener is returned so the same object can later be removed.
     */
    private PolicyChangeListener addPolicyTableListener(
            final ScheduledTaskWizard scheduledTaskWizard) 
    {        
        final String oid = mibTable.getNumberedOidString();        
        final PolicyData policyData = fsa.getPolicyManager().getCurrentPolicyData();
        final PolicyChangeListener listener = new PolicyChangeListener() {
            public void policyChanged(PolicyChangeEvent event) {
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    public void run() {
                        scheduledTaskWizard.updateTaskSettings();
                    }    
                });
            }
        };
        fsa.getPolicyManager().addPolicyChangeListener(null, oid, policyData, listener, true);
        return listener;
    }
    
    /**
     * Recomputes the same OID and current policy data that were used when registering, so the
     * removal matches that registration.
     */
    private void removePolicyTableListener(PolicyChangeListener listener) {
        final String oid = mibTable.getNumberedOidString(); 
        final PolicyData policyData = fsa.getPolicyManager().getCurrentPolicyData();
        fsa.getPolicyManager().removePolicyChangeListener(null, oid, policyData, listener);
    }

    /**
     * No cell editor is supplied for any column; rows change through the wizard flows above.
     */
    protected TableCellEditor getCellEditor(int column) {
        return null;
    }

    protected PolicyTableModel createTableModel() {
        return new ScheduledTaskTableModel(fsa, this);
    }
    
    /**
     * In read-only mode the copy button is left as the base class set it.
     */
    protected void updateEditRemoveState() {
        super.updateEditRemoveState();
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            // copying is enabled only when exactly one row is selected
            component.setComponentEnabled(ScheduledTasksEditorComponent.COPY_BUTTON_ID, 
                    table.getSelectedRowCount() == 1);        
        }
    }  
    
    /**
     * The settings wrap the given Row object itself, so the wizard's saved values end up in that
     * row.
     */
    private TaskSettings createTaskSettingsForRow(Row row) {
        return new TaskSettingsImpl(row, mibTable, currentMIBVersion);
    }
    
    /**
     * The ID field gets the session's next serial number as a string.
     */
    private void setTaskId(Row taskRow) {
        taskRow.setFieldAt(new SnmpString(
                fsa.getSessionManager().getNextSerialNumber().toString()),
                TaskSetting.ID.getFieldIndex());
    }

}
