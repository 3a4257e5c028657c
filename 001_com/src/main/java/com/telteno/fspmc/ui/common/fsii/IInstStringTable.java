/*
 * Holds localized strings loaded once, when the class is first used, from the resources of the
 * import progress dialog and the installer. It also holds fixed column positions for a four-column
 * host table.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.util.ResourceUtils;

final class IInstStringTable {

	static final String message_failed    = ResourceUtils.getResourceString(ImportHostProgressDialog.class, "failed");
    static final String message_complete    = ResourceUtils.getResourceString(ImportHostProgressDialog.class, "complete");
    static final String messageTitle_cancelByUser = ResourceUtils.getResourceString(IntelligentInstaller.class, "messageTitleInterruptedByUser");
    static final String hostNameTitle = ResourceUtils.getResourceString(ImportHostProgressDialog.class, "hostNameTitle");
    static final String platformTitle = ResourceUtils.getResourceString(ImportHostProgressDialog.class, "platformTitle");
    static final String osVersionTitle = ResourceUtils.getResourceString(ImportHostProgressDialog.class, "osVersionTitle");
    static final String errorMessageTitle = ResourceUtils.getResourceString(ImportHostProgressDialog.class, "errorMessageTitle");
    static final String ntErrorCodeTitle = ResourceUtils.getResourceString(ImportHostProgressDialog.class, "ntErrorCodeTitle");

    /**
     * Column indexes start at zero: host name, platform, error message, NT error code.
     */
    static final int Host_Name_Column = 0;
    static final int Platform_Column  = 1;
    static final int Error_Message_Column = 2;
    static final int NTError_Code_Column  = 3;

	/**
	 * The private constructor stops instances from being created outside the class.
	 */
	private IInstStringTable(){}

}
