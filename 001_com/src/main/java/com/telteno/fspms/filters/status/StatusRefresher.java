/*
 * Adds a final write step to the parse callbacks.
 */
package com.telteno.fspms.filters.status;

import com.telteno.fspms.status.PolicyBuilder;

public interface StatusRefresher extends PolicyBuilder {
	public void applyChanges();
}
