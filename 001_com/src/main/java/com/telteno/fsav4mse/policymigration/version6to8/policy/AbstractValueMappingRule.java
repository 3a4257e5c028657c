/*
 * Base for rules that compute a value from source leaves and write it to each target leaf of a
 * domain. migrate reads the source values through a PolicySource and asks the subclass's mapValue
 * for a value. It applies the target leaf's restriction, then either writes the result or leaves a
 * different existing override in place. Results go into at most one migrated group and one
 * not-migrated group, both carrying the same source policies. If the source returns a reason,
 * nothing is written.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.policymigration.version6to8.report.PolicyMigrationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

abstract class AbstractValueMappingRule extends AbstractMigrationRule {
    private final List<String> targetOids;
    private final PolicySource policySource;

    /**
     * Wraps a single source OID in a singleton list and reads it through a DefaultPolicySource.
     */
    protected AbstractValueMappingRule(String sourceOids, List<String> targetOids) {
        this(Collections.singletonList(sourceOids), targetOids);
    }

    protected AbstractValueMappingRule(List<String> sourceOids, List<String> targetOids) {
        this(new DefaultPolicySource(sourceOids), targetOids);
    }

    /**
     * Every constructor ends here, so these null checks cover all ways of building a rule.
     */
    protected AbstractValueMappingRule(PolicySource policySource, List<String> targetOids) {
        AssertUtils.checkParamIsNotNull(policySource);
        AssertUtils.checkParamIsNotNull(targetOids);
        AssertUtils.checkContainsNoNulls(targetOids);

        this.policySource = policySource;
        this.targetOids = targetOids;
    }

    @Override
    public Set<String> getSourceOids() {
        return policySource.getSourceOids();
    }

    public List<String> getTargetOids() {
        return targetOids;
    }

    @Override
    public void migrate(final FsaInternalApi fsa, final Domain domain, final MigrationReport report, final String groupId) {

        List<MIBLeaf> targetMibNodes = PolicyUtils.getLeafMibNodes(fsa, targetOids);
        PolicySource.PolicyValues policyValues = policySource.getValues(fsa, domain);

        List<Policy> migratedTargetPolicies = new ArrayList<>(targetMibNodes.size());
        List<Policy> notMigratedTargetPolicies = new ArrayList<>(targetMibNodes.size());

        // A non-null reason means the source values cannot be used. Each target is reported with
        // its current effective value, which may be inherited, and the method returns before any
        // write.
        if (policyValues.getReason() != null) {
            for (MIBLeaf targetMibNode : targetMibNodes) {
                SnmpVar currentNewValue = PolicyUtils.getEffectiveLeafValue(fsa, domain, targetMibNode);
                notMigratedTargetPolicies.add(createPolicyForLeaf(targetMibNode, currentNewValue));
            }
            report.addNotMigrated(new PolicyMigrationGroup(groupId, domain, policyValues.getSourcePolicies(), notMigratedTargetPolicies,
                policyValues.getReason()));
            return;
        }

        for (MIBLeaf targetMibNode : targetMibNodes) {
            // mapValue is called once per target with the same source values. A null result skips
            // that target, so it appears in neither group.
            SnmpVar mappedValue = mapValue(fsa, domain, policyValues.getValues());
            if (mappedValue != null) {
                SnmpVar newValue = PolicyUtils.setRestriction(policyValues.getValues(), mappedValue, targetMibNode);
                // Only an overridden value is read here; null means the target inherits and can be
                // written.
                SnmpVar currentNewValue = PolicyUtils.getOverriddenLeafValue(fsa, domain, targetMibNode);

                // A different existing override is kept and reported as not migrated. An equal
                // override counts as migrated without a write.
                if (currentNewValue != null && !currentNewValue.equals(newValue)) {
                    notMigratedTargetPolicies.add(createPolicyForLeaf(targetMibNode, currentNewValue));
                } else {
                    // The policy is written only when the values differ, in practice when the
                    // target had no override.
                    if (ObjectUtils.notEqual(currentNewValue, newValue)) {
                        fsa.getPolicyManager().setPolicy(domain, targetMibNode, newValue);
                    }
                    migratedTargetPolicies.add(createPolicyForLeaf(targetMibNode, newValue));
                }
            }
        }

        // A group is added only when its list is non-empty, so a run where every target was
        // skipped reports nothing.
        if (migratedTargetPolicies.size() > 0) {
            report.addMigrated(new PolicyMigrationGroup(groupId, domain, policyValues.getSourcePolicies(),
                migratedTargetPolicies));
        }
        if (notMigratedTargetPolicies.size() > 0) {
            report.addNotMigrated(new PolicyMigrationGroup(groupId, domain, policyValues.getSourcePolicies(),
                notMigratedTargetPolicies, targetPolicyIsAlreadySet()));
        }
    }

    /**
     * Receives the source values in the order the PolicySource returns them; returning null means
     * the target gets no value.
     */
    protected abstract SnmpVar mapValue(FsaInternalApi fsa, Domain domain, List<SnmpVar> sourcePolicies);
}
