package com.telteno.fsa.status;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

/**
 * <code>MibVersionEvent</code> indicates, that one or more MIB-version
 * overrides have changed.
 */
public final class MibVersionEvent extends EventObject {
	//
	// Attributes
	//

	private final Set<String> productOids;

	//
	// Constructors
	//

	public MibVersionEvent(Object source, Collection<String> productOids) {
		super(source);
		// Copies into a new set, so later changes to the caller's collection are not seen.
		// Wrapping makes the set read-only for listeners. Null input throws NullPointerException.
		this.productOids = Collections.unmodifiableSet(new HashSet<>(productOids));
	}

	public Set<String> getProductOids() {
		return productOids;
	}
}
