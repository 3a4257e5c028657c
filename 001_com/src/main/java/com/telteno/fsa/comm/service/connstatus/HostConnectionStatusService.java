/*
 * Declares the connection status API: listener registration, per-host state checks, the last
 * connection time, and disconnected and new hosts listed or counted across the given domains.
 */
package com.telteno.fsa.comm.service.connstatus;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface HostConnectionStatusService
{
	void addHostConnectionStatusListener(HostConnectionStatusListener listener);
	
	void removeHostConnectionStatusListener(HostConnectionStatusListener listener);
	
	List<Host> getDisconnectedHosts(Collection<? extends Domain> domains);

	/**
	 * Takes an array, unlike the collection-based queries next to it.
	 */
	int getDisconnectedHostsCount(Domain[] domains);
	
	int getNewHostsCount(Collection<? extends Domain> domains);

	boolean isHostDisconnected(Host host);

	/**
	 * @return true if host has been inserted but no status has been received yet
	 */
	boolean isHostNew(Host host);
	
	Date getLastConnectionTime(Host host);
}
