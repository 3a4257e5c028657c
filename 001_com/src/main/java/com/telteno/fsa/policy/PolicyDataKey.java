/*
 * Key for one policy value, built from a domain, an OID and a policy-data instance, with all three
 * fixed at construction. It is used in the policy value maps and by the file loader.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

public final class PolicyDataKey {

    private final Domain        domain;
    private final String        oid;
    private final PolicyData    policyData;
    /**
     * Cached hash; zero means it has not been computed yet.
     */
    private int hashCode = 0;

    public PolicyDataKey(Domain d, String oid, PolicyData pd) {
        this.domain = d;
        this.oid = oid;
        this.policyData = pd;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getOID() {
        return oid;
    }

    public PolicyData getPolicyData() {
        return policyData;
    }

    /**
     * Computed lazily with multiplier 37 over the policy data, the OID and the domain.
     */
    public int hashCode() {
        if(hashCode == 0) {
            int result = 17;
            result = 37 * result + policyData.hashCode();
            result = 37 * result + oid.hashCode();
            result = 37 * result + domain.hashCode();
            hashCode = result;
        }
        return hashCode;
    }

    public boolean equals(Object obj) {
        if(obj instanceof PolicyDataKey) {
            PolicyDataKey key = (PolicyDataKey)obj;
            // The policy data must be the same instance, while the OID and the domain are compared
            // with equals.
            return key.policyData == policyData && key.oid.equals(oid) && key.domain.equals(domain);
        }
        return false;
    }

    public String toString() {
        return "PolicyDataKey [policyDataID=" + policyData +
                                      ", oid=" + oid +
                                      ", domain=" + domain +
                                      ']';
    }
}
