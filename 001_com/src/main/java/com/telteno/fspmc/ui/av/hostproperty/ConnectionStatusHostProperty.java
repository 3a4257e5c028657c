/*
 * Shows a host's connection state as one of three localized labels, by asking a connection status
 * service that is fetched once from FspmcApi at construction.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fspmc.FspmcApi;

public final class ConnectionStatusHostProperty extends AbstractHostProperty {

    private enum State {

        /**
         * Each constant carries resource text that toString returns, so a table shows the label
         * instead of the constant name.
         */
        CONNECTED(ResourceUtils.getResourceString("connected")), NEW(ResourceUtils.getResourceString("new")), DISCONNECTED(ResourceUtils.getResourceString("disconnected"));
        private final String stringValue;

        private State(final String stringValue) {
            this.stringValue = stringValue;
        }

        @Override
        public String toString() {
            return this.stringValue;
        }
    }
    private final HostConnectionStatusService hostConnectionStatusService;

    public ConnectionStatusHostProperty(final FspmcApi fspmc, final String name, final String id) {
        // Uses the constructor without FspmcApi, so the inherited fspmc field stays null; the
        // service is kept in its own field instead.
        super(name, id);
        this.hostConnectionStatusService = fspmc.getCommManagerPrv().getHostConnectionStatusService();
    }

    @Override
    public State getValue(final Host host) {
        // Order matters: a host reported as both new and disconnected shows NEW, and any host that
        // is neither is shown as CONNECTED.
        if (hostConnectionStatusService.isHostNew(host)) {
            return State.NEW;
        } else if (hostConnectionStatusService.isHostDisconnected(host)) {
            return State.DISCONNECTED;
        } else {
            return State.CONNECTED;
        }
    }
}
