package com.telteno.fsa.status;

import java.util.EventListener;

/**
 * The interface for listening to states of status parsing.
 */
public interface StatusParsingListener extends EventListener {

    /**
     * Is called every time when status information for a host
     * becomes available in StatusCache.
     * For each host a handler for the specific products status information is called,
     * if there is one.
     * 
     * @param e an object carrying an information about the status information
     */
    void statusInfoAvailable(StatusParsingEvent e);
}
