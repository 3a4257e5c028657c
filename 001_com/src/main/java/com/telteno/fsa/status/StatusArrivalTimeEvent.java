package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import java.util.EventObject;
import java.util.List;

/**
 * <code>StatusArrivalTimeEvent</code> indicates, that status getting time for
 * one or more hosts has changed. 
 */
public final class StatusArrivalTimeEvent extends EventObject {

	private final List<Host> hosts;

	StatusArrivalTimeEvent(Object source, List<Host> hosts) {
		super(source);
		// Stores the caller's list as given, without a copy, so changes made after construction
		// are visible to listeners.
		this.hosts = hosts;
	}

	/**
	 * Gets hosts, that last status arrival time was changed.
	 *
	 * @return hosts, that last status arrival time was changed
	 */
	public List<Host> getHosts() {
		return hosts;
	}
}
