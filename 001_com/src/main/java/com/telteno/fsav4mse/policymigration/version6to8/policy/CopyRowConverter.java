/*
 * Stateless row converter that copies each field of the old row, by position, into a new row
 * created with the target table's defaults. It adds nothing to the report lists and is shared
 * through INSTANCE.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.List;

final class CopyRowConverter implements RowConverter {

    public static final CopyRowConverter INSTANCE = new CopyRowConverter();

    private CopyRowConverter() {
    }

    @Override
    public Row convert(FsaInternalApi fsa, Domain domain, RITable targetTable, Row oldRow,
        List<Policy> migratedTargetPolicies, List<Policy> notMigratedTargetPolicies) {
        // Because the new row starts from defaults, target columns beyond oldRow.size() keep their
        // defaults. The target must have at least as many columns as the old row.
        Row newRow = targetTable.createRowWithDefaults();
        for (int i = 0; i < oldRow.size(); i++) {
            SnmpVar field = oldRow.fieldAt(i);
            newRow.setFieldAt(field, i);
        }
        return newRow;
    }
}
