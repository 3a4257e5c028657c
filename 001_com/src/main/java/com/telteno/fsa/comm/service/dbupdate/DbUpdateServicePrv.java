/*
 * Contract for looking up a database version per definition and subscribing to refresh
 * notifications.
 */
package com.telteno.fsa.comm.service.dbupdate;

public interface DbUpdateServicePrv {

    void addDbUpdateListener(final DbUpdateListener listener);

    void removeDbUpdateListener(final DbUpdateListener listener);

    DbVersion getDbVersion(final DbDefinition dbDef);

    void refresh();

}
