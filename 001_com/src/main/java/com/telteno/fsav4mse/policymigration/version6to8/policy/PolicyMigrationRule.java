/*
 * Contract for one migration rule: it names its source OIDs and migrates them for a domain into a
 * report group.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;

import java.util.Set;

public interface PolicyMigrationRule {

    Set<String> getSourceOids();
    void migrate(FsaInternalApi fsa, Domain domain, MigrationReport report, String groupId);

}
