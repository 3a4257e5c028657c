/*
 * Identifies the FSPMC module by a fixed code name and reports major, minor, service pack and
 * build numbers. It does this by delegating each query to the session manager reached through the
 * inherited fsa field, so its version always matches that session manager.
 */
package com.telteno.fspmc;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.AppInfo;

public final class FspmcAppInfo extends AbstractCoreModule
  implements AppInfo {
  public static ModuleID moduleID = new ClassNameModuleID();
  public FspmcAppInfo() {}
  public String getAppCodeName() {
    return "FSPMC";
  }
  public int getMajorVersion() {
    return fsa.getSessionManagerPrv().getMajorVersion();
  }
  public int getMinorVersion() {
    return fsa.getSessionManagerPrv().getMinorVersion();
  }
  public int getServicePackVersion() {
    return fsa.getSessionManagerPrv().getServicePackVersion();
  }
  public int getBuildNumber() {
    return fsa.getSessionManagerPrv().getBuildNumber();
  }
}
