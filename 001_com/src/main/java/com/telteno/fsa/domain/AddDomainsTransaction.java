package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.policy.DomainDbTransaction;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

/**
 * A class to perform a multi-level "add domains" operation in a transaction. This class performs the actual
 * work of adding domains in a transaction. The {@link AddDomainsOperation} object holds
 * the input and output data of the operation. To define the operation, you
 * need to specify which domains will be added to which domain (or domains). To check the operation
 * result, you can inspect the domains and check which of them were added, and see the reason why
 * certain domains were not added.
 * 
 */
final class AddDomainsTransaction extends DomainDbTransaction {
    private AddDomainsOperation operation;
    /**
     * Notified when the transaction starts, after each saved domain, and after the metainfo is
     * saved.
     */
    private DomainOperationObserver operationObserver;

    /**
     * Snapshots used by rollbackChangesInMemory to restore in-memory state.
     */
    private boolean oldPolicyDistributedState;
    private long oldMaxDomainId;

    /**
     * Constructs a new instance of this class
     * 
     * @param fsa
     *            Non-<code>null</code> {@link FsaPrivateApi} object
     * @param operation
     *            A set of operation parameters. These parameters are also used to record the operation results
     *            back to the caller. Must not be <code>null</code>.
     * @param operationObserver
     *            An observer which will get notified at the appropriate moments in time during this operation.
     *            Must not be <code>null</code>.
     */
    public AddDomainsTransaction(FsaPrivateApi fsa, AddDomainsOperation operation, DomainOperationObserver operationObserver) {
        super(fsa);
        this.operation = operation;
        this.operationObserver = operationObserver;
    }

    @Override
    protected int[] getPackageTypes() {
        return new int[] { PackageTypes.DOMAIN_DB_METAINFO, PackageTypes.DOMAIN_DB_DOMAIN_FILE };
    }

    @Override
    protected void saveMemoryDataBeingChanged() {
        // The observer hears of the start before any state is read or changed.
        this.operationObserver.domainOperationTransactionStarted();

        oldPolicyDistributedState = fsa.getPolicyManagerPrv().isPolicyDistributed();
        // generateNextDomainId advances the maximum ID during the in-memory step, so rollback
        // needs this value.
        oldMaxDomainId = fsa.getDomainManagerPrv().getMaxDomainId();
    }

    @Override
    protected void performChangesInMemory() {
        Iterator<SuperDomain> iTargets = operation.getTargets().iterator();
        while (iTargets.hasNext()) {
            SuperDomain parent = iTargets.next();
            Iterator<Domain> iDomains = operation.getDomainsToAdd(parent).iterator();
            while (iDomains.hasNext()) {
                Domain child = iDomains.next();
                // The whole subtree is renumbered before it is attached to the new parent.
                assignDomainIDsToSubtree(child);
                child.initParent(parent);
                parent.addChild(child);
                // Runs after attaching so the child takes the cut state and properties of its new
                // parent.
                inheritParentState(operation, parent, child);
            }

            // We have added one or more child domains so now we need to re-sort to take this into account
            parent.sort();
        }
    }

    // Assigns domain IDs to the whole subtree. Does not care about sorting
    private void assignDomainIDsToSubtree(Domain domain) {
        domain.assignID(fsa.getDomainManagerPrv().generateNextDomainId());
        // Children are visited from last to first, depth first. Example: a domain with leaf
        // children A and B gets n, B gets n+1 and A gets n+2.
        for (int i = domain.getChildCount(); --i >= 0;) {
            assignDomainIDsToSubtree(domain.getChildAt(i));
        }
    }

    private void inheritParentState(AddDomainsOperation operation, SuperDomain parent, Domain child) {
        //use the same cut status as the parent
        inheritCutState(parent, child);

        if (operation.isAutochangingPropertiesAllowed()) {
            inheritAutoupdateProperties(parent, child);
            normalizeWinsName(child);
        }
    }

    private void inheritCutState(Domain parent, Domain child) {
        // Applied down the whole subtree, so nested domains follow the new parent, not their
        // previous one.
        child.setCut(parent.isCut());

        for (int i = child.getChildCount(); --i >= 0;) {
            inheritCutState(child, child.getChildAt(i));
        }
    }

    private void inheritAutoupdateProperties(Domain parent, Domain child) {
        child.setAutoupdateProperties(parent.getAutoupdateProperties());

        for (int i = child.getChildCount(); --i >= 0;) {
            inheritAutoupdateProperties(child, child.getChildAt(i));
        }
    }

    private void normalizeWinsName(Domain domain) {
        if (domain instanceof Host) {
            Host host = (Host) domain;
            String winsName = host.getWINSName();
            if (winsName != null) {
                // A fixed locale keeps lowercasing independent of the default locale, where for
                // example Turkish maps "I" differently.
                host.setWINSName(winsName.toLowerCase(Locale.ENGLISH));
            }
        }

        for (int i = domain.getChildCount(); --i >= 0;) {
            normalizeWinsName(domain.getChildAt(i));
        }
    }

    @Override
    protected void saveChangesToStorage() throws IOException {
        boolean someHostsBeingAdded = false;

        Iterator<SuperDomain> iTargets = operation.getTargets().iterator();
        while (iTargets.hasNext()) {
            SuperDomain parent = iTargets.next();
            Iterator<Domain> iDomains = operation.getDomainsToAdd(parent).iterator();
            while (iDomains.hasNext()) {
                Domain child = iDomains.next();
                // Any host anywhere in any added subtree is enough to clear the policy distributed
                // flag below.
                someHostsBeingAdded |= isHostOrContainsHosts(child);
                getDomainDbSaver().saveDomainTree(child);
                operationObserver.domainOperationDomainProcessed(child);
            }

            // Each parent is saved once, after all of its new children.
            getDomainDbSaver().saveDomain(parent);
            operationObserver.domainOperationDomainProcessed(parent);
        }

        if (someHostsBeingAdded) {
            fsa.getPolicyManagerPrv().setPolicyDistributed(false);
        }

        getDomainDbSaver().saveMetainfo(createMetainfo());
        operationObserver.domainOperationMetainfoSaved();
    }

    private boolean isHostOrContainsHosts(Domain domain) {
        // Every non-Host is cast to SuperDomain; any other Domain type throws ClassCastException.
        return (domain instanceof Host) || ((SuperDomain) domain).containsHosts();
    }

    @Override
    protected void rollbackChangesInMemory() {
        // Covers the children of every target. Restoring the maximum ID below lets the same IDs be
        // generated again.
        Iterator<Domain> iDomains = operation.getDomainsToAdd().iterator();
        while (iDomains.hasNext()) {
            Domain domain = iDomains.next();
            domain.setParent(null);
        }
        fsa.getPolicyManagerPrv().setPolicyDistributed(oldPolicyDistributedState);
        fsa.getDomainManagerPrv().setMaxDomainId(oldMaxDomainId);
    }
}
