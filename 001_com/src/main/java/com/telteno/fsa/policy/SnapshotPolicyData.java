package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Table;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

/**
 * A PolicyData which provides a snapshot view of another policy data,
 * so that the original policy data is not disturbed while the snapshot
 * is in use.
 *
 */
final class SnapshotPolicyData extends AbstractPolicyData {

    /**
     * The policy data. Keys are domain-OID pairs, and values
     * are actual policy values. */
    private final Map<PolicyDataKey, ExtendedVar> policyDataMap;
    /** Transient policy value map. */
    private final Map<PolicyDataKey, Reference<ExtendedVar>> transientPolicyDataMap;

    /**
     * Class constructor.
     *
     * @param originalPolicyData a policy data in which the snapshot is taken
     * @param originalPolicyDataMap policy values to copy from
     * @param globalTransientPolicyDataMap transient policy values to copy from
     */
    SnapshotPolicyData(PolicyData originalPolicyData,
                       Map<PolicyDataKey, ExtendedVar> originalPolicyDataMap,
                       Map<PolicyDataKey, Reference<ExtendedVar>>
                       globalTransientPolicyDataMap) {
        // Set up before the transient copy loop below, which calls setTransientValue from within
        // this constructor.
        transientPDWeakRefsToKeys
            = new HashMap<>(128);
        transientPDRefQueue =
            new ReferenceQueue<>();               
        // 128 buckets at the default 0.75 load factor hold 96 entries before the first resize.
        policyDataMap = new HashMap<PolicyDataKey, ExtendedVar>(128);
        for (Map.Entry<PolicyDataKey, ExtendedVar> e :
                 originalPolicyDataMap.entrySet()) {
            PolicyDataKey originalKey = e.getKey();
            // This is an identity test, not equals. Only entries keyed to this exact original are
            // copied; keys of any other policy data are skipped.
            if (originalKey.getPolicyData() != originalPolicyData) {
                continue;
            }
            ExtendedVar policyValue = e.getValue();
            // Rekeyed to this snapshot because getValue builds its lookup key with this. An entry
            // left under the original key could never be found.
            PolicyDataKey newKey =
                new PolicyDataKey(originalKey.getDomain(),
                                  originalKey.getOID(), this);
            policyDataMap.put(newKey, clonePolicyValue(policyValue));
        }
        transientPolicyDataMap =
            new HashMap<PolicyDataKey, Reference<ExtendedVar>>(128);
        for (Map.Entry<PolicyDataKey, Reference<ExtendedVar>> e : 
                 globalTransientPolicyDataMap.entrySet()) {
            PolicyDataKey originalKey = e.getKey();
            if (originalKey.getPolicyData() != originalPolicyData) {
                continue;
            }
            Reference<ExtendedVar> ref = e.getValue();
            // A cleared reference yields null from get(), which clonePolicyValue passes through
            // unchanged.
            if (ref != null) {
                setTransientValue(originalKey.getDomain(),
                                  originalKey.getOID(),
                                  clonePolicyValue(ref.get()));
            }
        }
    }

    /**
     * Returns a clone of a policy value. Tables are copied so that they
     * refer to this snapshot instead of the original policy data.
     *
     * @param policyValue a policy value to clone
     * @return clone of a policy value
     */
    private ExtendedVar clonePolicyValue(ExtendedVar policyValue) {
        // Tested before Table, so an RITable that is also a Table is rebound to this snapshot
        // rather than plain-copied.
        if (policyValue instanceof RITable) {
            RITable policyTable = (RITable)policyValue;
            return RITable.createRITable(policyTable, this);
        } else if (policyValue instanceof Table) {
            Table policyTable = (Table)policyValue;
            return new Table(policyTable);
        } else {
            // Other values are not copied: the snapshot and the original share the same object, so
            // a change made inside it shows through both.
            return policyValue;
        }
    }
	
    /**
     * {@inheritDoc}
     */
    protected Map<PolicyDataKey, ExtendedVar> getPolicyDataMap() {
        return policyDataMap;
    }

    /**
     * {@inheritDoc}
     */
    protected Map<PolicyDataKey, Reference<ExtendedVar>>
    getTransientPolicyDataMap() {
        return transientPolicyDataMap;
    }

    /**
     * {@inheritDoc}
     */
    public ExtendedVar getValue(Domain domain, String oid) {
        checkPermission(oid);
        PolicyDataKey pdKey = new PolicyDataKey(domain, oid, this);
        return policyDataMap.get(pdKey);
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(Domain domain, String oid, ExtendedVar value) {
        checkPermission(oid);
        PolicyDataKey pdKey = new PolicyDataKey(domain, oid, this);
        policyDataMap.put(pdKey, value);
    }

    // not implemented features /////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        // A snapshot has no id or name, so callers needing either cannot be given one.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasOverriddenPolicies(Domain host) {
        // Any stored key for host counts, whatever its value. Values are not compared with a
        // parent domain's.
        for (PolicyDataKey key : policyDataMap.keySet()) {
            if (key.getDomain().equals(host)) return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void ensurePolicyDataLoaded(Domain host, boolean traverseToTopmost) {
        // do nothing
    }


}
