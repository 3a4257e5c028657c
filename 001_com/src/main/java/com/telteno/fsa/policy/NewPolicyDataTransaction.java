/*
 * Replaces the current policy data with a new PolicyDataImpl and marks the policy as not
 * distributed. The new object's name comes from the newPolicyDataName resource and its ID from
 * createNewPolicyDataID. The previous current policy data and distribution flag are captured first
 * so rollback can put both back. Storage work only deletes any files of the new policy data from
 * the set and rewrites the metainfo.
 */
package com.telteno.fsa.policy;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.io.IOException;
import java.util.Set;

final class NewPolicyDataTransaction extends DomainDbTransaction
{
    /**
     * Set of PolicyDataFile objects.
     */
    private final Set policyDataFiles;
    /**
     * Both values are set by saveMemoryDataBeingChanged, and rollback reinstates them; if that
     * hook has not run they are still null and false.
     */
    private PolicyData oldPolicyData;
    private boolean oldPolicyDistributedState;
    /**
     * Null until performChangesInMemory runs; saveChangesToStorage passes it to
     * deletePolicyDataFiles.
     */
    private PolicyData newPolicyData;

    NewPolicyDataTransaction (FsaPrivateApi fsa, Set policyDataFiles)
    {
        super (fsa);
        this.policyDataFiles = policyDataFiles;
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
        this.oldPolicyData = fsa.getPolicyManagerPrv().getCurrentPolicyData();
        this.oldPolicyDistributedState = fsa.getPolicyManagerPrv().isPolicyDistributed();
    }

	@Override
    protected void performChangesInMemory()
    {
        long newPolicyDataID = createNewPolicyDataID();
        this.newPolicyData = new PolicyDataImpl(ResourceUtils.getResourceString("newPolicyDataName"), newPolicyDataID);
        fsa.getPolicyManagerPrv().setCurrentPolicyData(/* use new policy */ this.newPolicyData);
        fsa.getPolicyManagerPrv().setPolicyDistributed(/* false - not distributed */ false);
    }

	@Override
    protected void rollbackChangesInMemory()
    {
        fsa.getPolicyManagerPrv().setCurrentPolicyData(this.oldPolicyData);
        fsa.getPolicyManagerPrv().setPolicyDistributed(this.oldPolicyDistributedState);
    }

	@Override
    protected void saveChangesToStorage() throws IOException
    {
        getDomainDbSaver().deletePolicyDataFiles(this.newPolicyData, this.policyDataFiles);
        getDomainDbSaver().saveMetainfo(createMetainfo());
    }
}
