/*
 * Event that names a changed policy value by domain, OID and policy data, the same three parts as
 * a PolicyDataKey. Its constructor is package-private, so only classes in this package create it.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.util.EventObject;

public final class PolicyDataValueChangeEvent extends EventObject {

    private final Domain domain;
    private final String oid;
    private final PolicyData policyData;

    PolicyDataValueChangeEvent(Object source, Domain d, String oid, PolicyData pd) {
        super(source);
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
}
