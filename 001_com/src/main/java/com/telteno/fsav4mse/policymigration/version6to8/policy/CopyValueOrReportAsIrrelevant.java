/*
 * Rule that copies one source leaf to whichever target OIDs exist in the MIB, and reports the
 * source as irrelevant with the given reason when none exist. It sorts the targets into existing
 * and absent, then delegates to CopyValue or ReportIrrelevantValues.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class CopyValueOrReportAsIrrelevant extends AbstractMigrationRule {
    private final String sourceOid;
    private final List<String> targetOids;
    /**
     * Not null-checked; it is passed on unchanged to ReportIrrelevantValues.
     */
    private final String reason;

    CopyValueOrReportAsIrrelevant(String sourceOid, List<String> targetOids, String reason) {
        AssertUtils.checkParamIsNotNull(sourceOid);
        AssertUtils.checkParamIsNotNull(targetOids);
        AssertUtils.checkContainsNoNulls(targetOids);

        this.sourceOid = sourceOid;
        this.targetOids = targetOids;
        this.reason = reason;
    }

    @Override
    public Set<String> getSourceOids() {
        return Collections.singleton(sourceOid);
    }

    @Override
    public void migrate(FsaInternalApi fsa, Domain domain,
        MigrationReport report, final String groupId) {

        List<String> existingMibNodeOids = new ArrayList<>(targetOids.size());
        List<String> absentMibNodeOids = new ArrayList<>(targetOids.size());

        // A target that exists but is not a leaf throws a RuntimeException and stops the migration
        // before anything is delegated.
        for (String oid : targetOids) {
            MIBNode node = PolicyUtils.getMibNode(fsa, oid);
            if (node == null) {
                absentMibNodeOids.add(oid);
            } else if (node instanceof MIBLeaf) {
                existingMibNodeOids.add(oid);
            } else {
                throw new RuntimeException(node + " (oid=" + oid + ") must be a leaf node");
            }
        }

        // If at least one target exists, absent ones are ignored silently; irrelevance is reported
        // only when all are absent. An empty target list reports nothing.
        if (existingMibNodeOids.size() > 0) {
            new CopyValue(sourceOid, existingMibNodeOids).migrate(fsa, domain, report, groupId);
        } else if (absentMibNodeOids.size() > 0) {
            new ReportIrrelevantValues(Arrays.asList(sourceOid), Collections.<String>emptyList(), reason).migrate(fsa, domain, report, groupId);
        }
    }
}
