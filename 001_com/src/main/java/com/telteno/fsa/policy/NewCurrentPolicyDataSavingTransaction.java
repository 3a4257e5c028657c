/*
 * Renames the current policy data, registers it with the policy manager and drops an optional
 * policy data it replaces, then rewrites its storage. The DomainDbTransaction hooks share the
 * fields set here. The name captured in saveMemoryDataBeingChanged is the one
 * rollbackChangesInMemory restores, so rollback depends on that hook having run first. The same
 * policyDataFiles set and policyDataMap are handed to the saver by reference in both the delete
 * and the save steps.
 */
package com.telteno.fsa.policy;

import com.telteno.fsa.FsaPrivateApi;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

final class NewCurrentPolicyDataSavingTransaction extends DomainDbTransaction
{
    /**
     * Held by reference and passed to the saver both when deleting the old files and when saving
     * the new ones.
     */
    private Set policyDataFiles;
    private Map policyDataMap;

    /**
     * When true, saveChangesToStorage also writes the whole domain tree from the root domain,
     * after the policy data files.
     */
    private boolean saveDomainsOnNextSave;
    /**
     * May be null; when set, it is removed from the manager in memory, its files are deleted in
     * storage, and it is added back on rollback.
     */
    private PolicyData replacedPolicyData;
    private String newPolicyDataName;
    private PolicyDataSavingObserver observer;
    // Name of the current policy data before the change, restored on rollback
    private String oldPolicyDataName;

    public NewCurrentPolicyDataSavingTransaction (
        FsaPrivateApi fsa,
        String newPolicyDataName,
        Map policyDataMap,
        Set policyDataFiles,
        PolicyDataSavingObserver observer,
        boolean saveDomainsOnNextSave,
        PolicyData replacedPolicyData
    )
    {
        super (fsa);

        this.policyDataFiles = policyDataFiles;
        this.policyDataMap = policyDataMap;
        this.saveDomainsOnNextSave = saveDomainsOnNextSave;
        this.observer = observer;
        this.replacedPolicyData = replacedPolicyData;
        this.newPolicyDataName = newPolicyDataName;
    }

	@Override
    protected int[] getPackageTypes()
    {
        return new int[] {
            16,
            19,
            17
        };
    }

	@Override
    protected void saveMemoryDataBeingChanged()
    {
        PolicyData currentPolicyData = fsa.getPolicyManagerPrv().getCurrentPolicyData();
        // Only the name is captured because the same PolicyData object stays current; rollback
        // renames it back rather than swapping objects.
        oldPolicyDataName = currentPolicyData.getName();
    }

	@Override
    protected void performChangesInMemory()
    {
        // setName is not on the PolicyData interface, so the cast requires the manager's current
        // policy data to be a PolicyDataImpl, or a ClassCastException is thrown.
        PolicyData currentPolicy = fsa.getPolicyManagerPrv().getCurrentPolicyData();
        ((PolicyDataImpl) currentPolicy).setName(newPolicyDataName);
        // Renaming comes before adding, so the entry added to the manager already carries
        // newPolicyDataName.
        fsa.getPolicyManagerPrv().addPolicyData(currentPolicy);
        if (replacedPolicyData != null)
            fsa.getPolicyManagerPrv().removePolicyData(replacedPolicyData);
    }

	@Override
    protected void saveChangesToStorage() throws IOException
    {
        // Files of the current and the replaced policy data are deleted first, before
        // savePolicyDataFiles is called with the same set.
        deletePolicyDataFiles();
        getDomainDbSaver().saveMetainfo(createMetainfo());
        getDomainDbSaver().savePolicyDataFiles
            (false, fsa.getPolicyManagerPrv().getCurrentPolicyData(), null, this.policyDataFiles, this.policyDataMap, this.observer);
        if (this.saveDomainsOnNextSave)
            getDomainDbSaver().saveDomainTree(fsa.getDomainManagerPrv().getRootDomain());
    }

    private void deletePolicyDataFiles() throws IOException
    {
        PolicyData currentPolicy = fsa.getPolicyManagerPrv().getCurrentPolicyData();
		getDomainDbSaver().deletePolicyDataFiles(currentPolicy, this.policyDataFiles);
		if (this.replacedPolicyData != null)
		    getDomainDbSaver().deletePolicyDataFiles(this.replacedPolicyData, this.policyDataFiles);
    }

    @Override
	protected void rollbackChangesInMemory()
	{
        // Undoes performChangesInMemory in reverse order: remove the current entry, rename it back
        // to oldPolicyDataName, then re-add the replaced policy data if there was one.
        PolicyData currentPolicy = fsa.getPolicyManagerPrv().getCurrentPolicyData();
        fsa.getPolicyManagerPrv().removePolicyData(currentPolicy);
        ((PolicyDataImpl) currentPolicy).setName(this.oldPolicyDataName);
        if (this.replacedPolicyData != null)
            fsa.getPolicyManagerPrv().addPolicyData(this.replacedPolicyData);
	}
}
