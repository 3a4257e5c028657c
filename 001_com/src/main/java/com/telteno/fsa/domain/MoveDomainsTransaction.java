/*
 * Moves a list of domains under a new parent superdomain inside a domain database transaction that
 * covers the metainfo, domain file and policy data package types. saveMemoryDataBeingChanged
 * records the policy-distributed flag and performChangesInMemory clears it. saveChangesToStorage
 * re-parents each domain, moves its package directory, then saves the new parent, every old parent
 * and the metainfo, reporting each step to the observer. rollbackChangesInMemory puts the flag
 * back and resets each child to the old parent given in the caller's map.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.DirectoryTypes;
import com.telteno.fsa.comm.PackageDirectory;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.policy.DomainDbTransaction;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MoveDomainsTransaction extends DomainDbTransaction {
    private DomainOperationObserver operationObserver;
    /**
     * Value of isPolicyDistributed captured before the change, written back by
     * rollbackChangesInMemory.
     */
    private boolean oldPolicyDistributedState;
    private List domains;
    private SuperDomain newParent;
    /**
     * Keys are the old SuperDomain parents and values are Lists of their moved children; used both
     * to save each old parent and to undo the move.
     */
    private Map oldParentsToChildren;

    MoveDomainsTransaction(FsaPrivateApi fsa, List domains, SuperDomain newParent, Map oldParentsToChildren, DomainOperationObserver operationObserver) {
        super(fsa);
        this.operationObserver = operationObserver;
        this.domains = domains;
        this.newParent = newParent;
        this.oldParentsToChildren = oldParentsToChildren;
    }

    protected int[] getPackageTypes() {
        return new int[] {PackageTypes.DOMAIN_DB_METAINFO, PackageTypes.DOMAIN_DB_DOMAIN_FILE, PackageTypes.DOMAIN_DB_POLICY_DATA_FILE};
    }

    protected void saveMemoryDataBeingChanged() {
        oldPolicyDistributedState = fsa.getPolicyManagerPrv().isPolicyDistributed();
    }

    protected void performChangesInMemory() {
        fsa.getPolicyManagerPrv().setPolicyDistributed(false);
    }

    protected void saveChangesToStorage() throws IOException {
        operationObserver.domainOperationTransactionStarted();
        final DomainDbSaver domainDbSaver = getDomainDbSaver();
        for (Iterator domainIterator = domains.iterator(); domainIterator.hasNext();) {
            final Domain domain = (Domain)domainIterator.next();
            // The source directory is looked up while the domain still has its old parent and the
            // target only after setParent, so the two identity lookups give the old and new
            // locations that moveTo joins.
            final PackageDirectory source = fsa.getCommManager().getPackageDirectory(DirectoryTypes.FsaDomainsDirID, fsa.getDomainManagerPrv().getDomainDirectoryIdentities(domain));
            domain.setParent(newParent);
            final PackageDirectory target = fsa.getCommManager().getPackageDirectory(DirectoryTypes.FsaDomainsDirID, fsa.getDomainManagerPrv().getDomainDirectoryIdentities(domain));
            source.moveTo(target);
            operationObserver.domainOperationDomainProcessed(domain);
        }

        // @TODO this code is dynamism-unaware: if new domain types will ever be introduced, at least hosts couldn't be saved like this
        domainDbSaver.saveDomain(newParent);
        operationObserver.domainOperationDomainProcessed(newParent);
        for (Iterator oldParentIterator = oldParentsToChildren.keySet().iterator(); oldParentIterator.hasNext();) {
            final SuperDomain oldParent = (SuperDomain)oldParentIterator.next();
            domainDbSaver.saveDomain(oldParent);
            operationObserver.domainOperationDomainProcessed(oldParent);
        }

        domainDbSaver.saveMetainfo(createMetainfo());
        operationObserver.domainOperationMetainfoSaved();
    }

    protected void rollbackChangesInMemory() {
        fsa.getPolicyManagerPrv().setPolicyDistributed(oldPolicyDistributedState);
        cancelMoving();
    }

    private void cancelMoving() {
        for (Iterator entryIterator = oldParentsToChildren.entrySet().iterator(); entryIterator.hasNext();) {
            final Map.Entry entry = (Map.Entry)entryIterator.next();
            final SuperDomain oldParent = (SuperDomain)entry.getKey();
            final List children = (List)entry.getValue();
            // Walks each child list from the last index down, e.g. size 3 gives 2, 1, 0; the order
            // has no effect because each child only gets its parent reset.
            for (int index = children.size(); --index >= 0;) {
                final Domain domain = (Domain)children.get(index);
                domain.setParent(oldParent);
            }
        }
    }
}
