/*
 * Loads, shows and deletes alert reports, and keeps a per-host alert summary cache in step with
 * them. init builds the cache, starts polling for alert packages and hooks initial-parsing events.
 * setView then supplies the AlertView, which refresh, update and the polling callbacks all
 * dereference. New or modified packages go to the inherited loader through update, and deleted
 * locations are removed from the model on the event-dispatch thread. Each change also starts a
 * thread asking the AlertService for summary data, which comes back through the
 * AlertSummaryHandler methods and is announced to AlertSummaryListeners.
 */
package com.telteno.fsa.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesAdapter;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.comm.service.alert.AlertService;
import com.telteno.fsa.comm.service.alert.AlertSummaryHandler;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.report.AVReport;
import com.telteno.fsa.report.AVReportFileFormatException;
import com.telteno.fsa.report.AVReportManagerPrv;
import com.telteno.fsa.report.AbstractReport;
import com.telteno.fsa.report.AbstractReportManagerImpl;
import com.telteno.fsa.report.AbstractReportParser;
import com.telteno.fsa.report.AbstractReportView;
import com.telteno.fsa.status.InitialParsingEvent;
import com.telteno.fsa.status.InitialParsingListener;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FEventListenerList;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Manages alerts and the alert summary information.
 */
public final class AlertManagerImpl extends AbstractReportManagerImpl implements AlertManagerPrv, AlertSummaryHandler {

	public static final ModuleID moduleID = new ClassNameModuleID();

	private static final boolean DEBUG = false;

	private static final JTrace T = JTrace.CREATE_TRACE();

	/**
	 * Localized queue name; it is passed together with the default-language name below to every
	 * addMessage call.
	 */
	private static final String AlertsQueue = Resources.get("AlertsQueue");

	private static final String nonLocalizedAlertsQueue = Resources.getDefaultString("AlertsQueue");

	private static final String AlertsMessageLog = "Alerts";

	/**
	 * Keys for two nested timings in delete: the outer one covers the whole background deletion,
	 * the inner one only the deletion of attached reports.
	 */
	private static final String BENCHMARK_ALERT_DELETE = "fsa.alert.delete";
	private static final String BENCHMARK_ALERT_DELETE_REPORTS = "fsa.alert.delete.reports";

	/**
	 * Same object as the inherited view, kept with its concrete type; null until setView is
	 * called.
	 */
	private AlertView view;

	/**
	 * Kept so the same listener can be suspended, resumed and re-polled later.
	 */
	private PackagesListener packagesListener = null;

	private FEventListenerList alertSummaryListenerList = new FEventListenerList();

	private AlertSummaryCache alertSummaryCache;

    // used to ensure that the highlighting is initialized only once
    private boolean highlightingInited = false;

    /**
     * super.init runs before fsa is used to build the summary cache and start polling.
     */
    public final void init() {
		super.init();
		alertSummaryCache = new AlertSummaryCache(fsa);
		addPackagesListener();
		addInitialParsingListener();
	}

	public void setView(AbstractReportView view) {
		super.setView(view);
		this.view = (AlertView) view;
        // Called on every setView, but the flag in initHighlighting limits the check to the first
        // call.
        initHighlighting();
	}

    /**
     * Highlights the view button once, if there are any hosts in the domain tree.
     */
    private void initHighlighting() {
        if (!highlightingInited) {
            if (fsa.getDomainManagerPrv().getTotalHostCount() > 0) {
                view.highlightButton(true);
            }
            // Set even when there are no hosts, so later setView calls never highlight, even if
            // hosts appear afterwards.
            highlightingInited = true;
        }
    }

	/**
	 * @see com.telteno.fsa.report.AbstractReportManagerImpl#createParser()
	 */
	protected final AbstractReportParser createParser() {
		return new AlertParser(fsa.getMIBManagerPrv());
	}

	/**
	 * @see com.telteno.fsa.report.AbstractReportManagerImpl#getManagerType()
	 */
	protected final String getManagerType() {
		return "alert";
	}

	/**
	 * @see com.telteno.fsa.report.AbstractReportManagerImpl#getPackageType()
	 */
	protected final int getPackageType() {
		// The same number 6 is passed to startPolling and to deleteHostData for alerts, while
		// attached reports use 7.
		return 6; 
	}

	public final String getMessageQueueName() {
		return AlertsQueue;
	}

	public final String getMessageNonLocalizedQueueName() {
		return nonLocalizedAlertsQueue;
	}
    
	public final String getMessageLogName() {
		return AlertsMessageLog;
	}

	/**
	 * Loads the report at most once and caches it in the alert, so later calls skip the report
	 * manager. Returns null when the alert has no report file name; if loading throws,
	 * alert.report stays null and the next call retries.
	 */
	public final AVReport getAttachedAVReport(Alert alert) throws FileNotFoundException, IOException, AVReportFileFormatException {
		if (alert.reportFileName != null) {
			if (alert.report == null) {
				alert.report = fsa.getAVReportManagerPrv().getAVReport(alert.host, alert.reportFileName);
			}
		}
		return alert.report;
	}

	public final AVReport getLoadedAttachedAVReport(Alert alert) {
		return (isAttachedAVReportLoaded(alert)) ? alert.report : null;
	}

	/**
	 * Asks only for an already-loaded report, but caches it in alert.report, so a later
	 * getAttachedAVReport returns it without loading.
	 */
	public final boolean isAttachedAVReportLoaded(Alert alert) {
		if (alert.reportFileName != null) {
			if (alert.report == null) {
				alert.report = fsa.getAVReportManagerPrv().getLoadedAVReport(alert.host, alert.reportFileName);
			}
		}
		return alert.report != null;
	}

	public final PackageLocation getAttachedAVReportPackageLocation(Alert alert) {
		// Location built from type 7, the alert's host and its report file name; delete uses it to
		// remove the report from memory and from the host.
		PackageLocation pl = fsa.getCommManagerPrv().getPackageLocation(7, new Object[]{alert.host}, alert.reportFileName);
		return pl;
	}
    
	public void refresh() {
		refresh(false);
	}
	
	/**
	 * The model is always cleared, but reloaded only when the view is current, background loading
	 * is on, or the refresh is forced. Example: hidden view, background off, refresh() leaves the
	 * model empty and view.refreshed false, so update ignores packages until the view is loaded
	 * again.
	 */
	private void refresh(boolean forceRefresh) {
		model.clear();
		if (!view.isCurrentView() && !loadInBackground() && !forceRefresh) {
			view.refreshed = false;
		} else {
			view.refreshed = true;
			loader.load(fsa.getDomainManagerPrv().getSelectedDomains(), null);
		}
	}

	public void update(MultiplePackageInputStream packages) {
		// With no package content, asks the comm manager to poll again for this listener instead
		// of loading.
		if ((view.isCurrentView() || loadInBackground() || view.refreshed)) {
			if (packages != null) {
				loader.load(fsa.getDomainManagerPrv().getSelectedDomains(), packages);
			} else {
				fsa.getCommManagerPrv().refreshPolling(packagesListener);
			}
		}
	}

	private boolean loadInBackground() {
		return fsa.getSessionManagerPrv().getBooleanProperty("fsa.comm.service.alerts.background");
	}

	private void addPackagesListener() {
		// Starts at 1; in read-only mode 1 | 6 gives 7.
		int pollingType = 1;
		if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
			pollingType |= 6;
		}
		fsa.getCommManagerPrv().startPolling(6, packagesListener = new PackagesAdapter() {
			
			public void newPackagesAvailable(PackagesEvent event) {
                // Only the button highlight is posted to the event-dispatch thread; the update and
                // the summary refresh run on the callback's own thread.
                EventQueueUtilities.invokeInEDT(new Runnable() {
                    public void run() {
                        view.highlightButton(true);
                    }
                });
				update(event.getPackagesContent());
				refreshAndFireAlertSummaryInBackgroundThread();
			}

			public void packagesModified(PackagesEvent event) {
				update(event.getPackagesContent());
				refreshAndFireAlertSummaryInBackgroundThread();
			}

			public void packagesDeleted(PackagesEvent event) {
				// Sets collapse repeated locations and hosts; the first identity of each location
				// is taken as its host. If the event has no locations, only the summary refresh
				// runs.
				final Enumeration packages = event.getPackageLocations();
				final FHashSet hosts = new FHashSet();
				final FHashSet locations = new FHashSet();
				if (packages != null) {
					while (packages.hasMoreElements()) {
						PackageLocation location = (PackageLocation) packages.nextElement();
						locations.add(location);
						hosts.add(location.getIdentities()[0]);
					}
					clearSummaryInfo(hosts);
					EventQueueUtilities.invokeInEDT(new Runnable() {
						public void run() {
							// Runs later on the event-dispatch thread, which is why the captured
							// sets are final.
							model.removeByLocations(locations);
						}
					});
				}
				refreshAndFireAlertSummaryInBackgroundThread();
            }

		}, pollingType, true);
	}

	private void addInitialParsingListener() {
		// Polling stays suspended while initial parsing runs: it is resumed on completion or
		// suspension of parsing, and suspended again when parsing resumes.
		fsa.getStatusManagerPrv().addInitialParsingListener(new InitialParsingListener() {
			
			public void initialParsingStart(InitialParsingEvent event) {
				fsa.getCommManagerPrv().suspendPolling(AlertManagerImpl.this.packagesListener);
			}

			public void initialParsingComplete(InitialParsingEvent event) {
				fsa.getCommManagerPrv().resumePolling(AlertManagerImpl.this.packagesListener);
			}

			public void initialParsingSuspend(InitialParsingEvent event) {
				fsa.getCommManagerPrv().resumePolling(AlertManagerImpl.this.packagesListener);
			}

			public void initialParsingResume(InitialParsingEvent event) {
				fsa.getCommManagerPrv().suspendPolling(AlertManagerImpl.this.packagesListener);
			}
		});		
	}
	    
    
    /**
	 * Deletes alerts.
	 * <p>
	 * If one or more selected alerts is unacknowledged, then the confirmation
	 * default answer is "no", otherwise "yes".
	 * <p>
	 * If an alert has an attached report, then asks for deleting the corresponding report too.
	 * 
	 * @see com.telteno.fsa.report.AbstractReportManagerPrv#delete(int[])
	 */
	public final void delete(int[] rows) {
		// The first loop stops early once both an unacknowledged valid alert and an attached
		// report are found. Invalid alerts never count as unacknowledged. The report question is
		// asked only after the alerts are confirmed, and with a different wording for one or
		// several alerts.
		AbstractReport[] selectedAlerts = model.getReports(rows);
		if (selectedAlerts != null && selectedAlerts.length > 0) {
			AVReportManagerPrv reportManager = fsa.getAVReportManagerPrv();
			int selectedAlertsLength = selectedAlerts.length;
			boolean deleteAlerts;
			boolean isThereAnyUnackAlerts = false;
			boolean isThereAnyReports = false;
			for (int i = selectedAlertsLength; --i >= 0;) {
				Alert alert = (Alert) selectedAlerts[i];
				if (!alert.ack && alert.isValid) {
					isThereAnyUnackAlerts = true;
				}
				if (alert.isReportAttached()) {
					isThereAnyReports = true;
				}
				if (isThereAnyUnackAlerts && isThereAnyReports) {
					break;
				}
			}
			boolean deleteReportsToo = false;
			String msg;
			int defaultOption;
			if (selectedAlertsLength > 1) {
				msg = isThereAnyUnackAlerts ? Resources.get("unackAlerts_delete?") : Resources.get("deleteAlerts?");
				// Default option 1 when any valid alert is unacknowledged, otherwise 0; an answer
				// of 0 means delete.
				defaultOption = isThereAnyUnackAlerts ? 1 : 0;
				if ((deleteAlerts = (fsa.getGUIManagerPrv().askConfirmation(msg, 0, defaultOption) == 0))) {
					if (isThereAnyReports) {
						deleteReportsToo = fsa.getGUIManagerPrv().userConfirmed(Resources.get("deleteReports?"));
					}
				}
			} else {
				msg = isThereAnyUnackAlerts ? Resources.get("unackAlert_delete?") : Resources.get("deleteAlert?");
				defaultOption = isThereAnyUnackAlerts ? 1 : 0;
				if ((deleteAlerts = (fsa.getGUIManagerPrv().askConfirmation(msg, 0, defaultOption) == 0))) {
					if (isThereAnyReports) {
						deleteReportsToo = fsa.getGUIManagerPrv().userConfirmed(Resources.get("deleteReport?"));
					}
				}
			}
			if (deleteAlerts) {
				Benchmark.start(BENCHMARK_ALERT_DELETE);
    			fsa.getGUIManagerPrv().showStatus(Resources.get("deletingAlerts"));
    			// Capacity n + n/3 + 1, e.g. 9 alerts give 9 + 3 + 1 = 13.
    			FHashSet selectedAlertsSet = new FHashSet((selectedAlertsLength + (selectedAlertsLength / 3) + 1));
                // Filled by index, so alertLocations[i] matches selectedAlerts[i].
                final PackageLocation[] alertLocations = new PackageLocation[selectedAlertsLength];
                final FArrayList reportLocations = new FArrayList(selectedAlertsLength);
                for (int i = selectedAlertsLength; --i >= 0;) {
					Alert alert = (Alert) selectedAlerts[i];
                    alertLocations[i] = alert.location;
                    selectedAlertsSet.add(alert);
					if (deleteReportsToo) {
						if (alert.isReportAttached()) {
							PackageLocation reportPackageLocation = getAttachedAVReportPackageLocation(alert);
							reportLocations.add(reportPackageLocation);
							// The report leaves memory at once; its host data is deleted later in
							// the worker thread.
							reportManager.deleteFromMemory(reportPackageLocation);
						}
					}
				}
                // Cache and model are updated on the calling thread before the host data is
                // deleted; if that deletion fails, only a message is logged and the in-memory
                // state is not restored.
                alertSummaryCache.deleteAlerts(selectedAlertsSet);
                model.removeReports(selectedAlertsSet);
                
                // Alert data is deleted with type 6, then attached reports with type 7 if any were
                // collected. Each IOException is reported separately, so report deletion is still
                // tried after the alert deletion fails.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            try {
                                fsa.getCommManagerPrv().getHostDataServicePrv().deleteHostData(Arrays.asList(alertLocations), 6);
                            } catch (IOException ex) {
                                fsa.getMessageManagerPrv().addMessage(AlertsMessageLog, AlertsQueue, nonLocalizedAlertsQueue,
                                        this, Resources.get("cannotDeleteAlerts", ex), Resources.getDefaultString("cannotDeleteAlerts", ex));
                            }
                            if (reportLocations.size() > 0) {
                                try {
                                    Benchmark.start(BENCHMARK_ALERT_DELETE_REPORTS);
                                    fsa.getGUIManagerPrv().showStatus(Resources.get("deletingCorrespondingReports"));
                                    fsa.getCommManagerPrv().getHostDataServicePrv().deleteHostData(reportLocations, 7);
                                } catch (IOException ex) {
                                    fsa.getMessageManagerPrv().addMessage(AlertsMessageLog, AlertsQueue, nonLocalizedAlertsQueue,
                                            this, Resources.get("cannotDeleteCorrespondingReports", ex), Resources.getDefaultString("cannotDeleteCorrespondingReports", ex));
                                } finally {
                                    Benchmark.finish(BENCHMARK_ALERT_DELETE_REPORTS);    
                                }
                            }
                            fsa.getGUIManagerPrv().showStatus(null);
                        } finally {
                            Benchmark.finish(BENCHMARK_ALERT_DELETE);
                        }
                    }
                }, "deleteAlerts thread").start();
			}
		}
	}

	/**
	 * Sets/unsets acknowledged. Does nothing unless at least one valid
	 * selected report changes its acknowledged state.
	 *
	 * @param rows table rows
	 * @param ack true if set, false if unset
	 */
	public void setAck(int[] rows, boolean ack) {
        // Only valid reports whose flag differs are collected. Example: three rows, one already
        // acknowledged, ack true: two reports go to the cache. If none qualify, neither the cache
        // nor super.setAck is called. super.setAck still receives all of the original rows.
        AbstractReport[] selectedReports = model.getReports(rows);
        FArrayList reports = new FArrayList();
        
        if (selectedReports != null) {
            for (int i = selectedReports.length; --i >= 0;) {
                AbstractReport report = selectedReports[i];
                if (report.isValid) {
                    if (ack != report.ack) {
                        reports.add(report);
                    }
                }
            }
        }
        
        if (reports.size() > 0) {
	        alertSummaryCache.setAck(reports, ack);
	        super.setAck(rows, ack);
        }
	}

	//---- Alert Summary --------------------------------------------------
	
	public final Alert getSelectedAlert() {
		// Returns null before setView or while the view has no table.
		return (view != null && view.table != null) ? view.getSelectedAlert() : null;
	}
	
	public boolean isFastAlertSummaryInfoAvailable() {
		// Fast summary info needs an AlertService from the comm manager; without it,
		// refreshAlertSummary falls back to a full reload.
		return fsa.getCommManagerPrv().getAlertService() != null;
	}

	public void addAlertSummaryListener(AlertSummaryListener l) {
		alertSummaryListenerList.add(l);
	}

	public void removeAlertSummaryListener(AlertSummaryListener l) {
		alertSummaryListenerList.remove(l);
	}

	public void fireAlertSummaryInfoUpdated() {
		if (alertSummaryListenerList != null) {
			Object[] listeners = alertSummaryListenerList.getListenerList();
			// Each RuntimeException is logged, so one failing listener does not stop the rest.
			for (int i = listeners.length; --i >= 0;) {
				try {
					((AlertSummaryListener) listeners[i]).alertSummaryInfoUpdated();
				} catch (RuntimeException ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}
	
	public AlertSummaryInfo getAlertSummary(Domain[] domains) {
   	   	return alertSummaryCache.getAlertSummaryInfo(domains);
	}
	
   	/**
   	 * A null count array stores null for that host. Listeners are notified once, after all entries
   	 * are stored.
   	 */
   	public void setSummaryInfo(Map summaryMap) {
   	   	for (Iterator i = summaryMap.entrySet().iterator(); i.hasNext();) {
   	   		Map.Entry entry = (Map.Entry) i.next();
   	   		Host host = (Host) entry.getKey();
   	   		int[] value = (int[]) entry.getValue();
   	   		if (value != null) {
   	   			AlertSummaryInfo info = new AlertSummaryInfo(value);
   	   			alertSummaryCache.setSummaryInfo(host, info);
   	   		} else {
   	   			alertSummaryCache.setSummaryInfo(host, null);
   	   		}
   	   	}
   	   	fireAlertSummaryInfoUpdated();
   	}

    public void clearSummaryInfo(Set clearHostSet) {
    }
   	
   	private void refreshAndFireAlertSummaryInBackgroundThread() {
		PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
		// Uses the selected domains without their descendants.
		Domain domains[] = pdv.getSelectedDomainsWithoutDescendants();   	
		refreshAndFireAlertSummaryInBackgroundThread(domains);
	}
	
	/**
	 * Does nothing without an AlertService. Results arrive through this object's
	 * AlertSummaryHandler methods; an IOException is dropped, so listeners are not notified.
	 */
	private void refreshAndFireAlertSummaryInBackgroundThread(final Domain[] domains) {
        final AlertService alertService = fsa.getCommManagerPrv().getAlertService();
        if (alertService != null) {
            new Thread(new Runnable() {
			public void run() {
                if (alertService != null) {
                    try {
                        alertService.getAlertSummaryInfo(domains, AlertManagerImpl.this);
                    } catch (IOException e) {
                        // failures are ignored
                    }
                }
			}
            },"AlertSummaryTread_" + THREAD_COUNTER++).start();	
        }
	}
    
    /**
     * Numbers the summary threads' names starting from 1.
     */
    private static int THREAD_COUNTER = 1;
    
	public void refreshAlertSummary(final Domain[] domains) {
		if (!isFastAlertSummaryInfoAvailable()) {
			// Forced, so the model is reloaded even when the view is hidden and background loading
			// is off.
			refresh(true);
		} else {
			refreshAndFireAlertSummaryInBackgroundThread(domains);
		}
	}

	//---- AlertSummaryHandler --------------------------------------------------

	public void startAlertSummaryInfo() {
	}

	/**
	 * Listeners are notified once, after the service has delivered every host's info through
	 * alertSummaryInfo.
	 */
	public void endAlertSummaryInfo() {
		fireAlertSummaryInfoUpdated();
	}

	public void alertSummaryInfo(AlertSummaryInfo info, Host host) {
		// Only stores the info; listeners learn of it when endAlertSummaryInfo is called.
		alertSummaryCache.setSummaryInfo(host, info);
	}    
	
	/**
	 * Returns a class name of the editor to be shown in the "Details" tab when 
	 * an alert of this manager is selected in the current view.
	 * 
	 * @return an editor class name, or null
	 */
	public final String getCurrentEditorClassName() {
		return (view != null && view.isCurrentView() && getSelectedAlert() != null) ? 
			"com.telteno.fsa.alert.AlertEditor" : null;
	}
	
	/**
	 * Returns the description of the selected alert, to be shown together with
	 * the editor returned by 
	 * {@link #getCurrentEditorClassName() getCurrentEditorClassName()}.
	 * 
	 * @return the alert description, or null
	 * @see #getCurrentEditorClassName()
	 */
	public final String getCurrentEditorDescription() {
		Alert alert = getSelectedAlert();
		// An alert with no description yields "" rather than null, so a null return only means no
		// alert is shown.
		return (view != null && view.isCurrentView() && alert != null) ? 
			((alert.description != null) ? alert.description : "") : null; 
	}

}
