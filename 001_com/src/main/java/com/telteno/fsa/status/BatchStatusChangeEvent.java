package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

/**
 * <code>BatchStatusChangeEvent</code> indicates, that certain status value for
 * one or more hosts has changed. A batch status change event aggregates specific
 * status change events, combining all hosts for a specific status.
 */
public final class BatchStatusChangeEvent extends EventObject {
	//
	// Attributes
	//

	private final Set<Host> domains = new HashSet<>();
	/**
	 * Hosts and OIDs are kept in separate sets, so the event does not record which OID changed on
	 * which host; duplicates collapse to one entry.
	 */
	private final Set<String> oids = new HashSet<>();

	//
	// Constructors
	//

	BatchStatusChangeEvent(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}

	/**
	 * Constructs a batch status change event with a single status change.
	 *
	 * @param source event source
	 * @param host domain, that status is changed
	 * @param oid changed status of the domain
	 * @throws IllegalArgumentException if source is <code>null</code>
	 */
	public BatchStatusChangeEvent(Object source, Host host, String oid) {
		this(source);
		addHost(host);
		addOID(oid);
	}

	//
	// Instance methods
	//

	synchronized void addHost(Host host) {
		domains.add(host);
	}
	synchronized void addOID(String oid) {
		oids.add(oid);
	}

	/**
	 * Gets domains, that status was changed.
	 *
	 * @return hosts, that status was changed
	 */
	synchronized public Set<Host> getHosts() {
		// Returns the backing set itself, not a copy; adds made after this call show through.
		return domains;
	}

	/**
	 * Get changed status OIDs in numbered form.
	 *
	 * @return changed status' OIDs
	 */
	synchronized public Set<String> getOids() {
		return oids;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[source=" + getSource() + "; domains=" + domains + "; oids" + oids + ']';
	}
}
