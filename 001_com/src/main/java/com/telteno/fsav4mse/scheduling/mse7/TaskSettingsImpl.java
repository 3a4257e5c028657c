/*
 * Maps each TaskSetting to a field of a single task row by its field index. A setting counts as
 * available only when its index is below the number of columns the table entry has for the given
 * MIB version; with 40 columns, indices 40 to 44 are unavailable. Reads and writes go straight to
 * the row.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

final class TaskSettingsImpl implements TaskSettings {
  private final Row taskRow;
  private final MIBTable tableNode;
  private final int mibVersion;

  TaskSettingsImpl(Row taskRow, MIBTable tableNode, int mibVersion) {
    this.taskRow = taskRow;
    this.tableNode = tableNode;
    this.mibVersion = mibVersion;
  }

  @Override
  public boolean isAvailable(TaskSetting setting) {
    int columnsNumber = tableNode.getEntry(mibVersion).getChildrenNumber(mibVersion);
    return setting.getFieldIndex() < columnsNumber;
  }

  @Override
  public SnmpVar getSetting(TaskSetting setting) {
    return taskRow.fieldAt(setting.getFieldIndex());
  }

  @Override
  public void setSetting(TaskSetting setting, SnmpVar value) {
    taskRow.setFieldAt(value, setting.getFieldIndex());
  }
}
