/*
 * Edits a WindowsHost table cell as a checkbox labelled with its WINS name. setValue loads the
 * host's name and selection state, a user toggle commits the edit at once, and the committed value
 * is the name when the box is ticked, or null when it is not.
 */
package com.telteno.fsii;

import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.table.FTableCellEditor;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 *  The editor class for the Hosts page's Hosttable
 */
final class HostCellEditor extends FTableCellEditor implements Debug {
  static JTrace T = JTrace.CREATE_TRACE();
  private boolean internalSet = false;
  private FCheckBox delegate = new FCheckBox();


  public HostCellEditor() {
    delegate.setHorizontalAlignment(SwingConstants.LEFT);
    delegate.setVerticalAlignment(SwingConstants.CENTER);
    delegate.setBorderPainted(true);
    delegate.setBorderPaintedFlat(true);
    setDelegate(delegate);

    delegate.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // internalSet is true only while setValue sets the box. This keeps loading a cell from
        // firing the listener and ending the edit before the user acts.
        if (!internalSet) {
          stopCellEditing();
        }
      }
    });
  }


  public Object getCellEditorValue() {
    return delegate.isSelected() ? delegate.getText() : null;
  }


  protected void setValue(JTable jTable, Object value, int row, int column) {
    // The value must be a WindowsHost, or the cast throws ClassCastException.
    WindowsHost windowsHost = (WindowsHost) value;

    delegate.setText(windowsHost.getWINSName());
    internalSet = true;
    delegate.setSelected(windowsHost.isSelected());
    internalSet = false;
  }
}
