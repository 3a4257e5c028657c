/*
 * Reports, for one host, how many alerts of a fixed severity the alert manager counts; each call
 * makes its own summary query.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.http.service.alert.AlertSummaryInfo;
import com.telteno.fsa.hostmessage.Severity;
import com.telteno.fspmc.FspmcApi;

import java.util.Collections;

final class AlertSummaryHostProperty extends AbstractHostProperty {

    private final Severity severity;

    AlertSummaryHostProperty(final FspmcApi fspmc, final String name, final String id, final Severity severity) {
        super(fspmc, name, id);
        this.severity = severity;
    }

    @Override
    public Integer getValue(final Host host) {
        // The host is wrapped in a one-element list because the summary query takes a collection;
        // a null summary gives a null cell value, not zero.
        final AlertSummaryInfo summary = fspmc.getAlertManagerPrv().getAlertSummary(Collections.singletonList(host));
        return summary == null ? null : summary.getAlertCountBySeverity(severity);
    }
}
