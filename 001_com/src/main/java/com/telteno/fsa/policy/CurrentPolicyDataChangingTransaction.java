/*
 * Transaction that makes newPolicyData the current policy data, marks the policy as not
 * distributed, and writes the metainfo. The previous current data and distributed flag are
 * captured before the comm transaction starts, so a failure restores both.
 */
package com.telteno.fsa.policy;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;

import java.io.IOException;

final class CurrentPolicyDataChangingTransaction extends DomainDbTransaction
{
	private final PolicyData newPolicyData;
	private PolicyData oldPolicyData;
	private boolean oldPolicyDistributedState;

	CurrentPolicyDataChangingTransaction(FsaPrivateApi fsa, PolicyData newPolicyData)
	{
		super(fsa);
		this.newPolicyData = newPolicyData;
	}

	@Override
	protected int[] getPackageTypes()
	{
		return new int[] { PackageTypes.DOMAIN_DB_METAINFO };
	}

	@Override
	protected void saveMemoryDataBeingChanged()
	{
		oldPolicyData = fsa.getPolicyManagerPrv().getCurrentPolicyData(); // See performChangesInMemory()
		oldPolicyDistributedState = fsa.getPolicyManagerPrv().isPolicyDistributed(); // See performChangesInMemory()
	}
	
	@Override
	protected void performChangesInMemory()
	{
		fsa.getPolicyManagerPrv().setCurrentPolicyData(newPolicyData);
		// Newly selected current data is treated as not yet distributed. This flag is written into
		// the metainfo by createMetainfo.
		fsa.getPolicyManagerPrv().setPolicyDistributed(false);
	}

	@Override
	protected void rollbackChangesInMemory()
	{
		fsa.getPolicyManagerPrv().setCurrentPolicyData(oldPolicyData);
		fsa.getPolicyManagerPrv().setPolicyDistributed(oldPolicyDistributedState);
	}

	@Override
	protected void saveChangesToStorage() throws IOException
	{
		getDomainDbSaver().saveMetainfo(createMetainfo());
	}
}

//
// EOF
//
