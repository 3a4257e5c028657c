package com.telteno.fsa.policy;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Transaction that creates a new policy data, named newPolicyDataName with the lowest free id, and
 * makes it current. It can also remove replacedPolicyData. Storage then receives the new metainfo,
 * the policy data files copied from the old current data to the new one, and optionally the domain
 * tree. The old and new policy data stay readable through the getters after perform.
 */
final class CurrentPolicyDataCopyingTransaction extends DomainDbTransaction
{
	private final Set policyDataFiles;
	private final Map policyDataMap;
	private final PolicyDataSavingObserver observer;
	private final boolean saveDomainsOnNextSave;
	private final PolicyData replacedPolicyData;
	private final String newPolicyDataName;
	/**
	 * Set only after the new data has been made current and added. Rollback therefore skips those
	 * steps if id creation or construction failed first.
	 */
	private boolean rollbackNeeded = false;
	private PolicyData oldPolicyData;
	private PolicyData newPolicyData = null;

	CurrentPolicyDataCopyingTransaction(FsaPrivateApi fsa,
			Set policyDataFiles, Map policyDataMap,
			boolean saveDomainsOnNextSave,
			PolicyDataSavingObserver observer,
			PolicyData replacedPolicyData, String newPolicyDataName)
	{
		super(fsa);
		this.policyDataFiles = policyDataFiles;
		this.policyDataMap = policyDataMap;
		this.observer = observer;
		this.saveDomainsOnNextSave = saveDomainsOnNextSave;
		this.replacedPolicyData = replacedPolicyData;
		this.newPolicyDataName = newPolicyDataName;
	}

	@Override
	protected int[] getPackageTypes()
	{
		return new int[] {
					PackageTypes.DOMAIN_DB_METAINFO,
					PackageTypes.DOMAIN_DB_POLICY_DATA_FILE,
					PackageTypes.DOMAIN_DB_DOMAIN_FILE
				};
	}

	@Override
	protected void saveMemoryDataBeingChanged()
	{
		oldPolicyData = fsa.getPolicyManagerPrv().getCurrentPolicyData();
	}
	
	@Override
	protected void performChangesInMemory()
	{
		long newPolicyDataID = createNewPolicyDataID();
		newPolicyData = new PolicyDataImpl(newPolicyDataName, newPolicyDataID);
		fsa.getPolicyManagerPrv().setCurrentPolicyData(newPolicyData);
		fsa.getPolicyManagerPrv().addPolicyData(newPolicyData);
		rollbackNeeded = true;
		// The replaced data is dropped from the manager's list after the new data is in place.
		if(replacedPolicyData != null)
		{
			fsa.getPolicyManagerPrv().removePolicyData(replacedPolicyData);
		}
	}

	@Override
	protected void rollbackChangesInMemory()
	{
		if(rollbackNeeded)
		{
			fsa.getPolicyManagerPrv().setCurrentPolicyData(oldPolicyData);
			fsa.getPolicyManagerPrv().removePolicyData(newPolicyData);
		}
		// A non-null replaced data is added back on any rollback.
		if(replacedPolicyData != null)
		{
			fsa.getPolicyManagerPrv().addPolicyData(replacedPolicyData);
		}
	}

	@Override
	protected void saveChangesToStorage() throws IOException
	{
		// Files of the replaced data are deleted before the new metainfo and files are written.
		deletePolicyDataFiles();
		getDomainDbSaver().saveMetainfo(createMetainfo());
		// Passes the old current data as source and the new current data as target. A null
		// observer and the given file set and map are handed straight to the saver.
		getDomainDbSaver().savePolicyDataFiles(false, oldPolicyData,
						fsa.getPolicyManagerPrv().getCurrentPolicyData(),
						policyDataFiles, policyDataMap, observer);
		if(saveDomainsOnNextSave)
		{
			getDomainDbSaver().saveDomainTree(fsa.getDomainManagerPrv().getRootDomain());
		}
	}

	private void deletePolicyDataFiles() throws IOException
	{
		if(replacedPolicyData != null)
		{
			getDomainDbSaver().deletePolicyDataFiles(replacedPolicyData, policyDataFiles);
		}
	}

	/**
	 * Null until perform has run saveMemoryDataBeingChanged.
	 */
	PolicyData getOldPolicyData()
	{
		return oldPolicyData;
	}

	/**
	 * Null until performChangesInMemory has run.
	 */
	PolicyData getNewPolicyData()
	{
		return newPolicyData;
	}
}

//
// EOF
//
