/*
 * Table editor for the services table that routes adding and editing rows through a
 * ServicesWizard. The wizard is created on first use and then reused. Each start receives the
 * names of the other rows, so duplicates can be refused, plus the row to edit, or null for a new
 * row. When the wizard finishes, it fills a Row, which is then added or written back, and the
 * table model is notified. A double click on a row opens the same edit path unless the session is
 * read-only.
 */
package com.telteno.dfw.services.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.fsa.policy.editors.TableEditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 *  Services editor
 *
 */

public final class ServicesEditor extends TableEditor {


  /**
   * For a new row, fields with an index above this value are filled with the MIB default values.
   */
  final static int ServiceWizardEntryCount = 6;
  private ServicesWizard servicesWizard = null;

  public void init(Context context) {
    super.init(context);
    component.setComponentVisible(11, false);
    component.setComponentVisible(12, false);
    addMouseListener();
  }

  public Domain getCurrentDomain() {
      return getDomainManager().getRootDomain();
  }

  protected void addRowActionPerformed() {
    if(servicesWizard == null)
      servicesWizard = new ServicesWizard(getGUIManager().getMainFrame(), this);

    // Passing -1 keeps every existing name, so a new service's name must differ from all rows.
    servicesWizard.start(getExistedNames(-1), null);
    if(servicesWizard.isFinished()) {
      MIBTableEntry entryNode = mibTable.getEntry();
      // Column 4 and the columns after the wizard's entries take their default values
      int colnum = entryNode.getChildrenNumber();
      Row newRow = new Row(new SnmpVar[colnum]);
      newRow.setFieldAt(((MIBLeaf)entryNode.getChildAt(4)).getDefVal(), 4);
      // Counts down from the last child to index 7; with 9 children it sets fields 8 and 7.
      for(int i=entryNode.getChildrenNumber(); --i>ServiceWizardEntryCount;)
        newRow.setFieldAt(((MIBLeaf)entryNode.getChildAt(i)).getDefVal(), i);
      servicesWizard.fillRow(newRow);
      addRow(newRow);
    }
  }

  protected void editCellActionPerformed() {
    if (servicesWizard == null)
      servicesWizard = new ServicesWizard(getGUIManager().getMainFrame(), this);
    int selectedRowIndex = getTableComponent().getSelectedRow();
    int newRowIndex      = selectedRowIndex;
    servicesWizard.start(getExistedNames(selectedRowIndex), currentTable.rowAt(selectedRowIndex));
    if (servicesWizard.isFinished()) {
      // Works on a copy, so the stored row stays unchanged until setRowAt.
      Row row = new Row(currentTable.rowAt(selectedRowIndex));
      servicesWizard.fillRow(row);

      currentTable.setRowAt(row, selectedRowIndex);
      setPolicy(currentTable);
      getModel().fireTableRowsUpdated(selectedRowIndex, selectedRowIndex);
      // The edited row can sit at another index after setPolicy, so it is looked up again; both
      // positions are refreshed, and the selection follows the row.
      newRowIndex = currentTable.indexOf(row);
      if (newRowIndex != selectedRowIndex) getModel().fireTableRowsUpdated(newRowIndex, newRowIndex);
      updateEditRemoveState();
      setUndoButtonEnabled(true);
    }
    // Also runs when the wizard did not finish, reselecting the original row.
    getTableComponent().setRowSelectionInterval(newRowIndex, newRowIndex);
  }

  /**
   * Collects column 0 of every row in table order, then drops the entry at currentRowIndex so an
   * edited row's own name does not count as a duplicate. Returns null for an empty table, which
   * the name page treats as having no names to check.
   */
  private Vector getExistedNames(int currentRowIndex) {
    Vector result = null;
    if(currentTable.size() > 0) {
      result = new Vector();
      Enumeration e = currentTable.rows();
      while(e.hasMoreElements())
        result.add(((Row)e.nextElement()).fieldAt(0).getValue());
    }
    if(currentRowIndex >= 0)
      result.remove(currentRowIndex);
    return result;
  }

  private void addMouseListener() {
    if(!getSessionManager().isReadOnlyMode()) {
      final JTable table = getTableComponent();
      table.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent me){
          // The listener is detached while the edit runs and re-attached afterwards, so clicks
          // during the edit do not start another one.
          if(me.getClickCount() > 1) {
            table.removeMouseListener(this);
            editCellActionPerformed();
            table.addMouseListener(this);
          }
        }
      });
    }
  }

  /**
   * Supplies no cell editor for any column; rows change only through the wizard actions above.
   */
  protected TableCellEditor getCellEditor(int column) {
    return null;
  }
}
