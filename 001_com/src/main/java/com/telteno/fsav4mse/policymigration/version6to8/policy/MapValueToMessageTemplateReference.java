/*
 * Mapping rule that points a target setting at a message template: whatever the old values are,
 * mapValue looks up the one configured table entry in the message templates table and returns the
 * template name it finds as an SNMP string.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.MessageTemplatesTable;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MapValueToMessageTemplateReference extends AbstractValueMappingRule {

    private final String sourceSubjectOid;
    private final String sourceBodyOid;
    private final TableEntry tableEntry;


    MapValueToMessageTemplateReference(String sourceSubjectOid, String sourceBodyOid, TableEntry tableEntry,
            List<String> targetOids) {
        // Only the subject OID goes to the base class, while getSourceOids reports both the
        // subject and the body OID.
        super(sourceSubjectOid, targetOids);
        // The entry's migrated and default names are both checked for null when the rule is
        // created, not later during migration.
        AssertUtils.checkParamIsNotNull(tableEntry.getMigratedName());
        AssertUtils.checkParamIsNotNull(tableEntry.getDefaultName());
        this.sourceSubjectOid = sourceSubjectOid;
        this.sourceBodyOid = sourceBodyOid;
        this.tableEntry = tableEntry;
    }


    public Set<String> getSourceOids() {
        return new HashSet<String>(Arrays.asList(sourceSubjectOid, sourceBodyOid));
    }


    @Override
    protected SnmpVar mapValue(FsaInternalApi fsa, Domain domain, List<SnmpVar> oldValues) {
        RITable table = PolicyUtils.getTable(fsa, domain, "1.3.6.1.4.1.2213.20.1.100.40.20");
        MessageTemplatesTable templatesTable = new MessageTemplatesTable(table);
        String templateName = templatesTable.findTableEntry(tableEntry);
        return PolicyUtils.snmpString(templateName);
    }

}
