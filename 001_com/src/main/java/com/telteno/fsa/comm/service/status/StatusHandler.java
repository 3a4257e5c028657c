/*
 * Callbacks for one status-loading run: a start with an approximate host count, then results or
 * errors for each host, hosts with no data, a fatal error and finally the finish. shouldContinue
 * lets the handler stop a load.
 */
package com.telteno.fsa.comm.service.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import java.util.List;
import java.util.Map;

public interface StatusHandler {

    void statusInfoLoadingStarted(int approxHostCount);

    void statusInfoLoadingFinished();

    void statusInfoAvailable(Host host, Map<String, ExtendedVar> mhsValues, long lastModified);

    void statusInfoNotAvailable(List<Host> hosts);

    void statusInfoLoadingError(Host host, Exception ex);

    void statusInfoLoadingFatalError(Exception ex);

    boolean shouldContinue();

}
