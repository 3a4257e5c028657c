package com.telteno.fsa.status;

/**
 * Marks the status caching requirements.
 */

public final class CachedOIDsTicket {

	/**
	 * Package-private, so only classes in this package can create tickets.
	 */
	CachedOIDsTicket() {
	}

}
