package com.telteno.fsa.product.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionEvent;
import com.telteno.fsa.SessionListener;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.product.ProductManagerPrv;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * PackageManager is
 * Class for tracking packages added or deleted during editing and deleting
 * them when policy data is saved or discarded, or when domains are removed
 
 */
final class PackageManager extends PolicyDataAdapter
                                  implements SessionListener, DomainStructureListener
{
	/**
	 * Tracks package names created or dropped while editing. The real deletion is deferred until
	 * the edit is saved or abandoned.
	 */
	private ProductManagerPrv productManager = null;
	
    private final Vector<String>   addedPackageNameVector = new Vector<String>();
    private final Vector<String>   deletedPackageNameVector = new Vector<String>();
    
    private FsaPrivateApi fsa = null;
    private MIBNode startTableNode = null;

    PackageManager(FsaPrivateApi fsa, ProductManagerPrv productManager, MIBNode startTableNode)
    {
        init(fsa, productManager, startTableNode);
    }

    void init(FsaPrivateApi fsa, ProductManagerPrv productManager, MIBNode startTableNode)
    {
        this.fsa = fsa;
        this.startTableNode = startTableNode;
        this.productManager = productManager;
    }

    /**
     * Duplicates are kept. A name added twice is deleted twice later, and each removePackageName
     * call drops only one occurrence.
     */
    void addPackageName(String packageName, boolean added)
    {
	    if(added == true)
	    {
	    	addedPackageNameVector.add(packageName);
	    }
	    else
	    {
	    	deletedPackageNameVector.add(packageName);
	    }
    }

    void removePackageName(String packageName, boolean added)
    {
	    if(added == true)
	    {
		    addedPackageNameVector.remove(packageName);
	    }
	    else
	    {
	    	deletedPackageNameVector.remove(packageName);
	    }
    }

    // Called when current policy data is actually saved to data base.
    @Override
    public void currentPolicyDataSaved(PolicyDataEvent event)
    {
        // Packages are deleted only after the save has happened, so an unsaved edit never loses a
        // package still in use.
        addedPackageNameVector.clear(); // We should not undo added after saving
	    Enumeration e = deletedPackageNameVector.elements();
	    while(e.hasMoreElements()) {
		    String packageName = e.nextElement().toString();
		    productManager.deletePackage(packageName);
	    }

	    deletedPackageNameVector.clear();
    }

    // Called when current FSAPI session starts
    @Override
    public void sessionStarts(SessionEvent event)
    {
    }

    // Called when current FSAPI session started
    @Override
    public void sessionStarted(SessionEvent event)
    {
    }

    // Called when current FSAPI session status is updated
    @Override
    public void sessionStartStatusUpdate(SessionEvent event)
    {
    }

    // Called when current FSAPI session ends
    @Override
    public void sessionEnds(SessionEvent event)
    {
	// The session ends without a save, so packages created during the edit are deleted. Pending
	// deletions are dropped, which keeps those packages.
	if(addedPackageNameVector.size() != 0)
	{
		Enumeration e = addedPackageNameVector.elements();
	    	while(e.hasMoreElements())
	    	{
			    productManager.deletePackage((String)e.nextElement());
		}
		addedPackageNameVector.clear();
	}
        deletedPackageNameVector.clear();
    }

    // Called when current policy data is actually changed and modify event is sent
    @Override
    public void currentPolicyDataChanged(PolicyDataEvent event)
    {
		// Same cleanup as at session end: the edit was replaced, so its new packages are discarded
		// and its pending deletions are cancelled.
		if(addedPackageNameVector.size() != 0) {
			Enumeration e = addedPackageNameVector.elements();
			while(e.hasMoreElements()) {
				productManager.deletePackage((String)e.nextElement());
			}
			addedPackageNameVector.clear();
		}
		deletedPackageNameVector.clear();
    }

    // Called when domains are moved
    @Override
    public void domainsMoved(DomainStructureEvent removeEvent,
                             DomainStructureEvent insertEvent)
    {
		// do nothing
    }

    // Called when domains are changed
    @Override
    public void domainsChanged(DomainStructureEvent event)
    {
		// do nothing
    }

    // Called when domains will be removed - need to delete packages which was
    // deleted by domain removal
    @Override
    public void domainsRemoving(DomainStructureEvent event)
    {
		List<? extends Domain> deletedDomains = event.getChildren();
		// A null child list means the parent domain itself is the one being removed.
		if (deletedDomains == null)
		{
			deletedDomains =
					Collections.singletonList(event.getParent());
		}

		// Every policy data set is scanned, so packages referenced from any of them are deleted.
		for (PolicyData policyData : fsa.getPolicyManager().getPolicyDatas())
		{
			for (Domain deletedDomain : deletedDomains)
			{
				traceDomainsForDeletedPackage(deletedDomain, policyData);
			}
		}
    }

	private void traceDomainsForDeletedPackage(Domain deletedDomain, PolicyData policyData)
	{
		// Children are handled before their parent, depth first. For example, with three children
		// the indices visited are 2, 1, 0.
		int i = deletedDomain.getChildCount();
		while (--i >= 0)
		{
			Domain child = deletedDomain.getChildAt(i);
			traceDomainsForDeletedPackage(child, policyData);
		}

		// DO_NOT_CREATE_TABLE makes a domain without its own start table return null, and that
		// domain is skipped.
		RITable deletedDomainStartTable =
		   fsa.getPolicyManager().getPolicyTable(deletedDomain,
				 startTableNode.getNumberedOidString(), PolicyManager.CreateTable.DO_NOT_CREATE_TABLE, policyData);
		if(deletedDomainStartTable != null)
		{
			// Only rows defined by this domain delete packages. Inherited rows belong to an
			// ancestor, whose packages must survive. All rows are cleared afterwards.
			int rowIndex = deletedDomainStartTable.size();
			while(--rowIndex >= 0)
			{
				if(!deletedDomainStartTable.isRowInheritedAt(rowIndex))
				{
					deletePackage(deletedDomainStartTable.rowAt(rowIndex));
				}
			}
			deletedDomainStartTable.removeAllRows();
		}
	}
    
    public void deletePackage(Row startRow)
    {
		// Field 1 of a start table row holds the package name.
		String packageName = startRow.fieldAt(1).toString();
		productManager.deletePackage(packageName);
    }

    // Called when domains have been inserted
    @Override
    public void domainsInserted(DomainStructureEvent event)
    {
        // do nothing
    }

    // Called when domains have been removed
    @Override
    public void domainsRemoved(DomainStructureEvent event)
    {
        // do nothing
    }

    // Called before the domain structure is changed
    @Override
    public void domainStructureWillBeChanged(DomainStructureEvent event)
    {
        // do nothing
    }

    // Called after the domain structure has changed
    @Override
    public void domainStructureChanged(DomainStructureEvent event)
    {
        // do nothing
    }
}
