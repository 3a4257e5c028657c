/*
 * Table editor for a proxy server list whose rows hold a priority, a URL and a toggle column.
 * Adding and editing go through a PmpPropertiesDialog rather than in-cell editing. init hooks a
 * table action listener when not read-only, and start sizes the columns once via the event queue.
 * addRowActionPerformed proposes the next priority and appends a filled row, while
 * editCellActionPerformed reopens the dialog until the edit is accepted or cancelled. The dialog
 * is created lazily and then reused across add and edit calls.
 */
package com.telteno.fsaua.proxy;

import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.common.app.Context;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FTable;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public final class PmProxyServersEditor extends TableEditor {
    private PmpPropertiesDialog pmpPropertiesDialog = null;
    /**
     * Guards the column-width setup so it runs only on the first start, not on later ones.
     */
    private boolean wasAlreadyStarted = false;

    
    public void init(Context context) {
        super.init(context);
        addTableActionListener();
    }

    
    public void start() throws StartRejectedException, StartException {
        super.start();
        if (!wasAlreadyStarted) {
            // Queued on the event queue instead of running inside start, so the parent's width is
            // read at that later point.
            EventQueueUtilities.invokeLater(new Runnable() {
                public void run() {
                    initColumnWidths();
                }
            });
            wasAlreadyStarted = true;
        }
    }

    /*
     * Columns 0 and 2 keep their preferred widths; column 1, the URL, is
     * stretched to use all the available space.
     */
    protected void initColumnWidths() {
        FTable jTable = getTableComponent();
        TableColumnModel columnModel = jTable.getColumnModel();

        int column0Width = columnModel.getColumn(0).getPreferredWidth();
        int column2Width = columnModel.getColumn(2).getPreferredWidth();

        // Column 1 takes whatever the parent's width leaves over; for example, a parent 600 wide
        // with columns 0 and 2 preferring 80 and 70 gives column 1 a width of 450.
        int column1Width = jTable.getParent().getWidth() - column0Width -
                           column2Width;

        columnModel.getColumn(0).setPreferredWidth(column0Width);
        columnModel.getColumn(1).setPreferredWidth(column1Width);
        columnModel.getColumn(2).setPreferredWidth(column2Width);
    }

    
    protected void addRowActionPerformed() {
        if (pmpPropertiesDialog == null) {
            pmpPropertiesDialog = createWizard();
        }

        // Priorities step by 10. An empty table starts at 10; otherwise the id is the last row's
        // id plus 10, rounded up to a multiple of 10. Example: a last id of 37 gives 47, rounded
        // to 50, and an unparsable last id counts as 0 and gives 10.
        int id = 10;
        if (currentTable.size() > 0) {
            String lastID = currentTable.rowAt(currentTable.size() -
                                               1).fieldAt(0).getValue();

            int last;
            try {
                last = IntegerUtils.parseInt(lastID);
            } catch (FNumberFormatException e) {
                last = 0;
            }
            id = last + 10;
            if (id % 10 != 0) {
                id = 10 * (1 + id / 10);
            }
        }

        // A null row tells the dialog to start a new entry with this id as its priority.
        pmpPropertiesDialog.start(null, Integer.toString(id));

        if (pmpPropertiesDialog.isOk()) {
            // A row is created and added only when the dialog was confirmed; its index is the
            // model's row count plus one.
            Row newRow = currentTable.createRowWithDefaults(getModel().getRowCount() +
                                                            1);

            pmpPropertiesDialog.fillRow(newRow);

            addRow(newRow);
        }
    }

    
    protected void editCellActionPerformed() {
        if (pmpPropertiesDialog == null) {
            pmpPropertiesDialog = createWizard();
        }

        int selectedRowIndex = getTableComponent().getSelectedRow();
        // Edits work on a copy, so the table row changes only when setRowAt accepts it.
        Row updatedRow = currentTable.createCopyOf(currentTable.rowAt(selectedRowIndex));

        boolean canceledOrSucceeded;
        // When setRowAt rejects the row, the dialog reopens showing the values already copied into
        // updatedRow; the loop ends on cancel or success.
        do {
            canceledOrSucceeded = edit(updatedRow, selectedRowIndex);
        } while (!canceledOrSucceeded);
    }

    private boolean edit(Row updatedRow, int rowIndex) {
        pmpPropertiesDialog.start(updatedRow, "");

        if (pmpPropertiesDialog.isOk()) {
            pmpPropertiesDialog.fillRow(updatedRow);
            try {
                currentTable.setRowAt(updatedRow, rowIndex);
                // The selection goes to wherever searchRow finds the updated row, not to the old
                // index.
                int newRowIndex = currentTable.searchRow(updatedRow);

                getModel().fireTableDataChanged();
                getTableComponent().setRowSelectionInterval(newRowIndex,
                                                            newRowIndex);
                updateEditRemoveState();
                setUndoButtonEnabled(true);
            } catch (IllegalArgumentException ex) {
                fsa.getGUIManager().showErrorMessage(ex.getLocalizedMessage());
                return false;
            }
        }
        return true;
    }

    private void addTableActionListener() {
        // In read-only mode no listener is added, so the table's action event never opens the
        // editing dialog.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            getTableComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editCellActionPerformed();
                }
            });
        }
    }

    /**
     * Disables cell editor
     */ 
    
    protected TableCellEditor getCellEditor(int column) {
        return null;
    }

    
    
    protected PolicyTableModel createTableModel() {
        return new ProxiesTableModel(fsa, this);
    }

    
    protected PolicyEditorComponent createComponent() {
        return new ProxiesEditorComponent(ResourceUtils.getResourceString(
                "tableTitle"));
    }

    /**
     * The editor's own class is the resource owner, so the dialog's wizard strings are looked up
     * against it.
     */
    protected PmpPropertiesDialog createWizard() {
        return new PmpPropertiesDialog(PmProxyServersEditor.class,
                                       fsa.getGUIManager());
    }
}
