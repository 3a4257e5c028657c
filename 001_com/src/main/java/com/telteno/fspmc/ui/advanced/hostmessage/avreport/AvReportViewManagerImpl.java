/*
 * Manages the AV report list behind the report view. refresh reloads reports for the selected
 * domains through the inherited updater. delete asks the user to confirm, drops the rows from the
 * model at once and removes the stored reports on a background thread. The lookup methods find a
 * report in the model by host and file name, and getAvReport loads the report through the host
 * message manager when it is absent. The model, view and updater fields come from the base class
 * and are shared with it.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.avreport;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.hostmessage.AvReport;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fsa.hostmessage.HostMessageLoader;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewManagerImpl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JOptionPane;

public final class AvReportViewManagerImpl extends HostMessageViewManagerImpl
    implements AvReportViewManagerPrv {

    // constants

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    private static final MessageGroup REPORTS_MESSAGE_GROUP =
        new MessageGroup(
            ResourceUtils.getResourceString("reportsQueue"),
            ResourceUtils.getDefaultResourceString("reportsQueue"),
            "Reports");

    private static final String BENCHMARK_REPORT_DELETE =
        "fsa.hostmessage.AV_REPORTS.delete";

    protected HostMessageType getHostMessageType() {
        return HostMessageType.AV_REPORTS;
    }

    public MessageGroup getMessageGroup() {
        return REPORTS_MESSAGE_GROUP;
    }

    /**
     * The model is always emptied. Reports are fetched only when the tab is showing or the session
     * allows background loading, and view.refreshed records which of the two happened.
     */
    @Override
    public void refresh() {
        boolean viewIsVisible = view.isCurrentView();
        boolean loadInBackground = loadInBackground();

        model.clear();

        if (viewIsVisible || loadInBackground) {
            view.refreshed = true;
            updater.load(fspmc.getGUIManager().getSelectedDomains(), null,
                HostMessageType.AV_REPORTS);
        } else {
            view.refreshed = false;
        }
    }

    /**
     * Session flag that lets reports load while their tab is hidden.
     */
    private boolean loadInBackground() {
        return fspmc.getSessionManagerPrv().getBooleanProperty(
            "fsa.comm.service.reports.background");
    }

    /**
     * Removes one report row by location without touching stored data.
     */
    public void deleteFromMemory(PackageLocation reportPackageLocation) {
        model.removeByLocations(Collections.singleton(reportPackageLocation));
    }
    public void delete(final int[] rows) {
        HostMessage[] selectedMessages = model.getMessages(rows);
        // With nothing selected there is nothing to delete, and no prompt appears.
        if (selectedMessages == null || selectedMessages.length <= 0) {
            return;
        }

        int selectedMessagesLength = selectedMessages.length;
        boolean isThereAnyUnackMessages = false;
        int index = selectedMessagesLength;
        // Stops at the first report that is still valid and unacknowledged; one such report is
        // enough to switch to the warning text and the NO default.
        while (--index >= 0) {
            AvReport report = (AvReport)selectedMessages[index];
            if (!report.isAck() && report.isValid()) {
                isThereAnyUnackMessages = true;
                break;
            }
        }
        // ask and warn the user that unack reports are marked
        boolean deleteReports;
        // Plural and singular wording differ. Only YES_OPTION deletes. With unacknowledged reports
        // the default becomes NO_OPTION, so accepting the default keeps them.
        if (selectedMessagesLength > 1){
            String msg = isThereAnyUnackMessages ? ResourceUtils.getResourceString("deleteUnackReports?") : ResourceUtils.getResourceString("deleteReports?");
            int defaultOption = isThereAnyUnackMessages ? JOptionPane.NO_OPTION /* DO NOT DELETE*/ : JOptionPane.YES_OPTION /* DELETE*/;
            deleteReports = fspmc
                    .getGUIManagerPrv()
                    .askConfirmation(msg,
                            JOptionPane.YES_NO_OPTION, defaultOption)
                    == JOptionPane.YES_OPTION;
        } else {
            String msg = isThereAnyUnackMessages ? ResourceUtils.getResourceString("deleteUackReport?") : ResourceUtils.getResourceString("deleteReport?");
            int defaultOption = isThereAnyUnackMessages ? JOptionPane.NO_OPTION /* DO NOT DELETE*/ : JOptionPane.YES_OPTION /* DELETE*/;
            deleteReports = fspmc
                    .getGUIManagerPrv()
                    .askConfirmation(msg,
                            JOptionPane.YES_NO_OPTION, defaultOption)
                    == JOptionPane.YES_OPTION;
        }

        if (!deleteReports) {
            return;
        }

        Benchmark.start(BENCHMARK_REPORT_DELETE);
        fspmc.getGUIManagerPrv().showStatus(
            ResourceUtils.getResourceString("deletingReports"));

        // A capacity of n + n/3 + 1 keeps the set under the default 0.75 load factor. For 6
        // reports the capacity is 9, which holds 6 entries at about 0.67 without resizing.
        Set<AvReport> selectedReportsSet =
            new HashSet<>(
                selectedMessagesLength + selectedMessagesLength / 3 + 1);
        final PackageLocation[] reportLocations =
            new PackageLocation[selectedMessagesLength];
        int reportIndex = selectedMessagesLength;
        // One pass fills both the location array for the repository call and the set used for the
        // model removal.
        while (--reportIndex >= 0) {
            AvReport report = (AvReport)selectedMessages[reportIndex];
            reportLocations[reportIndex] = report.getPackageLocation();
            selectedReportsSet.add(report);
        }

        // remove reports immediately, in case user starts another delete operation
        // for reports currently in model
        model.removeMessages(selectedReportsSet);

        // delete reports from repo in background thread, don't wait for return
        new Thread("deleteReports thread") {
            // The caller does not wait for this thread; it returns once the rows are gone. A
            // failure posts an error into the Reports message group, with the exception as the
            // message argument, and the rows are not restored.
            public void run() {
                try {
                    fspmc.getCommManagerPrv()
                        .getHostDataServicePrv()
                        .deleteHostData(
                            Arrays.asList(reportLocations),
                            7);
                } catch (IOException ex) {
                    fspmc.getMessageManagerPrv().addMessage(getMessageGroup(),
                        new Message(
                            Message.ERROR,
                            ResourceUtils.getResourceString(
                                "cannotDeleteReports", new Object[] {ex}),
                            ResourceUtils.getDefaultResourceString(
                                "cannotDeleteReports", new Object[] {ex})));
                } finally {
                    Benchmark.start(BENCHMARK_REPORT_DELETE);
                }

                // Clears the status text set before the thread started, also after an IOException
                // has been reported.
                fspmc.getGUIManagerPrv().showStatus(null);
            }
        }.start();
    }

    public AvReport getSelectedAvReport() {
        if (view != null && view.table != null) {
            // Only an exact single-row selection yields a report. No selection, several rows, or a
            // view or table not yet built all give null.
            if (view.table.getSelectedRowCount() == 1) {
                return (AvReport)model.getMessageAt(view.table.getSelectedRow());
            }
        }
        return null;
    }

    public AvReport getAvReport(final Host host, final String reportFileName)
        throws FileNotFoundException, IOException
    {
        // The model is checked first; only a report missing from it is read from storage.
        AvReport report = getLoadedAvReport(host, reportFileName);
        if (report == null) {
            PackageLocation pl =
                fspmc.getCommManagerPrv().getPackageLocation(
                    7,
                    new Object[] { host },
                    reportFileName);
            HostMessageLoader loader =
                fspmc.getHostMessageManagerPrv().startLoading(HostMessageType.AV_REPORTS, pl);
            try {
                // Only the loader's first message is taken, and the loader is closed even when
                // reading throws.
                report = (AvReport)loader.next();
            } finally {
                loader.close();
            }
        }
        return report;
    }

    public AvReport getLoadedAvReport(final Host host, final String reportFileName)
    {
        // Builds the same location getAvReport loads from, so a report found here is the one that
        // call would return without loading.
        PackageLocation pl =
            fspmc.getCommManagerPrv().getPackageLocation(
                7,
                new Object[] { host },
                reportFileName);
        return (AvReport)model.getMessageByLocation(pl);
    }
}
