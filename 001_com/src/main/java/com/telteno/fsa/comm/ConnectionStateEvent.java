/*
 * Immutable event holding the connection state before and after a change.
 */
package com.telteno.fsa.comm;

import java.util.EventObject;

/**
 * Tells that the state of the connection to the server has changed.
 *
 * @see ConnectionStateListener
 */
public class ConnectionStateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ConnectionState oldState;
    private final ConnectionState newState;

    /**
     * @param oldState the state before the change
     * @param newState the state after the change
     */
    public ConnectionStateEvent(ConnectionState oldState, ConnectionState newState) {
        // The new state doubles as the event source. EventObject rejects a null source with
        // IllegalArgumentException, so newState must not be null.
        super(newState);
        this.oldState = oldState;
        this.newState = newState;
    }

    public ConnectionState getOldState() {
        return oldState;
    }

    public ConnectionState getNewState() {
        return newState;
    }

    public String toString() {
        // Prints the class name followed by the old and new states joined by an arrow.
        return getClass().getName() + '[' + oldState + " -> " + newState + ']';
    }
}
