/*
 * Key made of domain, OID and policy data ID. equals() and hashCode() use all three, so keys with
 * the same values match in maps. PolicyDataFile.update() accepts one as the argument and fires a
 * value change for it.
 */
package com.telteno.fsa.policydata;

import NortaZo.TelteNo.Administrator.domain.Domain;

final class PolicyDataKey {
    Domain domain;
    String oid;
    String policyDataID;

    PolicyDataKey(Domain domain, String oid, String policyDataID) {
        this.domain = domain;
        this.oid = oid;
        this.policyDataID = policyDataID;
    }

    public final int hashCode() {
        // Uses the same fields as equals(). XOR does not depend on order, so the order of the
        // terms has no effect.
        return policyDataID.hashCode() ^ oid.hashCode() ^ domain.hashCode();
    }
    
    public final boolean equals(Object obj) {
        if (obj != null) {
            try {
                PolicyDataKey key = (PolicyDataKey)obj;
                return key.policyDataID.equals(policyDataID)
                        && key.oid.equals(oid)
                        && key.domain.equals(domain);
            } catch (ClassCastException ex) {
                // An object of another class gives false instead of an exception.
                return false;
            }
        } else {
            return false;
        }
    }

    public final String toString() {
        return "PolicyDataKey [policyDataID=" +
        		policyDataID +
        		", oid=" +
        		oid +
        		", domain=" +
        		domain + 
        		']';
    }
}
