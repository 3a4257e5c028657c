/*
 * Public PolicyDataManager that forwards every call to the manager returned by
 * fsa.getPolicyDataManager(). It uses the fsa field inherited from AbstractCoreModule and fetches
 * the manager again on each call, so it keeps no state of its own. Only the ID set and the name
 * collection are wrapped before they are returned, which stops callers from changing the manager's
 * collections through this proxy. All other results and all arguments are passed through
 * unchanged.
 */
package com.telteno.fsa.policydata;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.AbstractCoreModule;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The methods are final, so a subclass cannot change the forwarding.
 */
public class PolicyDataManagerProxy extends AbstractCoreModule implements PolicyDataManager {
    public final String getCurrentPolicyDataID() {return fsa.getPolicyDataManager().getCurrentPolicyDataID();}
    public final String getCurrentPolicyDataName() {return fsa.getPolicyDataManager().getCurrentPolicyDataName();}
    public final String getActivePolicyDataID() {return fsa.getPolicyDataManager().getActivePolicyDataID();}
    public final int getPolicyDataCount() {return fsa.getPolicyDataManager().getPolicyDataCount();}
    /**
     * An unmodifiable view, not a copy, so it still shows later changes in the underlying set, but
     * add and remove calls on it throw UnsupportedOperationException.
     */
    public final Set getPolicyDataIDs() {return Collections.unmodifiableSet(fsa.getPolicyDataManager().getPolicyDataIDs());}
    /**
     * Same rule as getPolicyDataIDs(): a read-only view of the manager's collection.
     */
    public final Collection getPolicyDataNames() {return Collections.unmodifiableCollection(fsa.getPolicyDataManager().getPolicyDataNames());}
    public final String getPolicyDataName(String policyDataID) {return fsa.getPolicyDataManager().getPolicyDataName(policyDataID);}
    public final String getPolicyDataID(String policyDataName) {return fsa.getPolicyDataManager().getPolicyDataID(policyDataName);}
    public final boolean isPolicyDataSaved() {return fsa.getPolicyDataManager().isPolicyDataSaved();}
    /**
     * Writes go straight through, so this changes the saved state that the manager keeps.
     */
    public final void setPolicyDataSaved(boolean policyDataSaved) {fsa.getPolicyDataManager().setPolicyDataSaved(policyDataSaved);}
    /**
     * The listener is registered on the underlying manager, so it gets the manager's events
     * directly and not through the proxy.
     */
    public final void addPolicyDataListener(PolicyDataListener l) {fsa.getPolicyDataManager().addPolicyDataListener(l);}
    public final void removePolicyDataListener(PolicyDataListener l) {fsa.getPolicyDataManager().removePolicyDataListener(l);}
    public final Object getPolicyData(Domain domain, String oid, String policyDataID) {return fsa.getPolicyDataManager().getPolicyData(domain, oid, policyDataID);}
    public final void setPolicyData(Domain domain, String oid, String policyDataID, Object value) {fsa.getPolicyDataManager().setPolicyData(domain, oid, policyDataID, value);}
    public final Object getTransientPolicyData(Domain domain, String oid, String policyDataID) {return fsa.getPolicyDataManager().getTransientPolicyData(domain, oid, policyDataID);}
    public final void setTransientPolicyData(Domain domain, String oid, String policyDataID, Object value) {fsa.getPolicyDataManager().setTransientPolicyData(domain, oid, policyDataID, value);}
    public final Map getAllPolicyData(String oid, String policyDataID) {return fsa.getPolicyDataManager().getAllPolicyData(oid, policyDataID);}
    public final Map getAllPolicyData(Domain domain, String oid, String policyDataID, boolean recursion) {return fsa.getPolicyDataManager().getAllPolicyData(domain, oid, policyDataID, recursion);}
    public final Map getAllPolicyData(Domain domain, String oid, String policyDataID, boolean recursion, boolean includeTransient) {return fsa.getPolicyDataManager().getAllPolicyData(domain, oid, policyDataID, recursion, includeTransient);}
}
