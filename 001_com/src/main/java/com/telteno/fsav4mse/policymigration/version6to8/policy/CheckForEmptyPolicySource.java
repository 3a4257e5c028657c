/*
 * Policy source that reads the effective value of each listed leaf and joins them into one string
 * value. Each value is trimmed and the parts are concatenated without a separator, so " a " and ""
 * give "a". The joined value is empty only when every trimmed value is empty. The source policies
 * keep the untrimmed values, and no reason is ever set.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckForEmptyPolicySource implements PolicySource {
    private final List<String> sourceOids;

    public CheckForEmptyPolicySource(List<String> sourceOids) {
        AssertUtils.checkParamIsNotNull(sourceOids);
        AssertUtils.checkContainsNoNulls(sourceOids);

        this.sourceOids = sourceOids;
    }

    @Override
    public Set<String> getSourceOids() {
        // Builds a new set on each call, which drops duplicate OIDs and their order.
        return new HashSet<>(sourceOids);
    }

    @Override
    public PolicySource.PolicyValues getValues(final FsaInternalApi fsa, final Domain domain) {
        List<MIBLeaf> sourceMibNodes = PolicyUtils.getLeafMibNodes(fsa, sourceOids);

        List<Policy> sourcePolicies = new ArrayList<>();
        StringBuilder mergedValues = new StringBuilder();
        for (MIBLeaf sourceMibNode : sourceMibNodes) {
            SnmpVar value = PolicyUtils.getEffectiveLeafValue(fsa, domain, sourceMibNode);
            mergedValues.append(PolicyUtils.getStringValue(value).trim());
            sourcePolicies.add(AbstractMigrationRule.createPolicyForLeaf(sourceMibNode, value));
        }
        // The values list always has exactly one element, the merged string.
        return new PolicySource.PolicyValues(sourcePolicies, Arrays.asList(new SnmpString[]{PolicyUtils
            .snmpString(mergedValues.toString())}), null);
    }
}
