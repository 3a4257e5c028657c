/*
 * Declares the alert view manager on top of the shared host message manager. It covers setup and
 * updates from a package stream, the single selected alert, access to an alert's attached AV
 * report, and listeners for alert summaries computed for a list of domains.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.http.service.alert.AlertSummaryInfo;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.AvReport;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewManagerPrv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public interface AlertViewManagerPrv extends HostMessageViewManagerPrv {

    void init();

    void update(MultiplePackageInputStream in);

    Alert getSelectedAlert();

    /**
     * Unlike the loaded variant and isAttachedAVReportLoaded below, this lookup declares
     * FileNotFoundException and IOException, so callers must handle read failures.
     */
    AvReport getAttachedAVReport(final Alert alert) throws FileNotFoundException, IOException;

    AvReport getLoadedAttachedAVReport(final Alert alert);

    boolean isAttachedAVReportLoaded(final Alert alert);

    PackageLocation getAttachedAVReportPackageLocation(final Alert alert);

    void addAlertSummaryListener(AlertSummaryListener listener);

    void removeAlertSummaryListener(AlertSummaryListener listener);

    AlertSummaryInfo getAlertSummary(List<? extends Domain> domains);

    /**
     * Separate from getAlertSummary, which takes its domains from the caller and returns a result
     * directly.
     */
    void refreshAlertSummaryInBackgroundThread();
}
