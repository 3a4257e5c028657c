/*
 * Adds to the public policy data manager the operations used inside the package: setup, loading
 * and saving, file commands, deletion, saved and distributed flags, and listeners for value
 * changes and the distributed state. OpenPolicyDataDialog uses it for names, IDs and deletion, and
 * PolicyDataFile uses it to mark changes and fire value events.
 */
package com.telteno.fsa.policydata;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.domain.DomainDbLoader;

import java.io.IOException;
import java.util.List;

public interface PolicyDataManagerPrv extends PolicyDataManager {
    String METAINFO_IDENTITY = "0";

    boolean isConverting();

    void setConverting(boolean converting);

    /**
     * The first constant gives a count of 3, and the other three name the positions 0, 1 and 2.
     */
    static final int MATCHING_POLICY_DATA_LIST_ITEMS_COUNT = 3,
                        DOMAIN_INDEX = 0,
                        OID_INDEX = 1,
                        VALUE_INDEX = 2;

    void ensureAllPolicyDataLoaded();

    void saveAllPolicyDataFiles() throws IOException;

    void initPolicyData(DomainDbLoader domainDbLoader);

    void initListeners();

    void initAfterExtensionsLoaded();

    void setActivePolicyDataID(String policyDataID);

    void saveMetainfo() throws IOException;

    void fileNew();

    void fileOpen();

    boolean fileSaveAs();

    boolean saveCurrentPolicyData();

    /**
     * OpenPolicyDataDialog catches the IOException to report a failure and rebuilds its list only
     * when this returns normally.
     */
    void deletePolicyData(String policyDataID) throws IOException;

    boolean isCurrentPolicyDataNew();

    void setSaveDomainsOnNextSave(boolean save);

    void setSaveMetainfoOnNextSave(boolean save);

    boolean isCurrentPolicyDataLoaded(Domain domain);

    boolean hasCurrentPolicyData(Domain domain);

    boolean getPolicyDataLoadingFailure();

    /**
     *  Gets the policy data matching the given domain, OID and policy data ID.
     *
     * @see #getAllPolicyData
     */
    List getMatchingPolicyData(Domain domain, String oid, String policyDataID,
                                                                                                    boolean recursion, boolean includeTransient);

    /**
     * These listeners get the events fired through firePolicyDataValueChanged().
     */
    void addPolicyDataValueChangeListener(PolicyDataValueChangeListener listener);

    void removePolicyDataValueChangeListener(PolicyDataValueChangeListener listener);

    /**
     * PolicyDataFile.update() calls this after it clears the saved and distributed flags.
     */
    void firePolicyDataValueChanged(Domain domain, String oid, String policyDataID);

    boolean isPolicyDistributed();

    /**
     * PolicyDataFile.update() sets this to false on every change.
     */
    void setPolicyDistributed(boolean policyDistributed);

    void addPolicyDistributedStateListener(PolicyDistributedStateListener listener);

    void removePolicyDistributedStateListener(PolicyDistributedStateListener listener);
}
