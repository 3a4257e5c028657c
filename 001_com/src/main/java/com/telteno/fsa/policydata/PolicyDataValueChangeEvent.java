/*
 * Carries the domain, OID and policy data ID of a changed value. The fields are final and the
 * constructor is package-private, so only code in this package creates the event and it cannot
 * change afterwards.
 */
package com.telteno.fsa.policydata;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.util.EventObject;

public final class PolicyDataValueChangeEvent extends EventObject {
    private final Domain domain;
    private final String oid;
    private final String policyDataID;

    PolicyDataValueChangeEvent(Object source, Domain domain,
                                        String oid, String policyDataID) {
        super(source);
        this.domain = domain;
        this.oid = oid;
        this.policyDataID = policyDataID;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getOID() {
        return oid;
    }

    public String getPolicyDataID() {
        return policyDataID;
    }
}
