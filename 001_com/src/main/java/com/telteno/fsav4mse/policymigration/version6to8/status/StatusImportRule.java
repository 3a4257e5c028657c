package com.telteno.fsav4mse.policymigration.version6to8.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaInternalApi;

import java.util.Set;

/**
 * Rule to import a status to a new setting.
 */
public interface StatusImportRule {
    /**
     * Returns all the setting OIDs this rule needs to migrate
     *
     * @return setting oids
     */
    Set<String> getSourceOids();

    /**
     * Migrates the settings of a domain.
     *
     * @param fsa fsa object
     * @param host the domain to migrate
     */
    void migrate(FsaInternalApi fsa, Host host);
}
