/*
 * Four states; isConnected is true only for CONNECTED_STABLE and CONNECTED_UNSTABLE, so BROKEN and
 * DISCONNECTED both count as unconnected.
 */
package com.telteno.fsa.comm;

/**
 * Defines connection state
 */
public enum ConnectionState {

    DISCONNECTED(false),
    BROKEN(false),
    CONNECTED_STABLE(true),
    CONNECTED_UNSTABLE(true);
    
    private final boolean connected;

    private ConnectionState(boolean connected) {
    	this.connected = connected;
    }
    
    public boolean isConnected() {
        return connected;
    }
}
