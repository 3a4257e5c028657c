/*
 * Moves an old subject leaf and body leaf into one row of the message templates table at the fixed
 * table OID. migrate reads both effective values in the domain and looks up an optional default
 * template, which must exist when named. It then acts on the row found under the migrated name: an
 * own row is kept, an inherited row gets a new row added, and a missing row is added only for
 * customised text. Unlike the match list rule, every run ends in addMigrationGroup, which reports
 * migrated or not migrated.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.FCollections;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.Active;
import com.telteno.fsav4mse.policymigration.version6to8.MessageTemplatesTable;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.policymigration.version6to8.report.PolicyMigrationGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

final class MigrateMessageTemplate extends AbstractMigrationRule {

    private final String oldSubjectOid;
    private final String oldBodyOid;

    private final TableEntry templateEntry;

    MigrateMessageTemplate(String oldSubjectOid, String oldBodyOid, TableEntry templateEntry) {

        this.oldSubjectOid = oldSubjectOid;
        this.oldBodyOid = oldBodyOid;
        this.templateEntry = templateEntry;
    }

    public Set<String> getSourceOids() {

        // Both old leaves are the sources of this rule.
        return FCollections.asSet(new String[]{oldSubjectOid, oldBodyOid});
    }


    public void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, String groupId) {

        MIBLeaf sourceSubjectMibNode = PolicyUtils.getLeafMibNode(fsa, oldSubjectOid);
        MIBLeaf sourceBodyMibNode = PolicyUtils.getLeafMibNode(fsa, oldBodyOid);
        MIBTable targetMibNode = PolicyUtils.getTableMibNode(fsa, "1.3.6.1.4.1.2213.20.1.100.40.20");

        SnmpVar oldSubjectValue = PolicyUtils.getEffectiveLeafValue(fsa, domain, sourceSubjectMibNode);
        SnmpVar oldBodyValue = PolicyUtils.getEffectiveLeafValue(fsa, domain, sourceBodyMibNode);

        String oldSubjectValueStr = PolicyUtils.getStringValue(oldSubjectValue);
        String oldBodyValueStr = PolicyUtils.getStringValue(oldBodyValue);

        RITable table = PolicyUtils.getTable(fsa, domain, "1.3.6.1.4.1.2213.20.1.100.40.20");
        MessageTemplatesTable templatesTable = new MessageTemplatesTable(table);

        final int newDefaultTemplateIndex;
        final String newDefaultSubject;
        final String newDefaultBody;

        // A named default template must exist, otherwise a RuntimeException stops the migration;
        // without one, the default subject and body are empty strings and the index is -1.
        if (templateEntry.getDefaultName() != null) {
            newDefaultTemplateIndex = templatesTable.findTemplate(templateEntry.getDefaultName());
            if (newDefaultTemplateIndex == -1) {
                throw new RuntimeException(templateEntry.getDefaultName()
                    + " must be one of the default rows in Message Templates table");
            }
            newDefaultSubject = templatesTable.getSubject(newDefaultTemplateIndex);
            newDefaultBody = templatesTable.getBody(newDefaultTemplateIndex);
        }
        else {
            newDefaultSubject = "";
            newDefaultBody = "";
            newDefaultTemplateIndex = -1;
        }

        int newTemplateIndex = templatesTable.findTemplate(templateEntry.getMigratedName());

        Row newRow = createRow(fsa, oldSubjectValueStr, oldBodyValueStr);

        Row resultingRow;
        boolean migrated;

        if (newTemplateIndex != -1) {

            // An own row is never overwritten; it counts as migrated only when it equals the row
            // built from the old values.
            if (!table.isRowInheritedAt(newTemplateIndex)) {
                resultingRow = table.rowAt(newTemplateIndex);
                migrated = resultingRow.equals(newRow);
            }
            else {
                table.addRow(newRow);
                resultingRow = newRow;
                migrated = true;
            }

        }
        else {

            // The old leaves' MIB defaults are read only in this branch, to detect text that was
            // never customised.
            final String oldDefaultSubject = PolicyUtils.getStringValue(sourceSubjectMibNode.getDefVal());
            final String oldDefaultBody = PolicyUtils.getStringValue(sourceBodyMibNode.getDefVal());

            // A row is added only when the old text differs from both the new default template and
            // the old leaf defaults. For example, old subject "x" and body "y" against a new
            // default of "x" and "y" make the first check false, so nothing is added.
            if ((templatesDiffer(oldSubjectValueStr, oldBodyValueStr, newDefaultSubject, newDefaultBody))
                && (templatesDiffer(oldSubjectValueStr, oldBodyValueStr, oldDefaultSubject, oldDefaultBody))) {
                resultingRow = newRow;
                table.addRow(resultingRow);
            }
            else {
                // With no default template, resultingRow stays null and is passed to the report as
                // such.
                resultingRow = (newDefaultTemplateIndex != -1)
                    ? table.rowAt(newDefaultTemplateIndex)
                    : null;
            }

            // This branch always counts as migrated, even when no row was added because the old
            // text was still a default.
            migrated = true;
        }

        addMigrationGroup(report, groupId, migrated, domain, sourceSubjectMibNode, sourceBodyMibNode,
            oldSubjectValue, oldBodyValue, targetMibNode, resultingRow);
    }


    /**
     * True when either the subject or the body differs; subject2 and body2 are the receivers of
     * equals.
     */
    private boolean templatesDiffer(String subject1, String body1, String subject2, String body2) {

        return !subject2.equals(subject1) || !body2.equals(body1);
    }


    private Row createRow(FsaInternalApi fsa, String oldSubjectValue, String oldBodyValue) {

        return MessageTemplatesTable.createMessageTemplateRow(fsa, Active.ENABLED,
            templateEntry.getMigratedName(), oldSubjectValue, oldBodyValue, templateEntry.getMigratedDescription());
    }


    /**
     * Both source leaves always appear as source policies; the already-set reason is attached only
     * when migrated is false.
     */
    private void addMigrationGroup(MigrationReport report, String groupId, boolean migrated, Domain domain,
        MIBLeaf sourceSubjectMibNode, MIBLeaf sourceBodyMibNode, SnmpVar oldSubjectValue,
        SnmpVar oldBodyValue, MIBTable targetMibNode, Row newValue) {

        List<Policy> sourcePolicies =
            Arrays.asList(
                createPolicyForLeaf(sourceSubjectMibNode, oldSubjectValue),
                createPolicyForLeaf(sourceBodyMibNode, oldBodyValue));

        List<Policy> targetPolicies = createPoliciesForRow(targetMibNode, newValue);

        if (migrated) {
            report.addMigrated(new PolicyMigrationGroup(groupId, domain, sourcePolicies, targetPolicies));
        }
        else {
            PolicyMigrationGroup group =
                new PolicyMigrationGroup(groupId, domain, sourcePolicies, targetPolicies,
                    targetPolicyIsAlreadySet());

            report.addNotMigrated(group);
        }
    }
}
