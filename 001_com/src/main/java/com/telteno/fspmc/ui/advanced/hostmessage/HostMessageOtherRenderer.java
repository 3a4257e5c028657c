/*
 * Renders the plain text columns as a label centred vertically, and reports a cell as valid only
 * when the model says that row's message is valid.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.table.FTableCellRenderer;

import javax.swing.SwingConstants;

final class HostMessageOtherRenderer extends FTableCellRenderer
{
  private final HostMessageTableModel model;

  HostMessageOtherRenderer(final HostMessageTableModel model)
  {
    super(new FLabel());
    this.model = model;
    ((FLabel)getDelegate()).setVerticalAlignment(SwingConstants.CENTER);
  }

  protected boolean isValueValid()
  {
    return model.messageValid(row);
  }
}
