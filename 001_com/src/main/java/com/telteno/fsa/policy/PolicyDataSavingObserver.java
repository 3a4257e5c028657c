/*
 * Save progress callbacks: start with file count, one per saved file, then end.
 */
package com.telteno.fsa.policy;

public interface PolicyDataSavingObserver {

    public void savingStarted(final int numberOfPolicyDataFiles);

    public void policyDataFileSaved();

    public void savingEnded(final boolean shouldUpdateActivePolicy);
}
