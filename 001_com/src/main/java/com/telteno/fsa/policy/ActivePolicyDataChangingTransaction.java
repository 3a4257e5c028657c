/*
 * Transaction that writes only the domain database metainfo and changes nothing in memory. If it
 * fails, the rollback only sets a flag so the metainfo is written again on the next save.
 */
package com.telteno.fsa.policy;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;

import java.io.IOException;

final class ActivePolicyDataChangingTransaction extends DomainDbTransaction
{
	ActivePolicyDataChangingTransaction(FsaPrivateApi fsa)
	{
		super(fsa);
	}

	@Override
	protected int[] getPackageTypes()
	{
		return new int[] { PackageTypes.DOMAIN_DB_METAINFO };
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
		fsa.getPolicyManagerPrv().setSaveMetainfoOnNextSave(true);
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
