/*
 * Creates file connectors, maps logical names to file paths and counts their open files against a
 * limit. Connectors report each open and close through openConnection and closeConnection, which
 * keep logFileCounter and openLogFiles in step under the factory's monitor. updateSettings parses
 * string properties, passes buffer sizes to every connector as Integer values, and starts, retunes
 * or parks an inner thread that flushes all connectors at intervals. shutdown interrupts that
 * thread and flushes every connector.
 */
package com.telteno.shaded.common.jtrace.connector;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceConnectorFactory;
import com.telteno.shaded.common.jtrace.JTraceRule;
import com.telteno.shaded.common.util.FHashSet;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Creates file connectors and keeps track of open log files.
 */

public final class JTraceFileConnectorFactory extends JTraceConnectorFactory
                                        implements ConnectorPropertyNames {

	// STATIC-------------------------------------------------------------------


	// METHODS------------------------------------------------------------------

	public JTraceFileConnectorFactory(JTraceRule jr, String className, String targetDirectory) {
		super(jr, className, targetDirectory);
	}

	/**
	 * Creates JTraceFileConnector with given logical name
	 */

	public JTraceConnector getDefaultConnector(String logicalName) {
		return new JTraceFileConnector(this, logicalName);
	}

	/**
	 * Increases opened log files and adds this conn to the opened list
	 */

	public void openConnection(JTraceConnector conn) {
		// Uses the same monitor that connectors take in close and flush, so the counter and the
		// set change together.
		synchronized (this) {
			logFileCounter = logFileCounter + 1;
			openLogFiles.add(conn);
		}
	}

	/**
	 * Works on local copies so only a changed value updates connectors or the flush thread; an
	 * unparsable value is logged and the old one kept. With all values zero, a map holding
	 * bufferSize "4096" stores bufferSize 4096 and bufferLine 0 as Integers, the type
	 * JTraceFileConnector casts to.
	 */
	public void updateSettings(HashMap settings) {
		String property = null;
		int flushSize = this.flushSize;
		int flushLineSize = this.flushLineSize;
		int flushTime = this.flushTime;
		Iterator i = settings.keySet().iterator();
		while (i.hasNext()) {
			property = (String) i.next();
			if (property.equals(OPEN_FILES_NAME)) {
				try {
					openFiles = Integer.parseInt( (String) settings.get(property));
				} catch (NumberFormatException e) {
					writeError(this.getClass().getName(), e);
				}
			} else if (property.equals(EXTENSION_NAME)) {
				extension = (String) settings.get(property);
			} else if (property.equals(SUBDIR_ON_NAME)) {
				String value = (String) settings.get(property);
				// Only the exact string "on" enables subdirectories; any other value, or null,
				// disables them.
				subdir = (value != null && value.equals(ON)) ? true : false;
			} else if (property.equals(BUFFER_SIZE_NAME)) {
				try {
					flushSize = Integer.parseInt( (String) settings.get(property));
				} catch (NumberFormatException e) {
					writeError(this.getClass().getName(), e);
				}
			} else if (property.equals(FLUSH_TIME_NAME)) {
				try {
					flushTime = Integer.parseInt( (String) settings.get(property));
				} catch (NumberFormatException e) {
					writeError(this.getClass().getName(), e);
				}
			} else if (property.equals(BUFFER_LINE_NAME)) {
				try {
					flushLineSize = Integer.parseInt( (String) settings.get(property));
				} catch (NumberFormatException e) {
					writeError(this.getClass().getName(), e);
				}
			}
		}
		if (flushSize != this.flushSize || flushLineSize != this.flushLineSize) {
			this.flushSize = flushSize;
			this.flushLineSize = flushLineSize;
			connectorHashMap.put(BUFFER_SIZE_NAME, new Integer(this.flushSize));
			connectorHashMap.put(BUFFER_LINE_NAME, new Integer(this.flushLineSize));
		}
		if (flushTime != this.flushTime) {
			this.flushTime = flushTime;
			updateFlushThread();
		}
		// Runs even when nothing changed; the check after it closes files at once if openFiles was
		// lowered.
		updateAllConnectors(connectorHashMap);
		checkOpenLogFiles();
	}

	/**
	 * If the number of opened file is over the connection limit then return true
	 */

	public boolean isOverLimitConnection() {
		// Strictly greater: with the default limit of 100 this is true once 101 files are open,
		// and the connector that just wrote then closes its file.
		return (logFileCounter > openFiles);
	}

	/**
	 * Returns actual connection name (file name)
	 */

	public String getConnectionName(String logicalName) {

		String fileNameSubdir = "";
		String connectionName = null;
		// Dots become path separators: with targetDirectory "logs/", name a.b.C and extension
		// .log, this gives logs/a/b/C.log where the separator is '/', or logs/a.b.C.log with
		// subdir off. No separator is added after targetDirectory.
		if (subdir) {
			fileNameSubdir = logicalName;
			connectionName = targetDirectory +
				fileNameSubdir.replace('.', File.separatorChar) + extension;
		} else {
			connectionName = targetDirectory + logicalName + extension;
		}
		return connectionName;
	}

	public void closeConnection(JTraceConnector conn) {
		synchronized (this) {
			// Keeps the counter from going below zero; at zero the connector also stays in the
			// set.
			if (logFileCounter > 0) {
				logFileCounter = logFileCounter - 1;
				openLogFiles.remove(conn);
			}
		}
	}

	public void closeAllConnection() {
		synchronized (this) {
			// Each close re-enters this monitor through closeConnection, which lowers the counter
			// and removes that connector from openLogFiles.
			Iterator i = openLogFiles.iterator();
			JTraceFileConnector temp = null;
			while (i.hasNext()) {
				temp = (JTraceFileConnector) i.next();
				if (temp != null) {
					temp.close();
				}
			}
		}
	}

	private void checkOpenLogFiles() {
		synchronized (this) {
			// Closes connectors one at a time, each lowering logFileCounter, and stops once the
			// count is within openFiles: 103 open with a limit of 100 closes three.
			if (logFileCounter <= openFiles) {
				return;
			}
			Iterator i = openLogFiles.iterator();
			JTraceConnector tmp = null;
			while (i.hasNext()) {
				tmp = (JTraceConnector) i.next();
				tmp.close();
				if (logFileCounter <= openFiles) {
					break;
				}
			}
		}
	}

	protected Set openLogFiles = new FHashSet();

	protected String extension = DEFAULT_EXTENSION;

	protected int openFiles = OPEN_FILES_DEFAULT;

	protected int logFileCounter = 0;

	protected boolean subdir = true;

	/**
	 * Last applied values; updateSettings compares parsed values against these to detect a change.
	 */
	protected int flushSize = 0;

	protected int flushLineSize = 0;

	protected int flushTime = 0;

	protected JTraceFlushThread flushThread = null;

	/**
	 * Set when flushTime falls to zero or below, so the flush thread parks in waitNow; cleared
	 * before notify when a positive time returns.
	 */
	protected boolean flushThreadIsWait = false;

	public void shutdown() {
		// STOP FLUSH THREAD (CLEAN IT)
		stopFlushThread();
		// FLUSH ALL CONNECTIONS
		synchronized (connectorList) {
			// A zero buffer size makes a connector whose bufferLine is also zero flush each later
			// write at once.
			connectorHashMap.put(BUFFER_SIZE_NAME, new Integer(0));
            for (int i=0; i < connectorList.size(); i++) {
				JTraceConnector tmp = (JTraceConnector) connectorList.get(i);
				tmp.flush(); // CLEANS BUFFERS
				tmp.updateSettings(connectorHashMap);
			}
		}
	}

	/**
	 * Flush all connections
	 */

	protected void flushAllConnectors() {
		synchronized (connectorList) {
			for (int i=0; i < connectorList.size(); i++) {
				JTraceConnector tmp = (JTraceConnector) connectorList.get(i);
				tmp.flush(); // CLEANS BUFFERS
			}
		}
	}

	/**
	 * Updates flush thread or creates thread when necessary.
	 */
	protected void updateFlushThread() {
		// A thread is created only for a positive time; an existing one takes the new interval and
		// is woken if parked. A notify does not end a sleep already under way.
		if (flushTime>0) {
			if (flushThread==null) {
				flushThread = new JTraceFlushThread(flushTime);
				flushThread.start();
			} else {
				flushThreadIsWait = false; // DON'T WAIT ANYMORE
				synchronized (flushThread) {
					flushThread.setFlush(flushTime);
					flushThread.notify();
				}
			}
		} else {
			// The thread is not stopped, only flagged to wait before its next flush.
			if (flushThread!=null) {
				if (flushThreadIsWait==false) {
					flushThreadIsWait = true;
				}
			}
		}
	}

	/**
	 * Stop flush thread
	 */
	private void stopFlushThread() {
		if (flushThread!=null) {
			flushThread.interrupt(); // FORCE INTERRUPT
		}
	}

	class JTraceFlushThread extends Thread {

		JTraceFlushThread(int flushTime) {
			// Values under 1000 become DEFAULT_FLUSH_TIME, so 500 becomes 1000 while 2500 stays
			// 2500.
			if (flushTime<1000) {
				this.flushTime = DEFAULT_FLUSH_TIME;
			} else {
				this.flushTime = flushTime;
			}
			if (flushTime<=0) {
				notifyFlush = false;
			}
		}

		void setFlush(int flushTime) {
			if (flushTime<1000) {
				this.flushTime = DEFAULT_FLUSH_TIME;
			} else {
				this.flushTime = flushTime;
			}
			if (flushTime<=0) {
				notifyFlush = false;
			} else {
				notifyFlush = true;
			}
		}

		private boolean notifyFlush = true;

		/**
		 * Clears live first, so a wakeup from sleep or wait ends the loop instead of starting
		 * another cycle.
		 */
		public void interrupt() {
			live = false;
			super.interrupt();
		}

		public void run() {
			// Each cycle may park, flushes when notifyFlush is set, may park again, then sleeps
			// flushTime; an interrupt during sleep is caught and the live test decides whether to
			// go on.
			while (live) {
				try {
					waitNow();
					if (notifyFlush) {
						flushAllConnectors();
					}
					waitNow();
					if (live) {
						sleep(flushTime);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					// the loop condition decides whether to go on
				}
			}
		}

		private void waitNow() {
			// Waits on this thread's own monitor, the one updateFlushThread notifies; an interrupt
			// here is logged and the cycle goes on.
			if (flushThreadIsWait==true && live) {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						writeError(getClass().getName(),e);
					}
				}
			}
		}

		private boolean wait = false;

		private int flushTime = DEFAULT_FLUSH_TIME;

		private boolean live = true;

	}


}
