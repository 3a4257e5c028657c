/*
 * Row converter, used through its single INSTANCE, that builds a target row from the target
 * table's defaults and carries over only the first field of the old row.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.List;

public final class MailboxRowConverter implements RowConverter {

    public static final MailboxRowConverter INSTANCE = new MailboxRowConverter();


    private MailboxRowConverter() {
    }


    public Row convert(FsaInternalApi fsa, Domain domain, RITable targetTable, Row oldRow,
            List<Policy> migratedTargetPolicies, List<Policy> notMigratedTargetPolicies) {
        // Fields other than index 0 keep the table defaults, and the two policy lists passed in
        // are left untouched.
        Row newRow = targetTable.createRowWithDefaults();
        // Copy the first field from the old row
        SnmpVar field = oldRow.fieldAt(0);
        newRow.setFieldAt(field, 0);

        return newRow;
    }

}
