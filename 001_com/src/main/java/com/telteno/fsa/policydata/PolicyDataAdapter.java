package com.telteno.fsa.policydata;

/**
 *  An abstract class implementing PolicyDataListener.
 *
 *  <p>
 *
 *  It is not required to inherit this class, but it makes implementing a
 *  listener much simpler.
 *  Just override the event methods you like. The default implementation of
 *  these methods does nothing.
 *
 * @see     PolicyDataEvent
 */
public abstract class PolicyDataAdapter implements PolicyDataListener {

    /**
     *  Current policydata changed.
     */
    public void currentPolicyDataChanged(PolicyDataEvent event) {
    }

    /**
     *  Policydataname changed.
     */
    public void policyDataNameChanged(PolicyDataEvent event) {
    }

    /**
     *  Current policydata saved state changed.
     */
    public void currentPolicyDataSavedStateChanged(PolicyDataEvent event) {
    }

    /**
     *  Current policydata saving.
     */
    public void currentPolicyDataSaving(PolicyDataEvent event) {
    }

    /**
     *  Current policydata saved.
     */
    public void currentPolicyDataSaved(PolicyDataEvent event) {
    }

    /**
     *  Policydata deleting.
     */
    public void policyDataDeleting(PolicyDataEvent event) {
    }

    /**
     *  Policydata deleted.
     */
    public void policyDataDeleted(PolicyDataEvent event) {
    }
}
