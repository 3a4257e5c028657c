/*
 * Read and write access to one scheduled task's settings, with an availability check.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.impl.SnmpVar;

public interface TaskSettings {
  boolean isAvailable(TaskSetting setting);

  SnmpVar getSetting(TaskSetting setting);

  void setSetting(TaskSetting setting, SnmpVar snmpObj);
}
