/*
 * Removes one policy data from the policy manager and, in storage, deletes its files from the
 * given set and rewrites the metainfo. Rollback only adds the same object back, so no in-memory
 * state has to be captured first, which is why saveMemoryDataBeingChanged is empty.
 */
package com.telteno.fsa.policy;

import com.telteno.fsa.FsaPrivateApi;

import java.io.IOException;
import java.util.Set;

final class PolicyDataDeletingTransaction extends DomainDbTransaction
{
    /**
     * Set of PolicyDataFile objects.
     */
    private final Set policyDataFiles;
    /**
     * The same reference is removed, re-added on rollback, and used for the file deletion.
     */
    private final PolicyData policyData;

    PolicyDataDeletingTransaction (FsaPrivateApi fsa, Set policyDataFiles, PolicyData pData)
    {
        super (fsa);
        this.policyDataFiles = policyDataFiles;
        this.policyData = pData;

    }

	@Override
    protected int[] getPackageTypes()
    {
        return new int[] {
            16,
            19
        };
    }

	@Override
    protected void saveMemoryDataBeingChanged()
    {
    }

	@Override
    protected void performChangesInMemory()
    {
        fsa.getPolicyManagerPrv().removePolicyData(this.policyData);
    }

    @Override
	protected void rollbackChangesInMemory()
	{
	    fsa.getPolicyManagerPrv().addPolicyData(this.policyData);
	}

	@Override
    protected void saveChangesToStorage() throws IOException
    {
        getDomainDbSaver().deletePolicyDataFiles(this.policyData, this.policyDataFiles);
        getDomainDbSaver().saveMetainfo(createMetainfo());
    }

}
