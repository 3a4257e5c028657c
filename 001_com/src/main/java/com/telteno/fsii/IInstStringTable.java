/*
 * Holds FSII display strings, each fetched once through Resources.get when the class is first
 * initialized, and fixed column positions for a host table.
 */
package com.telteno.fsii;

/**
 * Class that contains string table for FSII
 */
final class IInstStringTable {

	/**
	 * Looked up when the class is initialized, so later changes to the resources are not reflected
	 * in this constant.
	 */
	static final String message_failed =
		com.telteno.shaded.common.util.Resources.get(ImportHostProgressDialog.class,
		                                             "failed");
	static final String message_complete =
		com.telteno.shaded.common.util.Resources.get(ImportHostProgressDialog.class,
		                                             "complete");
	/**
	 * Unlike the other strings here, this title is looked up under IntelligentInstaller rather
	 * than ImportHostProgressDialog.
	 */
	static final String messageTitle_cancelByUser =
		com.telteno.shaded.common.util.Resources.get(IntelligentInstaller.class,
		                                             "messageTitleInterruptedByUser");
	/*
	 * Table display strings.
	 */
	static final String hostNameTitle = com.telteno.shaded.common.util.Resources.get(ImportHostProgressDialog.class,
	                                                                                 "hostNameTitle");
	/**
	 * The table titles share ImportHostProgressDialog's resources with the status messages above.
	 */
	static final String platformTitle = com.telteno.shaded.common.util.Resources.get(ImportHostProgressDialog.class,
	                                                                                 "platformTitle");
	static final String osVersionTitle = com.telteno.shaded.common.util.Resources.get(ImportHostProgressDialog.class,
	                                                                                  "osVersionTitle");
	static final String errorMessageTitle = com.telteno.shaded.common.util.Resources.get(ImportHostProgressDialog.class,
	                                                                                     "errorMessageTitle");
	static final String ntErrorCodeTitle = com.telteno.shaded.common.util.Resources.get(ImportHostProgressDialog.class,
	                                                                                    "ntErrorCodeTitle");

	/**
	 * Zero-based and consecutive from 0 to 3, ordered host name, platform, error message, NT error
	 * code.
	 */
	static final int Host_Name_Column = 0;
	static final int Platform_Column = 1;
	static final int Error_Message_Column = 2;
	static final int NTError_Code_Column = 3;
}
