/*
 * Holds, in final fields, a flag telling whether a match list was migrated and the row that
 * results, which is required to be non-null.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.common.lang.AssertUtils;

final class MatchListMigrationResult {

    private final boolean migrated;
    private final Row resultingRow;


    MatchListMigrationResult(boolean migrated, Row resultingRow) {
        AssertUtils.checkParamIsNotNull(resultingRow);
        this.migrated = migrated;
        this.resultingRow = resultingRow;
    }


    public boolean isMigrated() {
        return migrated;
    }


    public Row getResultingRow() {
        return resultingRow;
    }
}
