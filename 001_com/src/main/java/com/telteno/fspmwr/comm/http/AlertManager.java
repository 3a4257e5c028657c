/*
 * Loads alert packages for every host of the domain tree into the database layer, skipping
 * packages already recorded locally. work first reads the highest stored file name per host, then
 * enumerates the hosts' packages. Packages that are older or equal only get delete tasks, and
 * newer ones are collected in locations, sorted by host and name. After the delete tasks run, each
 * collected package is parsed and the resulting tasks are handed to the listener one host group at
 * a time. Progress of the first run is published through initInfo, and the polling methods pass
 * the listener to the comm manager.
 */
package com.telteno.fspmwr.comm.http;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.AbstractWorker;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fspmwr.FSPMWRRuntimeInfo;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;
import com.telteno.fspmwr.comm.item.CommdirItemListener;
import com.telteno.fspmwr.comm.item.alert.AlertItemParser;
import com.telteno.fspmwr.db.item.alert.AlertDBItem;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTask;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AlertManager extends AbstractWorker {

	/**
	 * Boolean property key; DomainManager reads it after each domain load and, when true, triggers
	 * a session refresh and resets it to false.
	 */
	public static final String ALERT_REFRESH = "fspmwr.alert.refresh";
	
	// common
	protected HttpCommdir commdir;
	protected CommdirItemListener alertItemListener;
	
	// last alerts
	private final Map lastAlerts;
	
	// locations
	private final Set<PackageLocation> locations;
	
	// tasks
	private final List tasks;

	// init info
	private volatile boolean      initialized      = false;
	/**
	 * Volatile so that progress read through initInfo from another thread sees the values written
	 * by work.
	 */
	private volatile long         initInfoStartTime = -1;
	private volatile int          initInfoTotal = 0;
	private volatile int          initInfoDone = 0;
	
	/**
	 * Live view on the progress fields; the values change while work runs and settle once
	 * initialized is true.
	 */
	private final FSPMWRRuntimeInfo.InitInfo initInfo = new FSPMWRRuntimeInfo.InitInfo()
	{
		public boolean initDone()      { return initialized; }
		public long    getStartTime()  { return initInfoStartTime; }
		public int     getTotal()      { return initInfoTotal; }
		public int     getDone()       { return initInfoDone; }
	};
	
	/**
	 * Own worker for initial alert item load
	 */
	public AlertManager(HttpCommdir commdir) {
		this.commdir = commdir;
    	lastAlerts = new HashMap();
    	locations = new TreeSet(new AlertComparator());
    	tasks = new ArrayList();
	}

	public FSPMWRRuntimeInfo.InitInfo getInitInfo()
	{
		return initInfo;
	}
	
	public void setCommdirItemListener(CommdirItemListener listener) {
		this.alertItemListener = listener;
	}

	/**
	 * Polling is stopped first because finishPolling hands the current listener to the comm
	 * manager.
	 */
	public void removeCommdirItemListener() {
		finishPolling();
		alertItemListener = null;
	}
	
	/**
	 * Requires a listener set through setCommdirItemListener, since its parser is fetched before
	 * anything else.
	 */
	protected void work() {
		Host thisHost = null;
		Host lastHost = null;
		List<Host> hosts = new ArrayList<Host>();
		AlertItemParser parser = (AlertItemParser) alertItemListener.getParser();
		MultiplePackageInputStream mul = null;

		DomainManager.getHosts(commdir.getDomainManager().getRootDomain(), hosts);
		// Returning here precedes loadingStarted, so the listener sees neither a start nor a
		// finish for this run.
		if(isInterrupted()) return;
		
		// first update of list, initialize initinfo
		int total = hosts.size();
		// Only the first run sets up progress; later runs leave the finished values untouched.
		if (! initialized) {
			initInfoStartTime = System.currentTimeMillis();
			initInfoTotal = total;
			initInfoDone = 0;
		}
		
		alertItemListener.loadingStarted(total);
		try {
			// get last alerts from the database for each host
			try {
				// A database failure is reported but the run goes on with an empty map, so every
				// package then counts as new.
				updateLastAlerts();
			} catch (SQLException e) {
				alertItemListener.loadingFatalError(e);
			}
			
			// delete old alerts from the db
			List<DBHelperTask> preTasks = new ArrayList<DBHelperTask>();
			// Collected first and run together with the per-package delete tasks in one execute
			// call below.
			AlertDBItem.getDeleteAllTasks(preTasks);
			
			try {
				mul = commdir.getCommManager().getHostDataServicePrv().enumerateHostData(hosts, 6, /* fetchdata=*/false);
				PackageLocation location = null;
				while(null != (location = mul.nextPackage())) {
					thisHost = (Host) location.getIdentities()[0];
					long thisName = Long.parseLong(location.getName());
					Long lastName = (Long)lastAlerts.get(String.valueOf(thisHost.getID()));
					// Example: stored maximum 12 for host 42 and packages named 10, 12 and 15 give
					// delete tasks for 10 and 12, while 15 is queued for parsing.
					if(lastName != null && lastName >= thisName) {
						// Last name on server is the same or lower as local, delete both, this update is already in local db
						new AlertDBItem(commdir, thisHost.getID(), false, thisName).getDeleteTasks(preTasks);
					} else {
						// Name is newer, add to parse
						locations.add(location);
					}
					// determine the progress for initial load
					if(!initialized && (null == lastHost || !lastHost.equals(thisHost))) {
						++initInfoDone;
						lastHost = thisHost;
					}
				}
			} catch (IOException e) {
				alertItemListener.loadingFatalError(e);
			} finally {
				// Both closes are attempted independently, each swallowing its own IOException, so
				// a failure in one does not skip the other.
				try { if(mul != null) mul.closeAll(); } catch(IOException e) { }
				try { if(mul != null) mul.close(); } catch(IOException e) { }
				mul = null;
				hosts.clear();
				hosts = null;
			}
			
			try {
				DBHelper.sharedInstance().execute(preTasks);
			} catch(SQLException e) {
				alertItemListener.loadingFatalError(e);
			} finally {
				preTasks.clear();
				preTasks = null;
			}
			
			// Returning here still runs the outer finally, which resets state and calls
			// loadingFinished.
			if(isInterrupted()) return;
			
			// load alerts from the collected package locations
			thisHost = null;
			lastHost = null;
			InputStream data = null;
			for(PackageLocation location : locations) {
				thisHost = (Host) location.getIdentities()[0];
					
				// Example: ordered locations (A,3), (A,5), (B,2) hand [A3, A5] to the listener on
				// reaching B, and [B2] in the finally block.
				if(null != lastHost && lastHost.equals(thisHost)) {
					// same host as last time in the same group, parse one
				} else {
					// different host parse the group
					if(!tasks.isEmpty()) {
						alertItemListener.commdirItemsAvailable(tasks);
						tasks.clear();
					}
					lastHost = thisHost;
				}
				
				// Each package is opened and closed on its own; an IO failure is reported as fatal
				// and a format failure as a plain loading error, and in both cases the loop
				// continues with the next location.
				try {
					data = location.openInputStream();
					tasks.add(parser.parseInternal(commdir, thisHost.getID(), data, Long.parseLong(location.getName()), -1));
					if(isInterrupted()) return;
				} catch (IOException e) {
					alertItemListener.loadingFatalError(e);
				} catch (CommdirItemFormatException e) {
					alertItemListener.loadingError(e);
				} finally {
					ClosingUtils.closeQuietly(data);
					data = null;
				}
			}
		} finally {
			// Runs on normal end, errors and interruption alike: shared collections are emptied
			// for the next run, remaining tasks are flushed, and the first run is marked complete
			// with done forced to total.
			lastAlerts.clear();
			locations.clear();
			if(!tasks.isEmpty()) {
				alertItemListener.commdirItemsAvailable(tasks);
				tasks.clear();
			}
			
			// set init progress to 100%
			if (! initialized) {
				// initialized stays true after the first run, even an interrupted one.
				initialized = true;
				initInfoDone = initInfoTotal;				
			}
			
			alertItemListener.loadingFinished();
		}
	}
	
	public void startPolling() {
		commdir.getCommManager().startPolling(6, alertItemListener, 7, true);
	}
	
	public void finishPolling() {
		commdir.getCommManager().finishPolling(alertItemListener);
	}
	
	public void suspendPolling() {
		commdir.getCommManager().suspendPolling(alertItemListener);
	}
	
	public void resumePolling() {
		commdir.getCommManager().resumePolling(alertItemListener);
	}
	
	private void updateLastAlerts() throws SQLException {
		// Rows arrive as a flat list of alternating host ID and maximum file name values, so each
		// loop step consumes two elements.
		List data = DBHelper.sharedInstance().select(new DBHelperTaskQuery(commdir.getCommdirIndex()));
		Iterator i = data.iterator();
		// result values come as (id, max file name) pairs
		while(i.hasNext()) {
			lastAlerts.put(i.next().toString(), Long.valueOf(i.next().toString()));
		}
	}
	
	/**
	 * Orders by Domain.compareTo, then by host ID compared as text, then by numeric name. Example:
	 * IDs 10 and 9 compare as "10" before "9", while names "9" and "10" give 9 before 10. Names
	 * must parse as long, else a NumberFormatException is thrown.
	 */
	public static class AlertComparator implements Comparator<PackageLocation> {
		public int compare(PackageLocation first, PackageLocation second) {
			int ret = ((Domain)first.getIdentities()[0]).compareTo((Domain)second.getIdentities()[0]);
			if (0 == ret) ret = String.valueOf(((Host)first.getIdentities()[0]).getID()).compareTo(String.valueOf(((Host)second.getIdentities()[0]).getID()));
			return (0 != ret) ? ret : Long.valueOf(first.getName()).compareTo(Long.valueOf(second.getName()));
		}
	}
	
	/* sql */
	
	private static final String TASK_QUERY = new StringBuilder(128).
		append("SELECT ").
		append(DBTableAlert.COLUMN_ID).
		append(",MAX(").
		append(DBTableAlert.COLUMN_FILE_NAME).
		append(") FROM ").
		append("alert").
		append(" WHERE ").
		append(DBTableAlert.COLUMN_COMMDIRID).
		append("=? GROUP BY ").
		append(DBTableAlert.COLUMN_ID).toString();

	/**
	 * Binds the commdir index as the single parameter of TASK_QUERY, which selects each ID with
	 * its maximum file name from the alert table for that commdir.
	 */
	private final class DBHelperTaskQuery extends DBHelperTaskImpl {
		private DBHelperTaskQuery(long cdid) {
			super(TASK_QUERY, new Object[] {cdid});
		}
	}
}
