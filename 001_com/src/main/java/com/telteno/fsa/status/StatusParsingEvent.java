/*
 * Event naming the host whose status information became available, together with the source that
 * fired it. Only the status package creates these events.
 */
package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import java.util.EventObject;

/**
 * Tells that the status information of a host has become available.
 *
 * @see StatusParsingListener
 */
public final class StatusParsingEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Host host;

    StatusParsingEvent(Object source, Host host) {
        super(source);
        this.host = host;
    }

    /**
     * @return the host whose status information is available
     */
    public Host getHost() {
        return host;
    }

    @Override
    public String toString() {
        // Shows the class name, the source and the host, for logging.
        return getClass().getName() + "[source=" + getSource() + "; host=" + host + ']';
    }
}
