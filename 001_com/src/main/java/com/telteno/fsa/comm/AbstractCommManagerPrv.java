/*
 * Keeps one listener list that the add, remove and fire methods share. Subclasses call
 * fireConnectionEvent when their connection state changes.
 */
package com.telteno.fsa.comm;

import com.telteno.fsa.AbstractCoreModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the communication managers: keeps the connection state listeners and tells them of
 * state changes.
 */
public abstract class AbstractCommManagerPrv extends AbstractCoreModule implements CommManagerPrv {

    /**
     * Copy-on-write: fire iterates over a snapshot, so a listener may add or remove listeners
     * while it is being notified without a ConcurrentModificationException.
     */
    private final List<ConnectionStateListener> connectionStateListeners =
        new CopyOnWriteArrayList<ConnectionStateListener>();

    protected AbstractCommManagerPrv() {
    }

    public void addConnectionStateListener(ConnectionStateListener l) {
        if (l != null) {
            connectionStateListeners.add(l);
        }
    }

    public void removeConnectionStateListener(ConnectionStateListener l) {
        // Removes only the first occurrence, so a listener added twice is notified twice until it
        // is removed twice.
        connectionStateListeners.remove(l);
    }

    /**
     * Passes the event to every listener, in the order they were added.
     */
    protected void fireConnectionEvent(ConnectionStateEvent event) {
        for (ConnectionStateListener l : connectionStateListeners) {
            // An exception from one listener stops delivery to the listeners after it.
            l.connectionStateChanged(event);
        }
    }
}
