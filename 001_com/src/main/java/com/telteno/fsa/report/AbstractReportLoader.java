/*
 * Reads report packages for a set of domains, parses each one through the supplied parser and adds
 * the reports to the table model in chunks on the event dispatch thread, with a progress
 * indicator. load either starts a background LoaderThread for a full reload, flagging any earlier
 * one to stop, or, when given a package stream, processes it on the caller's thread. Stopping is
 * cooperative: checkStop throws ThreadDeath on a flagged LoaderThread, and the finally blocks
 * cancel the progress and close the stream. For the "alert" report type it also counts
 * unacknowledged alerts per host and severity and hands them to the manager. setView must be
 * called before loading, because the priority, the progress and the chunk size all read the view.
 */
package com.telteno.fsa.report;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.ProgressValues;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Fetches the AbstractReport list for one or more domains and loads it
 * into the passed AbstractReportTableModel. Full loading is performed
 * in a separate thread.
 * <p>
 * Starting a new full load stops the previous loader thread.
 */
public final class AbstractReportLoader implements Runnable,
        ProgressValues, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();


    //  --------------------------------------------------------------------
    //  Inner classes
    //  --------------------------------------------------------------------
    private static final class LoaderThread extends Thread {
        /**
         * Set by load or stopLoading from another thread and read by checkStop on this thread
         * between loading steps.
         */
        boolean stop = false;

        LoaderThread(Runnable runnable, String name) {
            super(runnable, name);
        }
    }

    //  --------------------------------------------------------------------
    //  Class variables
    //  --------------------------------------------------------------------
    /* For debugging */
    private static int threadCount = 0;

    /**
     * A chunk aims at a tenth of the approximate package count, so a full load usually reaches the
     * model in about ten updates.
     */
    private static final int ChunkRatio = 10;
    /**
     * A partly filled chunk is still flushed once 10 seconds pass since the last flush, so a slow
     * source keeps showing progress.
     */
    private static final long ChunkMaxTime = 10 * 1000;

    private static final String
            BENCHMARK_PREFIX = "fsa.",
            BENCHMARK_LOADING_SUFFIX = ".loading";

    //  --------------------------------------------------------------------
    //  Private variables
    //  --------------------------------------------------------------------
    private final FsaPrivateApi fsa;
    private final AbstractReportManagerPrv reportManager;
    private final AbstractReportTableModel model;
    private AbstractReportView view = null;
    private final AbstractReportParser parser;
    private final String reportType;
    private final int reportPackageType;

    private LoaderThread loaderThread = null;

    private Domain[] domains;
    /**
     * True only for the "alert" report type; it turns on the per-host severity counting and the
     * summary calls to the manager.
     */
    private boolean alertLoading;

    //  --------------------------------------------------------------------
    //  Constructors
    //  --------------------------------------------------------------------

    AbstractReportLoader(
            FsaPrivateApi fsa,
            AbstractReportManagerPrv reportManager,
            AbstractReportTableModel model,
            AbstractReportParser parser,
            String reportType,
            int reportPackageType) {
        this.fsa = fsa;
        this.reportManager = reportManager;
        this.model = model;
        this.parser = parser;
        this.reportType = reportType;
        this.reportPackageType = reportPackageType;
        alertLoading = reportType.equals("alert");
    }

    //  --------------------------------------------------------------------
    //  Methods
    //  --------------------------------------------------------------------

    public final void setView(AbstractReportView view) {
        this.view = view;
    }

    /**
     * A null packages argument means a full reload on a new thread; a non-null stream is processed
     * at once on the calling thread and the domains only filter it.
     */
    public void load(Domain[] domains, MultiplePackageInputStream packages) {
        if (packages == null) {
            LoaderThread prevLoaderThread = loaderThread;
            if ((prevLoaderThread != null)
                    && prevLoaderThread.isAlive()) {
                // The old thread aborts at its next checkStop; the new thread is started without
                // waiting for it to end.
                prevLoaderThread.stop = true;
            }
            // With null domains the call only stops any running load.
            if (domains != null) {
                this.domains = domains;
                loaderThread = new LoaderThread(this, "AbstractReport loader thread " + threadCount++);
                // Priority 4 while the view is shown, minimum otherwise; increaseLoaderPriority
                // and decreaseLoaderPriority switch between the same two values later.
                loaderThread.setPriority(view.isCurrentView() ? 4 : Thread.MIN_PRIORITY);
                loaderThread.start();
            }
        }
        else {
            // On the caller's thread checkStop never throws, because that thread is not a
            // LoaderThread, so this path cannot be stopped.
            run(domains, packages);
        }
    }

    final void stopLoading() {
        LoaderThread loaderThread = this.loaderThread;
        if ((loaderThread != null)
                && loaderThread.isAlive()) {
            loaderThread.stop = true;
        }
    }

    final void increaseLoaderPriority() {
        if ((loaderThread != null)
                && (loaderThread.getThreadGroup() != null)) {
            loaderThread.setPriority(4);
        }
    }

    final void decreaseLoaderPriority() {
        if ((loaderThread != null)
                && (loaderThread.getThreadGroup() != null)) {
            loaderThread.setPriority(Thread.MIN_PRIORITY);
        }
    }

    /**
     * The main method of this action.
     */
    public final void run() {
        // Entry point of the LoaderThread: full loading of the domains stored by load.
        run(domains, null);
    }

    private void run(Domain[] domains, MultiplePackageInputStream packages) {
        Benchmark.start(BENCHMARK_PREFIX + reportType + BENCHMARK_LOADING_SUFFIX);

        LoadingProgress progress = null;
        try {
            // Each checkStop between the steps lets a stop request end the load before the next
            // costly call.
            checkStop();
            progress = startProgress(0);

            checkStop();
            boolean fullLoading = packages == null;
            if (fullLoading) {
                // Null here means fetching failed and a message was already posted; the package
                // processing is then skipped.
                packages = getDomainPackages(domains);
            }

            checkStop();
            if (packages != null) {
                // The maximum is only an estimate; progress then advances by the number of reports
                // in each flushed chunk.
                progress.setMaximum(packages.getApproxPackagesCount());
                progress.setProgressMessage(Resources.get("nOfmAlertsLoaded." + reportType));

                processPackages(packages, domains, progress, fullLoading);
                // After the last chunk is queued, this runs on the event dispatch thread and
                // selects the first row if nothing is selected and the table has rows.
                EventQueueUtilities.invokeInEDT(new Runnable() {
                    public void run() {
                        JTable table = view.table;
                        ListSelectionModel selectionModel = table.getSelectionModel();
                        if (selectionModel.isSelectionEmpty()) {
                            if (table.getRowCount() > 0) {
                                selectionModel.setSelectionInterval(0, 0);
                            }
                        }
                    }
                });
            }
            // Clearing progress marks a normal finish so the finally block does not cancel it.
            progress.finishProgress();
            progress = null;
        }
        finally {
            // Still set when an exception, including the ThreadDeath from checkStop, left the try
            // block early.
            if (progress != null) {
                //Loading did not finish normally
                progress.cancelProgress();
            }
            if (packages != null) {
                try {
                    packages.closeAll();
                } catch (IOException ex) {

                }
            }
            // Cleared only if this thread is still the registered loader; a newer load may already
            // have replaced the field, which must be kept.
            if (loaderThread == Thread.currentThread()) {
                loaderThread = null;
            }
            Benchmark.finish(BENCHMARK_PREFIX + reportType + BENCHMARK_LOADING_SUFFIX);
        }
    }

    /**
     * Throwing ThreadDeath unwinds the whole load through the finally blocks; loadNextReport
     * rethrows it so its catch of Throwable does not swallow it.
     */
    private void checkStop() {
        Thread currentThread = Thread.currentThread();
        if (currentThread instanceof LoaderThread) {
            LoaderThread loaderThread = (LoaderThread) currentThread;
            if (loaderThread.stop) {
                throw new ThreadDeath();
            }
        }
    }

    /**
     * The progress starts with a nominal maximum of 100, later replaced by the package count, and
     * is tied to whether the view is currently shown.
     */
    private LoadingProgress startProgress(int progressPriority) {
        GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
        LoadingProgress ret =
                new LoadingProgress(guiManager, view,
                        guiManager.startProgress(
                                Resources.get("loading." + reportType),
                                100,
                                progressPriority,
                                0,
                                view.isCurrentView(),
                                true));
        return ret;
    }

    /**
     * On an IOException posts a localized and a default-language message to the manager's log and
     * queues and returns null.
     */
    private MultiplePackageInputStream getDomainPackages(Domain[] domains) {
        try {
            MultiplePackageInputStream packages =
                    fsa.getCommManagerPrv().getHostDataServicePrv().
                            getHostData(domains, reportPackageType, true);
            return packages;
        } catch (IOException ex) {
            fsa.getMessageManagerPrv().addMessage(
                    reportManager.getMessageLogName(),
                    reportManager.getMessageQueueName(),
                    reportManager.getMessageNonLocalizedQueueName(),
                    this,
                    Resources.get("errorOnGetHostData." + reportType, ex),
                    Resources.getDefaultString("errorOnGetHostData." + reportType, ex));
            return null;
        }
    }

    /**
     * Example of the chunk size: 1000 packages and 20 visible rows give max(100, 20) = 100; 50
     * packages give max(5, 20) = 20, so the first update fills the visible table.
     */
    private void processPackages(MultiplePackageInputStream packages, Domain[] domains, LoadingProgress progress, boolean fullLoading) {
        try {
            int approxReportNumber = packages.getApproxPackagesCount();
            int chunkSize = Math.max(approxReportNumber / ChunkRatio, getMinChunkSize());
            if (chunkSize <= 0) {//there is a case when minChunk = 0, if the table is not yet visible
                chunkSize = 1;
            }
            // One buffer is reused for every chunk; ModelAddAction copies the filled part, so
            // overwriting it after i is reset does not touch rows already queued.
            AbstractReport[] chunk = new AbstractReport[chunkSize];
            long endChunkTime = System.currentTimeMillis() + ChunkMaxTime;
            int i = 0;
            if (fullLoading) {
                Map summaryMap = null;
                if (alertLoading) {
                    // Every host under the loaded domains gets a zeroed count array through
                    // addHosts before any report is read.
                    summaryMap = new HashMap();

                    for (int k = 0; k < domains.length; k++) {
                        addHosts(domains[k], summaryMap);
                    }
                }
                AbstractReport report;
                while ((report = loadNextReport(packages, domains, null)) != null) {
                    // The host is the first identity of the report's location, the same key
                    // addHosts used.
                    if (alertLoading && !report.ack) { //count unacknowledged alerts per host and severity
                        Host host = (Host) report.location.getIdentities()[0];
                        int[] alertCountBySeverity = (int[]) summaryMap.get(host);
                        summaryMap.put(host, alertCountBySeverity);

                        // Severities outside 1 to 5 are not counted; Error (3) goes to index 2.
                        if ((report.severity >= AbstractReportConsts.FirstSeverity)
                                && (report.severity <= AbstractReportConsts.LastSeverity)) {
                            alertCountBySeverity[report.severity - AbstractReportConsts.FirstSeverity]++;
                        }
                    }
                    checkStop();
                    chunk[i] = report;
                    // Flush when the buffer is full or the time limit has passed, then restart
                    // both the count and the timer.
                    if (++i == chunkSize || System.currentTimeMillis() >= endChunkTime) {
                        EventQueueUtilities.invokeInEDT(new ModelAddAction(chunk, i));
                        progress.incProgress(i);
                        i = 0;
                        endChunkTime = System.currentTimeMillis() + ChunkMaxTime;
                    }
                }
                //for alert only! (This method is also used for loading other report types)
                if (alertLoading) {
                    // The summary is handed over only after all packages are read, so it covers
                    // the whole load.
                    reportManager.setSummaryInfo(summaryMap);
                }
            } else {
                // Incremental path: loadNextReport records every host it sees, including those
                // filtered out, and their summaries are cleared afterwards.
                Set clearHostSet = null;
                if (alertLoading) {
                    clearHostSet = new HashSet();
                }
                AbstractReport report;
                while ((report = loadNextReport(packages, domains, clearHostSet)) != null) {
                    checkStop();
                    chunk[i] = report;
                    if (++i == chunkSize || System.currentTimeMillis() >= endChunkTime) {
                        EventQueueUtilities.invokeInEDT(new ModelAddAction(chunk, i));
                        progress.incProgress(i);
                        i = 0;
                        endChunkTime = System.currentTimeMillis() + ChunkMaxTime;
                    }
                }

                if (alertLoading) {
                    reportManager.clearSummaryInfo(clearHostSet);
                }
            }
            // Flushes the last, partly filled chunk.
            if (i > 0) {
                EventQueueUtilities.invokeInEDT(new ModelAddAction(chunk, i));
                progress.incProgress(i);
            }
        }
        finally {
            if (packages != null) {
                try {
                    packages.closeAll();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Walks the domain tree recursively; only leaf hosts get a count array, keyed by the host
     * object with one slot per severity.
     */
    private void addHosts(Domain domain, Map summaryMap) {
        if (domain.isHost()) {
            int[] alertCountBySeverity =
                    new int[AbstractReportConsts.LastSeverity - AbstractReportConsts.FirstSeverity + 1];
            for (int k = 0; k < alertCountBySeverity.length; k++) {
                alertCountBySeverity[k] = 0; //zeroing alerts in host
            }

            summaryMap.put(domain, alertCountBySeverity);
        } else {
            SuperDomain superDomain = (SuperDomain) domain;
            for (int i = 0; i < superDomain.getChildCount(); i++) {
                addHosts(superDomain.getChildAt(i), summaryMap);
            }
        }
    }

    /**
     * Number of rows that fit in the table's scroll pane, for example 400 px / 20 px = 20; it is 0
     * while the pane has no height.
     */
    private int getMinChunkSize() {
        return view.tableSP.getHeight() / view.table.getRowHeight();
    }

    /**
     * Returns the next report that belongs to the domains and parses, or null at the end of the
     * stream or on a read error; packages of other hosts are skipped, and parse failures are
     * reported and skipped.
     */
    private AbstractReport loadNextReport(
            MultiplePackageInputStream packages,
            Domain[] domains,
            Set countAlertSummary) {

        PackageLocation pl;

        while (true) {
            try {
                pl = packages.nextPackage();
                if (pl == null) {
                    break;
                }
            } catch (IOException ex) {
                fsa.getMessageManagerPrv().addMessage(
                        reportManager.getMessageLogName(),
                        reportManager.getMessageQueueName(),
                        reportManager.getMessageNonLocalizedQueueName(),
                        this,
                        Resources.get("errorOnNextPackage." + reportType, ex),
                        Resources.getDefaultString("errorOnNextPackage." + reportType, ex));
                return null;
            }

            Host host = (Host) pl.getIdentities()[0];
            if (countAlertSummary != null) {
                // Recorded before the domain filter, so every host present in the stream is passed
                // to clearSummaryInfo.
                countAlertSummary.add(host);
            }
            if (shouldLoad(host, domains)) {
                try {
                    AbstractReport report = parser.parse(host, pl, packages.getPackageSize(), packages);
                    return report;
                } catch (IOException ex) {
                    fsa.getMessageManagerPrv().addMessage(
                            reportManager.getMessageLogName(),
                            reportManager.getMessageQueueName(),
                            reportManager.getMessageNonLocalizedQueueName(),
                            this,
                            Resources.get("errorOnParsing.io." + reportType, host, pl.getName(), ex),
                            Resources.getDefaultString("errorOnParsing.io." + reportType, host, pl.getName(), ex));
                } catch (ThreadDeath ex) {
                    // Rethrown so a stop request passes through the Throwable handler below.
                    throw ex;
                } catch (Throwable ex) {
                    // Any other failure is logged and reported, and the loop moves on to the next
                    // package.
                    ErrorLog.log(ex);
                    fsa.getMessageManagerPrv().addMessage(
                            reportManager.getMessageLogName(),
                            reportManager.getMessageQueueName(),
                            reportManager.getMessageNonLocalizedQueueName(),
                            this,
                            Resources.get("errorOnParsing.internal." + reportType, host, pl.getName()),
                            Resources.getDefaultString("errorOnParsing.internal." + reportType, host, pl.getName()));
                }
            }
        }
        return null;
    }

    /**
     * True if the host is one of the domains or a descendant of one that is not a host; null
     * domains load nothing.
     */
    private boolean shouldLoad(Object host, Domain[] domains) {
        if (domains != null) {
            for (int i = domains.length; --i >= 0;) {
                Domain domain = domains[i];
                if ((domain == host) || (!domain.isHost()
                        && ((SuperDomain) domain).isDescendant((Host) host))) {
                    return true;
                }
            }
        }

        return false;
    }

    //  --------------------------------------------------------------------
    //  Inner classes
    //  --------------------------------------------------------------------

    private final class ModelAddAction implements Runnable {
        private final AbstractReport[] reports;

        /**
         * Copies only the first count entries, so the action owns its array while it waits for the
         * event dispatch thread.
         */
        private ModelAddAction(AbstractReport[] reports, int count) {
            this.reports = new AbstractReport[count];
            System.arraycopy(reports, 0, this.reports, 0, count);
        }

        public void run() {
            // Runs on the event dispatch thread, which is the only place the model is changed by
            // the loader.
            model.add(reports, reports.length);
        }
    }
}
