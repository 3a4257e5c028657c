/*
 * Callback invoked with a ConnectionStateEvent whenever the connection state changes.
 */
package com.telteno.fsa.comm;

import java.util.EventListener;

public interface ConnectionStateListener extends EventListener {

	void connectionStateChanged(ConnectionStateEvent evt);

}
