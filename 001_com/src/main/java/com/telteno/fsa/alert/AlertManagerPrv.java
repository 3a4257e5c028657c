/*
 * Declares the alert manager's operations beyond the common report-manager ones: loading alert
 * packages, reaching an alert's attached AV report, and getting alert summaries and notifying
 * their listeners. AlertManagerImpl implements it.
 */
package com.telteno.fsa.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.report.AVReport;
import com.telteno.fsa.report.AVReportFileFormatException;
import com.telteno.fsa.report.AbstractReportManagerPrv;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface AlertManagerPrv extends AbstractReportManagerPrv {

	public final static ModuleID moduleID = new ClassNameModuleID();

	public void init();

	public void update(MultiplePackageInputStream packages);

	public Alert getSelectedAlert();

	public AVReport getAttachedAVReport(Alert alert) throws FileNotFoundException, IOException, AVReportFileFormatException;

	public AVReport getLoadedAttachedAVReport(Alert alert);

	/**
	 * In AlertManagerImpl, this also caches an already-loaded report in the alert.
	 */
	public boolean isAttachedAVReportLoaded(Alert alert);

	public PackageLocation getAttachedAVReportPackageLocation(Alert alert);
	
	public boolean isFastAlertSummaryInfoAvailable();

	public void addAlertSummaryListener(AlertSummaryListener l);

	public void removeAlertSummaryListener(AlertSummaryListener l);

    public AlertSummaryInfo getAlertSummary(Domain[] domains);

	/**
	 * Uses the AlertService when available; otherwise AlertManagerImpl forces a full reload.
	 */
	public void refreshAlertSummary(Domain[] domains);

	public void fireAlertSummaryInfoUpdated();

}
