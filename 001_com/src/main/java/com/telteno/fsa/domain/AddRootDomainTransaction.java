package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.state.ProgramState;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.policy.DomainDbTransaction;

import java.io.IOException;

/**
 * A class to perform "add root domain" operation in a transaction.
 * 
 */
final class AddRootDomainTransaction extends DomainDbTransaction {
    private SuperDomain rootDomain;
    private ProgramState metainfo;

    private boolean oldPolicyDistributedState;
    private SuperDomain oldRootDomain;
    private long oldMaxDomainId;

    /**
     * Constructs a new instance of this class
     * 
     * @param fsa
     *            Non-<code>null</code> {@link FsaPrivateApi} object
     * @param newRootDomain
     *            New root domain. This instance will be used as the new root domain
     * @param metainfo
     *            The program state to be updated with the new root domain and maximum domain ID and
     *            saved by this transaction. Must not be <code>null</code>.
     */
    public AddRootDomainTransaction(FsaPrivateApi fsa, SuperDomain newRootDomain, ProgramState metainfo) {
        super(fsa);
        this.rootDomain = newRootDomain;
        this.metainfo = metainfo;
    }

    @Override
    protected int[] getPackageTypes() {
        return new int[] { PackageTypes.DOMAIN_DB_METAINFO, PackageTypes.DOMAIN_DB_DOMAIN_FILE };
    }

    @Override
    protected void saveMemoryDataBeingChanged() {
        // Snapshot of everything performChangesInMemory changes, used by rollbackChangesInMemory.
        oldPolicyDistributedState = fsa.getPolicyManagerPrv().isPolicyDistributed();
        oldMaxDomainId = fsa.getDomainManagerPrv().getMaxDomainId();
        oldRootDomain = fsa.getDomainManagerPrv().getRootDomain();
    }

    @Override
    protected void performChangesInMemory() {
        // Only the root itself gets an ID here; unlike AddDomainsTransaction, its descendants are
        // not renumbered.
        rootDomain.assignID(fsa.getDomainManagerPrv().generateNextDomainId());

        fsa.getDomainManagerPrv().setRootDomain(rootDomain);
        // A new root always marks the policy as not distributed.
        fsa.getPolicyManagerPrv().setPolicyDistributed(false);
    }

    @Override
    protected void saveChangesToStorage() throws IOException {
        getDomainDbSaver().saveDomainTree(rootDomain);

        // Read after generateNextDomainId ran, so the saved maximum already includes the root's
        // ID.
        metainfo.setMaxDomainID(fsa.getDomainManagerPrv().getMaxDomainId());
        metainfo.setRootDomainID(rootDomain.getID());
        getDomainDbSaver().saveMetainfo(metainfo);
    }

    @Override
    protected void rollbackChangesInMemory() {
        fsa.getPolicyManagerPrv().setPolicyDistributed(oldPolicyDistributedState);
        fsa.getDomainManagerPrv().setMaxDomainId(oldMaxDomainId);
        // The previous root is put back even if the new one was already set in memory.
        fsa.getDomainManagerPrv().setRootDomain(oldRootDomain);
    }
}
