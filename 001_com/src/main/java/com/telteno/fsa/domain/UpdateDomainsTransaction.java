/*
 * Saves a given set of already-changed domains, then the metainfo, in a domain database
 * transaction over the metainfo and domain file package types. No in-memory state is captured or
 * changed.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.policy.DomainDbTransaction;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

final class UpdateDomainsTransaction extends DomainDbTransaction {
    private Set domains;

    public UpdateDomainsTransaction(FsaPrivateApi fsa, Set domains) {
        super(fsa);
        this.domains = domains;
    }

    protected int[] getPackageTypes() {
        return new int[] { PackageTypes.DOMAIN_DB_METAINFO, PackageTypes.DOMAIN_DB_DOMAIN_FILE };
    }

    protected void saveMemoryDataBeingChanged() {}

    protected void performChangesInMemory() {}

    protected void saveChangesToStorage() throws IOException {
        for (Iterator iter = domains.iterator(); iter.hasNext();) {
            Domain domain = (Domain)iter.next();
            getDomainDbSaver().saveDomain(domain);
        }
        getDomainDbSaver().saveMetainfo(createMetainfo());
    }

    /**
     * With nothing to restore in memory, rollback instead sets the policy manager's flag to save
     * domains on its next save.
     */
    protected void rollbackChangesInMemory() {
        fsa.getPolicyManagerPrv().setSaveDomainsOnNextSave(true);
    }
}
