package com.telteno.fspmc;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertViewManagerPrv;
import com.telteno.fspmc.ui.advanced.hostmessage.avreport.AvReportViewManagerPrv;

/**
 * Default implementation of {@link com.telteno.fspmc.FspmcApi}.
 *
 */
public final class FspmcApiImpl extends FsaPrivateApiImpl implements FspmcApi {
    /**
     * ID of {@link Fspmc} module.
     */
    public static final ModuleID FSPMC_ID = new ClassNameModuleID("com.telteno.fspmc.Fspmc");

    /**
     * ID of {@link AlertViewManagerPrv} module.
     */
    public static final ModuleID ALERT_MANAGER_PRV_ID = new ClassNameModuleID(
        "com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertViewManagerPrv");

    /**
     * ID of {@link AvReportViewManagerPrv} module.
     */
    public static final ModuleID AVREPORT_MANAGER_PRV_ID = new ClassNameModuleID(
        "com.telteno.fspmc.ui.advanced.hostmessage.avreport.AvReportViewManagerPrv");

    /**
     * ID of {@link FspmcGUIManager} module.
     */
    public static final ModuleID FSPMC_GUI_MANAGER_ID = new ClassNameModuleID(
        "com.telteno.fspmc.ui.FspmcGUIManager");

    /**
     * {@link FspmcApplication} instance
     */
    private FspmcApplication fspmc = null;

    /**
     * {@link AlertViewManagerPrv} instance
     */
    private AlertViewManagerPrv alertViewManagerPrv = null;

    /**
     * {@link AvReportViewManagerPrv} instance
     */
    private AvReportViewManagerPrv reportViewManagerPrv = null;

    /**
     * {@link FspmcGUIManager} instance
     */
    private FspmcGUIManager fspmcGUIManager = null;

    /**
     * Creates FspmcApi implementation with the specified context
     *
     * @param context context to use for obtaining all managers
     */
    public FspmcApiImpl(Context context) {
        // The context may be null, as in AbstractFspmcModule. The getters then rely on setContext
        // having been called before their first use.
        super(context);
    }

    /**
     * Get {@link FspmcApplication} instance.
     * On the first call the instance is obtained from the context.
     *
     * @return {@link FspmcApplication} instance.
     */
    public FspmcApplication getFspmcApplication() {
        // Looked up lazily and cached once non-null. A null from getModule is looked up again on
        // the next call. There is no synchronization, so concurrent first calls may each do the
        // lookup.
        if (fspmc == null) {
            fspmc = (FspmcApplication) getContext().getModule(FSPMC_ID);
        }
        return fspmc;
    }

    /**
     * Same lazy lookup and caching as getFspmcApplication.
     */
    public AlertViewManagerPrv getAlertManagerPrv() {
        if (alertViewManagerPrv == null) {
            alertViewManagerPrv = (AlertViewManagerPrv) getContext().getModule(ALERT_MANAGER_PRV_ID);
        }
        return alertViewManagerPrv;
    }

    /**
     * Same lazy lookup and caching as getFspmcApplication.
     */
    public AvReportViewManagerPrv getAVReportManagerPrv() {
        if (reportViewManagerPrv == null) {
            reportViewManagerPrv = (AvReportViewManagerPrv) getContext().getModule(AVREPORT_MANAGER_PRV_ID);
        }
        return reportViewManagerPrv;
    }

    /**
     * Same lazy lookup and caching as getFspmcApplication.
     */
    public FspmcGUIManager getFspmcGUIManager() {
        if (fspmcGUIManager == null) {
            fspmcGUIManager = (FspmcGUIManager) getContext().getModule(FSPMC_GUI_MANAGER_ID);
        }
        return fspmcGUIManager;
    }
}
