/*
 * Policy source that returns the effective value of each source leaf, with a report Policy for it,
 * in the order of the OID list. It never sets a reason, so value mapping rules always go on to
 * call mapValue.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class DefaultPolicySource implements PolicySource {

    private final List<String> sourceOids;

    DefaultPolicySource(List<String> sourceOids) {
        // The field is assigned before the checks, but a failed check still throws, so no object
        // is handed out.
        this.sourceOids = sourceOids;

        AssertUtils.checkParamIsNotNull(sourceOids);
        AssertUtils.checkContainsNoNulls(sourceOids);
    }

    @Override
    public Set<String> getSourceOids() {
        // Returns a fresh set on each call, so callers cannot change sourceOids through it.
        return new HashSet<>(sourceOids);
    }

    @Override
    public PolicySource.PolicyValues getValues(final FsaInternalApi fsa, final Domain domain) {
        List<MIBLeaf> sourceMibNodes = PolicyUtils.getLeafMibNodes(fsa, sourceOids);
        List<Policy> sourcePolicies = new ArrayList<>();
        List<SnmpVar> values = new ArrayList<>();
        for (MIBLeaf sourceMibNode : sourceMibNodes) {
            // The effective value may be inherited. Its position in values matches its OID's
            // position, which mapValue implementations rely on.
            SnmpVar value = PolicyUtils.getEffectiveLeafValue(fsa, domain, sourceMibNode);
            values.add(value);
            sourcePolicies.add(AbstractMigrationRule.createPolicyForLeaf(sourceMibNode, value));
        }
        return new PolicyValues(sourcePolicies, values, null);
    }
}
