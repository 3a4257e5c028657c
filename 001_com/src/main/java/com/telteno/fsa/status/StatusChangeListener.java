package com.telteno.fsa.status;

import java.util.EventListener;

/**
 * <code>StatusChangeListener</code> listens to domain's status changes.
 */
public interface StatusChangeListener extends EventListener {
    /**
     * Receives one event per changed OID, read with getNumberedOIDString.
     */
    void statusChanged(StatusChangeEvent e);
}
