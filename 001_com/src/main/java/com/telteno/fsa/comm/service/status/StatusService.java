/*
 * Contract for keeping a set of registered OIDs and loading host status, either once on demand or
 * by continuous polling that may be started only once.
 */
package com.telteno.fsa.comm.service.status;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.util.List;
import java.util.Set;

public interface StatusService {

    void registerOids(Set<String> oids);

    void unregisterOids(Set<String> oids);

    boolean isOidRegistered(String oid);

    void loadStatus(StatusHandler statusHandler, List<? extends Domain> domains, boolean onlyRegistredOids);

    void startStatusPolling(StatusHandler handler) throws IllegalStateException;

}
