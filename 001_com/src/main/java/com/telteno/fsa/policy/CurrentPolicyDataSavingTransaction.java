package com.telteno.fsa.policy;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Transaction that saves the current policy data's files, optionally the domain tree, and the
 * metainfo. The in-memory hooks are empty, so a failure only aborts the comm transaction.
 */
final class CurrentPolicyDataSavingTransaction extends DomainDbTransaction
{
	private final Set policyDataFiles;
	private final Map policyData;
	private final PolicyDataSavingObserver observer;
	private final boolean saveDomainsOnNextSave;

	CurrentPolicyDataSavingTransaction(FsaPrivateApi fsa,
			Set policyDataFiles, Map policyData,
			boolean saveDomainsOnNextSave,
			PolicyDataSavingObserver observer)
	{
		super(fsa);
		// Both collections are required; the observer may be null as far as this class checks.
		if(policyDataFiles == null || policyData == null)
		{
			throw new NullPointerException();
		}
		this.policyDataFiles = policyDataFiles;
		this.policyData = policyData;
		this.observer = observer;
		this.saveDomainsOnNextSave = saveDomainsOnNextSave;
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
	}
	
	@Override
	protected void performChangesInMemory()
	{
	}

	@Override
	protected void rollbackChangesInMemory()
	{
	}

	@Override
	protected void saveChangesToStorage() throws IOException
	{
		// The first argument is true and the target is null here, unlike the copying transaction,
		// which passes false and a target data.
		getDomainDbSaver().savePolicyDataFiles(true,
						fsa.getPolicyManagerPrv().getCurrentPolicyData(),
						null, policyDataFiles, policyData, observer);
		if(saveDomainsOnNextSave)
		{
			getDomainDbSaver().saveDomainTree(fsa.getDomainManagerPrv().getRootDomain());
		}
		// Metainfo is written last, after the files and domain tree it describes.
		getDomainDbSaver().saveMetainfo(createMetainfo());
	}
}

//
// EOF
//
