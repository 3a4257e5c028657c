/*
 * Reports a set of settings as not migrated instead of copying them. migrate reads the current
 * policies at both the source OIDs and the target OIDs, then adds one not-migrated group under the
 * given group ID with the configured reason text. getPolicies turns each OID into report policies:
 * a leaf gives one policy for its effective value in the domain, and a table gives the policies
 * built from each of its rows.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.policymigration.version6to8.report.PolicyMigrationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ReportIrrelevantValues extends AbstractMigrationRule {
    private final List<String> sourceOids ;
    private final List<String> targetOids ;
    private final String reason;

    ReportIrrelevantValues(List<String> sourceOids, List<String> targetOids, String reason) {
        this.sourceOids = sourceOids;
        this.targetOids = targetOids;
        this.reason = reason;
    }

    @Override
    public Set<String> getSourceOids() {
        // Returns a new set on each call, so duplicate OIDs collapse and callers can't change the
        // stored list.
        return new HashSet<>(sourceOids);
    }

    @Override
    public void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, String groupId) {
        report.addNotMigrated(new PolicyMigrationGroup(groupId, domain,
                getPolicies(fsa, domain, sourceOids),
                getPolicies(fsa, domain, targetOids), reason));
    }


    private List<Policy> getPolicies(FsaInternalApi fsa, Domain domain, List<String> oids) {
        List<Policy> policies = new ArrayList<Policy>();
        for (String oid : oids) {
            MIBNode mibNode = PolicyUtils.getMibNode(fsa, oid);
            if (mibNode instanceof MIBLeaf) {
                final SnmpVar value = PolicyUtils.getEffectiveLeafValue(fsa, domain, (MIBLeaf)mibNode);
                policies.add(createPolicyForLeaf((MIBLeaf)mibNode, value));
            } else if (mibNode instanceof MIBTable) {
                MIBTable tableMibNode = (MIBTable) mibNode;
                RITable table = PolicyUtils.getTable(fsa, domain, oid);
                // rows() yields an enumeration; Collections.list copies it into a list so the
                // for-each loop can walk it.
                for (Row row : Collections.list(table.rows()))
                    policies.addAll(createPoliciesForRow(tableMibNode, row));
            } else {
                // Any other node kind, including a null lookup result, ends up here, and the
                // exception stops this rule's migration.
                throw new IllegalArgumentException(mibNode + " (OID=" + oid + ") is not a leaf or a table node");
            }
        }
        return policies;
    }
}
