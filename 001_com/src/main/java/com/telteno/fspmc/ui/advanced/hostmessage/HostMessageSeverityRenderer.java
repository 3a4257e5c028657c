/*
 * Renders the severity column as a label centred both ways. It replaces the cell value with the
 * row's whole message from the model before the base renderer runs, and it discards any text
 * passed to setText.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.table.FTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

final class HostMessageSeverityRenderer extends FTableCellRenderer
{
  HostMessageSeverityRenderer()
  {
    super(new FLabel());
    ((FLabel)getDelegate()).setHorizontalAlignment(SwingConstants.CENTER);
    ((FLabel)getDelegate()).setVerticalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean cellHasFocus, final int row, final int column)
  {
    final HostMessageTableModel model = (HostMessageTableModel)table.getModel();
    // The row index is used directly on the model, so view rows are taken to match model rows.
    value = model.getMessageAt(row);

    return super.getTableCellRendererComponent(table, value, isSelected, cellHasFocus, row, column);
  }

  protected void setText(final String text)
  {
  }
}
