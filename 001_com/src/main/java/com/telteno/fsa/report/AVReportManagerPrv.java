package com.telteno.fsa.report;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.comm.PackageLocation;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manager module for AV reports. getLoadedAVReport only looks in memory, while getAVReport may
 * also fetch and parse the report package.
 */
public interface AVReportManagerPrv extends AbstractReportManagerPrv {

    /** This module's id. */
    public static final ModuleID moduleID = new ClassNameModuleID();


    /** Initializes the manager. */
    public void init();
 

    /** Returns the selected AV report, <code>null</code> if an empty set or more
      than one report selected. */
    public AVReport getSelectedAVReport();


    /** Returns the AV report from the requested location. Gets the report data package
	through the comm manager if it is not loaded yet. */
    public AVReport getAVReport(Host host, String reportFileName)
	throws FileNotFoundException, IOException,
	       AVReportFileFormatException;

    /** Returns a loaded AV report from the requested location.
        Doesn't attempt to get a report from unloaded data.
        @return loaded AVReport or <code>null</code> */
    public AVReport getLoadedAVReport(Host host, String reportFileName);

    /** Deletes the given report from memory, not from disk. */
    public void deleteFromMemory(PackageLocation location);
}
