/*
 * Callbacks for renaming and deleting any policy data, and for switching, saving and changes in
 * the saved state of the current one, each given a PolicyDataEvent.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

public interface PolicyDataListener extends EventListener {
    public void currentPolicyDataChanged(PolicyDataEvent event);
    public void policyDataNameChanged(PolicyDataEvent event);
    public void currentPolicyDataSavedStateChanged(PolicyDataEvent event);
    public void currentPolicyDataSaving(PolicyDataEvent event);
    public void currentPolicyDataSaved(PolicyDataEvent event);
    public void policyDataDeleting(PolicyDataEvent event);
    public void policyDataDeleted(PolicyDataEvent event);
}
