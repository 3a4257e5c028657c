/*
 * Runs a wizard to choose Windows hosts and an installation package, builds the package jar (with
 * an anonymous policy when the wizard has a domain), writes an INI request file and launches an
 * external installer process, then imports the hosts that reported success into a domain.
 * importHostsFromDomain drives the whole flow on the caller's thread and starts installFSMA on a
 * separate thread while the monitor dialog is shown. A listener thread waits on the process and
 * sets isProcessInterrupted, which the polling loop in installFSMA turns into an exception.
 * hostObject holds the hosts of the current run until dispose nulls it. hostsWithFSMA, keyed by
 * WINS name, is also handed to both ReportFile objects, and whether a host is a key in it decides
 * success or failure.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.util.SimpleVector;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.policy.AnonymousGenerateException;
import com.telteno.fsa.product.Platform;
import com.telteno.fsa.product.Product;
import com.telteno.fsa.product.ProductVersion;
import com.telteno.shaded.common.io.FByteArrayOutputStream;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;
import com.telteno.shaded.common.util.Unicoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.Vector;

public class IntelligentInstaller implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Result codes returned by createPackageForInstallation and written per host by
     * setStateOperation; CANNOT_CREATE_PACKAGE also selects the text shown by
     * ErrorMessage.localizeMessage.
     */
    final static int SUCCESS_OPERATION  = 0;
    final static int CANCEL_OPERATION   = 100;
    final static int UNSUPPORT_OPERATION   = 101;
    final static int CANNOT_CREATE_PACKAGE = 104;

    private FSIIWizard wizard            = null;
    private Product fsmaProduct          = null;
    private ImportHostProgressDialog monitor = null;
    /**
     * Read from the installer thread and the caller's thread; Hashtable methods are synchronized
     * and it rejects null keys and values. getSelectedHosts casts each value to a String UID.
     */
    private final Map hostsWithFSMA = new Hashtable();
    final Set hostsExistingInTable  = new FHashSet();
    /**
     * Hosts of the current run, rebuilt at the start of each importHostsFromDomain call and nulled
     * by dispose; methods that loop over it must not run after dispose.
     */
    private transient WindowsHost[] hostObject = null;
    private transient com.telteno.fsa.FsaPrivateApi    fsa    = null;
    private int     installationTimeout   = 0;
    private int     networkTimeout        = 0;
    private boolean isShowProgressOnHost  = true;
    private ReportFile progressFile      = null;
    private ReportFile reportFile        = null;
    /**
     * Set by the listener thread in createListenerForProcess and read on the installer thread
     * through checkOnInterrupt(Process); reset to false at the start of each run and whenever a
     * new listener is created.
     */
    private       boolean isProcessInterrupted = false;

    /**
     * Created lazily by getInstallFile, pointing at the same request file that writeIniFile
     * writes.
     */
    private       File installFile = null;

    /**
     * Timeouts and the progress-dialog flag come from session properties and end up as keys of the
     * INI request. Both report files live in FSII.fsaTempPath and share the monitor and
     * hostsWithFSMA with this class. The "fsma" product is used only by getProductVersion.
     */
    public IntelligentInstaller(FsaPrivateApi fsa) {
        this.fsa = fsa;
        com.telteno.fsa.SessionManager sessionManager = fsa.getSessionManagerPrv();
        installationTimeout  = sessionManager.getIntProperty("fsii.installationTimeout");
        networkTimeout       = sessionManager.getIntProperty("fsii.browsingTimeout");
        isShowProgressOnHost = sessionManager.getBooleanProperty("fsii.isShowProgressOnHost");
        monitor        = new ImportHostProgressDialog(fsa);
        reportFile     = new ReportFile(fsa,new File(FSII.fsaTempPath+"fsii_report.txt"),monitor,hostsWithFSMA);
        progressFile   = new ReportFile(fsa,new File(FSII.fsaTempPath+"fsii_progress.txt"),monitor,hostsWithFSMA);
        fsmaProduct    = fsa.getProductManagerPrv().getProduct("fsma");
    }

    /**
     * A null list lets the wizard pick the hosts, and hostObject is rebuilt from the wizard's
     * choice once it finishes. Nothing is installed unless the wizard finishes, the policy export
     * succeeds and the package is built.
     */
    final void importHostsFromDomain(List selectedHosts){
        isProcessInterrupted = false;
        try {
            if(selectedHosts != null){
                hostObject = new WindowsHost[selectedHosts.size()];
                // toArray copies into a typed array, so every element must be a WindowsHost or
                // arraycopy throws ArrayStoreException.
                System.arraycopy(selectedHosts.toArray(),0,hostObject,0,hostObject.length);
            } else {
                hostObject = new WindowsHost[0];  
            }
            // The wizard is created once and reused across calls; the finally block only clears
            // it.
            if(wizard ==null ) {
                wizard = new FSIIWizard(fsa);
            }
            wizard.init(selectedHosts);
            wizard.start();
            if (wizard.isFinished()) {
                if(selectedHosts ==null ){
                    selectedHosts = wizard.getSelectedHosts();
                    hostObject = new WindowsHost[selectedHosts.size()];
                    System.arraycopy(selectedHosts.toArray(),0,hostObject,0,hostObject.length);
                }
                /** Prepare the anonymous policy */
                FByteArrayOutputStream bpf = null;
                // The anonymous policy is exported only when the wizard names a domain. An export
                // exception or a null stream returns without installing, but the finally block
                // still disposes the monitor and clears the wizard.
                if(wizard.getDomain() != null){
                    try {
                        bpf =fsa.getPolicyManagerPrv().exportAnonymousPolicy(wizard.getDomain());
                    } catch (AnonymousGenerateException ex) {
                        fsa.getGUIManagerPrv().showErrorMessage(ex.getMessage());
                        return;
                    }
                    if(bpf == null){
                        return;
                    }
                }
                // prepare for installation
                Thread installFSMAprocess = prepareInstallation(selectedHosts,bpf);
                // A null thread means the package was cancelled or could not be built;
                // prepareInstallation has already shown the message and saved the state for the
                // hosts.
                if (installFSMAprocess != null) {
                    /** start installation process */
                    monitor.init(selectedHosts,installFSMAprocess);
                    // The installer thread is started before the dialog is shown, and the success
                    // check below runs only after show returns.
                    installFSMAprocess.start();

                    monitor.show();

                    if(monitor.isOperationSuccessfullyFinished()){
                        /** add hosts with successful installation  */
                        SimpleVector hostList = getSelectedHosts();
                        if (hostList != null && hostList.size() > 0) {
                            NTHostImporter.NTImport(hostList,
                                    fsa,
                                    monitor.getTargetDomain());
                            // The success code is saved only for the imported hosts, after which
                            // each of them is deselected.
                            setStateOperation(hostList,SUCCESS_OPERATION);
                            int i = hostList.size();
                            while(--i >= 0){
                                WindowsHost host = (WindowsHost)hostList.get(i);
                                host.setSelected(false);
                            }
                        }
                    }
                }
            }
        } finally {
            // Runs on every exit path, including the early returns above, so the monitor is
            // disposed and hostObject is nulled even when nothing was installed.
            if ( monitor != null )
                monitor.dispose();
            dispose();
            if (wizard != null)
               wizard.clear();
        }
    }

    /**
     * Marks the monitor finished and gives each host that has no message yet an ErrorMessage with
     * the given text. Hosts that already have a message are skipped entirely, so they are never
     * counted twice. Example: three hosts, one of which already has a message, with actionIsFailed
     * true gives two new messages and two calls to addFailed(1).
     */
    final void finishInstallation(final WindowsHost[] hostObject,final String errorMessage, final String state,boolean actionIsFailed){
        monitor.finishInstallation(state,true);
        for(int i=0; i< hostObject.length;i++){
            if(!monitor.hasMessage(hostObject[i].getName())){
                monitor.addMessages(new ErrorMessage(hostObject[i],
                        errorMessage,
                        "",
                        null,null,null
                ));
                if(actionIsFailed) {
                    monitor.addFailed(1);
                }
            }
        }
    }

    /**
     * A host counts as failed when its WINS name is not a key in hostsWithFSMA. No report entry
     * means failure, whatever the reason.
     */
    final WindowsHost[] getFailedHosts(SimpleVector hostsForInstalling){
        final SimpleVector failedHosts = new SimpleVector();
        for (int i=0;i<hostsForInstalling.size();i++){
            Object winName = (( WindowsHost )hostsForInstalling.get( i )).getWINSName();
            if(!hostsWithFSMA.containsKey(winName)){
                failedHosts.add(hostsForInstalling.get( i ));
            }
        }
        WindowsHost[] failedHostsArray = new WindowsHost[failedHosts.size()];
        // The array is pre-sized, so toArray fills it and returns the same array.
        failedHostsArray= (WindowsHost[])(WindowsHost[])failedHosts.toArray(failedHostsArray);
        return failedHostsArray;
    }

    /**
     * prepare for FSMA installation
     */
    private Thread prepareInstallation(final List selectedHosts,final FByteArrayOutputStream bpf){
        Thread installFSMAprocess = null;
        switch(createPackageForInstallation(bpf)){
            case SUCCESS_OPERATION:
                installFSMAprocess = new Thread("FSII installation thread"){
                    public void run() {
                        installFSMA( wizard.getUserAccount(), wizard.getUserPassword());
                    }
                };
            break;
            case CANCEL_OPERATION:
                fsa.getGUIManagerPrv().showMessage(Resources.get("installationCanceledMessage"));
                setStateOperation(selectedHosts,CANCEL_OPERATION);
            break;
            case CANNOT_CREATE_PACKAGE:
                fsa.getGUIManagerPrv().showErrorMessage(ErrorMessage.localizeMessage(CANNOT_CREATE_PACKAGE));
                setStateOperation(selectedHosts,CANNOT_CREATE_PACKAGE);
            break;
        }
        return installFSMAprocess;
    }

    /**
     * Collects all hosts for installation
     */
    final SimpleVector checkHostsPlatform(){
        final SimpleVector hostsForInstalling = new SimpleVector();
        for (int i = 0; i < hostObject.length; i++) {
            WindowsHost wh = hostObject[i];
            hostsForInstalling.add(wh);
        }
        return hostsForInstalling;
    }

    /**
     * Runs on the installer thread. An empty host list finishes the monitor at once. An INI write
     * error disposes the monitor and shows the error. Otherwise it starts the process and polls
     * until the report file appears or the monitor says all hosts are processed. The finally block
     * destroys the process, reports hosts not in hostsWithFSMA as failed, and deletes the package
     * jar.
     */
    private void installFSMA(String user,String password) {
        /** create hosts list */
        SimpleVector hostsForInstalling = checkHostsPlatform();
        if (hostsForInstalling.size() == 0) {
                monitor.finishInstallation(IInstStringTable.message_complete,false);
        } else {
            String errorMessage = null;
            if ((errorMessage = writeIniFile(hostsForInstalling)) != null) {
                    monitor.dispose();
                    fsa.getGUIManagerPrv().showErrorMessage(errorMessage);
            } else {
                    Throwable message = null;
                    Process installProcess = null;
                    // The catch order matters because InterruptedInstallationException extends
                    // InterruptedException and must be caught first. That first case keeps going
                    // to the finally block with a message, while the other cases return, and the
                    // finally block still runs for them.
                    try {
                            /** run the installer process */
                            installProcess = installing(user,password);
                            /** create thread for polling end of execution installed process */
                            createListenerForProcess(installProcess);
                            /** start cycle */
                            while (!reportFile.exists() && !monitor.isAllHostProcessed()) {
                                    /** check on process interrupt */
                                    checkOnInterrupt(installProcess);
                                    // Polls every 500 ms. If this thread is interrupted, sleep
                                    // throws InterruptedException, which is reported as a cancel
                                    // by the user.
                                    Thread.currentThread().sleep(500);
                                    // The progress file is deleted after each parse, so the same
                                    // progress is not parsed again at the next poll.
                                    if(progressFile.exists()) {
                                            progressFile.parseFile();
                                            progressFile.delete();
                                    }
                            }
                            // The final report is parsed only if the progress updates have not
                            // already marked every host processed.
                            if (reportFile.exists() && !monitor.isAllHostProcessed()){
                                reportFile.parseFile();
                            }

                            // finish cycle
                    } catch (InterruptedInstallationException e){
                            message = e;
                            monitor.setState(IInstStringTable.message_failed);
                    } catch (InterruptedException e) {
                            message = new Exception(IInstStringTable.messageTitle_cancelByUser);
                            monitor.setState(Resources.get(ImportHostProgressDialog.class,"canceled"));
                            return;
                    }
                    catch (IOException e) {
                            message = e;
                            monitor.setState(IInstStringTable.message_failed);
                            return;
                    }
                    catch ( java.lang.ThreadDeath e ) {
                            throw e;
                    }
                    catch (Throwable e) {
                            message = e;
                            monitor.setState(IInstStringTable.message_failed);
                            return;
                }
                finally {
                        if (installProcess != null) {
                                installProcess.destroy();
                                installProcess = null;
                        }
                        // With no error the monitor just finishes. Otherwise every host missing
                        // from hostsWithFSMA gets the error text and is counted as failed.
                        if (message == null) {
                                monitor.finishInstallation(IInstStringTable.message_complete,true);
                        } else {
                                finishInstallation(getFailedHosts(hostsForInstalling),
                                                   message.getLocalizedMessage(),
                                                   null,
                                                   true );
                        }
                        /** some hosts are not processed normally */
                        if (!monitor.isAllHostProcessed()) {
                            finishInstallation(getFailedHosts(hostsForInstalling),
                                               getLocalizedMessage( 1 ),
                                               null,
                                               true);
                        }

                        // The jar was written by createPackageForInstallation to the same
                        // temporary path and is removed on every exit path.
                        if(wizard.getInstallationPackage() != null) {
                            String jarName = FSII.fsaTempPath+wizard.getInstallationPackage().getName()+".jar";
                            new File(jarName).delete();
                        }
                    }
                }
            }
        }

    /**
     * The listener sets the flag only when the process exits with a non-zero code before any
     * report file exists, or when its own wait is interrupted. Exit code 0, or a non-zero exit
     * after the report was written, leaves the flag false so the polling loop ends normally.
     * installFSMA does not keep the returned thread.
     */
    final Thread createListenerForProcess(final Process installProcess){
        isProcessInterrupted = false;
        final Process instProcess = installProcess;
        final Thread listenerThread = new Thread("FSII result polling thread")
        {
            public void run(){
                try {
                    if(instProcess.waitFor() != 0 && !reportFile.exists()){
                        isProcessInterrupted = true;
                    }
                } catch ( InterruptedException e ) {
                    isProcessInterrupted = true;
                }
            }
        };
        listenerThread.start();
        return listenerThread;
    }

    /**
     * isInterrupted reads the current thread's interrupt status without clearing it.
     */
    final void checkOnInterrupt() throws InterruptedException{
        if ( Thread.currentThread().isInterrupted()){
            throw new InterruptedException();
        }
    }

    final boolean isProcessInterrupted(){
        return isProcessInterrupted;
    }

    /**
     * The exception text comes from the process exit code. If the flag was set because the
     * listener's wait was interrupted while the process still runs, exitValue throws
     * IllegalThreadStateException, which installFSMA handles in its Throwable branch.
     */
    final void checkOnInterrupt(Process instProcess) throws InterruptedInstallationException {
        if(isProcessInterrupted()){
            throw new InterruptedInstallationException(getLocalizedMessage(instProcess.exitValue()));
        }
    }

    /**
     * Collects the platform (id, name, version) of each host into a set, so platforms that the set
     * finds equal are passed once. It then asks for the latest product version for those
     * platforms, and falls back to the latest version overall when none matches.
     */
    final ProductVersion getProductVersion(){
        ProductVersion pv = null;
        Vector platforms = new Vector();
        FHashSet platformsSet = new FHashSet();
        for (int i=0;i<hostObject.length;i++){
            Host host = hostObject[i].getHost();
            int platformID        = host.getPlatformID();
            String platformName   = fsa.getProductManagerPrv().getPlatformName(platformID);
            String platformVersion= host.getPlatformVersion();
            platformsSet.add(new Platform(platformID,platformName,platformVersion));
        }
        Iterator i = platformsSet.iterator();

            while( i.hasNext() ){
                platforms.addElement( i.next() );
            }
        pv = fsmaProduct.getLastProductVersion(platforms);
        if(pv == null){
            pv = fsmaProduct.getLastProductVersion();
        }
        return pv;
    }

    /**
     * Builds the package jar in FSII.fsaTempPath. Only the first element of the returned list is
     * checked. An empty list or a null first element means CANCEL_OPERATION. A Throwable is logged
     * to the message queue and gives CANNOT_CREATE_PACKAGE. Any other first element, such as a
     * String, leaves SUCCESS_OPERATION.
     */
    final int createPackageForInstallation(FByteArrayOutputStream bpf){
        int result = SUCCESS_OPERATION;

        // 2 = reinstall, 0 = install
        int instType = wizard.isReinstallOperation() ? 2 : 0;
        String jarName = FSII.fsaTempPath+wizard.getInstallationPackage().getName()+".jar";

        /** create  installation package */
        List resultVector = fsa.getProductManagerPrv().
                createPackage(instType,
                              wizard.getInstallationPackage(),
                              wizard.getSelectedProduct(),
                              jarName,
                              false,
                              bpf, /** if export anonymous policy */
                              wizard.getInstallationPackage().getAnonymousPolicyFileEntry(wizard.getSelectedProduct()),
                              wizard.getInstallationPackage().getAnonymousPolicyFileEntryRIW(wizard.getSelectedProduct())
                              );
        /** a result was returned: check it for an error */
        if(resultVector.size() !=0 && resultVector.get(0) != null){
            Object resultObject = resultVector.get(0);
            if (resultObject instanceof Throwable) {
                Throwable e = (Throwable)resultObject;
                fsa.getMessageManagerPrv().addMessage(
                                                         "Intelligent_Installation",
                                                         Resources.get("ErrorMessageQueue"),
                                                         Resources.getDefaultString("ErrorMessageQueue"),
                                                         IntelligentInstaller.class,
                                                         4,
                                                         Resources.get("cannotCreatePackageExceptionMessage",e),
                                                         Resources.getDefaultString("cannotCreatePackageExceptionMessage",e)
                                                     );
                result = CANNOT_CREATE_PACKAGE;
            }
        } else {
            /** no result: treated as cancelled */
            result = CANCEL_OPERATION;
        }
        return result;
    }

    /**
     * get selected hosts
     */
    final SimpleVector getSelectedHosts(){
        final SimpleVector selectedHosts = new SimpleVector();
        for(int i=0; i<hostObject.length; i++){
            String UID = (String)hostsWithFSMA.get(hostObject[i].getWINSName());
            if (UID != null) {
                if (UID.length() > 0) {
                    if (Host.isValidUID(UID)) {
                            hostObject[i].setUID(UID);
                            hostObject[i].setIdentityType(3);
                    }
                    else {
                            fsa.getMessageManagerPrv().addMessage(
                                                                 "Intelligent_Installation",
                                                                 Resources.get( "ErrorMessageQueue" ),
                                                                 Resources.getDefaultString( "ErrorMessageQueue" ),
                                                                 IntelligentInstaller.class,
                                                                 4,
                                                                 Resources.get( "incorrectUID", hostObject[i].getWINSName(), UID ),
                                                                 Resources.getDefaultString( "incorrectUID", hostObject[i].getWINSName(), UID )
                                                             );
                    }
                }
                selectedHosts.add(hostObject[i]);
            }
        }
        return selectedHosts;
    }

    /**
     * get instFile
     */
    final File getInstallFile(){
        if(installFile == null) {
            installFile = new File(FSII.fsaTempPath+"fsii_install.txt");
        }
        return installFile;
    }
    /**
     * write the data in IniFile for FSII to get it
     */
    final String writeIniFile(final SimpleVector hostsForInstalling) {
            String errorMessage = null;
            try {
                    // InstallSoftware is built as FSA home plus the cache dir property plus the
                    // jar name. Example: home "C:\fsa", cache dir "cache/fsii" and package "pkg"
                    // on Windows give "C:\fsa\cache\fsii\pkg.jar".
                    String commDirPath = fsa.getSessionManagerPrv().getFSAHome();
                    if(!commDirPath.endsWith(File.separator)) {
                        commDirPath += File.separator;
                    }
                    String jarFilePath = fsa.getSessionManagerPrv().getProperty("fsii.cacheDir").replace('/', File.separatorChar) +
                                         File.separator +
                                         wizard.getInstallationPackage().getName()+
                                         ".jar";
                    // ini file for installation ...
                    new File(FSII.fsaTempPath).mkdir();
                    new File(FSII.fsaTempPath+"fsii_install.txt").delete();
                    IniFile crInstReq = new IniFile(FSII.fsaTempPath+"fsii_install.txt");
                    crInstReq.setString("generic","Action","Install");
                    crInstReq.setString("generic","Version","4");
                    crInstReq.setUTF8String("generic","DistributionDirectory","");
                    crInstReq.setUTF8String("generic","ProgressFile",progressFile.getPath());
                    crInstReq.setUTF8String("generic","ReportFile",reportFile.getPath());
                    crInstReq.setString("generic","installationTimeout", installationTimeout+"");
                    crInstReq.setString("generic","ShowDialog",isShowProgressOnHost ? "1":"0");
                    crInstReq.setUTF8String("generic","InstallSoftware",commDirPath+jarFilePath);
                    // The property value is written as-is, so a missing property goes straight to
                    // setString.
                    crInstReq.setString("generic","MaxConcurrentOperations",
                                        fsa.getSessionManagerPrv().getProperty("fsii.installation.maxConcurrentOperations"));
                    crInstReq.setString("generic","Encoding","UTF-8");

                    // hosts into file
                    int hostCount = hostsForInstalling.size();
                    crInstReq.setString("hosts","NumberOfHosts", Integer.toString(hostCount));
                    crInstReq.setString("hosts","HostFields","winname");

                    // create section for hosts
                    for(int i=1; i<=hostCount; i++) {
                        WindowsHost host = (WindowsHost)hostsForInstalling.get(i-1);
                        String winsName = host.getWINSName();
                        // Names are converted with Unicoder.getUTFFromUnicode to match the UTF-8
                        // encoding declared in the generic section.
                        winsName = Unicoder.getUTFFromUnicode(winsName);

                        crInstReq.setString("hosts","Host"+i,winsName);
                    }
                    crInstReq.write();
            } catch (FileNotFoundException e) {
                errorMessage = Resources.get("CannotStartInstallationWriteError",e);
                fsa.getMessageManagerPrv().addMessage(
                                                         "Intelligent_Installation",
                                                         Resources.get("ErrorMessageQueue"),
                                                         Resources.getDefaultString("ErrorMessageQueue"),
                                                         IntelligentInstaller.class,
                                                         4,
                                                         errorMessage,
                                                         Resources.getDefaultString("CannotStartInstallationWriteError",e)
                                                     );
            }
            catch (IOException e) {
                errorMessage = Resources.get("CannotStartInstallationWriteError",e);
                fsa.getMessageManagerPrv().addMessage(
                                                         "Intelligent_Installation",
                                                         Resources.get("ErrorMessageQueue"),
                                                         Resources.getDefaultString("ErrorMessageQueue"),
                                                         IntelligentInstaller.class,
                                                         4,
                                                         errorMessage,
                                                         Resources.getDefaultString("CannotStartInstallationWriteError",e)
                                                     );
            }
            return errorMessage;
        }

        /**
         * Old progress and report files are deleted first, so the polling loop cannot take
         * leftovers for this run's results. The account options and their values follow the
         * request path as separate arguments. Returns null after showing an error if the
         * installer cannot be started.
         */
        final Process installing(String username,String password) {
                final Runtime runproc = Runtime.getRuntime();
                Process proc = null;
                try {
                        progressFile.delete();
                        reportFile.delete();
                        // The account options are added only when both the user and the password
                        // are non-null; otherwise the installer runs with just the request file.
                        if(username !=null && password != null){
                            proc = runproc.exec(new String[] {
                                    '"' + FSII.fsiinstFilePath + '"',
                                    '"' + FSII.fsaTempPath + "fsii_install.txt" + '"',
                                    "-ACCOUNT", username, "-PASSWORD", password
                            });
                        } else {
                            proc = runproc.exec(new String[] {
                                    '"' + FSII.fsiinstFilePath + '"',
                                    '"' + FSII.fsaTempPath + "fsii_install.txt" + '"'
                            });
                        }


                } catch (IOException e) {
                        fsa.getGUIManagerPrv().showErrorMessage(Resources.get( "cannotStartProcess", e ));
                }
                return proc;
        }

        /**
         * Called from importHostsFromDomain's finally block; it clears only hostObject and leaves
         * hostsWithFSMA and the report files as they are.
         */
        final void dispose(){
            hostObject=null;
        }

        /**
         * Looks up the key "FatalErrorMessage_" plus the exit code. Example: exit code 5 uses
         * "FatalErrorMessage_5", and if that key is missing it logs the lookup error and returns
         * "5".
         */
        private String getLocalizedMessage(final int exitValue) {
            try {
                return Resources.get("FatalErrorMessage_"+exitValue);
            } catch ( MissingResourceException e ) {
                ErrorLog.log(e);
                return Integer.toString(exitValue);
            }
        }

        /**
         * A separate subclass, so installFSMA can tell an installer process failure from a cancel
         * caught as a plain InterruptedException.
         */
        static final class InterruptedInstallationException extends InterruptedException {
            public InterruptedInstallationException(String message){
                super(message);
            }
        }

    /**
     * Saves the operation result code for each host.
     */
    final void setStateOperation(List hosts,int errorCode) {
        try {
            if(hosts.size() >0 ){
                String fileName = FSII.fsaTempPath+"fsii_status_"+(( WindowsHost )hosts.get( 0 )).getDomainFileName()+".txt";
                IniFile file ;
                int i = hosts.size();
                while(--i >= 0) {
                    file = new IniFile(fileName);
                    WindowsHost host = (WindowsHost)hosts.get(i);
                    host.saveResult(file,errorCode,null);
                    host.loadResult( file);
                    file.write();
                }
            }
        } catch (IOException e) {
        }
    }
}
