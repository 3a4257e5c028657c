/*
 * Draws a WindowsHost cell as a checkbox labelled with its WINS name and ticked when the host is
 * selected. It uses the same alignment and flat border settings as HostCellEditor.
 */
package com.telteno.fsii;

import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 *  The renderer class for the Hosts page's Hosttable
 */
final class HostRenderer extends FTableCellRenderer {
  private final FCheckBox delegate = new FCheckBox();


  HostRenderer() {
    delegate.setHorizontalAlignment(SwingConstants.LEFT);
    delegate.setVerticalAlignment(SwingConstants.CENTER);
    delegate.setBorderPainted(true);
    delegate.setBorderPaintedFlat(true);
    setDelegate(delegate);
  }


  protected void setValue(JTable jTable, Object value, int row, int column) {
    // The value must be a WindowsHost, or the cast throws ClassCastException.
    WindowsHost windowsHost = (WindowsHost)value;
    delegate.setText(windowsHost.getWINSName());
    delegate.setSelected(windowsHost.isSelected());
  }
}
