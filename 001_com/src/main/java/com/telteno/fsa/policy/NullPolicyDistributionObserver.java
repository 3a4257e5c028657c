/*
 * No-op PolicyDistributionObserver exposed as one shared instance, for callers that need an
 * observer but want no progress or result callbacks. It keeps no state, and every callback ignores
 * its arguments, including the IOException passed on a failed active policy data update.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.io.IOException;

final class NullPolicyDistributionObserver implements PolicyDistributionObserver
{
    private static final NullPolicyDistributionObserver SHARED_INSTANCE =
        new NullPolicyDistributionObserver();

    static NullPolicyDistributionObserver getInstance ()
    {
        return SHARED_INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private NullPolicyDistributionObserver ()
    {
    }

    public void policyDistributionStarting(int hostCount) { }

    public void policyDistributionStarted() { }

    public void policyDistributionProcessingDomain(Domain domain) { }

    public void policyDistributionDomainProcessed(Domain domain, int hostsDone) { }

    public void policyDistributionCompleting() { }

    public void policyDistributionCompleted(boolean success) { }

    public void policyDistributionActivePolicyDataUpdating() { }

    public void policyDistributionActivePolicyDataUpdated() { }

    public void policyDistributionActivePolicyDataUpdateFailed(IOException ex) { }
}
