/*
 * Shows alert counts per severity for the selected domains in five rows. The titled row shows the
 * security count, an icon for the worst severity present, and a link that opens the alerts view
 * sorted by severity. The rows array is indexed by severity level minus
 * Severity.FIRST_SEVERITY_LEVEL. A listener on the alert manager queues update on the event
 * dispatch thread whenever summary info changes, and dispose removes it.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.http.service.alert.AlertSummaryInfo;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.Severity;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertSummaryListener;
import com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertView;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.w3c.dom.Element;

final class AlertSummaryItem extends AbstractSummaryItem {
    private final AVSummaryRow[] rows;
    private final AlertSummaryListener alertSummaryListener;

    AlertSummaryItem(final FspmcApi fspmc, CustomGuiMode ui, CustomGuiModeView view, Element item) {
        super(fspmc, ui, view, item);

        // Switches to the view registered as "alerts" and re-sorts it by severity. If no such view
        // exists, the click does nothing.
        ActionListener viewAlertBySeverityActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AlertView alertView = (AlertView)fspmc.getFspmcGUIManager().getViewById("alerts");
                if (alertView != null) {
                    fspmc.getFspmcGUIManager().setCurrentView(alertView);
                    alertView.resortBySeverity();
                }
            }
        };

        // Only this row has a title and a link; besides its own count it carries the overall
        // status icon.
        AVSummaryRow securityAlertDomainRow = new AVSummaryRow(ResourceUtils.getResourceString("alertSummaryLabel"), ResourceUtils.getResourceString("viewAlertsBySeverityLink"), viewAlertBySeverityActionListener);
        AVSummaryRow fatalErrorAlertDomainRow = new AVSummaryRow(null);
        AVSummaryRow errorAlertDomainRow = new AVSummaryRow(null);
        AVSummaryRow warningAlertDomainRow = new AVSummaryRow(null);
        AVSummaryRow infoAlertDomainRow = new AVSummaryRow(null);

        securityAlertDomainRow.setValueDescription(ResourceUtils.getResourceString("securityAlertLabel"), Alert.SECURITY_ALERT_ICON);
        fatalErrorAlertDomainRow.setValueDescription(ResourceUtils.getResourceString("fatalErrorAlertLabel"), Alert.FATAL_ERROR_ICON);
        errorAlertDomainRow.setValueDescription(ResourceUtils.getResourceString("errorAlertLabel"), Alert.ERROR_ICON);
        warningAlertDomainRow.setValueDescription(ResourceUtils.getResourceString("warningAlertLabel"), Alert.WARN_ICON);
        infoAlertDomainRow.setValueDescription(ResourceUtils.getResourceString("infoAlertLabel"), Alert.INFO_ICON);

        // Order matters: each row is looked up by level minus FIRST_SEVERITY_LEVEL, so the array
        // must run in ascending severity level for counts to land beside the matching labels.
        rows = new AVSummaryRow[] { infoAlertDomainRow, warningAlertDomainRow, errorAlertDomainRow, fatalErrorAlertDomainRow, securityAlertDomainRow };

        // The listener is kept in a field so dispose can remove the same instance.
        fspmc.getAlertManagerPrv().addAlertSummaryListener(alertSummaryListener = new AlertSummaryListener() {
            public void alertSummaryInfoUpdated() {
                updateInEdt();
            }
        });
    }

    public int insertInto(Container container, int yPos) {
        // Walks the array backwards so the security row comes first. Starting at yPos 3, the five
        // rows take positions 3 to 7 and 8 is returned.
        for (int i = rows.length; --i >= 0;) {
            AVSummaryRow row = rows[i];
            row.insertInto(container, yPos++);
        }
        return yPos;
    }

    public void update() {
        super.update();

        List<Domain> domains = fspmc.getGUIManagerPrv().getSelectedDomainsWithoutDescendants();
        AlertSummaryInfo info = fspmc.getAlertManagerPrv().getAlertSummary(domains);

        AVSummaryRow securityAlertRow = rows[Severity.SECURITY_ALERT.getLevel() - Severity.FIRST_SEVERITY_LEVEL];
        // Without summary info, every level row shows NA, the status icon is OK and the link is
        // hidden.
        if (info == null) {
            for (int severity = Severity.FIRST_SEVERITY_LEVEL; severity <= Severity.LAST_SEVERITY_LEVEL; ++severity) {
                rows[severity-Severity.FIRST_SEVERITY_LEVEL].setValue(AVSummaryView.NA);
            }
            securityAlertRow.setIcon(AVSummaryView.OK_ICON);
            securityAlertRow.setLinkVisible(false);
        } else {
            // Worst first: any security or fatal alert gives the error icon; otherwise any error
            // or warning gives the warning icon. Info alerts alone keep OK.
            if (info.getAlertCountBySeverity(Severity.SECURITY_ALERT) > 0
                || info.getAlertCountBySeverity(Severity.FATAL_ERROR) > 0) {
                securityAlertRow.setIcon(AVSummaryView.ERROR_ICON);
            } else if (info.getAlertCountBySeverity(Severity.ERROR) > 0
                       || info.getAlertCountBySeverity(Severity.WARNING) > 0) {
                securityAlertRow.setIcon(AVSummaryView.WARN_ICON);
            } else {
                securityAlertRow.setIcon(AVSummaryView.OK_ICON);
            }

            // The non-short-circuit |= makes every severity row receive its count. With ||, rows
            // after the first non-zero count would keep their old values.
            boolean alertsPresent = false;
            for (Severity severity : Severity.values()) {
                alertsPresent |= setAlertCount(rows, info, severity);
            }
            // The link is shown when any severity, info included, has at least one alert.
            securityAlertRow.setLinkVisible(alertsPresent);
        }
    }

    /**
     * Writes the count into the row for that level and returns whether the count is above zero.
     */
    private boolean setAlertCount(AVSummaryRow[] alertRows, AlertSummaryInfo info, Severity severity) {
        int alertCount = info.getAlertCountBySeverity(severity);
        alertRows[severity.getLevel()-Severity.FIRST_SEVERITY_LEVEL].setValue(Integer.toString(alertCount));
        return alertCount > 0;
    }

    public void dispose() {
        // Removes the listener added in the constructor before the base class releases the link.
        fspmc.getAlertManagerPrv().removeAlertSummaryListener(alertSummaryListener);
        super.dispose();
    }
}
