/*
 * Holds one policy-data set, identified by ID and name, and reads and writes its values in maps
 * shared with its owner. Values are loaded on demand: a lookup that misses the map finds the file
 * record for the OID's product and domain. Only if that record exists and is not yet loaded does
 * it run PolicyDataFileLoadingAction and look again. Writes update the map and notify the file
 * record, which is created as absent and already loaded when none exists. init must be called
 * before any access, since all maps and the fsa arrive through it.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.FsaPrivateApi;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.security.AccessController;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class PolicyDataImpl extends AbstractPolicyData {

    /**
     * File records keyed by themselves, so a newly built record with the same identity can be used
     * to find the stored one.
     */
    private Map<PolicyDataFile, PolicyDataFile>   policyDataFiles;

    private Map<PolicyDataKey, ExtendedVar> policyDataMap;
    private Map<PolicyDataKey, Reference<ExtendedVar>> transientPolicyDataMap;

    private final String            id;
    private String                  name;
    private FsaPrivateApi          fsa;

    /**
     * Linear search that returns the first match by ID, or null when nothing matches;
     * findPolicyByName works the same way by name.
     */
    public static PolicyData findPolicyById(String id, Collection<PolicyData> policyDatas) {
        for(PolicyData policyData : policyDatas) {
            if (policyData.getId().equals(id)) {
                return policyData;
            }
        }
        return null;
    }

    public static PolicyData findPolicyByName(String name, Collection<PolicyData> policyDatas) {
        for(PolicyData policyData : policyDatas) {
            if (policyData.getName().equals(name)) {
                return policyData;
            }
        }
        return null;
    }

    PolicyDataImpl(String name, long idLong) {
        // The numeric ID is written in base 36, so 36 becomes "10" and 46655 becomes "zzz".
        this(name, Long.toString(idLong, 36));
    }

    PolicyDataImpl(String name, String id) {
        this.name = name;
        this.id = id;
    }

    void init(Map<PolicyDataFile, PolicyDataFile> policyDataFiles,
              Map<PolicyDataKey, ExtendedVar> policyDataMap,
              Map<PolicyDataKey, Reference<ExtendedVar>> transientPolicyDataMap,
              Map<Reference<ExtendedVar>, PolicyDataKey> transientPDWeakRefsToKeys,
              ReferenceQueue<ExtendedVar> transientPDRefQueue,
              FsaPrivateApi fsa) {
        // The maps are shared, not copied; the two transient reference fields assigned here are
        // inherited.
        this.policyDataFiles = policyDataFiles;
        this.policyDataMap = policyDataMap;
        this.transientPolicyDataMap = transientPolicyDataMap;
        this.transientPDWeakRefsToKeys = transientPDWeakRefsToKeys;
        this.transientPDRefQueue = transientPDRefQueue;
        this.fsa = fsa;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns whole map of policy data.
     */
    @Override
    protected Map<PolicyDataKey, ExtendedVar> getPolicyDataMap() {
        return this.policyDataMap;
    }

    /**
     * Returns whole map of transient policy data.
     */
    @Override
    protected Map<PolicyDataKey, Reference<ExtendedVar>> getTransientPolicyDataMap() {
        return transientPolicyDataMap;
    }

    public ExtendedVar getValue(final Domain domain, final String oid) {
        // The permission check comes first, so a denied caller never triggers file loading.
        checkPermission(oid);

        PolicyDataKey policyDataKey = new PolicyDataKey(domain, oid, this);
        ExtendedVar value = policyDataMap.get(policyDataKey);
        if(value != null) {
            return value;
        }

        // An OID with no product ID cannot belong to any file, so a map miss is final.
        String productID = PolicyManagerImpl.getProductID(oid);
        if(productID == null) {
            return null;
        }


        PolicyDataFile fileKey = new PolicyDataFile(fsa, domain, productID, this);
        PolicyDataFile file = policyDataFiles.get(fileKey);
        //if file was loaded already and still no value was found, then null gets returned.
        if(file == null || file.isLoaded()) {
            return null;
        }

        AccessController.doPrivileged(
            new PolicyDataFileLoadingAction(file, policyDataMap, fsa, fsa.getPolicyManagerPrv().isConverting()));

        // The loading action fills the shared map, so the same key is simply looked up again.
        value = policyDataMap.get(policyDataKey);
        return value;
    }

    public void setValue(final Domain domain, final String oid, final ExtendedVar value) {
        checkPermission(oid);
        // Reading first loads the file if needed, so a later lazy load cannot overwrite the new
        // value with what is on disk.
        Object oldValue = getValue(domain, oid);
        // Setting the very same instance again returns at once without notifying the file.
        if(value == oldValue) {
            return;
        }
        final String productID = PolicyManagerImpl.getProductID(oid);
        final PolicyDataFile fileKey = new PolicyDataFile(fsa, domain, productID, this);
        PolicyDataFile file = policyDataFiles.get(fileKey);
        if(file == null) {
            //no need to load the file to memory since it doesn't exist
            file = new PolicyDataFile(fsa, domain, productID, this);
            // The new record is marked absent and already loaded, so getValue never tries to read
            // a file for it.
            file.setExists(false);
            file.setLoaded(true);
            policyDataFiles.put(file, file);
        }

        if(value != null) {
            final PolicyDataKey key = new PolicyDataKey(domain, oid, this);
            policyDataMap.put(key, value);

            if(value instanceof Table) {
                ((Table)value).setObserver(file);
            }
            // The file record receives the changed key with no observable source, as it would for
            // any value change.
            file.update(null, key);
        } else {
            final PolicyDataKey policyDataKey = new PolicyDataKey(domain, oid, this);
            policyDataMap.remove(policyDataKey);
            if(oldValue instanceof Table) {
                ((Table)oldValue).deleteObserver(file);
            }
            file.update(null, policyDataKey);
        }
    }

    public void ensurePolicyDataLoaded(final Domain domain, final boolean recursively) {
        Set keySet = this.policyDataFiles.keySet();
        Iterator iterator = keySet.iterator();
        // Counts down by set size while advancing the iterator, so each record is visited once.
        for(int i = keySet.size(); --i >= 0;) {
            PolicyDataFile file = (PolicyDataFile)iterator.next();
            boolean policyDataMatches = file.getPolicyData().equals(this);
            // && binds tighter than ||, so the descendant check applies only when recursively is
            // true. ALL_DOMAINS is matched by identity and selects every domain.
            boolean domainMatches = domain == PolicyManagerImpl.ALL_DOMAINS
                                || file.getDomain().equals(domain)
                                || recursively && domain.isDescendant(file.getDomain());
            if (!file.isLoaded() && policyDataMatches && domainMatches) {
                AccessController.doPrivileged(
                new PolicyDataFileLoadingAction(file, policyDataMap, fsa,
                                                fsa.getPolicyManagerPrv().isConverting()));
            }
        }
    }

    /**
     * True if any file record exists for this policy data and domain, loaded or not, including
     * records that setValue created for files not on disk. The policy data is matched by ID.
     */
    public boolean hasOverriddenPolicies(final Domain domain) {
        for(PolicyDataFile f : policyDataFiles.keySet()) {
            if(f.getPolicyData().getId().equals(this.id) && f.getDomain().equals(domain)) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String toString() {
        return "PolicyDataImpl [name=" + name + "; id=" + id + ']';
    }
}
