/*
 * Declares the AV report view manager used by the editor. It covers setup, the single selected
 * report, and lookup of a report by host and file name, either from memory only or with loading.
 * It also covers removal of a report row by its package location.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.avreport;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.hostmessage.AvReport;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewManagerPrv;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface AvReportViewManagerPrv extends HostMessageViewManagerPrv {

    /**
     * Key under which AvReportEditor looks this manager up in its context.
     */
    ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    void init();

    AvReport getSelectedAvReport();

    AvReport getAvReport(Host host, String reportFileName)
        throws FileNotFoundException, IOException;

    AvReport getLoadedAvReport(Host host, String reportFileName);

    void deleteFromMemory(PackageLocation reportPackageLocation);
}
