/*
 * Runs report export and viewing. exportReport and viewReport record one run's parameters under
 * generationLock and start a thread at reduced priority. That thread's run method waits for
 * initial status parsing, builds the XML report through ReportGenerator, and renders it with
 * ReportRendererModule into a file. It then copies the HTML graphics when needed and either posts
 * a message or opens a browser. generationLock guards the generatingReport flag and is the monitor
 * that stopGenerating and initialParsingComplete notify. A stop clears the flag so that the next
 * checkStopped call throws ThreadDeath, which run catches to delete a partly written file.
 */
package com.telteno.fsa.reporting;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTree;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.status.InitialParsingAdapter;
import com.telteno.fsa.status.InitialParsingEvent;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FEventListenerList;
import com.telteno.shaded.common.util.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** Implements the Report functionality. <br>
 *  A report is always generated from the current status data.<br>
 *  Reports can be exported or viewed.<br>
 *  The module provides an entrance to the reporting GUI.<br>
 *  Client work: register to listen for events in order to be able to
 *               update the GUI.
 */
public final class ReportModule extends InitialParsingAdapter implements Runnable, ReportingConstants {
    private final ReportGenerator reportGenerator;
    private final ReportRendererModule reportRendererModule;
    private final ReportGUI reportGUI;

    /**
     * True from the moment export or view starts a thread until run finishes or stopGenerating
     * clears it. It is read and written under generationLock, and checkStopped treats false as a
     * stop request.
     */
    private boolean generatingReport = false;
    /**
     * Selects view mode: run then writes to a fixed view.html under the FSA home and opens it in
     * the browser instead of posting an export message.
     */
    private boolean generatingForView;
    /**
     * This field and the other current* fields hold the parameters of one run. Export and view set
     * them under generationLock before starting the thread that reads them, so each new request
     * replaces them.
     */
    private String currentReportTypeID;
    private String currentReportFormatID;
    private Properties currentReportConfig;
    private List currentSelectedProductOIDs;
    private List currentSelectedDomains;
    private boolean currentRecursiveFlag;
    /**
     * Target path of the output. View mode overwrites it in run, and the failure handlers delete
     * the file at this path.
     */
    private String currentFileName;
    /**
     * Step counter sent to listeners; the started event resets it to 0 and each progress event
     * increments it first.
     */
    private int reportProgress;

    private final FEventListenerList listenerList = new FEventListenerList();
    
    /**
     * Directory the chooser opens in. It is null until the first dialog closes, then holds the
     * chooser's last directory so later exports start there.
     */
    private File currentReportDir = null;

    /**
     * Monitor for generatingReport and for the wait in maybeWaitForStatusLoading.
     */
    private final Object generationLock = new Object();

    /**
     * Set once createReport has opened the output stream. The IOException, ThreadDeath and general
     * failure handlers delete the file only when this is true, so a file this run never opened is
     * left alone.
     */
    private boolean fileSuccessfullyOpened;

    /** Creates a new instance of ReportModule */
    public ReportModule(FsaPrivateApi fsa) {
        // Registering for initial parsing events lets initialParsingComplete wake a generation
        // thread that is waiting for status data.
        FSAMethodTranslator.setFsa(fsa);
        FSAMethodTranslator.addInitialParsingListener(this);

        reportGUI = new ReportGUI(this);

        reportGenerator = new ReportGenerator(this);
        reportRendererModule = new ReportRendererModule(this);
    }

    ReportRendererModule getReportRendererModule() {
        return reportRendererModule;
    }

    final void openReportGUI() {
        reportGUI.prepare();
        reportGUI.show();
    }

    /**
     * Asks for a target file, then starts generation on a new thread; a cancelled or blank choice
     * returns without starting anything.
     */
    final void exportReport(String reportID, Properties reportConfig,
    boolean recursive, List selectedProductOIDs, Domain[] selectedDomainComponents) {
        // get file name
        String fileName = openFileDialog();
        if (fileName == null || fileName.trim().length() == 0)
            return;

        synchronized (generationLock) {
            currentFileName         = fileName;
            currentReportTypeID     = reportID;
            // The format ID comes from the substring starting at the last '.', dot included. For a
            // path ending in "out.html" that is ".html", which is matched case-insensitively
            // against each renderer's file extension.
            currentReportFormatID   = reportRendererModule.getIDStringForExtension(currentFileName.substring(currentFileName.lastIndexOf('.'), currentFileName.length()));
            currentReportConfig     = reportConfig;
            currentRecursiveFlag    = recursive;
            currentSelectedProductOIDs  = selectedProductOIDs;
            // Domains are expanded here on the calling thread, so the generation thread receives
            // its own list.
            currentSelectedDomains  = getAllAffectedDomains(selectedDomainComponents, currentRecursiveFlag);
            generatingForView       = false;
            generatingReport        = true;

            // The thread executes run() below at REPORTING_PRIORITY.
            Thread reportGeneratorThread = new Thread(this, "Report generation thread");
            reportGeneratorThread.setPriority(REPORTING_PRIORITY);
            reportGeneratorThread.start();
        }
    }

    /**
     * Same setup as exportReport without a dialog. The file name set here is replaced in run by
     * view.html under the FSA home, and the fixed html format also triggers copying of the
     * graphics.
     */
    final void viewReport(String reportID, Properties reportConfig,
            boolean recursive, List selectedProductOIDs, Domain[] selectedDomainComponents) {
        // the HTML report should always be created/written to the same location/file
        synchronized (generationLock) {
            currentFileName         = ".html";
            currentReportTypeID     = reportID;
            currentReportFormatID   = "html";
            currentReportConfig     = reportConfig;
            currentRecursiveFlag    = recursive;
            currentSelectedProductOIDs  = selectedProductOIDs;
            currentSelectedDomains  = getAllAffectedDomains(selectedDomainComponents, currentRecursiveFlag);
            generatingForView       = true;
            generatingReport        = true;

            Thread reportGeneratorThread = new Thread(this, "Report generation thread");
            reportGeneratorThread.setPriority(REPORTING_PRIORITY);
            reportGeneratorThread.start();
        }
    }

    /**
     * Body of the generation thread. Whatever happens, the finally block sends the stopped event
     * and clears generatingReport, so isGenerating turns false.
     */
    public void run() {
        try {
            // The started event announces a total equal to the number of selected domains plus 7.
            fireReportProgressStartedEvent(this, "");

            // Wait for initial status loading
            maybeWaitForStatusLoading();

            // The path is plain concatenation, so the FSA home string must supply its own trailing
            // separator.
            if (generatingForView) {
                currentFileName = FSAMethodTranslator.getFSAHome() + ReportingDir
                        + File.separator + "view.html";
            }

            try {
                // Reset for each run so the handlers below only delete a file that this run
                // opened.
                fileSuccessfullyOpened = false;
                createReport();
                // Show message / open html report in browser
                showMessageOrBrowser();
            } catch (IOException ex) {
                // On a write failure the partial file is removed and the localized and default
                // messages are posted.
                if (fileSuccessfullyOpened) {
                    new File(currentFileName).delete();
                }
                FSAMethodTranslator.addMessage("Reporting", 
                        ReportingMessageQueueName, nonLocalizedReportingMessageQueueName, this,
                        Resources.get("ReportExportFileWriteError", ex),
                        Resources.getDefaultString("ReportExportFileWriteError", ex));
            } catch (ReportGenerationStoppedException ex) {
                // ReportRendererModule posts its own message before throwing this, so here the
                // file is only deleted, without checking fileSuccessfullyOpened.
                new File(currentFileName).delete();
            } catch (ThreadDeath death) {
                // ThreadDeath is the stop signal from checkStopped. The file is deleted and the
                // error rethrown so the thread ends.
                if (fileSuccessfullyOpened) {
                    new File(currentFileName).delete();
                }
                throw death;
            } catch (Throwable th) {
                // Any other failure is logged and reported as an internal rendering error.
                ErrorLog.log(th);
                if (fileSuccessfullyOpened) {
                    new File(currentFileName).delete();
                }
                // localized resource
                FSAMethodTranslator.addMessage("Reporting",
                        ReportingMessageQueueName, nonLocalizedReportingMessageQueueName, this,
                        Resources.get("ReportExportFileWriteError",
                        Resources.getCauseString(ReportRendererModule.class, "internalError")),
                        Resources.getDefaultString("ReportExportFileWriteError",
                        Resources.getDefaultCauseString(ReportRendererModule.class, "internalError")));
            }
        } finally {
            fireReportProgressStoppedEvent(this, "");
            synchronized (generationLock) {
                generatingReport = false;
            }
        }
    }

    /**
     * Blocks until initial status parsing is complete. initialParsingComplete and stopGenerating
     * both notify generationLock, and wait releases the lock so they can take it. After each wake,
     * checkStopped throws ThreadDeath if the run was stopped; otherwise the condition is tested
     * again.
     */
    private void maybeWaitForStatusLoading() {
        synchronized (generationLock) {
            if (!isInitialStatusLoadingComplete()) {
                // "waiting status update" 
                fireReportProgressEvent(this, Resources.get("waitingStatusLabel"));
                do {
                    try {
                        generationLock.wait();
                    } catch (InterruptedException ex) {
                        // just don't stop waiting, there is no need to stop the reporting
                    }
                    checkStopped();
                } while (!isInitialStatusLoadingComplete());
            }
        }
    }

    // Reporting production 
    private void createReport() throws IOException, ReportGenerationStoppedException {
        // Writes the rendered report to currentFileName, creating parent directories first. Close
        // errors in the finally block are ignored, so an exception from rendering is the one that
        // propagates.
        OutputStream out = null;

        try {
            File currentFile = new File(currentFileName);
            
            IOUtils.mkdirs(currentFile.getParentFile());
            // Checked before the stream is created, so a stop at this point leaves any existing
            // file at the path unopened.
            checkStopped();

            out = new FileOutputStream(currentFileName);
            fileSuccessfullyOpened = true;

            // The XML document is built from the domains expanded at request time and from every
            // OID under each selected product, then rendered for the current format ID.
            reportRendererModule.render(reportGenerator.generateXMLReport(currentReportTypeID,
                    currentReportConfig, currentRecursiveFlag, currentSelectedDomains,
                    getAllAffectedOIDs(currentSelectedProductOIDs)), currentReportTypeID,
                    currentReportFormatID, out);
            
            checkStopped();

            // if format is html then pics dir must be created.
            if (currentReportFormatID.equalsIgnoreCase("html")) {
                saveHtmlReportGraphics();
            }
           
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Export runs post a message naming the written file. View runs send one more progress step
     * and open the file through a file: URL, logging a malformed URL.
     */
    private void showMessageOrBrowser() {
        if (!generatingForView) {
            FSAMethodTranslator.addMessage("Reporting", ReportingMessageQueueName,
                    nonLocalizedReportingMessageQueueName, this, 1,
                    Resources.get("ReportExportedMessage", currentFileName),
                    Resources.getDefaultString("ReportExportedMessage", currentFileName));
        } else {
            fireReportProgressEvent(this, Resources.get("progressLabelView"));
            try {
                FSAMethodTranslator.startDefaultBrowser(new URL("file:" + currentFileName));
            } catch (MalformedURLException ex) {
                ErrorLog.log(ex);
            }
        }
    }

    /**
     * Chooser filter that accepts directories and any file whose lower-cased name ends with the
     * stored extension string. Its description inserts that string into the FileDescriptionString
     * resource.
     */
    private static final class ReportFileFilter extends FileFilter {
        final String extension;

        ReportFileFilter(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String fileName = f.getName().toLowerCase();
            if (fileName.endsWith(extension)) {
                return true;
            }

            return false;
        }

        @Override
        public String getDescription() {
            return Resources.get("FileDescriptionString", extension);
        }
        
    }

    /**
     * Shows the dialog repeatedly until the user cancels or picks a writable target. It returns
     * the absolute path, or an empty string on cancel or when no renderer extension exists.
     */
    private String openFileDialog() {
        JFileChooser fileChooser;
        if (currentReportDir == null) {
            fileChooser = new JFileChooser(System.getProperties().getProperty("user.dir"));
        } else {
            fileChooser = new JFileChooser(currentReportDir);
        }
        
        String fileName  = "";
        String[] extensions = reportRendererModule.getAllFileExtensions();

        // Removing every default filter, the accept-all filter included, leaves only
        // ReportFileFilters, so the cast of getFileFilter below holds.
        FileFilter[] ff = fileChooser.getChoosableFileFilters();
        for (int j=0; j< ff.length; j++){
            fileChooser.removeChoosableFileFilter(ff[j]);
        }
        fileChooser.setApproveButtonToolTipText(Resources.get("FileChooserApproveButtonToolTipText"));
        fileChooser.setApproveButtonMnemonic(Resources.getMnemonic("FileChooserApproveButtonMnemonic"));
        fileChooser.setMultiSelectionEnabled(false);


        FileFilter filter = null;

        // With no extensions there is nothing to choose from, and the empty name makes
        // exportReport return.
        if (extensions.length == 0) {
            return fileName;  
        }


        for (int i=0; i < extensions.length; i++) {
            filter = new ReportFileFilter(extensions[i]);
            fileChooser.addChoosableFileFilter(filter);
        }
        for (;;) {
            
            // Reset each round so a cancel returns an empty string.
            fileName = "";

            if (fileChooser.showDialog(reportGUI, Resources.get("FileChooserApproveButtonText")) != JFileChooser.APPROVE_OPTION) {
                break;
            }

            String extension = ((ReportFileFilter)fileChooser.getFileFilter()).extension;
            fileName = fileChooser.getSelectedFile().getAbsolutePath();
            // Directory part of the path, including the trailing separator.
            String direName = fileName.substring(0, fileName.lastIndexOf(File.separator) + 1);

            // Drops everything up to the last "*." except the dot, so "*.abc" becomes ".abc". A
            // value without "*." is kept whole because lastIndexOf returns -1.
            extension = extension.substring(extension.lastIndexOf("*.") +1, extension.length());
            // A path that contains a dot and already ends in another renderer's extension keeps
            // it. With filter ".abc" selected, "r.xyz" stays as it is if ".xyz" is a renderer
            // extension, while "r" becomes "r.abc".
            if (fileName.indexOf(".") != -1 && !fileName.toLowerCase().endsWith(extension)) {
                for (int j=0; j<extensions.length; j++) {
                    String ext = extensions[j].substring(extensions[j].lastIndexOf("*.") +1, extensions[j].length());
                    if (fileName.toLowerCase().endsWith(ext)) {
                        extension = ext;
                        break;
                    }
                }
            }

            if (!fileName.toLowerCase().endsWith(extension)) {
                fileName = fileName + extension;
            }

            // If the directory cannot be created, the error is shown and the dialog reopens.
            if (!IOUtils.exists(direName)) {
                try {
                    IOUtils.mkdirs(direName);
                } catch (IOException ex) {
                    FSAMethodTranslator.getGUIManager().showErrorMessage(ex.getLocalizedMessage());
                    continue;
                }
            }

            // Declining the overwrite confirmation reopens the dialog.
            if (IOUtils.exists(fileName) &&
                !FSAMethodTranslator.getGUIManager().userConfirmed(Resources.get("FileExistsMessage"), 1)) {
                continue;
            }

            // The path is accepted only when the directory is writable and the file is absent or
            // writable; otherwise a read-only error is shown and the loop repeats.
            if (new File(direName).canWrite() && (!IOUtils.exists(fileName) || new File(fileName).canWrite())) {
                break;
            }

            FSAMethodTranslator.getGUIManager().showErrorMessage(Resources.get("ReadOnlyMessage"));
        }

        // Stored even after a cancel, so the next dialog opens where this one was left.
        currentReportDir = fileChooser.getCurrentDirectory();
        return fileName;
    }

    /**
     * Collects the numbered OID strings of every node under each selected MIB's product tree,
     * using the latest version of that tree's MIB. Non-leaf children are inserted at the front of
     * the pending list in their own order, giving a preorder walk. For a node with children
     * subtree A, leaf L and subtree B, the result is the node, then L, then all of A before any of
     * B.
     */
    private List getAllAffectedOIDs(List selectedProductOIDs) {
        FArrayList affectedOIDs  = new FArrayList();
        MIBTree mibTree;
        MIB mib;
        FArrayList newSubNodes = new FArrayList();
        for (int i=0; i<selectedProductOIDs.size(); i++) {
            mib = (MIB) selectedProductOIDs.get(i);
            mibTree = mib.getCompany().getProduct();
            int version = mibTree.getMIB().getLatestVersion();
            newSubNodes.add(mibTree);

            while (!newSubNodes.isEmpty()) {
                mibTree = (MIBTree)newSubNodes.get(0);
                newSubNodes.remove(0);

                affectedOIDs.add(mibTree.getNumberedOIDString());
                
                int index = 0;
                Enumeration e = mibTree.getChildren(version);
                while(e.hasMoreElements()) {
                    Object o1 = e.nextElement();
                    if (o1 instanceof MIBLeaf) {
                        affectedOIDs.add(((MIBLeaf) o1).getNumberedOIDString());
                    } else {
                        newSubNodes.add(index++, o1);
                    }
                }
            }
        }

        return affectedOIDs;
    }

    /**
     * In recursive mode each selected domain is walked breadth-first. Each visited domain is
     * added, non-host children are queued to be visited, and host children are added directly. A
     * selected host is added but not expanded. In non-recursive mode the selection is added as
     * given.
     */
    private FArrayList getAllAffectedDomains(Domain[] selectedDomainComponents, boolean recursive) {
        FArrayList allAffectedDomains  = new FArrayList();
        FArrayList newSubDomains = new FArrayList();
        for (int i=0; i<selectedDomainComponents.length; i++) {
            if (recursive) {
                newSubDomains.add(selectedDomainComponents[i]);
                while (!newSubDomains.isEmpty()) {
                    Domain parentDomain = (Domain)newSubDomains.get(0);
                    newSubDomains.remove(0);
                    allAffectedDomains.add(parentDomain);

                    if (!parentDomain.isHost()) {
                        // getChildren fills an array sized from getChildCount.
                        int subDomainCount = ((SuperDomain)parentDomain).getChildCount();
                        Domain[] subDomains = new Domain[subDomainCount];
                        ((SuperDomain)parentDomain).getChildren(subDomains);
                        for (int j=0; j<subDomainCount; j++) {
                            Domain subDomain  = subDomains[j];
                            if (!subDomain.isHost()) {
                                newSubDomains.add(subDomain);
                            } else {
                                allAffectedDomains.add(subDomain);
                            }
                        }
                    }
                }
            } else {
                allAffectedDomains.add(selectedDomainComponents[i]);
            }
        }
        return allAffectedDomains;
    }

    /**
     * Asks the status manager of the FSA held by FSAMethodTranslator.
     */
    private static boolean isInitialStatusLoadingComplete() {
        return FSAMethodTranslator.getFsa().getStatusManagerPrv().isInitialStatusParsingComplete();
    }

    public final String getCurrentReportFormatID() {
        return currentReportFormatID;
    }

    public boolean isGenerating() {
        synchronized (generationLock) {
            return generatingReport;
        }
    }

    public boolean isViewed() {
        return generatingForView;
    }

    /**
     * Stop signal for the generation thread and the code it calls. Once generatingReport is false,
     * each call throws ThreadDeath, which run catches to delete the output and then rethrows.
     */
    public final void checkStopped() {
        synchronized (generationLock) {
            if (!generatingReport) {
                throw new ThreadDeath();
            }
        }
    }

    /**
     * Does nothing when no run is active. notify wakes the generation thread if it is waiting in
     * maybeWaitForStatusLoading, and that thread's next checkStopped ends the run.
     */
    public void stopGenerating() {
        synchronized (generationLock) {
            if (generatingReport) {
                generatingReport = false;
                generationLock.notify(); // for wait in maybeWaitForStatusLoading
            }
        }
    }

    /**
     * Copies each resource listed in pics.lst into the report's directory, turning '/' in each
     * name into the platform separator and creating subdirectories. Resources are copied from the
     * end of the list to the start, with a stop check before each. An empty list raises an Error.
     * An IOException stops the copying and posts a message but leaves the written report in place.
     */
    private void saveHtmlReportGraphics() {
        String picsDir = currentFileName.substring(0, currentFileName.lastIndexOf(File.separator))+File.separator;
        List picsResources = Resources.getResourceAsList("pics.lst");

        if (picsResources.isEmpty()) {
            throw new Error("FSPMC was built incorrectly: cannot find pics.lst file");
        }

        try {
            // One buffer is reused for every copy.
            byte[] copyBuffer = new byte[1024];

            for (int i=picsResources.size(); --i >= 0 ; ){
                checkStopped();

                InputStream in = null;
                OutputStream out = null;
                try {
                    String resName = (String) picsResources.get(i);

                    in = Resources.getStream(resName);

                    File file= new File(picsDir + resName.replace('/', File.separatorChar));
                    IOUtils.mkdirs(file.getParentFile());

                    out = new FileOutputStream(file);

                    IOUtils.copyStream(in, out, copyBuffer);

                    // Closing here and nulling the references lets close errors reach the
                    // IOException handler. The finally block then only closes streams that an
                    // earlier failure left open.
                    in.close(); in = null;
                    out.close(); out = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        } catch (IOException ex) {
            FSAMethodTranslator.addMessage("Reporting",
                    ReportingMessageQueueName, nonLocalizedReportingMessageQueueName, this,
                    Resources.get("ReportPicsDirWriteError", ex),
                    Resources.getDefaultString("ReportPicsDirWriteError", ex));
        }
    }

    public final void addReportProgressListener (ReportProgressListener l) {
        listenerList.add(l);
    }

    public final void removeReportProgressListener (ReportProgressListener l) {
        listenerList.remove(l);
    }
    
    /**
     * Resets the step counter and announces a total of selected domains plus 7. Listeners are
     * called from the last entry of the list to the first.
     */
    private void fireReportProgressStartedEvent(Object source, String message) {
        reportProgress = 0;
        Object[] listeners = listenerList.getListenerList();
        ReportProgressEvent event = new ReportProgressEvent(source, currentSelectedDomains.size()+7, message);
        for (int i = listeners.length; --i >= 0;) {
            ((ReportProgressListener)listeners[i]).reportProgressStarted(event);
        }
        
    }

    private void fireReportProgressStoppedEvent(Object source, String message) {
        Object[] listeners = listenerList.getListenerList();
        // The stopped event carries progress 0.
        ReportProgressEvent event = new ReportProgressEvent(source, 0, message);
        for (int i = listeners.length; --i >= 0;) {
            ((ReportProgressListener)listeners[i]).reportProgressStopped(event);
        }
        
    }

    /**
     * Each call increments the counter before sending it, so the first step after the started
     * event carries 1.
     */
    public final void fireReportProgressEvent(Object source, String message) {
        Object[] listeners = listenerList.getListenerList();
        ReportProgressEvent event = new ReportProgressEvent(source, ++reportProgress, message);
        for (int i = listeners.length; --i >= 0;) {
            ((ReportProgressListener)listeners[i]).reportProgress(event);
        }
        
    }

    @Override
    public final void initialParsingComplete(InitialParsingEvent event) {
        synchronized (generationLock) {
            generationLock.notify();
        }
    }
}
