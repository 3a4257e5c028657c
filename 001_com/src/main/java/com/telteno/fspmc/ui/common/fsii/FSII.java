/*
 * Registers two custom actions with the GUI manager and handles them: one opens the host import
 * dialog and the other starts a push install directly. addPushInstallActions must run first,
 * because it fills the static paths that the checks and the installer read. Each action runs the
 * same checks in order: a Windows NT platform, an existing installer executable, and a cache
 * directory, which is created if missing. isClearCacheName picks out cache files by prefix and
 * extension but leaves the status files alone.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.io.IOUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractCustomAction;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.common.MenuView;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.Action;

/** 
 * This class represents the entry point to import FSII:
 * (Client hosts to be imported)
 *
 * Entry point to FSII system.
 * Entry point is defined as action addPushInstallActions()
 * 
 */
public final class FSII
{
	/**
	 * Session property keys for installation and browsing timeouts, progress display and
	 * concurrency limits.
	 */
	public static final String installationTimeoutPropertyName = "fsii.installationTimeout";
	public static final String browsingTimeoutPropertyName = "fsii.browsingTimeout";
	public static final String showProgressOnHostPropertyName = "fsii.isShowProgressOnHost";
	public static final String installationMaxConcurrentOperations = "fsii.installation.maxConcurrentOperations";
	static final String browsingMaxConcurrentOperations = "fsii.browsing.maxConcurrentOperations";
	static final String fsiiCacheDirectoryPropertyName = "fsii.cacheDir";
	static final String binDirectoryPropertyName = "fsii.binDir";
	static final String fsiinstFileName = "fsiinst.exe";
	static final String progressFileName = "fsii_progress.txt";
	static final String reportFileName = "fsii_report.txt";
	static final String installSoftFileName = "fsii_install.txt";
	/**
	 * Name prefixes for per-host cache files; isClearCacheName treats any "fsii_" .txt file as
	 * cache except those starting with installationResultsName.
	 */
	static final String hostListName = "fsii_hostlist_";
	static final String hostBrowseSoftwareName = "fsii_brwsofthst_";
	static final String hostBrowseName = "fsii_brwshst_";
	static final String hostSoftwareListName = "fsii_hostsoftlist_";
	/**
	 * Shared paths that stay null until addPushInstallActions fills them from the session manager.
	 */
	static String fsaHomePath = null;
	static String fsaTempPath = null;
	static String fsaBinPath = null;
	static String fsiinstFilePath = null;
    static final String installationResultsName = "fsii_status_";
	
	private final FspmcApi fspmc;
	private ImportDialog importDialog = null;
	
	public FSII(final FspmcApi fspmc)
	{
        this.fspmc = fspmc;
	}	
	
	/**
	 * Add FSII custom actions for the Edit menu.
	 * Entry point for creating FSII "Import Hosts..." menu action.
	 */
	public void addPushInstallActions()
	{
		fsaHomePath = fspmc.getSessionManagerPrv().getFSAHome();
		// The property is appended to the home path with no separator in between, its slashes are
		// converted, and a trailing separator is added; home "C:\FSA\" with binDir "bin/win" gives
		// "C:\FSA\bin\win\".
		fsaBinPath = fsaHomePath + fspmc.getSessionManagerPrv().getProperty(binDirectoryPropertyName).replace('/', File.separatorChar) + File.separator;
		fsaTempPath = fsaHomePath + fspmc.getSessionManagerPrv().getProperty(fsiiCacheDirectoryPropertyName).replace('/', File.separatorChar) + File.separator;
		fsiinstFilePath = fsaBinPath + fsiinstFileName;
		
        CustomAction fsiiAutodiscoverAction
            = new AbstractCustomAction(ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT"),
	                                       Style.getCommonMenuIcon("autodiscover"),
	                                       Style.getCommonToolBarIcon("autodiscover"),
	                                       ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.Description"),
	                                       ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.LongDescription"),
	                                       ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.InstViewName"),
	                                       ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.Tooltip"),
	                                       7)
            {
	            // The autodiscover action opens the import dialog.
	            @Override
	            public void actionPerformed(ActionEvent e)
	            {
	            	processActionEvent(true);
	            }
	            
	            // Leaves the action's state unchanged.
	            @Override
	            public void updateState()
	            {
	                return;
	            }
            };
        // Command keys identify the two actions to the GUI manager.
        fsiiAutodiscoverAction.putValue(Action.ACTION_COMMAND_KEY, "Edit.Autodiscover");
		fspmc.getGUIManagerPrv().addCustomAction(fsiiAutodiscoverAction);
		
		CustomAction fsiiPushInstallAction
            = new AbstractCustomAction(ResourceUtils.getResourceString(MenuView.class, "InstallTo"),
                                       Style.getCommonMenuIcon("push-install"),
                                       Style.getCommonToolBarIcon("push-install"),
                                       ResourceUtils.getResourceString(MenuView.class, "InstallTo.Description"),
                                       ResourceUtils.getResourceString(MenuView.class, "InstallTo.LongDescription"),
                                       ResourceUtils.getResourceString(MenuView.class, "InstallTo.InstViewName"),
                                       ResourceUtils.getResourceString(MenuView.class, "InstallTo.Tooltip"),
                                       7)
            {
	            // The push-install action skips the dialog and starts the installer.
	            @Override
	            public void actionPerformed(ActionEvent e)
	            {
	            	processActionEvent(false);
	            }
	            
	            @Override
	            public void updateState()
	            {
	                return;
	            }
            };
        fsiiPushInstallAction.putValue(Action.ACTION_COMMAND_KEY, "Edit.PushInstall");
		fspmc.getGUIManagerPrv().addCustomAction(fsiiPushInstallAction);
	}
	
	private void processActionEvent(final boolean showImportDilog)
	{
		FspmcGUIManager gui = fspmc.getFspmcGUIManager();
		// The checks stop at the first failure, which shows a localized error message and returns
		// without installing.
		if (Platform.currentPlatform() != Platform.WINDOWS_NT)
		{
			gui.showErrorMessage(ResourceUtils.getResourceString("wrongPlatformForFSII"));
			return;
		}
		else if (!IOUtils.exists(fsiinstFilePath))
		{
			gui.showErrorMessage(ResourceUtils.getResourceString("noFSII", new Object[] { fsiinstFilePath }));
			return;
		}
		else if (!IOUtils.exists(fsaTempPath))
		{
			try
			{
				// A failure to create the missing cache directory aborts the action and shows the
				// exception's message.
				IOUtils.mkdirs(fsaTempPath);
			} 

			catch (IOException ex)
			{
				gui.showErrorMessage(ResourceUtils.getResourceString("canNotCreateTempDir", new Object[] { ex.getLocalizedMessage() }));
				return;
			}
		}
		if (!showImportDilog)
        {
        	// A new installer is built for each push-install request.
        	IntelligentInstaller fsaClientPushInstaller = new IntelligentInstaller(fspmc);
        	fsaClientPushInstaller.importHostsFromDomain(null);
        }
		else
		{
			try
			{
                // The dialog is created on first use and reused by later requests.
                if (importDialog == null)
                {
                    importDialog = new ImportDialog(fspmc);
                }
				importDialog.show();
			} 

			catch (ThreadDeath t)
			{
				throw t;
			} 

			catch (Throwable tryToLogIt)
			{
				ErrorLog.log(tryToLogIt);
			}
		}
	}

	//Returns boolean value if passed name is the name for the cache of FSII.
	public static boolean isClearCacheName(final String name)
	{
		// Lowercasing with Locale.ENGLISH keeps the prefix test independent of the default locale;
		// "FSII_hostlist_a.TXT" matches, while "fsii_status_a.txt" does not.
		final String lowerCase = name.toLowerCase(Locale.ENGLISH);
		return lowerCase.endsWith(".txt") && lowerCase.startsWith("fsii_") && !lowerCase.startsWith(installationResultsName);
	}
}
