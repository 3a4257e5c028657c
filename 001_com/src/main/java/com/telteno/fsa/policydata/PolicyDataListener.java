package com.telteno.fsa.policydata;

import java.util.EventListener;

/**
 *  Listener for policy data events.
 *
 * @see     PolicyDataEvent
 */
public interface PolicyDataListener extends EventListener {

    /**
     *  Combined state(dirty/new) for current policy data changed
     */
    void currentPolicyDataChanged(PolicyDataEvent event);

    /**
     *  Policydataname changed.
     */
    void policyDataNameChanged(PolicyDataEvent event);

    /**
     *  Current policydata saved state changed.
     */
    void currentPolicyDataSavedStateChanged(PolicyDataEvent event);

    /**
     *  Current policydata saving.
     */
    void currentPolicyDataSaving(PolicyDataEvent event);

    /**
     *  Current policydata saved.
     */
    void currentPolicyDataSaved(PolicyDataEvent event);

    /**
     *  Policydata deleting.
     */
    void policyDataDeleting(PolicyDataEvent event);

    /**
     *  Policydata deleted.
     */
    void policyDataDeleted(PolicyDataEvent event);
}
