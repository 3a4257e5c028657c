/*
 * Renders the acknowledged column as a check box labelled with the ack and unack resource strings.
 * The box is enabled only when not in read-only mode, and it is dimmed for rows whose message the
 * model reports as not valid.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import com.telteno.common.awt.table.CheckBoxTableCellRenderer;
import com.telteno.common.util.ResourceUtils;

final class HostMessageAckRenderer extends CheckBoxTableCellRenderer
{
  static final String ACKNOWLEDGED = ResourceUtils.getResourceString("ack");    //NO18N
  static final String NOT_ACKNOWLEDGED = ResourceUtils.getResourceString("unack");    //NO18N

  private final boolean adminMode;
  private final HostMessageTableModel model;

  HostMessageAckRenderer(final boolean readOnlyMode, final HostMessageTableModel model)
  {
    super(ACKNOWLEDGED, NOT_ACKNOWLEDGED);
    this.model = model;
    adminMode = !readOnlyMode;
  }

  protected void setValue()
  {
    super.setValue();
    getCheckBox().setEnabled(adminMode);
    getCheckBox().setDimmed(!model.messageValid(row));
  }
}
