/*
 * Manages AV reports on top of the shared report manager base. It supplies the report parser, the
 * package type and the queue and log names, and refresh decides whether reports are reloaded now.
 * delete asks for confirmation, removes the chosen reports from the model at once and deletes
 * their host data on a separate thread. Lookups by host and file name search the loaded model
 * first and otherwise parse the package from its location. It names the editor to open only while
 * the report view is current and exactly one report is selected.
 */
package com.telteno.fsa.report;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public final class AVReportManagerImpl extends AbstractReportManagerImpl
    implements AVReportManagerPrv, Debug
{

    /** This module's id. */
    public static final ModuleID moduleID = new ClassNameModuleID();

    static final JTrace T = JTrace.CREATE_TRACE();

     // Message log and queue
     private static final String ReportsQueue =
         Resources.get("reportsQueue");

     /**
      * Default-locale form of the queue name, passed with the localized one when a delete failure
      * is posted.
      */
     private static final String nonLocalizedReportsQueue =
         Resources.getDefaultString("reportsQueue");

     private static final String ReportsMessageLog = "Reports";


    private static final String BENCHMARK_REPORT_DELETE =
	"fsa.report.delete";



    // ********** FIELDS ********** //

    /** The AV report view. */
    private AVReportView reportView;

    /**
     * Kept by createParser because getAVReport parses with it directly.
     */
    private AVReportParser parser;


    // ********** PUBLIC METHODS ********** //

    public void setView(AbstractReportView view) {
	super.setView(view);
	// The cast requires an AVReportView; any other view type fails with ClassCastException.
	reportView = (AVReportView)view;
    }

    // ********** PROTECTED METHODS ********** //

    /** Create the report data parser. */
    protected final AbstractReportParser createParser() {
	return parser = new AVReportParser(fsa.getMIBManagerPrv());
    }


    protected final String getManagerType() {
        return "report";
    }


    /** Return the report package type. */
    protected final int getPackageType() {
      // The same value is passed literally to deleteHostData in delete, so the two must stay
      // equal.
      return 7;
    }


    /** Return the report queue localized name. */
    public final String getMessageQueueName() {
        return ReportsQueue;
    }

    /** Return the report queue non-localized name. */
    public final String getMessageNonLocalizedQueueName() {
        return nonLocalizedReportsQueue;
    }

    /** Return the report queue message log name. */
    public final String getMessageLogName() {
        return ReportsMessageLog;
    }
    
    public void refresh() {
	boolean viewIsVisible = view.isCurrentView();
	boolean loadInBackground = loadInBackground();
	// The model is emptied whether or not it is reloaded.
	model.clear();
	// Reloads the selected domains only when the view is shown or background loading is on;
	// refreshed records which case happened.
	if (viewIsVisible || loadInBackground) {
	    view.refreshed = true;
	    loader.load(fsa.getDomainManagerPrv().getSelectedDomains(), null);
        } else {
            view.refreshed = false;
        }
    }


    private boolean loadInBackground() {
        // Session property; when it is true, reports load even while the view is hidden.
        return fsa.getSessionManagerPrv().getBooleanProperty("fsa.comm.service.reports.background");
    }


    /** @see AVReportManagerPrv */
    public final void deleteFromMemory(PackageLocation reportPackageLocation) {
        // Only the model entry is removed; nothing is sent to the host data service.
        model.removeByLocations(Collections.singleton(reportPackageLocation));
    }


    public final void delete(int[] rows) {
	final AbstractReport[] selectedReports = model.getReports(rows);

	// A null or empty selection does nothing and asks nothing.
	if (selectedReports != null && selectedReports.length > 0) {

            // Ask action confirmation. Different message on unack reports.
            boolean deleteReports;
            int selectedReportsLength = selectedReports.length;

            // is at least one unack report there?
            boolean isThereAnyUnackReports = false;
            // Looks for a report that is both unacknowledged and valid; invalid reports never
            // trigger the stricter warning.
            for (int index = selectedReportsLength; --index >= 0;) {
              AVReport report = (AVReport)selectedReports[index];
              if (!report.ack && report.isValid) {
                isThereAnyUnackReports = true;
                break;
              }
            }

            // ask question, but default is 'No' if selection includes unack reports
            if (selectedReportsLength > 1) {
              String msg = isThereAnyUnackReports
                  ? Resources.get("deleteUnackReports?")
                  : Resources.get("deleteReports?");

              int defaultOption = isThereAnyUnackReports?
                  JOptionPane.NO_OPTION : JOptionPane.YES_OPTION;


              deleteReports =
                  fsa.getGUIManagerPrv().askConfirmation(
                      msg, JOptionPane.YES_NO_OPTION, defaultOption) ==
                            JOptionPane.YES_OPTION;
            } else {
              String msg = isThereAnyUnackReports
                  ? Resources.get("deleteUackReport?")
                  : Resources.get("deleteReport?");
              int defaultOption = isThereAnyUnackReports?
                  JOptionPane.NO_OPTION : JOptionPane.YES_OPTION;
              deleteReports =
                  fsa.getGUIManagerPrv().askConfirmation(
                      msg, JOptionPane.YES_NO_OPTION, defaultOption) ==
                            JOptionPane.YES_OPTION;
            }





        if (deleteReports) {
		Benchmark.start(BENCHMARK_REPORT_DELETE);
		fsa.getGUIManagerPrv().showStatus(Resources.get("deletingReports"));
		// Capacity is n + n/3 + 1; for example, 6 reports give 9.
		FHashSet selectedReportsSet =
		    new FHashSet(selectedReportsLength +
						 selectedReportsLength/3 + 1);
		// Locations keep the same indexes as selectedReports.
		final PackageLocation[] reportLocations =
		    new PackageLocation[selectedReportsLength];
                // Delete the unack reports as well. User is already asked if he
                // wants to delete unack reports.
		for (int index = selectedReportsLength; --index >= 0;) {
                    AVReport report = (AVReport)selectedReports[index];
                    reportLocations[index] = report.location;
                    selectedReportsSet.add(report);
                }
		// Reports leave the model right away on the calling thread, before the host data is
		// deleted.
		model.removeReports(selectedReportsSet);
	    	(new Thread("deleteReports thread") {
			public void run() {
			    try {
                                fsa.getCommManagerPrv().getHostDataServicePrv().deleteHostData(Arrays.asList(reportLocations), 7);
                            } catch (IOException ex) {
				// A failure only posts a message to the reports log, and the reports already
				// removed from the model are not put back; this here is the anonymous Thread.
				fsa.getMessageManagerPrv().addMessage(
				    ReportsMessageLog,
				    ReportsQueue,
                                    nonLocalizedReportsQueue,
				    this,
				    Resources.get("cannotDeleteReports", ex),
				    Resources.getDefaultString("cannotDeleteReports", ex));
			    }
			    finally {
				Benchmark.start(BENCHMARK_REPORT_DELETE);
			    }
			    fsa.getGUIManagerPrv().showStatus(null);
		    	}
		    }
			).start();
            }
	}
    }


    public final AVReport getSelectedAVReport() {
	// Null unless the view and its table exist and exactly one row is selected; that row index is
	// passed to the model unchanged.
	if (view != null && view.table != null
	    && view.table.getSelectedRowCount() == 1)
	    return (AVReport)model.getReportAt(view.table.getSelectedRow());
	else
	    return null;
    }
	

    /** @see AVReportManagerPrv */
    public final AVReport getAVReport(
		      Host host,
		      String reportFileName
		      ) throws FileNotFoundException,
			       IOException,
			       AVReportFileFormatException
    {
	AVReport report = getLoadedAVReport(host, reportFileName);
	// Only a report missing from the model is read from its package location and parsed; I/O and
	// parse errors reach the caller, and the stream is closed either way.
	if (report == null) {
	    PackageLocation pl =
		fsa.getCommManagerPrv().getPackageLocation(getPackageType(),
							   new Object[] {host},
							   reportFileName);
	    InputStream in = null;
	    try {
		in = pl.openInputStream();
		report = (AVReport)parser.parse(host, pl, -1, in);
	    }
	    finally {
		if (in != null)
		    try {in.close();} catch (IOException ex) {}
	    }
	}
	return report;
    }


    /** @see AVReportManagerPrv */
    public final AVReport getLoadedAVReport(Host host, String reportFileName)
    {
	// Resolves the location the same way getAVReport does, so both find a report under the same
	// key.
	PackageLocation pl =
	    fsa.getCommManagerPrv().getPackageLocation(getPackageType(),
						       new Object[] {host},
						       reportFileName);
	AVReport report = (AVReport)model.getReportByLocation(pl);
	return report;
    }

    /** @see AbstractEditorContainerManagerPrv */
    public final String getCurrentEditorClassName() {
        // If no report is selected then we have nothing to show.
        if (reportView == null || !reportView.isCurrentView() || getSelectedAVReport() == null) {
            return null;
        }
        return "com.telteno.fsa.report.AVReportEditor";
    }
    
    /** @see AbstractEditorContainerManagerPrv */
    public final String getCurrentEditorDescription() {
        AVReport report = getSelectedAVReport();
        // If no report is selected then we have nothing to show.
        if (reportView == null || !reportView.isCurrentView() || report == null) {
            return null;
        }
        // A missing description becomes an empty string, so a selected report never yields null.
        return (report.description != null) ? report.description : "";
    }

    /** No summary info. */
      public void setSummaryInfo(Map info) {}


      /** No summary info. */
      public void clearSummaryInfo(Set set) {}

    }
