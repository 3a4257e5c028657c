/*
 * Base for changes to the domain database. Each change is made in memory and saved to storage
 * inside a comm manager transaction. perform calls the subclass hooks in a fixed order: capture
 * the old state, start the transaction for the subclass's package types, change memory, save,
 * commit. An IOException or RuntimeException aborts the transaction and calls the rollback hook
 * before being rethrown. Subclasses share one lazily created DomainDbSaver and build metainfo and
 * new ids from the policy and domain managers.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.state.ProgramState;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.domain.DomainDbSaver;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>	This is base class for domain db related transactions.
 * 		Changes are made in memory and saved to storage inside a
 * 		comm manager transaction; on failure the transaction is
 * 		aborted and the in-memory changes are rolled back.
 */

public abstract class DomainDbTransaction
{
	protected final FsaPrivateApi fsa;
	private DomainDbSaver domainDbSaver = null;

	public DomainDbTransaction(FsaPrivateApi fsa)
	{
		if(fsa == null)
		{
			throw new NullPointerException();
		}
		this.fsa = fsa;
	}

	public void perform() throws IOException
	{
		// Runs before the comm transaction starts and outside the try, so a failure here neither
		// starts nor aborts a transaction and calls no rollback hook.
		saveMemoryDataBeingChanged();
		CommManagerPrv commManager = fsa.getCommManagerPrv();
		try
		{
			commManager.startTransaction(null,
					(Object[][]) null,
					getPackageTypes());
 			performChangesInMemory();
	 		saveChangesToStorage();
 			commManager.commitTransaction();
 		}
 		catch(IOException ex)
 		{
			rollback();
			throw ex;
 		}
 		catch(RuntimeException ex)
 		{
			rollback();
			throw ex;
 		}
	}

	private void rollback()
	{
		// The comm transaction is aborted before the in-memory state is restored.
		fsa.getCommManagerPrv().abortTransaction();
		rollbackChangesInMemory();
	}

	protected abstract int[] getPackageTypes();

	protected abstract void saveMemoryDataBeingChanged();

	protected abstract void performChangesInMemory();

	protected abstract void rollbackChangesInMemory();

	protected abstract void saveChangesToStorage() throws IOException;

	/**
	 * Created on first use and reused for the rest of this transaction. The deleted and saved file
	 * lists therefore reflect every save made through it.
	 */
	protected final DomainDbSaver getDomainDbSaver()
	{
		if(domainDbSaver == null)
		{
			domainDbSaver = new DomainDbSaver(fsa);
		}
		return domainDbSaver;
	}

	protected final List<PolicyDataFile> getDeletedPolicyDataFiles()
	{
		return getDomainDbSaver().getDeletedPolicyDataFiles();
	}

	protected List<PolicyDataFile> getSavedPolicyDataFiles()
	{
		return getDomainDbSaver().getSavedPolicyDataFiles();
	}

	protected ProgramState createMetainfo()
	{
		ProgramState metainfo = new ProgramState();
		metainfo.setPolicyDataList(fsa.getPolicyManagerPrv().getPolicyDatas());
		// The active policy data is optional; without one, no active id is set.
		PolicyData activePolicyData = fsa.getPolicyManagerPrv().getActivePolicyData();
		if(activePolicyData != null)
		{
			metainfo.setActivePolicyDataID(activePolicyData.getId());
		}
		// Current policy data must be non-null here, as its id is read directly.
		metainfo.setCurrentPolicyDataID(fsa.getPolicyManagerPrv().getCurrentPolicyData().getId());
		// The flag stored is the negation of isCurrentPolicyDataNew.
		metainfo.setCurrentPolicyDataAdded(!fsa.getPolicyManagerPrv().isCurrentPolicyDataNew());
		metainfo.setPolicyDistributed(fsa.getPolicyManagerPrv().isPolicyDistributed());
		metainfo.setRootDomainID(fsa.getDomainManagerPrv().getRootDomain().getID());
		metainfo.setMaxDomainID(fsa.getDomainManagerPrv().getMaxDomainId());
		return metainfo;
	}

	/**
	 * Collects the ids of all policy data plus the current one, which is appended even if it is
	 * already in the set. Each id is parsed as base-36. A non-base-36 id throws
	 * NumberFormatException.
	 */
	protected long createNewPolicyDataID()
	{
		Set<PolicyData> policyDatas = fsa.getPolicyManagerPrv().getPolicyDatas();
		int policyDataCount = policyDatas.size() + 1;
		String[] policyDataIds = new String[policyDataCount];
		int index = 0;
		Iterator<PolicyData> iterator = policyDatas.iterator();
		while(iterator.hasNext())
		{
			PolicyData policyData = iterator.next();
			policyDataIds[index++] = policyData.getId();
		}
		policyDataIds[policyDataCount - 1] = fsa.getPolicyManagerPrv().getCurrentPolicyData().getId();

		// Smallest non-negative id not used by any existing policy data (ids are base-36 strings)
		long newID = 0;
		// Each time a candidate is taken, the scan restarts with the next number. Example: ids
		// "0", "1", "3" parse to 0, 1, 3. Candidate 0 is found, then 1 is found, then 2 matches
		// none, so 2 is returned.
		nextPolicyDataId:
		while(true)
		{
			int i = policyDataCount;
			while(--i >= 0)
			{
				long id = Long.parseLong(policyDataIds[i], 36);
				if(id == newID)
				{
					newID++;
					continue nextPolicyDataId;
				}
			}
			break nextPolicyDataId;
		}
		return newID;
	}
}
