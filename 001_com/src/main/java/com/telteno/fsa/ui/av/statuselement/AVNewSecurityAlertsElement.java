/*
 * Shows the count of severity 5 alerts in a host's alert summary, or NA when no summary is
 * returned, and sorts hosts by that count in ascending order.
 */
package com.telteno.fsa.ui.av.statuselement;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.alert.AlertSummaryInfo;

class AVNewSecurityAlertsElement extends AVTableElement {

	AVNewSecurityAlertsElement() {
	}

	@Override
	public String getValue(Host host) {
		AlertSummaryInfo info = fsa.getAlertManagerPrv().getAlertSummary(
				new Domain[] { host });
		if (info == null)
			return NA;
		return Integer.toString(info
				.getAlertCountBySeverity(5));
	}

	@Override
	public boolean canCompareValue() {
		return true;
	}

	@Override
	public int compareValue(Host h1, Host h2) {
		AlertSummaryInfo info1 = fsa.getAlertManagerPrv().getAlertSummary(
				new Domain[] { h1 });
		AlertSummaryInfo info2 = fsa.getAlertManagerPrv().getAlertSummary(
				new Domain[] { h2 });
		// A missing summary on either side makes the pair equal, e.g. NA against 3 returns 0.
		if (info1 == null || info2 == null) {
			return 0;
		}
		int i1 = info1.getAlertCountBySeverity(5);
		int i2 = info2.getAlertCountBySeverity(5);
		if (i1 < i2) {
			return -1;
		} else if (i1 > i2) {
			return 1;
		} else {
			return 0;
		}
	}

}
