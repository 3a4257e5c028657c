package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import java.util.List;
import java.util.Map;

/**
 * Values are kept per domain and OID. getId forms part of every policy data file package name,
 * productId + '.' + id.
 */
public interface PolicyData
{
    String getName();

    /** Immutable.
     */
    String getId();
    ExtendedVar getValue (Domain domain, String oid);
    void setValue (Domain domain, String oid, ExtendedVar value);

    /** Transient settings are not stored, but they do take part
     * in policy distribution and rollback.
     */
    ExtendedVar getTransientValue (Domain domain, String oid);
    void setTransientValue (Domain domain, String oid, ExtendedVar value);

    /** Transient settings override non-transient ones.
     */
    Map<Domain, ExtendedVar> getAllValues (Domain domain,
        String oid, boolean includeInherited, boolean includeTrans);
    List getMatchingValues (Domain domain,
        String oid, boolean strict, boolean includeTrans);
    void ensurePolicyDataLoaded(Domain domain, boolean loadAllParents);
    boolean hasOverriddenPolicies (Domain domain);
}
