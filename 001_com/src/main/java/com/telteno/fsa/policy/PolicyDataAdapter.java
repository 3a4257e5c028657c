/*
 * Empty implementation of every PolicyDataListener callback, so a subclass overrides only the
 * events it needs; it is abstract although it declares no abstract methods.
 */
package com.telteno.fsa.policy;

public abstract class PolicyDataAdapter implements PolicyDataListener
{
	public void currentPolicyDataChanged(PolicyDataEvent e) {
	}

	public void policyDataNameChanged(PolicyDataEvent e) {
	}

	public void currentPolicyDataSavedStateChanged(PolicyDataEvent e) {
	}

	public void currentPolicyDataSaving(PolicyDataEvent e) {
	}

	public void currentPolicyDataSaved(PolicyDataEvent e) {
	}

	public void policyDataDeleting(PolicyDataEvent e) {
	}

	public void policyDataDeleted(PolicyDataEvent e) {
	}

}
