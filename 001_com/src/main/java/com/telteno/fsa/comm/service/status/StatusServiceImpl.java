/*
 * Loads status for each host by parsing policy file packages and reports each result to a
 * StatusHandler. loadStatus fetches host data for every host under the given domains and parses it
 * once. After startStatusPolling, package events arrive through packagesModified and are parsed in
 * the same way. Both paths can limit parsing to the registered OIDs, which
 * getRegisteredOidsWithParents expands to every level of each OID. A listener on initial status
 * loading suspends polling while that load runs and resumes polling when the load is suspended or
 * complete.
 */
package com.telteno.fsa.comm.service.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.common.util.Benchmark;
import com.telteno.common.util.Oid;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.PackagesAdapter;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fsa.status.InitialStatusLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StatusServiceImpl extends PackagesAdapter implements StatusService {

    private static final String BENCHMARK_STATUS_LOADING = "fsa.status.loading";
    private static final String BENCHMARK_STATUS_LOADING_GETHOSTDATA = "fsa.status.loading.gethostdata";
    private static final String BENCHMARK_STATUS_LOADING_PARSING = "fsa.status.loading.parsing";

    private final FsaPrivateApi fsa;

    /**
     * Shared by register and unregister calls and by both loading paths. Iterating it needs the
     * set's own monitor, as getRegisteredOidsWithParents does.
     */
    private final Set<String> registeredOids = Collections.synchronizedSet(new HashSet<String>(128));

    /**
     * Reused across polling events; its OID filter is reset for every package.
     */
    private final PolicyFileParser pollingParser;
    /**
     * Set once by startStatusPolling; a second call is rejected.
     */
    private StatusHandler pollingStatusHandler = null;

    public StatusServiceImpl(final FsaPrivateApi fsa) {
        this.fsa = fsa;
        addInitialStatusLoadingListener();
        this.pollingParser = new PolicyFileParser();
    }

    private void addInitialStatusLoadingListener() {
        this.fsa.getStatusManagerPrv().addInitialParsingListener(new InitialStatusLoadingListener() {
            public void initialStatusLoadingStarted(final InitialStatusLoadingEvent isle) {
                // Polling is paused while the initial load runs and resumed when that load pauses
                // or finishes, so polling does not run alongside it.
                StatusServiceImpl.this.fsa.getCommManagerPrv().suspendPolling(StatusServiceImpl.this);
            }
            public void initialStatusLoadingSuspended(final InitialStatusLoadingEvent isle) {
                StatusServiceImpl.this.fsa.getCommManagerPrv().resumePolling(StatusServiceImpl.this);
            }
            public void initialStatusLoadingResumed(final InitialStatusLoadingEvent isle) {
                StatusServiceImpl.this.fsa.getCommManagerPrv().suspendPolling(StatusServiceImpl.this);
            }
            public void initialStatusLoadingComplete(final InitialStatusLoadingEvent isle) {
                StatusServiceImpl.this.fsa.getCommManagerPrv().resumePolling(StatusServiceImpl.this);
            }
        });
    }

    public void registerOids(final Set<String> oids) {
        this.registeredOids.addAll(oids);
    }

    public boolean isOidRegistered(String oid) {
        return this.registeredOids.contains(oid);
    }

    public void unregisterOids(final Set oids) {
        this.registeredOids.removeAll(oids);
    }

    public void loadStatus(final StatusHandler statusHandler,
                           final List<? extends Domain> domains,
                           final boolean onlyRegistredOids) {
        if (statusHandler == null || domains == null) {
            throw new NullPointerException();
        }

        // A new parser on each call, so concurrent loads do not share an OID filter.
        final PolicyFileParser policyFileParser = new PolicyFileParser();
        if (onlyRegistredOids) {
            // The filter is set before the empty check. With no registered OIDs or no domains, the
            // handler still gets a started(0) and finished pair and nothing is fetched.
            policyFileParser.setOids(getRegisteredOidsWithParents());
            if (this.registeredOids.isEmpty() || domains.isEmpty()) {
                statusHandler.statusInfoLoadingStarted(0);
                statusHandler.statusInfoLoadingFinished();
                return;
            }
        } else {
            policyFileParser.setOids(null);
        }

        // Holds every collected host. Each host that parses successfully is removed, and whatever
        // remains at the end is reported through statusInfoNotAvailable.
        final List <Host> hostsToParse = new ArrayList<Host>();
        for (Domain domain : domains) {
            collectHosts(domain, hostsToParse);
        }

        statusHandler.statusInfoLoadingStarted(hostsToParse.size());
        try {
            Benchmark.start(BENCHMARK_STATUS_LOADING);

            MultiplePackageInputStream mul = null;
            try {
                Benchmark.start(BENCHMARK_STATUS_LOADING_GETHOSTDATA);
                mul = this.fsa.getCommManagerPrv().getHostDataServicePrv().getHostData(hostsToParse,
                        5,
                        false);
                Benchmark.finish(BENCHMARK_STATUS_LOADING_GETHOSTDATA);

                Benchmark.start(BENCHMARK_STATUS_LOADING_PARSING);
                PackageLocation location;
                while ((location = mul.nextPackage()) != null) {
                    // The first identity of each package location is its Host.
                    final Host host = (Host) location.getIdentities() [0];
                    try {
                        statusHandler.statusInfoAvailable(host,
                                                        policyFileParser.parse(
                                                                mul.getPackageBytes(), (int) mul.getPackageSize()),
                                                        mul.getPackageLastModified());
                        // A host is removed only after a successful parse, so a host whose file
                        // failed to parse stays in the list and is also reported as not available.
                        hostsToParse.remove(host);
                    } catch (PolicyFileFormatException ex) {
                        statusHandler.statusInfoLoadingError(host, ex);
                    } finally {
                        ClosingUtils.closeQuietly(mul);
                    }
                    // shouldContinue is checked after each package; stopping early leaves the
                    // unparsed hosts for statusInfoNotAvailable.
                    if (!statusHandler.shouldContinue())
                        break;
                }
                mul.closeAll();
            } catch (IOException io) {
                // An I/O failure ends the fetch loop, but the hosts not yet parsed are still
                // reported afterwards and finished is still sent.
                statusHandler.statusInfoLoadingFatalError(io);
            } finally {
                Benchmark.finish(BENCHMARK_STATUS_LOADING_PARSING);
                // mul stays null when getHostData itself failed.
                if (mul != null) {
                    try {
                        mul.closeAll();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (!hostsToParse.isEmpty()) {
                statusHandler.statusInfoNotAvailable(hostsToParse);
            }
        } finally {
            Benchmark.finish(BENCHMARK_STATUS_LOADING);
            // Sits in a finally block, so statusInfoLoadingFinished follows
            // statusInfoLoadingStarted even when a handler callback throws.
            statusHandler.statusInfoLoadingFinished();
        }
    }

    public void startStatusPolling(final StatusHandler handler) throws IllegalStateException {
        // Polling may be started once per instance, and the handler cannot be replaced.
        if (this.pollingStatusHandler != null) {
            throw new IllegalStateException("status polling has been started already");
        }

        this.pollingStatusHandler = handler;
        this.fsa.getCommManagerPrv().startPolling(PackageTypes.INCREMENTAL_POLICY_FILE, this,
            3, true);
    }

    public void newPackagesAvailable(final PackagesEvent event) {
        // New and modified packages are processed identically.
        packagesModified(event);
    }

    public void packagesModified(final PackagesEvent event) {
        // With nothing registered, no package is parsed; the handler gets a started(0) and
        // finished pair instead.
        if (this.registeredOids.isEmpty()) {
            this.pollingStatusHandler.statusInfoLoadingStarted(0);
            this.pollingStatusHandler.statusInfoLoadingFinished();
            return;
        }
        // Computed once per event and shared by every host that gets the filter.
        Set<String> registeredOids = getRegisteredOidsWithParents();

        final MultiplePackageInputStream mul = event.getPackagesContent();
        // With no content, this returns without any started or finished callback.
        if (mul == null) {
            return;
        }
        this.pollingStatusHandler.statusInfoLoadingStarted(mul.getApproxPackagesCount());
        try {
            PackageLocation location;
            while ((location = mul.nextPackage()) != null) {
                final Host host = (Host) location.getIdentities() [0];

                // Hosts in the status manager's LRU are parsed with a null OID filter. All other
                // hosts are limited to the registered OIDs and their levels.
                if (this.fsa.getStatusManagerPrv().getLRU().contains(host)) {
                    this.pollingParser.setOids(null);
                } else {
                    this.pollingParser.setOids(registeredOids);
                }

                try {
                    final Map<String, ExtendedVar> statusValues = this.pollingParser.parse(
                        mul.getPackageBytes(), (int) mul.getPackageSize());
                    this.pollingStatusHandler.statusInfoAvailable(host, statusValues,
                                                                  mul.getPackageLastModified());
                } catch (PolicyFileFormatException ex) {
                    this.pollingStatusHandler.statusInfoLoadingError(host, ex);
                } finally {
                    ClosingUtils.closeQuietly(mul);
                }
            }
            mul.closeAll();
        } catch (IOException ex) {
            // Sends started(0) before the fatal error; finished then follows from the finally
            // block.
            this.pollingStatusHandler.statusInfoLoadingStarted(0);
            this.pollingStatusHandler.statusInfoLoadingFatalError(ex);
        } finally {
            if (mul != null) {
                try {
                    mul.closeAll();
                } catch (IOException ignored) { }
            }
            this.pollingStatusHandler.statusInfoLoadingFinished();
        }
    }

    private void collectHosts(final Domain domain, final List<Host> hosts) {
        if (domain instanceof Host) {
            hosts.add((Host) domain);
        }
        // Depth-first: the domain itself is added before its children, and the children are
        // visited from the last index down to 0.
        int i = domain.getChildCount();
        while (--i >= 0) {
            collectHosts(domain.getChildAt(i), hosts);
        }
    }

    /**
     * For example, a registered OID whose getLevel() is 3 adds the numbered strings of atLevel(0),
     * atLevel(1) and atLevel(2), so the filter also contains those levels.
     */
    private Set<String> getRegisteredOidsWithParents () {
        final Set<String> oids = new HashSet<String>();
        synchronized (this.registeredOids) {
            for (final String registeredOidStr : this.registeredOids) {
                final Oid registeredOid = new Oid(registeredOidStr);
                final int levelCount = registeredOid.getLevel();
                for (int i = 0; i < levelCount; ++i) {
                    oids.add(registeredOid.atLevel(i).getNumberedString());
                }
            }
        }
        // A new set is returned on each call, so later registrations do not change a filter
        // already passed to a parser.
        return Collections.synchronizedSet(oids);
    }

}
