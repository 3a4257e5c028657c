/*
 * Callback for alert summary results: start and end notifications, plus alertSummaryInfo, which
 * pairs an AlertSummaryInfo with its Host.
 */
package com.telteno.fsa.comm.service.alert;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.http.service.alert.AlertSummaryInfo;

public interface AlertSummaryHandler
{
	void startAlertSummaryInfo();
	
	void endAlertSummaryInfo();
	
	void alertSummaryInfo(AlertSummaryInfo info, Host host);
}
