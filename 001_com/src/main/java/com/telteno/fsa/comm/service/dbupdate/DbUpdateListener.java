/*
 * Callback told that cached database versions were dropped and may have changed.
 */
package com.telteno.fsa.comm.service.dbupdate;

public interface DbUpdateListener {

    public void someDbUpdated(DbUpdateEvent event);

}
