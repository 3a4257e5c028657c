/*
 * Event passed to PolicyChangeListener that carries the domain, OID and policy data given to
 * firePolicyChanged, not the listener's registered filters. Any of the three can be null. The
 * constructor is package-private, so only this package creates these events.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.util.EventObject;

public final class PolicyChangeEvent extends EventObject
{
    private final Domain domain;
    private final String oid;
    private final PolicyData policyData;
    PolicyChangeEvent (Object source, Domain domain, String oid, PolicyData policyData)
    {
        super (source);
        this.domain = domain;
        this.oid = oid;
        this.policyData = policyData;
    }

    public Domain getDomain() {
        return this.domain;
    }

    public String getOID() {
        return this.oid;
    }
    public PolicyData getPolicyData() {
        return this.policyData;
    }
}
