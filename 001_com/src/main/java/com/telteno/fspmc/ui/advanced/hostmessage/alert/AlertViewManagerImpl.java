/*
 * Manages alerts for the alert view. It loads them into the shared model through the inherited
 * updater, polls the communication layer for alert packages and keeps an AlertSummaryCache of
 * per-host summaries. It also notifies AlertSummaryListeners when a summary fetch ends. Polling
 * starts or resumes when initial status loading completes or is suspended, and is suspended when
 * that loading resumes. Each package event updates the view and fetches a new root-domain summary
 * on a background thread. setView must come before refresh or package events, because those read
 * alertView. Deletion removes alerts from the cache and model at once and deletes the host data on
 * a separate thread.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesAdapter;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.comm.http.service.alert.AlertSummaryInfo;
import com.telteno.fsa.comm.service.alert.AlertService;
import com.telteno.fsa.comm.service.alert.AlertSummaryHandler;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.AvReport;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.status.InitialStatusLoadingAdapter;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageView;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewManagerImpl;
import com.telteno.fspmc.ui.advanced.hostmessage.avreport.AvReportViewManagerPrv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JOptionPane;

public final class AlertViewManagerImpl extends HostMessageViewManagerImpl implements
        AlertViewManagerPrv, AlertSummaryHandler {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Group under which delete failures are posted, built from the localized and default
     * AlertsQueue strings.
     */
    private static final MessageGroup ALERTS_MESSAGE_GROUP = new MessageGroup(
            ResourceUtils.getResourceString("AlertsQueue"),
            ResourceUtils.getDefaultResourceString("AlertsQueue"), "Alerts");

    private AlertView alertView;

    /**
     * Null until polling first starts. After that its presence makes later starts resume rather
     * than register a second listener, and it is the handle passed to refreshPolling and
     * suspendPolling.
     */
    private PackagesListener packagesListener = null;

    /**
     * Copy-on-write, so a fire iterates over a snapshot, and listeners added or removed during it
     * do not disturb the loop.
     */
    private final List<AlertSummaryListener> alertSummaryListeners = new CopyOnWriteArrayList<AlertSummaryListener>();

    /**
     * delete and setAck update this cache directly, so it reflects the changes before the next
     * background summary arrives.
     */
    private final AlertSummaryCache alertSummaryCache = new AlertSummaryCache(fspmc);

    /**
     * Makes the startup highlight decision happen on the first setView only.
     */
    private boolean highlightingInited = false;

    public AlertViewManagerImpl() {
    }

    public void init() {
        super.init();
        alertSummaryCache.init();
        // Registering here only arranges for polling; it begins when the status manager reports
        // initial loading complete or suspended.
        addInitialParsingListener();
    }

    public void setView(HostMessageView view) {
        super.setView(view);
        // Cast relies on the view passed being an AlertView; refresh and update read this field
        // afterwards.
        alertView = (AlertView) view;
        initHighlighting();
    }

    private void initHighlighting() {
        if (!highlightingInited) {
            // With 3 hosts the button starts highlighted, and with 0 it keeps the plain icon;
            // later setView calls change nothing.
            if (fspmc.getDomainManagerPrv().getTotalHostCount() > 0)
                alertView.highlightButton(true);
            highlightingInited = true;
        }
    }

    protected HostMessageType getHostMessageType() {
        return HostMessageType.ALERTS;
    }

    public MessageGroup getMessageGroup() {
        return ALERTS_MESSAGE_GROUP;
    }

    public AvReport getAttachedAVReport(Alert alert) throws FileNotFoundException,
            IOException {
        // Lazy load: only when a report is attached and none is cached on the alert is it fetched
        // by host and package name. It is then stored on the alert so later calls reuse it; in
        // other cases the alert's current report is returned.
        if (alert.isAvReportAttached() && alert.getReport() == null)
            alert.setReport(fspmc.getAVReportManagerPrv().getAvReport(alert.getHost(),
                    alert.getAttachedAvReportPackageName()));
        return alert.getReport();
    }

    public AvReport getLoadedAttachedAVReport(Alert alert) {
        // Returns null when no report is attached or the attached one has not been loaded yet.
        return isAttachedAVReportLoaded(alert) ? alert.getReport() : null;
    }

    public boolean isAttachedAVReportLoaded(Alert alert) {
        // Unlike getAttachedAVReport, this only asks for an already loaded report and declares no
        // I/O exceptions; a report found is cached on the alert.
        if (alert.isAvReportAttached() && alert.getReport() == null)
            alert.setReport(fspmc.getAVReportManagerPrv().getLoadedAvReport(
                    alert.getHost(), alert.getAttachedAvReportPackageName()));
        return alert.getReport() != null;
    }

    public PackageLocation getAttachedAVReportPackageLocation(Alert alert) {
        // delete uses this location both to drop the report from memory and to delete it on the
        // host.
        return fspmc.getCommManagerPrv().getPackageLocation(
                7,
                new Object[] { alert.getHost() }, alert.getAttachedAvReportPackageName());
    }

    public void refresh() {
        // The model is always emptied. Alerts are reloaded for the selected domains only if the
        // view is showing or background loading is on. refreshed records which case happened, so
        // viewSelected can catch up later.
        model.clear();
        if (view.isCurrentView() || loadInBackground()) {
            alertView.refreshed = true;
            updater.load(fspmc.getGUIManager().getSelectedDomains(), null,
                    HostMessageType.ALERTS);
        } else
            alertView.refreshed = false;
    }

    public void update(MultiplePackageInputStream packages) {
        // With none of the three conditions true, the change is dropped. Real packages become a
        // loading job from the host message manager and go to the updater. Null packages, as sent
        // by the View.Alerts button, only make the comm manager poll again for this listener.
        if (alertView.isCurrentView() || loadInBackground() || alertView.refreshed) {
            if (packages != null) {
                updater.load(
                        fspmc.getGUIManager().getSelectedDomains(),
                        fspmc.getHostMessageManagerPrv().startLoading(
                                HostMessageType.ALERTS, packages), HostMessageType.ALERTS);
            } else
                fspmc.getCommManagerPrv().refreshPolling(packagesListener);
        }
    }

    private boolean loadInBackground() {
        // The session property "fsa.comm.service.alerts.background" switches loading while the
        // view is hidden.
        return fspmc.getSessionManagerPrv().getBooleanProperty(
                "fsa.comm.service.alerts.background");
    }

    private void addInitialParsingListener() {
        // Alert polling runs opposite to initial status loading: it is active while that loading
        // is complete or suspended, and paused while it runs again.
        fspmc.getStatusManagerPrv().addInitialParsingListener(
                new InitialStatusLoadingAdapter() {
                    public void initialStatusLoadingComplete(InitialStatusLoadingEvent event) {
                        startOrResumeAlertPolling();
                    }

                    public void initialStatusLoadingSuspended(InitialStatusLoadingEvent event) {
                        startOrResumeAlertPolling();
                    }

                    public void initialStatusLoadingResumed(InitialStatusLoadingEvent event) {
                        suspendAlertPolling();
                    }
                });
    }

    private void startOrResumeAlertPolling() {
        // The first call creates and registers the listener; later calls resume the existing one.
        if (packagesListener != null)
            fspmc.getCommManagerPrv().resumePolling(packagesListener);
        else
            addPackagesListener();
    }

    private void suspendAlertPolling() {
        if (packagesListener != null)
            fspmc.getCommManagerPrv().suspendPolling(packagesListener);
    }

    private void addPackagesListener() {
        int pollingType = 1;
        // In read-only mode, 6 is ORed in, so pollingType becomes 7 instead of 1.
        if (fspmc.getSessionManagerPrv().isReadOnlyMode())
            pollingType |= 6;

        // A summary is fetched right away, so listeners have data before the first package event.
        refreshAlertSummaryInBackgroundThread();
        fspmc.getCommManagerPrv().startPolling(6,
                packagesListener = new PackagesAdapter() {
                    public void newPackagesAvailable(PackagesEvent event) {
                        // Only the icon change is posted to the event dispatch thread; update and
                        // the summary fetch run on the thread delivering the event.
                        EventQueueUtilities.invokeInEdt(new Runnable() {
                            public void run() {
                                alertView.highlightButton(true);
                            }
                        });
                        update(event.getPackagesContent());
                        refreshAlertSummaryInBackgroundThread();
                    }

                    public void packagesModified(PackagesEvent event) {
                        update(event.getPackagesContent());
                        refreshAlertSummaryInBackgroundThread();
                    }

                    public void packagesDeleted(PackagesEvent event) {
                        Enumeration packages = event.getPackageLocations();
                        // Locations are copied into a set before posting to the EDT. A null
                        // enumeration skips the model change, but the summary is still refetched.
                        final Set<PackageLocation> locations = new HashSet<PackageLocation>();
                        if (packages != null) {
                            while (packages.hasMoreElements())
                                locations.add((PackageLocation) packages.nextElement());
                            EventQueueUtilities.invokeInEdt(new Runnable() {
                                public void run() {
                                    model.removeByLocations(locations);
                                }
                            });
                        }
                        refreshAlertSummaryInBackgroundThread();
                    }
                }, pollingType, true);
    }

    public void delete(int[] rows) {
        HostMessage[] selectedAlerts = model.getMessages(rows);
        // An empty or unresolvable selection ends here without any dialog.
        if (selectedAlerts == null || selectedAlerts.length <= 0) {
            return;
        }
        final AvReportViewManagerPrv reportViewManager = fspmc.getAVReportManagerPrv();

        final int selectedAlertsLength = selectedAlerts.length;
        boolean deleteAlerts;
        boolean deleteReportsToo = false;
        boolean isThereAnyUnackAlerts = false;
        boolean isThereAnyReports = false;
        {
            // One scan over the selection sets two flags. Valid unacknowledged alerts switch to
            // the warning prompt with a NO default, and attached reports lead to a second question
            // about deleting reports too.
            int i = selectedAlertsLength;
            while (--i >= 0) {
                Alert alert = (Alert) selectedAlerts[i];
                if (!alert.isAck() && alert.isValid())
                    isThereAnyUnackAlerts = true;
                if (alert.isAvReportAttached())
                    isThereAnyReports = true;
                // Once both flags are set, the scan stops, since neither can be cleared again.
                if (isThereAnyUnackAlerts && isThereAnyReports)
                    break;
            }
        }

        // More than one alert selects the plural prompts; exactly one selects the singular ones.
        if (selectedAlertsLength > 1) {
            String msg = isThereAnyUnackAlerts ? ResourceUtils
                    .getResourceString("unackAlerts_delete?") : ResourceUtils
                    .getResourceString("deleteAlerts?");
            // When valid unacknowledged alerts are selected, the default becomes NO_OPTION rather
            // than the confirming YES_OPTION, so accepting the default keeps them.
            int defaultOption = isThereAnyUnackAlerts ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION;
            if (fspmc.getGUIManagerPrv().askConfirmation(msg, JOptionPane.YES_NO_OPTION,
                    defaultOption) == JOptionPane.YES_OPTION) {
                deleteAlerts = true;
                // The report question comes only after the alerts are confirmed and a report is
                // attached; declining it still deletes the alerts.
                if (isThereAnyReports)
                    deleteReportsToo = fspmc.getGUIManagerPrv().userConfirmed(
                            ResourceUtils.getResourceString("deleteReports?"));
            } else
                deleteAlerts = false;
        } else {
            String msg = isThereAnyUnackAlerts ? ResourceUtils
                    .getResourceString("unackAlert_delete?") : ResourceUtils
                    .getResourceString("deleteAlert?");
            int defaultOption = isThereAnyUnackAlerts ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION;
            if (fspmc.getGUIManagerPrv().askConfirmation(msg, JOptionPane.YES_NO_OPTION,
                    defaultOption) == JOptionPane.YES_OPTION) {
                deleteAlerts = true;
                if (isThereAnyReports)
                    deleteReportsToo = fspmc.getGUIManagerPrv().userConfirmed(
                            ResourceUtils.getResourceString("deleteReport?"));
            } else
                deleteAlerts = false;
        }
        if (deleteAlerts) {
            final PackageLocation[] alertLocations;
            final List<PackageLocation> reportLocations;
            {
                Benchmark.start(BENCHMARK_ALERT_DELETE);
                fspmc.getGUIManagerPrv().showStatus(
                        ResourceUtils.getResourceString("deletingAlerts"));
                // A capacity of n + n/3 + 1 keeps the set under the default 0.75 load factor
                // without rehashing; for example, 9 alerts give 13.
                Set<Alert> selectedAlertsSet = new HashSet<Alert>(selectedAlertsLength
                        + selectedAlertsLength / 3 + 1);
                alertLocations = new PackageLocation[selectedAlertsLength];
                reportLocations = new ArrayList<PackageLocation>(
                        selectedAlertsLength);
                int j = selectedAlertsLength;
                // Walking backwards keeps each location at its alert's index. Report locations are
                // gathered only if the user agreed, and each report is removed from the report
                // manager's memory at once.
                while (--j >= 0) {
                    Alert alert = (Alert) selectedAlerts[j];
                    alertLocations[j] = alert.getPackageLocation();
                    selectedAlertsSet.add(alert);
                    if (deleteReportsToo && alert.isAvReportAttached()) {
                        PackageLocation reportPackageLocation = getAttachedAVReportPackageLocation(alert);
                        reportLocations.add(reportPackageLocation);
                        reportViewManager.deleteFromMemory(reportPackageLocation);
                    }
                }
                // Cache and model drop the alerts on this thread before any host-side delete, so
                // the table changes without waiting for the host.
                alertSummaryCache.deleteAlerts(selectedAlertsSet);
                model.removeMessages(selectedAlertsSet);
            }
            {
                // Failures become error messages in the Alerts group instead of exceptions. A
                // failed alert delete does not stop the report delete.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            try {
                                fspmc.getCommManagerPrv().getHostDataServicePrv()
                                        .deleteHostData(Arrays.asList(alertLocations),
                                                6);
                            } catch (IOException ex) {
                                fspmc.getMessageManagerPrv().addMessage(
                                        ALERTS_MESSAGE_GROUP,
                                        new Message(Message.ERROR, ResourceUtils
                                                .getResourceString("cannotDeleteAlerts",
                                                        new Object[] { ex }),
                                                ResourceUtils
                                                        .getDefaultResourceString(
                                                                "cannotDeleteAlerts",
                                                                new Object[] { ex })));
                            }
                            if (reportLocations.size() > 0) {
                                try {
                                    Benchmark.start(BENCHMARK_ALERT_DELETE_REPORTS);
                                    fspmc.getGUIManagerPrv()
                                            .showStatus(
                                                    ResourceUtils
                                                            .getResourceString("deletingCorrespondingReports"));
                                    fspmc.getCommManagerPrv().getHostDataServicePrv()
                                            .deleteHostData(reportLocations,
                                                    7);
                                } catch (IOException ex) {
                                    fspmc.getMessageManagerPrv().addMessage(
                                            ALERTS_MESSAGE_GROUP,
                                            new Message(Message.ERROR, ResourceUtils
                                                    .getResourceString(
                                                            "cannotDeleteCorrespondingReports",
                                                            new Object[] { ex }),
                                                    ResourceUtils
                                                            .getDefaultResourceString(
                                                                    "cannotDeleteCorrespondingReports",
                                                                    new Object[] { ex })));
                                } finally {
                                    Benchmark.finish(BENCHMARK_ALERT_DELETE_REPORTS);
                                }
                                // This summary refetch runs only when report locations were
                                // collected.
                                refreshAlertSummaryInBackgroundThread();
                            }
                            fspmc.getGUIManagerPrv().showStatus(null);
                        } finally {
                            // Sits in finally, so the delete timer is finished even if a runtime
                            // exception escapes.
                            Benchmark.finish(BENCHMARK_ALERT_DELETE);
                        }
                    }
                }, "deleteAlerts thread").start();
            }
        }
    }

    private static final String BENCHMARK_ALERT_DELETE = "fsa.hostmessage.ALERTS.delete";

    private static final String BENCHMARK_ALERT_DELETE_REPORTS = "fsa.hostmessage.ALERTS.delete.reports";

    public void setAck(int[] rows, boolean ack) {
        // Only valid messages whose ack state differs from the request count; acknowledging three
        // already acknowledged alerts changes nothing. The cache gets only those messages, while
        // super.setAck still gets all the original rows.
        HostMessage[] selectedMessages = model.getMessages(rows);
        List<HostMessage> messages = new ArrayList<HostMessage>();
        if (selectedMessages != null) {
            int selectedMessagesLength = selectedMessages.length;
            int i = selectedMessagesLength;
            while (--i >= 0) {
                HostMessage hostMessage = selectedMessages[i];
                if (hostMessage.isValid() && ack != hostMessage.isAck())
                    messages.add(hostMessage);
            }
        }
        if (messages.size() > 0) {
            alertSummaryCache.setAck(messages, ack);
            super.setAck(rows, ack);
            refreshAlertSummaryInBackgroundThread();
        }
    }

    public Alert getSelectedAlert() {
        // Null until setView has supplied a view whose table exists.
        return alertView != null && alertView.table != null ? alertView
                .getSelectedAlert() : null;
    }

    public void addAlertSummaryListener(AlertSummaryListener l) {
        alertSummaryListeners.add(l);
    }

    public void removeAlertSummaryListener(AlertSummaryListener l) {
        alertSummaryListeners.remove(l);
    }

    private void fireAlertSummaryInfoUpdated() {
        Iterator<AlertSummaryListener> listenerIter = alertSummaryListeners.iterator();
        // Each listener runs in isolation: a RuntimeException is logged and the rest are still
        // called.
        while (listenerIter.hasNext()) {
            AlertSummaryListener listener = listenerIter.next();
            try {
                listener.alertSummaryInfoUpdated();
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

    public AlertSummaryInfo getAlertSummary(List<? extends Domain> domains) {
        // Answered from the cache, which holds the last fetched summaries plus the local deletes
        // and acknowledgements.
        return alertSummaryCache.getAlertSummaryInfo(domains);
    }

    /**
     * Used only to number the names of summary threads.
     */
    private static int threadCounter = 1;

    public void refreshAlertSummaryInBackgroundThread() {
        // Always fetches for the root domain on a new thread. The service reports back through
        // this object's AlertSummaryHandler methods. IOException is ignored, so a failed fetch
        // leaves the cache and listeners untouched.
        final List<? extends Domain> domains = Collections.singletonList(fspmc.getDomainManager()
                .getRootDomain());
        final AlertService alertService = fspmc.getCommManagerPrv().getAlertService();
        new Thread(new Runnable() {
            public void run() {
                try {
                    alertService.getAlertSummaryInfo(domains, AlertViewManagerImpl.this);
                } catch (IOException ignored) {
                }
            }
        }, "AlertSummaryTread_" + (threadCounter++)).start();
    }

    /**
     * Nothing to prepare; entries are written as each host's summary arrives.
     */
    public void startAlertSummaryInfo() {
    }

    public void endAlertSummaryInfo() {
        // Listeners are told only once the service signals the end of a fetch.
        fireAlertSummaryInfoUpdated();
    }

    public void alertSummaryInfo(AlertSummaryInfo info, Host host) {
        // Stores one host's summary; listeners are not told until endAlertSummaryInfo.
        alertSummaryCache.setSummaryInfo(host, info);
    }
}
