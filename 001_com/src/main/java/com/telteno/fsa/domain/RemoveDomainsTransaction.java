/*
 * Removes a list of domains from the domain tree inside a domain database transaction.
 * saveMemoryDataBeingChanged notifies the observer, records the policy-distributed flag and maps
 * each removed domain to its current parent, rejecting any domain without one.
 * saveChangesToStorage deletes each domain's package directory, removes the given child indices
 * from every parent in the map and saves those parents, clears the policy-distributed flag if any
 * removed domain held hosts, and saves the metainfo. performChangesInMemory is empty, so the tree
 * only changes during the storage step. rollbackChangesInMemory restores the recorded parent links
 * and the flag.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.util.IntList;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.DirectoryTypes;
import com.telteno.fsa.comm.PackageDirectory;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.policy.DomainDbTransaction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RemoveDomainsTransaction extends DomainDbTransaction {
    private List removedDomains;
    private DomainOperationObserver operationObserver;
    private boolean oldPolicyDistributedState;
    /**
     * Filled in saveMemoryDataBeingChanged and read back in rollbackChangesInMemory to reset each
     * removed domain's parent.
     */
    Map childrenToParents;
    /**
     * Supplied by the caller with an IntList of child indices per parent; saveChangesToStorage
     * replaces each value with the int array it passed to removeChildren.
     */
    Map parentToChildIndices;

    RemoveDomainsTransaction(FsaPrivateApi fsa, List removedDomains, Map parentToChildIndices, DomainOperationObserver operationObserver) {
        super(fsa);
        this.operationObserver = operationObserver;
        this.removedDomains = removedDomains;
        this.parentToChildIndices = parentToChildIndices;
    }

    protected int[] getPackageTypes() {
        return new int[] { PackageTypes.DOMAIN_DB_METAINFO, PackageTypes.DOMAIN_DB_DOMAIN_FILE, PackageTypes.DOMAIN_DB_POLICY_DATA_FILE };
    }

    protected void saveMemoryDataBeingChanged() {
        operationObserver.domainOperationTransactionStarted();
        oldPolicyDistributedState = fsa.getPolicyManagerPrv().isPolicyDistributed();
        // Initial capacity is one and a half times the list size, e.g. 10 removed domains give 10
        // + 5 = 15.
        childrenToParents = new HashMap(removedDomains.size() + removedDomains.size()/2);
        for (Iterator domainIterator = removedDomains.iterator(); domainIterator.hasNext();) {
            final Domain domain = (Domain)domainIterator.next();
            final SuperDomain parent = domain.getParent();
            // A null parent throws before any directory is deleted, after the observer has already
            // been told the transaction started.
            if (parent == null) {
                throw new IllegalArgumentException("domain " + domain + " has no parent; it's either a root domain or is not in the domain tree");    // @TODO test this
            }
            childrenToParents.put(domain, domain.getParent());
        }
    }

    protected void performChangesInMemory() {}

    protected void saveChangesToStorage() throws IOException {
        boolean someHostsHaveBeenRemoved = false;
        for (Iterator domainIterator = removedDomains.iterator(); domainIterator.hasNext();) {
            final Domain domain = (Domain)domainIterator.next();
            // Accumulates with OR, so one host-bearing domain among the removed ones is enough to
            // reset policy distribution later.
            someHostsHaveBeenRemoved |= domain.containsHosts();
            final PackageDirectory dir = fsa.getCommManager().getPackageDirectory(DirectoryTypes.FsaDomainsDirID, fsa.getDomainManagerPrv().getDomainDirectoryIdentities(domain));
            dir.delete();
            operationObserver.domainOperationDomainProcessed(domain);
        }

        // Remove the deleted children from their superdomains and set the new children arrays on those superdomains.
        for (Iterator parentIterator = parentToChildIndices.keySet().iterator(); parentIterator.hasNext();) {
            final SuperDomain parent = (SuperDomain)parentIterator.next();
            final IntList childIndices = (IntList)parentToChildIndices.get(parent);
            final int[] indexes = childIndices.toIntArray();
            parent.removeChildren(indexes);
            // From here the map's value for this parent is the int array, not the IntList, so the
            // IntList cast above holds only on the first pass over the map.
            parentToChildIndices.put(parent, indexes);  // store the indexes as an int array
            getDomainDbSaver().saveDomain(parent);    // @TODO !!! this is dynamism-unaware code. if new domain types will ever be introduced, hosts couldn't be saved like this
            operationObserver.domainOperationDomainProcessed(parent);
        }

        // Policy distribution is cleared only when hosts were removed; removing domains without
        // hosts leaves the flag as it was.
        if (someHostsHaveBeenRemoved) {
            fsa.getPolicyManagerPrv().setPolicyDistributed(false);
        }
        getDomainDbSaver().saveMetainfo(createMetainfo());
        operationObserver.domainOperationMetainfoSaved();
    }

    protected void rollbackChangesInMemory() {
        for (Iterator domainIterator = childrenToParents.keySet().iterator(); domainIterator.hasNext();) {
            final Domain domain = (Domain)domainIterator.next();
            domain.setParent((SuperDomain)childrenToParents.get(domain));
        }
        fsa.getPolicyManagerPrv().setPolicyDistributed(oldPolicyDistributedState);
    }
}
