/*
 * A rule that migrates nothing: migrate does nothing, and the rule only adds its OIDs to the
 * source OIDs seen by whoever collects them.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;

import java.util.List;
import java.util.Set;

/**
 * For a more detailed JavaDoc, see
 * {@link PolicyMigrationRules#triggerGroupIfOverridden(String...)}
 */
final class RulesGroupTrigger extends AbstractMigrationRule {
    private final Set<String> sourceOids;

    RulesGroupTrigger(List<String> sourceOids) {
        AssertUtils.checkParamIsNotNull(sourceOids);
        AssertUtils.checkContainsNoNulls(sourceOids);
        // A null list or null OIDs are rejected. The unmodifiable set copy drops duplicates, and
        // getSourceOids hands it out directly.
        this.sourceOids = FCollections.unmodifiableSetCopy(sourceOids);
    }

    @Override
    public Set<String> getSourceOids() {
        return sourceOids;
    }

    @Override
    public void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, String groupId) {
    }
}
