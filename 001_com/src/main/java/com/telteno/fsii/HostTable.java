/*
 * Limits editing to model column 0. A mouse click starts an edit only on a double click, on the
 * row that is already selected, or inside the approximate checkbox square. Other events in column
 * 0 go straight to FTable.
 */
package com.telteno.fsii;

import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.table.TableModel;

/**
 *  FTable with tuned editing behaviour when user clicks checkboxes.
 */
final class HostTable extends FTable implements Debug {
  static JTrace T = JTrace.CREATE_TRACE();


  public HostTable(TableModel model) {
    super(model);
  }


  public boolean editCellAt(int row, int column, EventObject e) {
    int modelColumn = convertColumnIndexToModel(column);
    // The view column is converted to the model column, so column reordering does not change which
    // column is editable.
    boolean result = (modelColumn == 0);

    if (result && e instanceof MouseEvent) {
      MouseEvent me = (MouseEvent) e;

      // Keyboard and other non-mouse events skip these checks.
      result = me.getClickCount() > 1 || getSelectedRow() == row;
      if (!result) {
        // check if user clicked on checkbox
        Rectangle cellRect = getCellRect(row, column, false);
        int centerX = cellRect.x + 2;
        int centerY = cellRect.y + 4;
        // For example, a row height of 24 gives iconSize 16, so the hit box spans x from
        // cellRect.x+2 to +18 and y from cellRect.y+4 to +20.
        int iconSize = getRowHeight() - 8; // approximate checkbox icon size
        result =
            me.getX() >= centerX && me.getX() < centerX + iconSize &&
            me.getY() >= centerY && me.getY() < centerY + iconSize;
      }
    }
    if (result) {
      result = super.editCellAt(row, column, e);
    }
    return result;
  }
}
