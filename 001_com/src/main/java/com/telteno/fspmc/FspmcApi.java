package com.telteno.fspmc;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertViewManagerPrv;
import com.telteno.fspmc.ui.advanced.hostmessage.avreport.AvReportViewManagerPrv;

/**
 * Interface to FSPMC module specific modules. Using FspmcApi you may
 * obtain any module that is implemented in FSPMC project. This interface
 * should be used from within modules that are implemented in FSPMC
 * project rather than FSA.
 */
public interface FspmcApi extends FsaPrivateApi {
    /**
     * @return instance of {@link FspmcApplication}.
     */
    FspmcApplication getFspmcApplication();

    /**
     * @return instance of {@link com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertViewManagerPrv}.
     */
    AlertViewManagerPrv getAlertManagerPrv();

    /**
     * @return instance of {@link AvReportViewManagerPrv}.
     */
    AvReportViewManagerPrv getAVReportManagerPrv();

    /**
     * @return instance of {@link FspmcGUIManager}.
     */
    FspmcGUIManager getFspmcGUIManager();
}
