/*
 * Callbacks for connection state changes; some methods receive both a success and a failure code,
 * told apart through getConnectionCode.
 */
package com.telteno.fsa.comm;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {
	
	void connectionEstablished(ConnectionEvent e);

	void connectionReconnect(ConnectionEvent e);	

	void connectionBroken(ConnectionEvent e);	

	void connectionUnstable(ConnectionEvent e);

	void connectionRecovery(ConnectionEvent e);

	void connectionDisconnected(ConnectionEvent e);

	void connectionDisconnecting(ConnectionEvent e);
}
