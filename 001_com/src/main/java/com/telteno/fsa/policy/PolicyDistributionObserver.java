/*
 * Progress callbacks for one distribution run: the total count up front, the start, the begin and
 * end of each domain with its count, completion with whether an update was needed, and a failure
 * while updating the active policy data.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.io.IOException;

public interface PolicyDistributionObserver {

    public void policyDistributionStarting(final int totalNumberOfPolicies);

    public void policyDistributionStarted();

    public void policyDistributionProcessingDomain(final Domain domain);

    public void policyDistributionDomainProcessed(final Domain domain, final int numberOfDistributedPolicies);

    public void policyDistributionCompleting();

    public void policyDistributionCompleted(final boolean wasPolicyUpdateNeeded);

    public void policyDistributionActivePolicyDataUpdateFailed(final IOException e);
}
