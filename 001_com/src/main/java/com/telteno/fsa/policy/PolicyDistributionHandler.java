/*
 * Hook that prepares a PolicyData before distribution and may reject it with
 * PolicyExportException.
 */
package com.telteno.fsa.policy;

public interface PolicyDistributionHandler {

    public void preparePolicyBeforeDistribution(final PolicyData pd) throws PolicyExportException;
}
