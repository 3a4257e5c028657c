package com.telteno.fsa.comm;

/**
 * Every ConnectionListener method is left empty, so a subclass overrides only the events it needs.
 */
public class ConnectionAdapter implements ConnectionListener {
	public void connectionEstablished(ConnectionEvent e) {
		/* just NOP */
	}

	public void connectionReconnect(ConnectionEvent e) {
		/* just NOP */
	}

	public void connectionBroken(ConnectionEvent e) {
		/* just NOP */
	}

	public void connectionUnstable(ConnectionEvent e) {
		/* just NOP */
	}

	public void connectionRecovery(ConnectionEvent e) {
		/* just NOP */
	}

	public void connectionDisconnected(ConnectionEvent e) {
		/* just NOP */
	}

	public void connectionDisconnecting(ConnectionEvent e) {
		/* just NOP */
	}
}
