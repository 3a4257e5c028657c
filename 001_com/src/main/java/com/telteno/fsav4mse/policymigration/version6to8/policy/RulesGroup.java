/*
 * Runs several migration rules as one rule. Its source OIDs are the union of every member's OIDs.
 * migrate calls each member in list order with the same group ID, so all their report entries land
 * in one group.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class RulesGroup extends AbstractMigrationRule {
    private final List<PolicyMigrationRule> rules;

    /**
     * For a more detailed JavaDoc, see
     * {@link PolicyMigrationRules#rulesGroup(PolicyMigrationRule...)}
     */
    RulesGroup(List<? extends PolicyMigrationRule> rules) {
        AssertUtils.checkParamIsNotNull(rules);
        AssertUtils.checkContainsNoNulls(rules);
        // A null list or null members are rejected up front, and the unmodifiable copy keeps later
        // changes to the caller's list out of the group.
        this.rules = FCollections.unmodifiableListCopy(rules);
    }

    @Override
    public Set<String> getSourceOids() {
        Set<String> oids = new HashSet<String>();
        for (PolicyMigrationRule rule : rules)
            oids.addAll(rule.getSourceOids());
        return oids;
    }

    @Override
    public void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, String groupId) {
        for (PolicyMigrationRule rule : rules)
            rule.migrate(fsa, domain, report, groupId);
    }
}
