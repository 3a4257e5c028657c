/*
 * Supplies the refresher that collects and stores status for a host id.
 */
package com.telteno.fspms.filters.status;

public interface StatusRefresherFactory
{
    public StatusRefresher getInstance(long hostId);
}
