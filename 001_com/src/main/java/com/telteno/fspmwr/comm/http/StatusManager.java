/*
 * Loads the current status package of every host and passes newer ones to the status listener.
 * work reads the latest stored time per host from the database, then walks the hosts' status
 * packages. It parses only those whose last-modified time, in whole seconds, is later than that
 * stored time. Each parsed package is delivered in its own call rather than batched. Progress of
 * the first run is published through initInfo, and the polling methods pass the listener to the
 * comm manager.
 */
package com.telteno.fspmwr.comm.http;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.AbstractWorker;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fspmwr.FSPMWRRuntimeInfo;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;
import com.telteno.fspmwr.comm.item.CommdirItemListener;
import com.telteno.fspmwr.comm.item.status.StatusItemParser;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatusManager extends AbstractWorker {

	// common
	protected HttpCommdir commdir;
	protected CommdirItemListener statusItemListener;
	
	// last status map
	private final Map<String, Long> lastStatus;

	// init info
	private volatile boolean      initialized = false;
	/**
	 * Volatile so progress polled through initInfo from another thread sees the writes made by
	 * work.
	 */
	private volatile long         initInfoStartTime = -1;
	private volatile int          initInfoTotal = 0;
	private volatile int          initInfoDone = 0;
	
	private final FSPMWRRuntimeInfo.InitInfo initInfo = new FSPMWRRuntimeInfo.InitInfo()
	{
		public boolean initDone()      { return initialized; }
		public long    getStartTime()  { return initInfoStartTime; }
		public int     getTotal()      { return initInfoTotal; }
		public int     getDone()       { return initInfoDone; }
	};
	
	/**
	 * Own worker for initial status item load
	 */
	public StatusManager(HttpCommdir commdir) {
		this.commdir = commdir;
    	lastStatus = new HashMap<String, Long>();
	}

	public FSPMWRRuntimeInfo.InitInfo getInitInfo()
	{
		return initInfo;
	}
	
	public void setCommdirItemListener(CommdirItemListener listener) {
		this.statusItemListener = listener;
	}
	
	/**
	 * Polling is stopped before the listener is dropped, since finishPolling passes the listener
	 * to the comm manager.
	 */
	public void removeCommdirItemListener() {
		finishPolling();
		statusItemListener = null;
	}
	
	/**
	 * Requires a listener set beforehand, since its parser is fetched first.
	 */
	protected void work() {
		Host thisHost = null;
		List<Host> hosts = new ArrayList<Host>();
		StatusItemParser parser = (StatusItemParser) statusItemListener.getParser();
		PackageLocation location = null;
		MultiplePackageInputStream mul = null;
		
		DomainManager.getHosts(commdir.getDomainManager().getRootDomain(), hosts);
		
		// Returning here precedes loadingStarted, so the listener is told neither start nor
		// finish.
		if(isInterrupted()) return;
		
		// first update of list, initialize initinfo
		int total = hosts.size();
		if (! initialized) {
			initInfoStartTime = System.currentTimeMillis();
			initInfoTotal = total;
			initInfoDone = 0;
		}
		
		statusItemListener.loadingStarted(total);
		try {
			// get last statuses from the database for each host
			try {
				// On a database failure the map stays empty, so every package is treated as newer.
				updateLastStatus();
			} catch(SQLException e) {
				statusItemListener.loadingFatalError(e);
			}
			
			// get status packages for the last modified hosts and parse and send them
			try {
				mul = commdir.getCommManager().getHostDataServicePrv().getHostData(hosts, 5, /* fetchdata=*/false);
				while(null != (location = mul.nextPackage())) {
					thisHost = (Host) location.getIdentities()[0];
					// get time with second precision only
					long thisTime = mul.getPackageLastModified() / 1000;
					Long lastTime = lastStatus.get(String.valueOf(thisHost.getID()));
					// Example: a stored time of 1000 skips a package modified at 1000999 ms, which
					// truncates to 1000, but parses one modified at 1001000 ms, which gives 1001.
					if(lastTime == null || lastTime < thisTime) {
						try {
							byte[] packageBytes = mul.getPackageBytes();
							// The package size is narrowed to int for the parser.
							statusItemListener.commdirItemsAvailable(parser.parseInternal(commdir, thisHost.getID(), packageBytes, (int)mul.getPackageSize(), thisTime));
						} catch(CommdirItemFormatException e) {
							// A format error is reported against the host and the loop continues
							// with the next package.
							statusItemListener.loadingError(thisHost, e);
						} finally {
							ClosingUtils.closeQuietly(mul);
						}
					}
					// determine the progress for initial load
					if(!initialized) {
						// Counted per package, whether or not it was parsed.
						++initInfoDone;
					}
					
					// Returning here still runs both finally blocks, so streams are closed and
					// loadingFinished is called.
					if(isInterrupted()) return;
				}
			} catch (IOException e) {
				statusItemListener.loadingFatalError(e);
			} finally {
				try { if(mul != null) mul.closeAll(); } catch(IOException e) { }
				ClosingUtils.closeQuietly(mul);
				mul = null;
				
				hosts.clear();
				hosts = null;
			}
		} finally {
			// Runs on every exit after loadingStarted: the map is emptied for the next run and the
			// first run is marked complete with done forced to total.
			lastStatus.clear();
			
			// set init progress to 100%
			if (! initialized) {
				initialized = true;
				initInfoDone = initInfoTotal;				
			}
			
			statusItemListener.loadingFinished();
		}
	}
	
	public void startPolling() {
		commdir.getCommManager().startPolling(5, statusItemListener, 3, true);
	}
	
	public void finishPolling() {
		commdir.getCommManager().finishPolling(statusItemListener);
	}
	
	public void suspendPolling() {
		commdir.getCommManager().suspendPolling(statusItemListener);
	}
	
	public void resumePolling() {
		commdir.getCommManager().resumePolling(statusItemListener);
	}
	
	private void updateLastStatus() throws SQLException {
		// Rows come back as a flat list alternating host ID and maximum time, so each loop step
		// takes two elements.
		Iterator i = DBHelper.sharedInstance().select(new DBHelperTaskQuery(commdir.getCommdirIndex())).iterator();
		// result values come as (id, max time) pairs
		while(i.hasNext()) {
			lastStatus.put(i.next().toString(), Long.valueOf(i.next().toString()));
		}
	}

	/* sql */
	
	private static final String TASK_QUERY = new StringBuilder(128).
		append("SELECT ").
		append(DBTableStatus.COLUMN_ID).
		append(",MAX(").
		append(DBTableStatus.COLUMN_TIME).
		append(") FROM ").
		append("status").
		append(" WHERE ").
		append(DBTableStatus.COLUMN_COMMDIRID).
		append("=? GROUP BY ").
		append(DBTableStatus.COLUMN_ID).toString();

	/**
	 * Binds the commdir index as the only parameter of TASK_QUERY, which selects each ID with its
	 * maximum time from the status table for that commdir.
	 */
	private class DBHelperTaskQuery extends DBHelperTaskImpl {
		private DBHelperTaskQuery(long cdid) {
			super(TASK_QUERY, new Object[] {cdid});
		}
	}
}
