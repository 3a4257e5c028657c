/*
 * Separates the threads that report connection changes from the listeners that react to them.
 * Callers post events through notifyConnectionListener, which appends each event to a shared queue
 * and updates the isConnected flag at once. This thread, once started, drains the queue in FIFO
 * order and calls the matching ConnectionListener method on every registered listener, then sleeps
 * 100 ms and repeats until stopRunning is called. The queue and the listener list are each guarded
 * by their own lock, so posting an event never waits on listener callbacks.
 */
package com.telteno.fsa.comm;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FEventListenerList;

public final class ConnectionListenerNotifier extends Thread implements Debug {
	static final JTrace T = JTrace.CREATE_TRACE();

	/** Pending connection events, delivered in FIFO order. */
	private FArrayList queue = new FArrayList();

	private final FEventListenerList connectionListeners = new FEventListenerList();

	/**
	 * Set early when an event is posted by setConnnect and again on delivery; DISCONNECTING and
	 * the unstable codes leave it as it is.
	 */
	private volatile boolean isConnected = false;

	private volatile boolean run = false;

	private volatile boolean stopRunning = false;

	public ConnectionListenerNotifier() {
		super("ConnectionListenerNotifier thread");
	}

	/** adds a listener for this object */
	public final void addConnectionListener(ConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.add(listener);
		}
	}

	/** removes a listener from this object */
	public final void removeConnectionListener(ConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.remove(listener);
		}
	}

	public boolean isConnect() {
		return isConnected;
	}

	public void setConnectFlag(boolean flag) {
		isConnected = flag;
	}

	public boolean isRun() {
		return run;
	}

	/**
	 * The interrupt cuts the 100 ms sleep short; events still queued when the loop sees the flag
	 * are not delivered.
	 */
	public void stopRunning() {
		stopRunning = true;
		this.interrupt();
	}

	public void run() {
		run = true;
		while (!stopRunning) {
			try {
				// Takes one event per hold of the queue lock and calls listeners outside it, so
				// posters are not blocked while callbacks run.
				while (true) {
					ConnectionEvent msg;
					synchronized (queue) {
						if (queue.size() == 0) {
							break;
						}
						msg = (ConnectionEvent) queue.remove(0); // FIFO
					}
					notifyConnectionListenerImpl(msg);
				}
			} catch (RuntimeException t) {
				ErrorLog.log(t);
			}
			try {
				synchronized (this) {
					sleep(100);
				}
			} catch (InterruptedException e) {
				// pass through and retry again
			} catch (RuntimeException e) {
				ErrorLog.log(e);
			}
		}
	}

	/**
	 * Does not deliver; listener calls happen later on the notifier thread, so isConnect can
	 * report the new state before any listener has seen the event.
	 */
	public void notifyConnectionListener(ConnectionEvent msg) {
		synchronized (queue) {
			queue.add(msg);
			// update the connection status right away, before delivery
			setConnnect(msg);
		}
	}

	private void notifyConnectionListenerImpl(ConnectionEvent msg) {
		synchronized (connectionListeners) {
			Object[] listeners = connectionListeners.getListenerList();
			int code = msg.getConnectionCode();

			// Walks the listener array from its last element down to index 0.
			for (int i = listeners.length; --i >= 0;) {
				ConnectionListener connectionListener = (ConnectionListener) listeners[i];
				switch (code) {
				case ConnectionEvent.ESTABLISHED: {
					isConnected = true;
					connectionListener.connectionEstablished(msg);
					break;
				}

				// Failure codes go to the same callback as their success code, e.g.
				// CANNOT_ESTABLISHED (15) reaches connectionEstablished with isConnected false;
				// listeners tell them apart with getConnectionCode.
				case ConnectionEvent.CANNOT_ESTABLISHED: {
					isConnected = false;
					connectionListener.connectionEstablished(msg);
					break;
				}

				case ConnectionEvent.RECONNECT: {
					isConnected = true;
					connectionListener.connectionReconnect(msg);
					break;
				}

				case ConnectionEvent.CANNOT_RECONNECT:
				case ConnectionEvent.CANNOT_RECONNECT_CONFLICT: {
					isConnected = false;
					connectionListener.connectionReconnect(msg);
					break;
				}

				case ConnectionEvent.DISCONNECTED: {
					isConnected = false;
					connectionListener.connectionDisconnected(msg);
					break;
				}

				case ConnectionEvent.DISCONNECTING: {
					connectionListener.connectionDisconnecting(msg);
					break;
				}

				case ConnectionEvent.SERVER_BUSY_BROKEN:
				case ConnectionEvent.CONFLICT_BROKEN:
				case ConnectionEvent.SERVER_ERROR_BROKEN:
				case ConnectionEvent.CANNOT_LOCK_BROKEN:
				case ConnectionEvent.FSMS_ADM_SESSION_NOT_VALID: {
					isConnected = false;
					connectionListener.connectionBroken(msg);
					break;
				}

				case ConnectionEvent.SERVER_BUSY_UNSTABLE:
				case ConnectionEvent.CONFLICT_UNSTABLE:
				case ConnectionEvent.SERVER_ERROR_UNSTABLE:
				case ConnectionEvent.CANNOT_LOCK_UNSTABLE:
				case ConnectionEvent.IO_EXCEPTION_WAS_ARISED: {
					connectionListener.connectionUnstable(msg);
					break;
				}

				case ConnectionEvent.RECOVERY_FROM_UNSTABLE: {
					isConnected = true;
					connectionListener.connectionRecovery(msg);
					break;
				}

				} //switch
			}// for
		}// synchronized
	}

	/**
	 * Mirrors the state changes of notifyConnectionListenerImpl without calling listeners; codes
	 * not listed, such as DISCONNECTING or IO_EXCEPTION_WAS_ARISED, keep the flag unchanged.
	 */
	private void setConnnect(ConnectionEvent msg) {
		int code = msg.getConnectionCode();

		switch (code) {
		case ConnectionEvent.ESTABLISHED: {
			isConnected = true;
			break;
		}

		case ConnectionEvent.CANNOT_ESTABLISHED: {
			isConnected = false;
			break;
		}

		case ConnectionEvent.RECONNECT: {
			isConnected = true;
			break;
		}

		case ConnectionEvent.CANNOT_RECONNECT:
		case ConnectionEvent.CANNOT_RECONNECT_CONFLICT: {
			isConnected = false;
			break;
		}

		case ConnectionEvent.DISCONNECTED: {
			isConnected = false;
			break;
		}

		case ConnectionEvent.SERVER_BUSY_BROKEN:
		case ConnectionEvent.CONFLICT_BROKEN:
		case ConnectionEvent.SERVER_ERROR_BROKEN:
		case ConnectionEvent.CANNOT_LOCK_BROKEN:
		case ConnectionEvent.FSMS_ADM_SESSION_NOT_VALID: {
			isConnected = false;
			break;
		}

		case ConnectionEvent.RECOVERY_FROM_UNSTABLE: {
			isConnected = true;
			break;
		}

		} //switch

	}
}
