/*
 * Runs one report export on a session thread. The constructor expands the chosen domains and MIB
 * products and announces the progress range. run waits for initial status loading, builds the
 * report, renders it into the chosen file and, for HTML, copies image resources beside it.
 * Cancellation is polled between steps through checkCanceled, which throws ThreadDeath. run maps
 * each kind of failure to its own cleanup: a partly written file is removed only once this run has
 * opened it, errors go to the reporting message group, and the observer is told of the stop on
 * every exit path.
 */
package com.telteno.fspmc.ui.common.reporting;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTree;

import com.telteno.common.io.IOUtils;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.AbstractSessionRunnable;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

class BackgroundReportGeneration extends AbstractSessionRunnable
        implements ReportGeneration {

    /**
     * Matches a trailing ".png" so that customized image names can get a suffix inserted before
     * the extension.
     */
    private static final Pattern IMAGE_EXTENSION_PATTERN =
            Pattern.compile("\\.png$");

    protected final FspmcApi fspmc;
    protected final ReportGenerationObserver observer;
    protected final String fileName;

    private final ReportRendererModule reportRendererModule;
    private final String reportType;
    private final Properties reportConfig;
    private final boolean recursive;
    private final List<Domain> domains;
    // list of company specific oid strings leaves
    private final List oids;
    private final String reportFormatID;

    /**
     * Set only after the output stream is created; run uses it to decide whether the target file
     * may be deleted after a failure, so a pre-existing file is left untouched when the failure
     * comes earlier.
     */
    private boolean fileSuccessfullyOpened;

    BackgroundReportGeneration(final FspmcApi fspmc, final String name,
        final ReportRendererModule reportRendererModule,
        final ReportGenerationObserver observer, final String fileName,
        final String reportType, final Properties reportConfig,
        final List oids, final List<? extends Domain> domains,
        final boolean recursive) {

        super(name, ReportingConsts.REPORTING_PRIORITY, false);
        this.reportType = reportType;
        this.reportConfig = reportConfig;
        this.recursive = recursive;
        // Domains must be expanded before the started callback below, because getProgressMaximum
        // reads this list.
        this.domains = getAllAffectedDomains(domains, recursive);
        this.oids = getAllAffectedOids(oids);
        this.fspmc = fspmc;
        this.reportRendererModule = reportRendererModule;
        this.observer = observer;
        this.fileName = fileName;
        // Takes the name's last dot and everything after it, e.g. "out/r.HTML" gives ".HTML",
        // which getIDStringForExtension matches ignoring case; a dotted name whose extension no
        // renderer claims yields a null ID, which gatherPreferences then rejects.
        this.reportFormatID =
                reportRendererModule.getIDStringForExtension(fileName.substring(
                        fileName.lastIndexOf((int)'.'), fileName.length()));
        // Called during construction, so the observer hears of the start before run executes.
        observer.reportGenerationStarted(getProgressMaximum(), "");
    }

    /**
     * One step per affected domain plus one; e.g. a recursive selection that expands to 4 domains
     * gives a maximum of 5.
     */
    protected int getProgressMaximum() {
        return domains.size() + 1;
    }

    public void run() {
        try {
            // Renderer preferences are gathered first, with this task passed as the
            // ReportGeneration.
            reportRendererModule.gatherPreferences(reportFormatID, this);
            // Building the report waits until the initial status load is complete, and a waiting
            // message is posted meanwhile.
            if (!fspmc.getStatusManagerPrv().isInitialStatusLoadingComplete()) {
                observer.reportGenerationProgressed(
                        ResourceUtils.getResourceString("waitingForStatus"));
                fspmc.getStatusManagerPrv()
                        .waitForInitialStatusLoadingFinished();
            }
            checkCanceled();
            // Reset before createReport so the cleanup below sees whether this attempt opened the
            // file.
            fileSuccessfullyOpened = false;
            createReport();
            notifyUserOnFinish();
        } catch (IOException ex) {
            // I/O failures delete the file only if it was opened, then show the exception text to
            // the user.
            if (fileSuccessfullyOpened) {
                new File(fileName).delete();
            }
            fspmc.getMessageManager().addMessage(
                    ReportingConsts.REPORTING_MESSAGE_GROUP, new Message(
                    Message.ERROR,
                    ResourceUtils.getResourceString("ReportExportError",
                            new Object[]{ex}),
                    ResourceUtils.getDefaultResourceString("ReportExportError",
                    new Object[]{ex})));
        } catch (final ReportGenerationStoppedException ex) {
            // Thrown only from render, which runs after the file is opened, so the file is deleted
            // unconditionally; the renderer module has already posted the message.
            new File(fileName).delete();
        } catch (final InterruptedException e) {
            // Interruption ends the run without a user message.
            if (fileSuccessfullyOpened) {
                new File(fileName).delete();
            }
        } catch (final ThreadDeath death) {
            // checkCanceled signals cancellation with ThreadDeath. A partial file this run opened
            // is deleted, then the ThreadDeath is rethrown so the thread still ends.
            if (fileSuccessfullyOpened) {
                new File(fileName).delete();
            }
            throw death;
        } catch (Throwable th) {
            // Anything else is logged and shown as a generic internal error.
            ErrorLog.log(th);
            if (fileSuccessfullyOpened) {
                new File(fileName).delete();
            }
            fspmc.getMessageManager().addMessage(
                    ReportingConsts.REPORTING_MESSAGE_GROUP, new Message(
                    Message.ERROR,
                    ResourceUtils.getResourceString("ReportExportError",
                    new Object[]{ResourceUtils.getCauseString("internalError")}),
                    ResourceUtils.getDefaultResourceString("ReportExportError",
                    new Object[]{ResourceUtils.getDefaultCauseString(
                    "internalError")})));
        } finally {
            // The observer hears the stop on every exit path, including cancellation through
            // ThreadDeath.
            observer.reportGenerationStopped();
        }
    }

    /**
     * Order matters: parent directories are created and the report model is built before the file
     * is opened, so a cancellation or failure while building never truncates an existing file.
     */
    private void createReport() throws IOException,
            ReportGenerationStoppedException {

        OutputStream output = null;

        try {
            final File currentFile = new File(fileName);
            IOUtils.mkdirs(currentFile.getParentFile());
            checkCanceled();

            final Report report =
                    Report.createReport(fspmc, this, observer, reportType,
                    reportConfig, recursive, domains, oids);
            checkCanceled();

            output = new FileOutputStream(fileName);
            // Set right after opening, because FileOutputStream has already created or truncated
            // the file at this point.
            fileSuccessfullyOpened = true;
            checkCanceled();

            observer.reportGenerationProgressed(
                    ResourceUtils.getResourceString("renderingReport"));
            reportRendererModule.render(report, reportFormatID, output);
            checkCanceled();

            // Images are copied only for the html format ID, compared ignoring case.
            if (reportFormatID.equalsIgnoreCase("html")) {
                saveHtmlReportGraphics();
            }
        } finally {
            // The output is closed whether rendering succeeded or not.
            ClosingUtils.closeQuietly(output);
        }
    }

    /**
     * For each passed MIB, walks its company's product tree at that MIB's latest version in
     * depth-first pre-order, collecting the numbered OID string of every subtree node and leaf.
     * Leaves are added while their parent's children are scanned; e.g. root R with children L1
     * (leaf), T (subtree holding leaf L2) and L3 yields R, L1, L3, T, L2.
     */
    private List getAllAffectedOids(final List oids) {
        final List affectedOids = new ArrayList();
        final List newSubNodes = new ArrayList();
        for (int i = 0; i < oids.size(); i++) {
            // Each element must be a MIB, or the cast fails.
            MIBTree mibTree = ((MIB)oids.get(i)).getCompany().getProduct();
            final int version = mibTree.getMIB().getLatestVersion();

            newSubNodes.add(mibTree);

            while (!newSubNodes.isEmpty()) {
                mibTree = (MIBTree)newSubNodes.get(0);
                newSubNodes.remove(0);

                affectedOids.add(mibTree.getNumberedOidString());

                // k inserts subtrees at the front in their original order, so the list works as a
                // stack that still visits siblings left to right; e.g. subtrees A and B give [A,
                // B, ...rest].
                int k = 0;
                for (Enumeration e = mibTree.getChildren(version);
                        e.hasMoreElements();) {

                    final Object o = e.nextElement();
                    if (o instanceof MIBLeaf) {
                        affectedOids.add(((MIBLeaf)o).getNumberedOidString());
                    } else {
                        // use depth first order - this gives the oid of the
                        // first subthing first
                        newSubNodes.add(k++, o);
                    }
                }
            }
        }

        return affectedOids;
    }

    /**
     * Without recursion the given domains are kept as they are; with it, each domain appends
     * itself and its descendants.
     */
    private List<Domain> getAllAffectedDomains(
            final List<? extends Domain> domains, final boolean recursive) {

        final List<Domain> allAffectedDomains = new ArrayList<Domain>();
        for (Domain domain : domains) {
            if (recursive) {
                domain.addDescendantsAndSelf(allAffectedDomains);
            } else {
                allAffectedDomains.add(domain);
            }
        }

        return allAffectedDomains;
    }

    /**
     * Called from run after createReport succeeds; posts an info message naming the written file.
     */
    protected void notifyUserOnFinish() {
        fspmc.getMessageManager().addMessage(
                ReportingConsts.REPORTING_MESSAGE_GROUP, new Message(
                Message.INFO,
                ResourceUtils.getResourceString("ReportExportedMessage",
                new Object[]{fileName}),
                ResourceUtils.getDefaultResourceString("ReportExportedMessage",
                new Object[]{fileName})));
    }

    /**
     * Copies the images listed in images.lst, under the same relative paths, next to the report,
     * then those in customized-images.lst, whose source resource carries the customization suffix;
     * e.g. with FSC, "img/logo.png" is read from "img/logo-fsc.png" and written as "img/logo.png".
     * An IOException stops further copying and posts an error but keeps the report; cancellation's
     * ThreadDeath passes through to run.
     */
    private void saveHtmlReportGraphics() {
        final List<String> images = ResourceUtils.getResourceAsList("images.lst");
        final List<String> customizedImages =
                ResourceUtils.getResourceAsList("customized-images.lst");
        // Directory part of the report path, including the trailing separator.
        final String imagesRootDir = fileName.substring(0,
                                            fileName.lastIndexOf(File.separator))
                                        + File.separator;
        try {
            for (String imagePath : images) {
                copyResource(imagesRootDir + imagePath, imagePath);
            }

            final String customizationSuffix = getImageCustomizationSuffix();
            for (String destPath : customizedImages) {
                final String srcPath =
                        IMAGE_EXTENSION_PATTERN.matcher(destPath).replaceAll(
                                customizationSuffix + "\\.png");
                copyResource(imagesRootDir + destPath, srcPath);
            }
        } catch (IOException ex) {
            fspmc.getMessageManager().addMessage(
                    ReportingConsts.REPORTING_MESSAGE_GROUP,
                    new Message(
                        Message.ERROR,
                        ResourceUtils.getResourceString("ReportPicsDirWriteError",
                        new Object[]{ex}),
                        ResourceUtils.getDefaultResourceString(
                                "ReportPicsDirWriteError", new Object[]{ex})));
        }
    }

    /**
     * The FSC customization maps to "-fsc", every other customization to "-dt".
     */
    private String getImageCustomizationSuffix() {
        return ProductCustomization.getCurrentCustomization()
                == ProductCustomization.Customization.FSC
                    ? "-fsc" : "-dt";
    }

    /**
     * Checks cancellation before each copy, creates missing parent directories and streams the
     * resource to destPath with an 8192-byte buffer, closing both streams on every path.
     */
    private void copyResource(final String destPath, final String resourcePath)
            throws IOException {

        checkCanceled();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ResourceUtils.getResourceStream(resourcePath);

            final File file = new File(destPath);
            IOUtils.mkdirs(file.getParentFile());

            out = new FileOutputStream(file);

            IOUtils.copyStream(in, out, 8192);
        } finally {
            ClosingUtils.closeQuietly(in);
            ClosingUtils.closeQuietly(out);
        }
    }

    /**
     * Cancellation is signalled as ThreadDeath instead of a checked exception, so it unwinds
     * through renderer and image-copy code; run and render rethrow it.
     */
    @Override
    public void checkCanceled() throws ThreadDeath {
        if (isCanceled()) {
            throw new ThreadDeath();
        }
    }
}
