/*
 * Reacts to batch status changes by running import rules once per host and remembering which hosts
 * are done. registerListener must come first: it stores the rules and subscribes for the union of
 * their source OIDs. For each host in an event that is not yet recorded, every rule whose source
 * OIDs overlap the event's OIDs migrates that host, and the host ID is then added to a
 * comma-separated list kept as a policy data value on the root domain. Reading that list also
 * strips surrounding single quotes from IDs and writes the cleaned list back.
 */
package com.telteno.fsav4mse.policymigration.version6to8.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Import listener that receives status change events for imported statuses and formats the statuses to a new place based on ImportRules.
 */
public final class StatusImportListener implements BatchStatusChangeListener {

    /**
     * Set by registerListener; batchStatusChanged iterates it, so registration must happen before
     * events arrive.
     */
    private List<? extends StatusImportRule> statusImportRules;
    private final FsaInternalApi fsa;

    /**
     * Constructs a new listener.
     *
     * @param newFsa fsa object
     */
    public StatusImportListener(final FsaInternalApi newFsa) {
        fsa = newFsa;
    }

    /**
     * {@inheritDoc}
     *
     * @param event a status event
     */
    public void batchStatusChanged(final BatchStatusChangeEvent event) {
        // A host is recorded as done after one pass even if no rule matched this event's OIDs, so
        // later events for that host are skipped.
        for (final Host host : event.getHosts()) {
            if (!importNotNeeded(host)) {
                for (final StatusImportRule rule : statusImportRules) {
                    if (FCollections.containsSome(rule.getSourceOids(), event.getOids())) {
                        rule.migrate(fsa, host);
                    }
                }
                markImportAsCompleted(host);
            }
        }
    }

    /**
     * Reads the stored list afresh on each call; a host counts as imported when its ID string is
     * in it.
     */
    private boolean importNotNeeded(final Domain host) {
        final Set<String> hosts = getHostsWithImportedStatus();
        return hosts.contains(host.getIDString());
    }

    /**
     * Read-modify-write of the whole list: the ID is added to the current set and the full set is
     * stored again. Adding an ID already present leaves the set unchanged.
     */
    private void markImportAsCompleted(final Domain host) {
        final Set<String> hosts = getHostsWithImportedStatus();
        hosts.add(host.getIDString());
        storeImportedStatus(hosts);

    }

    private Set<String> getHostsWithImportedStatus() {
        // Reads the ID list from the root domain's current policy data; when no value exists, an
        // empty set is returned and nothing is written.
        final SnmpVar policyVar = (SnmpVar) fsa.getPolicyManager().getPolicyDataValue(fsa.getDomainManager().getRootDomain(), "1.3.6.1.4.1.2213.20.4.2147483646",
                fsa.getPolicyManager().getCurrentPolicyData());
        if (policyVar == null) {
            return new HashSet<String>();
        }
        final Set<String> hostIds = new HashSet<String>();
        boolean someIdsFixed = false;
        for (String hostId : StringUtils.parseCommaSeparatedValuesAsSet(policyVar.getValue())) {
            // Strips matching outer quotes repeatedly, so 'h1' becomes h1 in one pass and ''h1''
            // in two.
            while (hostId.startsWith("'") && hostId.endsWith("'")) {
                hostId = hostId.substring(1, hostId.length() - 1);
                someIdsFixed = true;
            }
            hostIds.add(hostId);
        }
        // Cleaned IDs are saved back at once, so the quoted form is rewritten only on the first
        // read.
        if (someIdsFixed) {
            storeImportedStatus(hostIds);
        }
        return hostIds;
    }

    /**
     * Overwrites the whole stored value with the given IDs joined by commas; callers pass the
     * complete set.
     */
    private void storeImportedStatus(final Set<String> hosts) {
        fsa.getPolicyManager().setPolicyDataValue(fsa.getDomainManager().getRootDomain(), "1.3.6.1.4.1.2213.20.4.2147483646",
                fsa.getPolicyManager().getCurrentPolicyData(), SnmpVar.createSnmpVar(6, StringUtils.composeCommaSeparatedString(hosts)));
    }

    /**
     * Registers this listener to the fsa.
     *
     * @param domain domain to register to
     * @param rules  rules to use
     */
    public void registerListener(final Domain domain, final List<? extends StatusImportRule> rules) {
        statusImportRules = rules;
        // Collects the union of all rules' source OIDs, so a single subscription on the domain
        // covers every rule; duplicate OIDs collapse in the set.
        final Set<String> oids = new HashSet<String>();
        for (final StatusImportRule rule : rules) {
            oids.addAll(rule.getSourceOids());
        }

        fsa.getStatusManager().addBatchStatusChangeListener(domain, oids, this);
    }
}
