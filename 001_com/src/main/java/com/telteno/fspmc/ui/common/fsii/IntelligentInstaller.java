/*
 * Runs the push installation for a list of hosts: importHostsFromDomain checks that installation
 * packages exist, runs the wizard, saves the policy and builds an anonymous policy file, then
 * builds the package jar and starts a thread running installFSMA. That thread writes the
 * fsii_install.txt request, launches the external installer and polls the progress and report
 * files until the monitor counts every host as processed. The hostObject array is filled per run
 * and cleared by dispose in the closing finally, so methods reading it work only during a run. On
 * success, hosts found in hostsWithFSMA get their UIDs and are imported into the target domain.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.FException;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fsa.product.Platform;
import com.telteno.fsa.product.Product;
import com.telteno.fsa.product.ProductVersionImpl;
import com.telteno.fspmc.FspmcApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Installs FSMA on the selected hosts with the help of the Intelligent Installer.
 */
final class IntelligentInstaller {

    /**
     * Result codes of createPackageForInstallation; setStateOperation also saves them as host
     * status, and 104 doubles as the ErrorMessage key for the package error text.
     */
    private static final int SUCCESS_OPERATION = 0;
    private static final int CANCEL_OPERATION = 100; //operation cancelled
    private static final int CANNOT_CREATE_PACKAGE = 104;

    private FSIIWizard wizard = null;
    private Product fsmaProduct = null;
    private ImportHostProgressDialog monitor = null;

    /**
     * Maps WINS names to UID strings (getSelectedHosts casts values to String); this class only
     * reads it, while the monitor's report files receive the same map.
     */
    private final Map hostsWithFSMA = new Hashtable();

    final Set hostsExistingInTable = new HashSet();
    /**
     * Hosts of the current run; getProductVersion, checkHostsPlatform and getSelectedHosts index
     * it, so they work only between importHostsFromDomain filling it and dispose nulling it.
     */
    private transient WindowsHost[] hostObject = null;

    private transient FspmcApi fspmc = null;
    private int installationTimeout = 0;
    private int networkTimeout = 0;
    private boolean isShowProgressOnHost = true;
    private ReportFile progressFile = null;
    private ReportFile reportFile = null;
    /**
     * Set by the listener thread from createListenerForProcess and polled on the install thread
     * through checkOnInterrupt(Process).
     */
    private boolean isProcessInterrupted = false;

    /**
     * Timeouts and the progress-dialog flag come from session properties once, so changes only
     * apply to a new installer; both report files live in FSII.fsaTempPath and share the monitor
     * and hostsWithFSMA.
     */
    IntelligentInstaller(FspmcApi fspmc) {
        this.fspmc = fspmc;
        SessionManagerInt sessionManager = fspmc.getSessionManagerPrv();
        installationTimeout = sessionManager.getIntProperty("fsii.installationTimeout");
        networkTimeout = sessionManager.getIntProperty("fsii.browsingTimeout");
        isShowProgressOnHost = sessionManager.getBooleanProperty("fsii.isShowProgressOnHost");
        monitor = new ImportHostProgressDialog(fspmc);
        reportFile = new ReportFile(fspmc, new File(FSII.fsaTempPath + "fsii_report.txt"), monitor, hostsWithFSMA);
        progressFile = new ReportFile(fspmc, new File(FSII.fsaTempPath + "fsii_progress.txt"), monitor, hostsWithFSMA);

        fsmaProduct =  fspmc.getProductManagerPrv().getProduct("fsma");
    }

    /**
     * A null list lets the wizard choose the hosts; a given list must hold only WindowsHost
     * objects, or the array copy fails.
     */
    void importHostsFromDomain(List selectedHosts) {

        if (thereAreNoPackages()) {

            int answer = fspmc.getFspmcGUIManager().showOptionDialog(
					ResourceUtils.getResourceString("noInstallationPackages"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
                    new Object[] {
						ResourceUtils.getResourceString("noInstallationPackages.import"),
						ResourceUtils.getResourceString("noInstallationPackages.cancel") },
					ResourceUtils.getResourceString("noInstallationPackages.import"));

            // Answer 0 is the first option, "import", which opens the package import tool; the
            // check is repeated because the user may cancel or import nothing, in which case the
            // run stops.
            if (answer == 0)
                fspmc.getFspmcGUIManager().getMenuItem("Tools.InstPack").doClick();

            if ( thereAreNoPackages() ) return;

        }
        isProcessInterrupted = false;

        try {

                ByteArray blackPolicyFile = null;

                if (selectedHosts != null) {
                    hostObject = new WindowsHost[selectedHosts.size()];
                    System.arraycopy(selectedHosts.toArray(), 0, hostObject, 0, hostObject.length);
                } else
                    hostObject = new WindowsHost[0];

                // The wizard is created once and reused; init resets it with the current host list
                // on every call.
                if (wizard == null)
                    wizard = new FSIIWizard(fspmc);

                wizard.init(selectedHosts);
                wizard.start();

                if (wizard.isFinished()) {
                    if (selectedHosts == null) {
                        selectedHosts = wizard.getSelectedHosts();
                        hostObject = new WindowsHost[selectedHosts.size()];
                        System.arraycopy(selectedHosts.toArray(), 0, hostObject, 0, hostObject.length);
                    }

                    //Save current policy settings into policy file
                    if (wizard.getDomain() != null) {
                        // A false result from saveCurrentPolicyData aborts the run; the finally
                        // block still cleans up.
                        fspmc.getFspmcGUIManager().updateEditor();
                        if (fspmc.getFspmcGUIManager().saveCurrentPolicyData() == false)
							return;

                        try {
							blackPolicyFile = fspmc.getPolicyManagerPrv().createAnonymousPolicyFile( wizard.getDomain() );

						} catch (PolicyExportException ex)
						{
							PolicyExportException.ErrorLocation errorLocation = ex.getErrorLocation();

							// When the export names a failing node, the editor jumps to that
							// domain, OID and row before the error text is shown.
							if ( errorLocation != null ) fspmc.getGUIManagerPrv().locateOid(
								errorLocation.getErrorDomain(),
								errorLocation.getErrorNode().getNumberedOidString(),
								errorLocation.getErrorRowIndex(),
								false );

							fspmc.getGUIManagerPrv().showErrorMessage( ex.getLocalizedMessage() );
							return;
						}

						// Without a policy file for the chosen domain no package is built.
						if ( blackPolicyFile == null ) return;
                    }

                    // A null thread means package creation was cancelled or failed;
                    // prepareInstallation has already informed the user and saved the status.
                    Thread installFSMAprocess = prepareInstallation(selectedHosts, blackPolicyFile);

                    if (installFSMAprocess != null) {
                        monitor.init(selectedHosts,installFSMAprocess);
                        installFSMAprocess.start();
                        // The results are read only after show returns, once the install thread
                        // has been started.
                        monitor.show();
                        if (monitor.isOperationSuccessfullyFinished()) {
                            // Only hosts whose WINS name is in hostsWithFSMA come back, with valid
                            // UIDs already applied, so only those are imported and marked
                            // successful.
                            List hostList = getSelectedHosts();
                            if (hostList != null && hostList.size() > 0) {
                                NTHostImporter.importHosts(fspmc, hostList, monitor.getTargetDomain());
                                setStateOperation(hostList, SUCCESS_OPERATION);
                                for (int i = hostList.size() - 1; i >= 0; i--) {
                                    WindowsHost host = (WindowsHost) hostList.get(i);
                                    host.setSelected(false);
                                }
                            }
                        }
                    }
                }
            } finally {
                // Runs on every exit including early returns, so monitor, host array and wizard
                // never carry over to the next call.
                if (monitor != null)
                    monitor.dispose();
                dispose();
                if (wizard != null)
                    wizard.clear();
        }
    }

	private boolean thereAreNoPackages() {

		return (fspmc.getProductManagerPrv().getInstallationPackages().size() == 0);
    }

    /**
     * Sets the final monitor state, then adds one error entry for each host that has no message
     * yet, so hosts already reported keep their own text; with actionIsFailed each such host adds
     * one to the failed count.
     */
    void finishInstallation(WindowsHost[] hostObject,String error,String state, boolean actionIsFailed) {
		monitor.finishInstallation(state, true);
        for (WindowsHost host : hostObject)
            if (!monitor.hasMessage(host.getName())) {
                    monitor.addMessages(new ErrorMessage(host,error,"",null,null,null));
                    if (actionIsFailed) monitor.addFailed(1);
            }
    }

   /**
    * Keeps the hosts whose WINS name is missing from hostsWithFSMA, in list order; for hosts A, B,
    * C with only B in the map, the result is {A, C}.
    */
   WindowsHost[] getFailedHosts(List hostsForInstalling) {
        List failedHosts = new Vector();
       for (int i=0; i<hostsForInstalling.size();i++) {
            Object winName = ((WindowsHost)hostsForInstalling.get(i)).getWINSName();
            if (!hostsWithFSMA.containsKey(winName))
                failedHosts.add(hostsForInstalling.get(i));
        }
        WindowsHost[] failedHostsArray = new WindowsHost[failedHosts.size()];
        failedHostsArray = (WindowsHost[])failedHosts.toArray(failedHostsArray);
        return failedHostsArray;
    }

    /**
     * The package is built synchronously on the calling thread; only SUCCESS_OPERATION yields a
     * thread, which is returned unstarted, while the other codes show a message, save the code for
     * every host and return null.
     */
    private Thread prepareInstallation(List selectedHosts, ByteArray bpf) {

        //Create new thread for installation
        Thread installFSMAprocess = null;
        //If creating installation package poduced error don't start installation of FSMA
         //and propose to abort

        switch (createPackageForInstallation(bpf)) {
            case SUCCESS_OPERATION: {
                installFSMAprocess = new Thread("FSII installation thread") {
                    @Override
                    public void run() {
                        // The credentials are read from the wizard when the thread runs, not when
                        // it is built.
                        installFSMA(wizard.getUserAccount(), wizard.getUserPassword());
                    }
                };
                break;
            }
            case CANCEL_OPERATION: {
                fspmc.getGUIManagerPrv().showMessage(ResourceUtils.getResourceString("installationCanceledMessage"));
                setStateOperation(selectedHosts, CANCEL_OPERATION);
                break;
            }
            case CANNOT_CREATE_PACKAGE: {
                fspmc.getGUIManagerPrv().showErrorMessage(ErrorMessage.localizeMessage(Integer.toString(CANNOT_CREATE_PACKAGE)));
                setStateOperation(selectedHosts, CANNOT_CREATE_PACKAGE);
                break;
            }
       }
        return installFSMAprocess;
    }


    /**
     * Copies every host into a new list in array order with no filtering, so the result always has
     * hostObject's length.
     */
    List checkHostsPlatform() {
        List hostsForInstalling = new Vector();
        WindowsHost wh;

        for (int i = 0; i < hostObject.length; i++) {
            wh = hostObject[i];
                hostsForInstalling.add(wh);
        }

        return hostsForInstalling;
    }

    private void installFSMA(String user, String password){

        List hostsForInstalling = checkHostsPlatform();

		// With no hosts the monitor is marked complete without starting the installer.
		if (hostsForInstalling.size() == 0)
		{
			monitor.finishInstallation(IInstStringTable.message_complete, false);
		}
		else
		{
			String error = null;
			Process installProcess = null;

			error = writeIniFile(hostsForInstalling);
			// A failed request write closes the monitor and shows the error; no process is
			// started.
			if (error != null)
			{
				monitor.dispose();
				fspmc.getGUIManagerPrv().showErrorMessage(error);
			}
			else
			{
				Throwable fatalError = null;

				// The labelled block lets the installer-failure handler leave by break while the
				// others return; in each case the finally block below still runs.
				processing:
				{
					try
					{
						installProcess = installing(user, password);
						createListenerForProcess(installProcess);
						// Polls every 500 ms until the final report appears or every host is
						// processed; each progress file is parsed then deleted, so the next poll
						// only sees a newly written one.
						while (!reportFile.exists() && !monitor.isAllHostProcessed())
						{
							checkOnInterrupt(installProcess);
							Thread.sleep(500);
							if (progressFile.exists())
							{
								progressFile.parseFile();
								progressFile.delete();

							}
						}
						// The final report is parsed once, and only if polling left some host
						// unprocessed.
						if (reportFile.exists() && !monitor.isAllHostProcessed())
							reportFile.parseFile();
					}

					catch (InterruptedInstallationException e)
					{
						fatalError = e;
						monitor.setState(IInstStringTable.message_failed);
						break processing;
					}

					catch (InterruptedException e)
					{
						// Thread.sleep throws this when the install thread is interrupted, which
						// is treated as a user cancel.
						fatalError = new Exception(IInstStringTable.messageTitle_cancelByUser);
						monitor.setState(ResourceUtils.getResourceString(ImportHostProgressDialog.class, "canceled"));
						return;
					}

					catch (IOException e)
					{
						fatalError = e;
						monitor.setState(IInstStringTable.message_failed);
						return;
					}

					catch (ThreadDeath death) {
					    throw death;
					}

					catch (Throwable e)
					{
						fatalError = e;
						monitor.setState(IInstStringTable.message_failed);
						return;
					}

					finally
					{
						// The installer process is destroyed on every path; then hosts missing
						// from hostsWithFSMA get the fatal error text if one was caught.
						if (installProcess != null) installProcess.destroy();

						if (fatalError == null)
						{
							monitor.finishInstallation(IInstStringTable.message_complete, true);
						}
						else
						{
							finishInstallation(getFailedHosts(hostsForInstalling),fatalError.getLocalizedMessage(),null,true);
						}

						// if something went wrong and not all hosts have
						// been processed report fatal error
						if (!monitor.isAllHostProcessed())
						{
							finishInstallation(getFailedHosts(hostsForInstalling), ResourceUtils.getResourceString("FatalErrorMessage_1"), null, true);
						}

						if (wizard.getInstallationPackage() != null)
						{ // remove cached jar file also
							// The jar built by createPackageForInstallation is deleted after each
							// run, whatever the outcome.
							String jarName = FSII.fsaTempPath + wizard.getInstallationPackage().getName() + ".jar";
                            new File(jarName).delete();
						}
					}
				}
			}
		}
    }




    /**
     * Waits for the installer in the background; a nonzero exit with no report file, or an
     * interrupt of this wait, sets the flag; exit code 3 without a report leads the next poll to
     * throw with FatalErrorMessage_3.
     */
    Thread createListenerForProcess(final Process installProcess) {
        isProcessInterrupted = false;
        final Process instProcess = installProcess;
        Thread listenerThread =  new Thread("FSII result polling thread") {
            @Override
            public void run() {
                try {
                    if (instProcess.waitFor() != 0 && !reportFile.exists() )
                        isProcessInterrupted = true;
                } catch (InterruptedException e) {
                    isProcessInterrupted = true;
                }
            }
        };
        listenerThread.start();
        return listenerThread;
    }

    void checkOnInterrupt() throws InterruptedException {
        // Thread.interrupted clears the interrupt status while testing it, so one interrupt raises
        // one exception.
        if (Thread.interrupted()) throw new InterruptedException();
    }

    boolean isProcessInterrupted() {
        return isProcessInterrupted;
    }

    void checkOnInterrupt(Process instProcess) throws InterruptedInstallationException {
        // The message key is built from the exit code, once in the default and once in the
        // localized form.
        if (isProcessInterrupted()) throw new InterruptedInstallationException(ResourceUtils.getDefaultResourceString("FatalErrorMessage_" + instProcess.exitValue()), ResourceUtils.getResourceString("FatalErrorMessage_" + instProcess.exitValue()));
    }

    private static final class InterruptedInstallationException extends FException {
        InterruptedInstallationException(String message, String localizedMessage) {
            super(message, localizedMessage);
        }
    }

    /**
     * Builds one Platform per host from its id, platform name and version; the HashSet merges
     * those Platform treats as equal, and if no FSMA version fits the set the latest version
     * overall is used.
     */
    ProductVersionImpl getProductVersion() {
        List platforms = new Vector();
        Set platformsSet = new HashSet();

        for (int i = 0; i < hostObject.length; i++) {

            Host host = hostObject[i].getHost();
            int platformID = host.getPlatformId();
            String platformName = fspmc.getProductManagerPrv().getPlatformName(platformID);
            String platformVersion = host.getPlatformVersion();

            platformsSet.add(new Platform(platformID,platformName,platformVersion));
        }

        Iterator i = platformsSet.iterator();
        while (i.hasNext()) platforms.add(i.next());

        ProductVersionImpl pv = fsmaProduct.getLastProductVersion(platforms);
        if (pv==null) pv = fsmaProduct.getLastProductVersion();

        return pv;
    }

    int createPackageForInstallation(ByteArray bpf) {
        // Reinstall picks install type 2, otherwise 0; the jar goes to FSII.fsaTempPath under the
        // package name and is deleted again at the end of installFSMA.
        int instType = wizard.isReinstallOperation() ? 2 : 0;
        String jarName = FSII.fsaTempPath + wizard.getInstallationPackage().getName() + ".jar";
        List resultVector = fspmc.getProductManagerPrv().createPackage(
            instType, wizard.getInstallationPackage(), wizard.getSelectedProduct(),
            new File(jarName), false, bpf,
            wizard.getInstallationPackage().getAnonymousPolicyFileEntry( wizard.getSelectedProduct() ),
			wizard.getInstallationPackage().getAnonymousPolicyFileEntryRIW( wizard.getSelectedProduct() ));
        int result;

        // An empty result or a null first element means the user cancelled; a Throwable is logged
        // to the error queue and becomes CANNOT_CREATE_PACKAGE; any other object is success.
        if (resultVector.size() == 0 || resultVector.get(0) == null) {
            result = CANCEL_OPERATION;
        } else {
            Object resultObject = resultVector.get(0);
            if (resultObject instanceof Throwable) {
                final Throwable e = (Throwable) resultObject;
                fspmc.getMessageManagerPrv().addMessage(
                    "Push_installation",
                    ResourceUtils.getResourceString("ErrorMessageQueue"),
                    ResourceUtils.getDefaultResourceString("ErrorMessageQueue"),
                    IntelligentInstaller.class,
                    4,
                    ResourceUtils.getResourceString("cannotCreatePackageExceptionMessage", new Object[] {e}),
                    ResourceUtils.getDefaultResourceString("cannotCreatePackageExceptionMessage", new Object[] {e})
                );
                result = CANNOT_CREATE_PACKAGE;
            } else {
                result = SUCCESS_OPERATION;
            }
        }

        return result;
    }

    List getSelectedHosts() {

        List selectedHosts = new Vector();

        for (int i=0; i<hostObject.length; i++) {

                // A host is added only if its WINS name is in hostsWithFSMA; a valid UID is set
                // with identity type 0x3, an invalid one is logged and the host is still added,
                // and an empty UID leaves the host unchanged.
                String uid = (String) hostsWithFSMA.get(hostObject[i].getWINSName());

                if (uid != null) {

                        if (uid.length() > 0) {

                            if ( Host.isValidUid(uid) ) {
                                hostObject[i].setUID(uid);
                                hostObject[i].setIdentityType(0x3);
                            }
                            else
                                fspmc.getMessageManagerPrv().addMessage(
                                    "Push_installation",
                                    ResourceUtils.getResourceString("ErrorMessageQueue"),
                                    ResourceUtils.getDefaultResourceString("ErrorMessageQueue"),
                                    IntelligentInstaller.class,
                                    4,
                                    ResourceUtils.getResourceString("incorrectUID", new Object [] {hostObject[i].getWINSName(), uid}),
                                    ResourceUtils.getDefaultResourceString("incorrectUID", new Object [] {hostObject[i].getWINSName(), uid})
                                );

            }

            selectedHosts.add(hostObject[i]);
         }

        }

        return selectedHosts;

    }

    String writeIniFile(List hostsForInstalling) {
        String errorMessage = null;
        try {
            // The FSA home gets a trailing separator so it joins the cache path; home "C:\fsa"
            // with cache dir "cache" gives "C:\fsa\cache\<package>.jar", with "/" in the cache dir
            // turned into the platform separator.
            String commDirPath = fspmc.getSessionManagerPrv().getFSAHome();
            if (!commDirPath.endsWith(File.separator))
                commDirPath+=File.separator;
            String jarFilePath = fspmc.getSessionManagerPrv().getProperty("fsii.cacheDir").replace('/', File.separatorChar) +
				File.separator + wizard.getInstallationPackage().getName() + ".jar";
            // Any earlier request file is deleted before the new one is built, so each run starts
            // from a new file.
            new File(FSII.fsaTempPath).mkdir();
            (new File(FSII.fsaTempPath + "fsii_install.txt")).delete();
            IniFile crInstReq = new IniFile(FSII.fsaTempPath + "fsii_install.txt");

            crInstReq.setString("generic", "Action", "Install");
            crInstReq.setString("generic", "Version", "4");
            crInstReq.setUTF8String("generic", "DistributionDirectory", "");
            crInstReq.setUTF8String("generic", "ProgressFile", progressFile.getPath());
            crInstReq.setUTF8String("generic", "ReportFile", reportFile.getPath());
            crInstReq.setString("generic", "installationTimeout", ""+installationTimeout);
            crInstReq.setString("generic", "ShowDialog", isShowProgressOnHost?"1":"0");
            crInstReq.setUTF8String("generic", "InstallSoftware", commDirPath + jarFilePath);
            crInstReq.setString("generic", "MaxConcurrentOperations", fspmc.getSessionManagerPrv().getProperty("fsii.installation.maxConcurrentOperations"));
            crInstReq.setString("generic", "Encoding", "UTF-8");
            int hostCount = hostsForInstalling.size();
            crInstReq.setString("hosts", "NumberOfHosts", Integer.toString(hostCount));
            crInstReq.setString("hosts", "HostFields", "winname");
            // Host keys are 1-based: three hosts become Host1, Host2 and Host3, matching
            // NumberOfHosts=3.
            for (int i = 1; i <= hostCount; i++) {
                WindowsHost host = (WindowsHost) hostsForInstalling.get(i - 1);
                String winsName = host.getWINSName();
                // Names are converted to UTF-8 to match the Encoding key written above.
                winsName = (winsName != null) ? UnicodeUtils.unicode2Utf(winsName) : null;
                crInstReq.setString("hosts", "Host" + i, winsName);
            }
            crInstReq.write();
        } catch (FileNotFoundException e) {
             errorMessage = ResourceUtils.getResourceString("CannotStartInstallationWriteError", new Object [] {e});
             fspmc.getMessageManagerPrv().addMessage(
               "Push_installation",
               ResourceUtils.getResourceString("ErrorMessageQueue"),
               ResourceUtils.getDefaultResourceString("ErrorMessageQueue"),
               IntelligentInstaller.class,
               4,
               errorMessage,
               ResourceUtils.getDefaultResourceString("CannotStartInstallationWriteError", new Object [] {e})
           );
        } catch (IOException e) {
            errorMessage = ResourceUtils.getResourceString("CannotStartInstallationWriteError", new Object [] {e});
            fspmc.getMessageManagerPrv().addMessage(
                "Push_installation",
                ResourceUtils.getResourceString("ErrorMessageQueue"),
                ResourceUtils.getDefaultResourceString("ErrorMessageQueue"),
                IntelligentInstaller.class,
                4,
                errorMessage,
                ResourceUtils.getDefaultResourceString("CannotStartInstallationWriteError", new Object [] {e})
            );
        }
        // Returns null on success, or the localized write error that installFSMA shows to the
        // user.
        return errorMessage;
    }


    Process installing(String username, String password) {
        Process proc = null;
        Runtime runproc = Runtime.getRuntime();
        try {
            // Old progress and report files are removed first, or the polling loop would stop at
            // once on a stale report.
            progressFile.delete();
            reportFile.delete();

            if (username != null && password != null) {
                // The account and password flags are appended to the second array element, each
                // passed through quoteArgument.
                proc = runproc.exec( new String[] {'"' + FSII.fsiinstFilePath + '"', '"' + FSII.fsaTempPath + "fsii_install.txt" + '"'+
                                                   " -ACCOUNT " + quoteArgument(username) + " -PASSWORD " + quoteArgument(password)} );
            } else {
                proc = runproc.exec( new String[] {'"' + FSII.fsiinstFilePath + '"', '"' + FSII.fsaTempPath + "fsii_install.txt" + '"' } );
            }

        } catch (IOException e) {
            fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotStartProcess", new Object [] {e}));
        }
        return proc;
    }

    /**
     * Wraps the value in quotes: backslashes before a quote are doubled and the quote gets one
     * more, trailing backslashes are doubled, others stay single; a\"b becomes "a\\\"b", ab\
     * becomes "ab\\", and a\b becomes "a\b".
     */
    private static String quoteArgument(String value) {
        StringBuilder sb = new StringBuilder("\"");
        int backslashes = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                backslashes++;
                continue;
            }
            int count = (c == '"') ? backslashes * 2 + 1 : backslashes;
            for (int j = 0; j < count; j++) sb.append('\\');
            sb.append(c);
            backslashes = 0;
        }
        for (int j = 0; j < backslashes * 2; j++) sb.append('\\');
        sb.append('"');
        return sb.toString();
    }


    void dispose() {
            hostObject = null;
    }

    void setStateOperation(List hosts, int code) {

        try {
        if (hosts.size() > 0) {
            // The status file is named after the first host's domain file, so all hosts in the
            // list are assumed to share it.
            String fileName = FSII.fsaTempPath + "fsii_status_" + ((WindowsHost) hosts.get(0)).getDomainFileName() + ".txt";
            // For each host, from last to first, the file is reopened, the code saved, the result
            // reloaded into the host and the file written; an empty list does nothing and I/O
            // errors are ignored.
            for (int i = hosts.size() - 1; i >= 0; i--) {
                IniFile file = new IniFile(fileName);
                WindowsHost host = (WindowsHost) hosts.get(i);
                host.saveResult(file, code, null);
                host.loadResult(file);
                file.write();
            }
        }
            } catch (IOException e) {
        }
    }

}
