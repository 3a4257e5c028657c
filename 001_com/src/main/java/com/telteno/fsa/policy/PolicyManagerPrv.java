package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.io.ByteArray;
import com.telteno.fsa.domain.DomainDbLoader;
import com.telteno.fsa.domain.DomainDbSaver;
import com.telteno.fsa.policy.handlers.PolicyValueFilter;
import com.telteno.fsa.policy.handlers.PolicyValueHandler;
import com.telteno.fsa.policy.handlers.TableInheritanceHandler;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface PolicyManagerPrv extends PolicyManager, PolicyValueFilter {
    
    /**
     * Number of items in matchingPolicyDataList list of getMatchingPolicyData method.
     */
    public static final int MATCHING_POLICY_DATA_LIST_ITEMS_COUNT = 3;

    /**
     * Index of domain item in list
     */
    public static final int DOMAIN_INDEX = 0;

    /**
     * Index of OID item in list
     */
    public static final int OID_INDEX = 1;

    /**
     * Index of value item in list
     */
    public static final int VALUE_INDEX = 2;

    /**
     * Initializes the policy data.
     *
     * @param loader file loader to use for load operation
     */
    public void initPolicyData(DomainDbLoader loader);

    /**
     * Initialises the policy manager.
     */
    public void init();

    /**
     * Initialize after extensions are loaded.
     */
    public void initAfterExtensionsLoaded();

    /** 
     * Registers handlers.
     */
    public void installHandlers();

    /**
     * Called to inform the <code>PolicyManager</code> that it is being
     * used from a converter.
     *
     * @param converting true if and only the policy manager should start working
     *                   in "converting mode"
     */
    public void setConverting(boolean converting);

    /**
     * Returns true if the caller is converter.
     *
     * @return true if the caller is converter
     */
    public boolean isConverting();

    /**
     * Ensures that all PolicyData have been loaded.
     */
    public void ensureAllPolicyDataLoaded();

    /**
     * Saves all loaded PolicyDatas to files.
     *
     * @param saver to use for save operation
     * @param observer provided to observe the progress of saving
     * @throws IOException if there were IO errors when saving
     */
    public void saveAllPolicyDataFiles(DomainDbSaver saver,
                                       PolicyDataSavingObserver observer)
        throws IOException;

    /**
     * Creates a new, empty PolicyData and adds it to the set of currently loaded
     * policy data objects.
     * 
     * @throws IOException if setting policy data file failed
     */
    public void createNewPolicyData() throws IOException;

    /**
     * Creates a snapshot of the current policy data.
     *
     * @return a policy data object containing a snapshot of the values of
     *         the current policy data
     */
    public PolicyData createCurrentPolicySnapshot();

    /**
     * Changes the current PolicyData.
     *
     * @param pData PolicyData to use as current
     * @throws IOException if setting policy data file failed
     */
    public void changeCurrentPolicyData(PolicyData pData) throws IOException;

    /**
     * Changes the active PolicyData.
     * 
     * @param pData PolicyData to set active
     * @throws IOException if setting policy data file failed
     */
    public void changeActivePolicyData(PolicyData pData) throws IOException;

    /**
     * Saves the current unsaved data to the current PolicyData file. Intended
     * to be used only when the current PolicyData instance is non-new.
     *
     * @param observer provided to observe the progress of saving.
     * @throws IllegalStateException when current policy data is a new one
     * @throws PolicyDataLoadingFailureException when loading the current
     *         policydata fails
     * @throws IOException on IO error
     * @see #isCurrentPolicyDataNew()
     * @see #saveCurrentPolicyDataAs(String, PolicyDataSavingObserver)
     */
    public void saveCurrentPolicyData(PolicyDataSavingObserver observer)
        throws IllegalStateException, PolicyDataLoadingFailureException,
               IOException;

    /**
     * Saves the current unsaved data to the <code>PolicyData</code> file with
     * the given name <code>pdname</code>.
     *
     * @param pdname <code>String</code> specifying the name of the policy
     *               data file
     * @param observer provided to observe the progress of saving.
     * @throws IllegalArgumentException when policy data with the given name
     *         already exists
     * @throws PolicyDataLoadingFailureException when loading the current
     *         policydata fails
     * @throws IOException on I/O error
     */
    public void saveCurrentPolicyDataAs(String pdname,
                                        PolicyDataSavingObserver observer)
        throws IllegalArgumentException, PolicyDataLoadingFailureException,
               IOException;

    /**
     * Deletes the given PolicyData object.
     *
     * @param pData policy data to delete
     * @throws IOException policy data deletion operation failed
     */
    public void deletePolicyData(PolicyData pData) throws IOException;

    /**
     * Returns true if and only if the current policy data is new.
     *
     * @return true if the current policy data is new
     */
    public boolean isCurrentPolicyDataNew();

    /**
     * Sets whether the domains should be saved when the next call to any of
     * the save methods is done.
     *
     * @param save true if and only if the domains should be saved when the next
     *             call to any of the save methods is done
     */
    public void setSaveDomainsOnNextSave(boolean save);

    /**
     * Returns boolean depicting whether domain data should be saved with
     * next save method.
     *
     * @return <code>true</code> if domain data is to be saved, <code>false
     *         </code> otherwise
     */
    public boolean getSaveDomainsOnNextSave();

    /**
     * Sets whether the metainfo should be saved when the next call to any of
     * the save methods is done.
     *
     * @param save true if and only if the metainfo should be saved when the
     *             next call to any of the save methods is done.
     */
    public void setSaveMetainfoOnNextSave(boolean save);

    /**
     * Returns boolean depicting whether metainfo should be saved with
     * next save method.
     *
     * @return true if metainfo is to be saved, false
     *         otherwise
     */
    public boolean getSaveMetainfoOnNextSave();

    /**
     * Returns whether loading the active policy data has failed.
     *
     * @return true if and only if loading the active policy data has failed
     */
    public boolean getPolicyDataLoadingFailure();

    /**
     * Sets whether loading the active policy data has failed.
     *
     * @param loadingFailure true if  loading the active policy data has failed
     */
    public void setPolicyDataLoadingFailure(boolean loadingFailure);

    /**
     * Returns the value handler of given OID.
     *
     * @param oid    OID for which the value handler is searched.
     * @return specific value handler
     * @see #setPolicyValueHandler(String, PolicyValueHandler)
     */
    public PolicyValueHandler getValueHandler(String oid);

    /**
     * Returns the table inheritance handler of given OID.
     *
     * @param oid    OID for which the table inheritance handler is searched.
     * @return specific table inheritance handler
     * @see #setTableInheritanceHandler(String, TableInheritanceHandler)
     */
    public TableInheritanceHandler getTableInheritanceHandler(String oid);

    /**
     * Filters getPolicy call.
     *
     * @param host    host for which the filtering is done
     * @param oid         column OID
     * @param policyData policy data from which the value is fetched
     * @param policyValue policy value before filtering
     * @return the filtered policy value
     */
    public SnmpVar filterGetPolicy(Domain host, String oid,
                                   PolicyData policyData,
                                   SnmpVar policyValue);

    /**
     * Filters setPolicy call.
     *
     * @param host    host for which the filtering is done
     * @param oid         column OID
     * @param policyData policy data in which the value is set
     * @param policyValue policy value before filtering
     * @return the filtered policy value
     */
    public SnmpVar filterSetPolicy(Domain host, String oid,
                                   PolicyData policyData, SnmpVar policyValue);

    /**
     * Returns a list of active product MIBs.
     *
     * @return list of active product MIBs
     */
    public List<MIB> getActiveProductMIBs();
    
    /**
     * Starts the policy distribution.
     *
     * @param observer provided to observe the progress of distribution
     * @throws PolicyExportException policy export failed
     * @throws InterruptedException policy distribution was interrupted
     */
    public void distributePolicies(final PolicyDistributionObserver observer)
        throws PolicyExportException, InterruptedException;

    /** Stops the policy distribution. */
    public void cancelPolicyDistribution();

    /**
     * Creates a policy file of a host.
     *
     * @param host host to create the policy file for
     * @return a ByteArray object containing the policy file data
     * @exception PolicyExportException when creating the file fails
     * @see ByteArray
     */
    public ByteArray createPolicyFile(Host host) throws PolicyExportException;

    /**
     * Creates an anonymous policy file, without a valid host domain.
     *
     * @param domain domain to create the policy file for
     * @return a ByteArray object containing the policy file data
     * @exception PolicyExportException when creating the file fails
     * @see ByteArray
     */
    public ByteArray createAnonymousPolicyFile(final Domain domain)
        throws PolicyExportException;

    /**
     * Returns set of policy data point value OIDs whose value is excluded from
     * group clear action.
     *
     * @return set of policy data point value OIDs whose value is excluded
     *         from group clear action
     */
    public Set getOIDsExcludedFromGroupClear();

    /**
     * Returns true if current policy is distributed.
     *
     * @return true if current policy is distributed
     */
    public boolean isPolicyDistributed();

    /**
     * Sets whether current policy is distributed.
     *
     * @param distributed true if current policy is distributed, false otherwise
     */
    public void setPolicyDistributed(boolean distributed);

    /**
     * Adds a listener to listen whether current policy has distributed.
     *
     * @param listener a listener to listen to the state of the policy
     *                 distribution
     */
    public void addPolicyDistributedStateListener(
        PolicyDistributedStateListener listener);

    /**
     * Removes a listener listening whether current policy has distributed.
     *
     * @param listener listener to remove from listeners
     */
    public void removePolicyDistributedStateListener(
        PolicyDistributedStateListener listener);

    /**
     * Returns a list of values from different policy datas.
     * Use indices: {@link #DOMAIN_INDEX}, {@link #OID_INDEX},
     * {@link #VALUE_INDEX} to fetch actual data.
     *
     * @param host in which the value are searched
     * @param oidAsStr OID (table or primitive) in which the value is
     * @param mainPolicyData which is taken as master policy data point
     * @param includeTransientValues whether to include also transientPolicyData values
     * @param recursiveSearch if <code>true</code> also parents are searched
     * @return List of matching policy data items
     */
    public List getMatchingPolicyData(Domain host, String oidAsStr,
                                      PolicyData mainPolicyData,
                                      boolean includeTransientValues,
                                      boolean recursiveSearch);

    /**
     * Sets the current policy data.
     *
     * @param policyData   the new current policy data
     */
    public void setCurrentPolicyData(final PolicyData policyData);

    /**
     * Sets the active policy data.
     *
     * @param policyData   the new active policy data
     */
    public void setActivePolicyData(final PolicyData policyData);    

    /**
     * Adds <code>PolicyData</code> to list of <code>PolicyData</code>s.
     *
     * @param policyData policy data
     */
    public void addPolicyData(final PolicyData policyData);    

    /**
     * Removes <code>PolicyData</code> from list of <code>PolicyData</code>s.
     *
     * @param policyData policy data
     */
    public void removePolicyData(final PolicyData policyData);

    /**
     * Marks the end of a policy update.
     */
    public void endPolicyUpdate();

    /**
     * Marks the start of a policy update.
     */
    public void startPolicyUpdate();
}
