/*
 * Combines several policy sources into one. Its source OIDs are the union of every member's OIDs.
 * Its values are read from each member in constructor order and concatenated, so the source
 * policies and values lists stay aligned position by position. A member that reports a reason
 * stops the read.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PolicySources implements PolicySource {
    private final List<PolicySource> policySources;

    public PolicySources(PolicySource... policySources) {
        // Copies the varargs array into a list, so later changes to the caller's array don't
        // change the members.
        this.policySources = new ArrayList<>(Arrays.asList(policySources));
    }


    @Override public Set<String> getSourceOids() {
        Set<String> oids = new HashSet<>();
        for (PolicySource policySource : policySources) {
            oids.addAll(policySource.getSourceOids());
        }
        return oids;
    }

    @Override public PolicyValues getValues(FsaInternalApi fsa, Domain domain) {
        List<Policy> sourcePolicies = new ArrayList<>();
        List<SnmpVar> values = new ArrayList<>();
        for (PolicySource policySource : policySources) {
            PolicyValues policyValues = policySource.getValues(fsa, domain);
            // The first source that cannot be migrated decides the result
            if (policyValues.getReason() != null) {
                // Values already gathered from earlier members are dropped, and later members are
                // never read; this member's own values and reason are returned as they are.
                return policyValues;
            }
            sourcePolicies.addAll(policyValues.getSourcePolicies());
            values.addAll(policyValues.getValues());
        }
        // A null reason marks the combined values as migratable.
        return new PolicyValues(sourcePolicies, values, null);
    }
}
