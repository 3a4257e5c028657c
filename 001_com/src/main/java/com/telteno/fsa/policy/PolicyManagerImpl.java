/*
 * Keeps policy values per domain, OID and policy data set in shared permanent and transient maps,
 * and answers reads and writes on them. Leaf values go through a per-OID value handler and a chain
 * of value filters, while table values are stored directly as RITable objects. initPolicyData
 * builds the maps and the list of policy data sets, and init wires up the change support and the
 * domain and MIB listeners, so both must run before values are read or written. Saving, copying,
 * deleting and distributing policy data are delegated to transaction and distributor objects,
 * after which this class updates its in-memory bookkeeping and fires events. The fields below are
 * guarded by policyDataLock, plus a flag-based update lock for snapshots.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.Administrator.state.ProgramState;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.PolicyPermission;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.domain.DomainDbLoader;
import com.telteno.fsa.domain.DomainDbSaver;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.mib.MIBAdapter;
import com.telteno.fsa.mib.MIBEvent;
import com.telteno.fsa.policy.handlers.DefaultTableInheritanceHandler;
import com.telteno.fsa.policy.handlers.DefaultValueHandler;
import com.telteno.fsa.policy.handlers.PolicyValueFilter;
import com.telteno.fsa.policy.handlers.PolicyValueHandler;
import com.telteno.fsa.policy.handlers.TableInheritanceHandler;
import com.telteno.fsa.policy.handlers.TableRowChooser;
import com.telteno.fsa.status.MibVersionEvent;
import com.telteno.fsa.status.MibVersionListener;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.math.BigInteger;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PolicyManagerImpl extends AbstractCoreModule implements PolicyManagerPrv {

    /**
     * Index just past the dot that follows the enterprises prefix, where the product part of a
     * numbered OID begins; for an OID written as "E.123.7.1" with E the enterprises prefix, this
     * points at "123".
     */
    private static final int PRODUCT_ID_IN_OID_START_INDEX =
            MIBNode.ENTERPRISES_OID.length() + 1;

    // Policy value handlers:
    private final PolicyValueHandler defaultPolicyValueHandler =
            new DefaultValueHandler(fsa);

    /**
     * Custom leaf value handlers keyed by exact numbered OID string. Reads and writes synchronize
     * on the map itself, and an OID with no entry falls back to defaultPolicyValueHandler.
     */
    private final Map<String, PolicyValueHandler> customPolicyValueHanlders =
            new HashMap<String, PolicyValueHandler>(); // OID->PolicyValueHandler

    // Policy filters:
    private final Map<String, List<PolicyValueFilter>> valueFilters =
        new HashMap<String, List<PolicyValueFilter>>();  // OID->List<PolicyValueFilter>

    // Table inheritance handlers:
    private final TableInheritanceHandler defaultTableInheritanceHandler =
            new DefaultTableInheritanceHandler(fsa);

    /**
     * Custom table inheritance handlers keyed by exact OID string, guarded by their own monitor.
     * getTableInheritanceHandler returns the default handler for any OID not found here.
     */
    private final Map<String, TableInheritanceHandler> customTableInheritanceHandlers =
            new HashMap<String, TableInheritanceHandler>(); // OID->TableInheritanceHandler

    // other:
    private Set oidsExcludedFromGroupClear = null;

    /**
     * A copy-on-write list, so a listener may add or remove listeners while
     * firePolicyDistributionEvent iterates without disturbing that iteration.
     */
    private final List<PolicyDistributionListener> policyDistributionListeners =
            new CopyOnWriteArrayList<PolicyDistributionListener>();

    /**
     * Assigned in init(); the policy change listener methods dereference it, so they require
     * init() to have run first.
     */
    private PolicyChangeSupport policyChangeSupport;

    /**
     * Weak keys: a mark entry disappears once the caller drops the token returned by markPolicy,
     * even without unmarkPolicy being called.
     */
    private final Map<Object, MarkValue> marks = new WeakHashMap<Object, MarkValue>();

    /**
     * Assigned in init(); isProductExcluded and therefore getActiveProductMIBs depend on it.
     */
    private ExcludedProductSet excludedProducts;

    /**
     * Volatile because cancelPolicyDistribution reads it from a thread other than the one running
     * distributePolicies; it is non-null only while a distribution is in progress.
     */
    private volatile PolicyDistributor distributor = null;


    // Policy data:
    private final Set<PolicyData> policyDatas = new HashSet<PolicyData>(4);
    /**
     * A live read-only view of policyDatas: it reflects later additions and removals, and it is
     * what getPolicyDatas hands out and what the id and name lookups search.
     */
    private final Set<PolicyData> unmodifiablePolicyDatas = Collections.unmodifiableSet(policyDatas);

    /**
     * The policy data being edited; the overloads that take no PolicyData argument all act on it.
     * It may be a new set that is not yet in policyDatas.
     */
    private PolicyData currentPolicyData;

    /**
     * Updated by changeActivePolicyData, which distributePolicies calls after a successful
     * distribution with the current policy data.
     */
    private PolicyData activePolicyData;

    // A lock that should be acquired if policy data is being accessed
    private final Object policyDataLock = new Object();
    // A flag that policy data is being updated
    private boolean policyIsBeingUpdated = false;

    // Maps PolicyDataKey's to policy values (SnmpVar's or RITable's).
    private Map<PolicyDataKey, ExtendedVar> policyDataMap;

    // The same as above, but contains transient policy data, and it's usage is
    // similar to a cache.
    private Map<PolicyDataKey, Reference<ExtendedVar>> transientPolicyDataMap;

    /**
     * Receives the transient map's cleared references; it is handed to each PolicyDataImpl
     * together with the reverse key map so cleared entries can be found and removed.
     */
    private ReferenceQueue<ExtendedVar> transientPDRefQueue;

    // Maps weak references stored in the transientPolicyDataMap to
    // their keys (this is needed because WeakReference doesn't provide
    // access to its referent once the object has been cleared):
    private Map<Reference<ExtendedVar>, PolicyDataKey> transientPDWeakRefsToKeys;

    // Use Map as Java's standard collections don't have ability
    // to look up elements in a set:
    private Map<PolicyDataFile, PolicyDataFile> policyDataFiles;

    /**
     * Loaded from the metainfo in initPolicyData; setPolicyDistributed notifies listeners only
     * when the value actually changes.
     */
    private boolean policyDistributed;

    /**
     * Starts true; when it is true and neither save flag is set, saveCurrentPolicyData skips the
     * saving transaction entirely.
     */
    private boolean policyDataSaved = true;

    /**
     * While set, saving, distributing and exporting a policy file are all refused with an
     * exception.
     */
    private boolean policyDataLoadingFailure;

    /**
     * Passed to the saving transactions and cleared after each successful save.
     */
    private boolean saveDomainsOnNextSave = false;

    /**
     * Forces saveCurrentPolicyData to run its transaction even if no policy value changed; cleared
     * after saving or switching the current policy data.
     */
    private boolean saveMetainfoOnNextSave = false;

    /**
     * Only stored and returned by this class; nothing here reads it to change behaviour.
     */
    private boolean converting = false;

    /**
     * Copy-on-write so firePolicyDataEvent can iterate while listeners are added or removed.
     */
    private final List<PolicyDataListener> policyDataListeners =
            new CopyOnWriteArrayList<PolicyDataListener>();

    /**
     * Notified through firePolicyDistributedStateChanged only on a real state change.
     */
    private final List<PolicyDistributedStateListener> policyDistributedStateListeners =
            new CopyOnWriteArrayList<PolicyDistributedStateListener>();

    /**
     * Each registered handler gets to modify the snapshot before every distribution or policy file
     * export.
     */
    private final List<PolicyDistributionHandler> policyDistributionHandlers =
            new CopyOnWriteArrayList<PolicyDistributionHandler>();

    /**
     * The metainfo drives everything: the list of policy data sets, the active and current ids and
     * the distributed flag. The maps are created fresh here, so any values held before are dropped
     * and every PolicyDataImpl is re-initialised against the new maps.
     */
    public void initPolicyData(DomainDbLoader loader) {
        // Cleared first so that a failure recorded during an earlier load does not carry over into
        // this one.
        policyDataLoadingFailure = false;

        ProgramState metainfo = loader.getMetainfo();

        // Must run before the ids are resolved, since findPolicyById searches the set this fills.
        initPolicyDataList(metainfo);

        // In read-only mode the current id from the metainfo is ignored and no new policy data is
        // ever created.
        if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
            // In Read Only mode the active policy data is also the current one:
            String activeId = metainfo.getActivePolicyDataID();

            setActivePolicyData(PolicyDataImpl.findPolicyById(activeId, unmodifiablePolicyDatas));
            setCurrentPolicyData(PolicyDataImpl.findPolicyById(activeId, unmodifiablePolicyDatas));
        }
        else {
            // Outside read-only mode the active and current policy data may differ, for example
            // when edits have been saved but not yet distributed.
            String activeId = metainfo.getActivePolicyDataID();
            setActivePolicyData(PolicyDataImpl.findPolicyById(activeId, unmodifiablePolicyDatas));

            String currentId = metainfo.getCurrentPolicyDataID();
            // If the current policy data is absent from the metainfo, create a
            // new policy data with the same id:
            PolicyData currentPolicy =
                    PolicyDataImpl.findPolicyById(currentId, unmodifiablePolicyDatas);
            // An id with no entry in the list gets a fresh PolicyDataImpl with that id and a
            // localized default name; isCurrentPolicyDataNew then reports true because it is not
            // in policyDatas.
            if (currentPolicy == null) {
                String newPolicyName = ResourceUtils.getResourceString(
                        NewPolicyDataTransaction.class, "newPolicyDataName");
                currentPolicy = new PolicyDataImpl(newPolicyName, currentId);
            }
            setCurrentPolicyData(currentPolicy);
        }

        // the default initial capacity -- 16 -- is too low for policyDataMap:
        policyDataMap = new HashMap<PolicyDataKey, ExtendedVar>(512);

        // Holds transient values through references so they can be dropped by the garbage
        // collector, which lets the map act like a cache.
        transientPolicyDataMap = new HashMap<PolicyDataKey, Reference<ExtendedVar>>(128);

        // Reverse lookup from reference to key, because a cleared reference no longer yields its
        // referent from which a key could be found.
        transientPDWeakRefsToKeys = new HashMap<Reference<ExtendedVar>, PolicyDataKey>(128);

        transientPDRefQueue = new ReferenceQueue<ExtendedVar>();



        // policyDataFiles is a set-like map:
        policyDataFiles =
           new HashMap<PolicyDataFile, PolicyDataFile>(128);

        // The file list must be complete before the PolicyDataImpl objects are initialised, since
        // each receives the policyDataFiles map.
        initPolicyDataFileList(loader.getPolicyDataPackageLocations());

        // Initialize all known PolicyData objects, and the current one
        // if it is new:
        for (PolicyData policyData : policyDatas) {
            ((PolicyDataImpl)policyData).init(policyDataFiles, policyDataMap,
                    transientPolicyDataMap, transientPDWeakRefsToKeys,
                    transientPDRefQueue, fsa);
        }

        // A new current policy data is not in policyDatas, so the loop above skipped it and it
        // must be initialised separately against the same maps.
        if (!policyDatas.contains(currentPolicyData)) {
            ((PolicyDataImpl)currentPolicyData).init(policyDataFiles, policyDataMap,
                    transientPolicyDataMap, transientPDWeakRefsToKeys,
                    transientPDRefQueue, fsa);
        }

        // Assigned directly rather than through setPolicyDistributed, so no state-change event
        // fires during initialisation.
        policyDistributed = metainfo.isPolicyDistributed();
    }

    /**
     * Rebuilds policyDatas from the metainfo's id-to-name map, one PolicyDataImpl per entry;
     * clearing first removes sets left from an earlier load.
     */
    private void initPolicyDataList(ProgramState metainfo) {
        policyDatas.clear();
        Map<String, String> policyDataList = metainfo.getPolicyDataList();
        for (Map.Entry<String, String> entry : policyDataList.entrySet()) {
            String id = entry.getKey();
            String name = entry.getValue();
            policyDatas.add(new PolicyDataImpl(name, id));
        }
    }

    /**
     * Files that fail to initialise are not added to policyDataFiles; the failure is handled per
     * location so one bad file does not stop the others loading.
     */
    private void initPolicyDataFileList(List<PackageLocation> policyDataPackageLocations) {
        for (PackageLocation location : policyDataPackageLocations) {
            try {
                PolicyDataFile file = new PolicyDataFile(fsa, location);
                policyDataFiles.put(file, file);
            }
            catch (PolicyFileInitializationException ex) {
                handlePolicyFileInitException(location, ex);
            }
        }
    }

    /**
     * Outside read-only mode an invalid policy file is deleted from its package location and a
     * warning goes to the policy data message group. In read-only mode the file is left untouched
     * and nothing is reported.
     */
    private void handlePolicyFileInitException(PackageLocation location,
            PolicyFileInitializationException ex) {
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            try {
                // The delete comes first, so if it throws IOException the warning is skipped and
                // the exception is silently swallowed.
                location.delete();

                // This file gets discarded as invalid so add a message
                // about it.
                fsa.getMessageManagerPrv().addMessage(
                        PolicyDataFileLoadingAction.POLICY_DATA_MESSAGE_GROUP,
                        new Message(
                            Message.WARNING,
                            ResourceUtils.getResourceString("invalidPolicyFileDeleted",
                                    new Object[]{location.getPath(), ex}),
                            ResourceUtils.getDefaultResourceString(
                                    "invalidPolicyFileDeleted", new Object[]{location.getPath(), ex})
                        )
                );
            }
            catch (IOException ignored) {}
        }
    }

    /**
     * Must run before any policy change listener is registered, because policyChangeSupport is
     * created here.
     */
    public void init() {
        policyChangeSupport = new PolicyChangeSupport(fsa.getDomainManagerPrv());

        excludedProducts = new ExcludedProductSet(fsa.getSessionManagerPrv());

        // These listeners will be notified about changes in the domain structure
        // and in the MIB versions:
        addDomainStructureListener();
    }

    /**
     * Registers two listeners: one on the domain structure, to drop or invalidate stored data when
     * domains move or disappear, and one on MIB version changes, to invalidate tables.
     */
    private void addDomainStructureListener() {
        fsa.getDomainManagerPrv().addDomainStructureListener(new DomainStructureAdapter() {
            @Override
            public void domainsMoved(DomainStructureEvent removeEvent,
                                     DomainStructureEvent insertEvent) {
                // Moved domains may now inherit from different parents, so every RITable stored
                // for them under the whole enterprises subtree is marked invalid in every policy
                // data set.
                for (Domain domain : insertEvent.getChildren()) {
                    invalidateRiTablesInAllPolicyData(domain,
                            MIBNode.ENTERPRISES_OID);
                }
            }

            @Override
            public void domainsRemoved(DomainStructureEvent event) {
                // Removes every permanent value and every policy data file that belongs to a
                // removed domain. Transient values are not touched here.
                List<Domain> domains = event.getChildren();

                // Held for the whole pass so that no reader sees the maps half-cleaned.
                synchronized (policyDataLock) {
                    for (Domain domain : domains) {
                        // Remove all Policy Data related to this Domain:
                        Set keySet = policyDataMap.keySet();
                        Iterator i = keySet.iterator();
                        // The counter is taken from size() before any removal and each pass
                        // consumes one next(), so every key is visited exactly once even as
                        // matching ones are removed through the iterator.
                        for (int j = keySet.size(); --j >= 0; ) {
                            PolicyDataKey key = (PolicyDataKey) i.next();
                            if (key.getDomain().equals(domain)) {
                                i.remove();
                            }
                        }

                        // Remove all Policy Data Files related to this Domain:
                        keySet = policyDataFiles.keySet();
                        i = keySet.iterator();
                        // Same counted-iteration pattern as above, applied to the policy data
                        // files: a file is removed when its domain equals the removed domain.
                        for (int j = keySet.size(); --j >= 0; ) {
                            PolicyDataFile file = (PolicyDataFile) i.next();
                            if (file.getDomain().equals(domain)) {
                                i.remove();
                            }
                        }
                    }
                }
            }
        });

        // When a product's MIB version changes, its tables are invalidated for all domains, since
        // table columns may depend on the version.
        fsa.getStatusManagerPrv().addMibVersionistener(new MibVersionListener() {
            public void mibVersionsChanged(MibVersionEvent event) {
                for (String productOid : event.getProductOids()) {
                    invalidateRiTablesInAllPolicyData(
                            PolicyManager.ALL_DOMAINS, productOid);
                }
            }
        });
    }

    /**
     * The current policy data is handled separately because, when new, it is not in
     * getPolicyDatas(); when it is in the set it gets invalidated twice, which only sets the same
     * flag again.
     */
    private void invalidateRiTablesInAllPolicyData(Domain domain, String oid) {
        for (PolicyData policyData : getPolicyDatas()) {
            invalidateRiTables(domain, policyData, oid);
        }
        invalidateRiTables(domain, getCurrentPolicyData(), oid);
    }

    private void invalidateRiTables(Domain domain,
                                    PolicyData policyData, String oid) {
        // Recursion and transient values are both included, so tables in subdomains and transient
        // null tables are invalidated as well; a null result means nothing matched.
        List list = getMatchingPolicyData(domain, oid + ".*", policyData, true, true);
        if (list == null) return;

        // list: [Domain1, Oid1, Values1, Domain2, Oid2, Values2, ...]

        // Take the values and mark all RITable objects found as invalid:
        for (int listSize = list.size(), i = 2; i < listSize; i += 3) {
            // The value is the third element of each [Domain, OID, Value] triad, so i starts at 2
            // and steps by 3; for a list of 6 elements it reads indexes 2 and 5.
            Object value = list.get(i);
            if (value instanceof RITable) {
                RITable table = (RITable)value;
                // force revalidation of the table:
                table.valid = false;
            }
        }
    }

    /**
     * Fired after extensions are loaded so that listeners registered by extensions also learn the
     * current policy data and its name.
     */
    public void initAfterExtensionsLoaded() {
        firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_CHANGED);
        firePolicyDataEvent(PolicyDataEvent.POLICY_DATA_NAME_CHANGED);
    }

    /**
     * Covers the MIBs already loaded, and the listener covers any MIB that becomes available
     * later, so every product MIB is walked once.
     */
    public void installHandlers() {
        for (MIB mib : fsa.getMibManagerPrv().getProductMibs()) {
            installHandlers(mib);
        }
        fsa.getMibManagerPrv().addMIBListener(new MIBAdapter() {
            @Override
            public void newMibAvailable(MIBEvent event) {
                installHandlers(event.getMib());
            }
        });
    }

    /**
     * Only the product node's child with id 1 in the MIB's latest version is walked; if that child
     * is missing or is not a tree, no handler is installed for that MIB.
     */
    private void installHandlers(MIB mib) {
        MIBProduct productNode = mib.getCompany().getProduct();
        int version = mib.getLatestVersion();
        MIBNode settingsNode = productNode.getChild(1L, version);
        if (settingsNode instanceof MIBTree) {
            installHandlers((MIBTree)settingsNode, version);
        }
    }

    /**
     * Walks the subtree depth first; Collections.list copies the children enumeration into a list
     * before iterating it.
     */
    private void installHandlers(MIBTree treeNode, int mibVersion) {
        for (Iterator i = Collections.list(treeNode.getChildren(mibVersion)).iterator();
             i.hasNext(); ) {
            MIBNode child = (MIBNode)i.next();
            if (child instanceof MIBLeaf) {
                // Whether a leaf actually gets a TableRowChooser is decided by installIfNeeded,
                // not here.
                TableRowChooser.installIfNeeded(fsa, child);
            }
            else if (child instanceof MIBTree) {
                installHandlers((MIBTree)child, mibVersion);
            }
        }
    }

    public void setConverting(boolean converting) {
        this.converting = converting;
    }

    public boolean isConverting() {
        return converting;
    }

    public PolicyData getCurrentPolicyData() {
        return currentPolicyData;
    }

    /**
     * The transaction runs only when the set really changes, but unsaved edits of the old set are
     * discarded in both cases. Calling this with the current set therefore reverts it to its saved
     * state, resets the saved and failure flags and refires both events.
     */
    public void changeCurrentPolicyData(PolicyData newPolicyData) throws IOException {
        PolicyData oldPolicyData = getCurrentPolicyData();

        if (oldPolicyData != newPolicyData) {
            new CurrentPolicyDataChangingTransaction(fsa, newPolicyData).perform();
        }

        discardChangedPolicyData(oldPolicyData);
        setPolicySaved(true);
        setPolicyDataLoadingFailure(false);
        setSaveMetainfoOnNextSave(false);

        firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_CHANGED);
        firePolicyDataEvent(PolicyDataEvent.POLICY_DATA_NAME_CHANGED);
    }

    public PolicyData getActivePolicyData() {
        return activePolicyData;
    }

    /**
     * The field is set before the transaction runs, so the transaction sees the new active set; if
     * the transaction throws, the field keeps the new value.
     */
    public void changeActivePolicyData(PolicyData newActivePolicyData)
            throws IOException {
        setActivePolicyData(newActivePolicyData);

        new ActivePolicyDataChangingTransaction(fsa).perform();
    }

    /**
     * A set is new exactly when it is missing from policyDatas, that is, when it has never been
     * saved under a name.
     */
    public boolean isCurrentPolicyDataNew() {
        return !policyDatas.contains(currentPolicyData);
    }

    public boolean getPolicyDataLoadingFailure() {
        return policyDataLoadingFailure;
    }

    public void setPolicyDataLoadingFailure(boolean failure) {
        policyDataLoadingFailure = failure;
    }

    public boolean isPolicyDistributed() {
        return policyDistributed;
    }

    /**
     * Comparing first keeps repeated calls with the same value from notifying listeners again.
     */
    public void setPolicyDistributed(boolean policyDistributed) {

        if (this.policyDistributed != policyDistributed) {
            this.policyDistributed = policyDistributed;
            firePolicyDistributedStateChanged(policyDistributed);
        }
    }

    public void addPolicyDistributedStateListener(PolicyDistributedStateListener listener) {
        policyDistributedStateListeners.add(listener);
    }

    public void removePolicyDistributedStateListener(PolicyDistributedStateListener listener) {
        policyDistributedStateListeners.remove(listener);
    }

    /**
     * The size check avoids building an event when nobody listens. Each listener is called in its
     * own try block, so one that throws a RuntimeException is logged and the others still run.
     */
    private void firePolicyDistributedStateChanged(boolean policyDistributed) {
        if (policyDistributedStateListeners.size() > 0) {
            PolicyDistributedStateEvent event =
                new PolicyDistributedStateEvent(this, policyDistributed);

            for (PolicyDistributedStateListener listener : policyDistributedStateListeners) {
                try {
                    listener.policyDistributedStateChanged(event);
                }
                catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }

    /**
     * Returns the policy value for the given MIB node or null
     * if an appropriate policy value wasn't set.
     */
    public ExtendedVar getPolicy(Domain domain, MIBNode mibNode) {
        // A row number of -1 means no row; for a table entry or a table cell, getPolicy then
        // returns null.
        return getPolicy(domain, mibNode, -1);
    }

    public ExtendedVar getPolicy(Domain domain, MIBNode mibNode,
                                 PolicyData policyData) {
        return getPolicy(domain, mibNode, -1, policyData);
    }

    /**
     * Returns the policy value for a MIBTableEntry leaf. Row number should
     * be specified for this leaf.
     */
    public ExtendedVar getPolicy(Domain domain, MIBNode mibNode, int rowNumber) {
        // Falls back to the current policy data when no set is given.
        return getPolicy(domain, mibNode, rowNumber, getCurrentPolicyData());
    }

    /**
     * Dispatches on the node kind: a table returns its RITable (created if absent), a row returns
     * its Row, a cell returns one field of a row, and a plain leaf goes through its value handler
     * and the get filters. Inherited rows and missing tables yield null, which callers such as
     * getEffectivePolicy treat as not overridden.
     */
    public ExtendedVar getPolicy(Domain domain, MIBNode mibNode, int rowNumber,
                                 PolicyData policyData) {
        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        // With CREATE_TABLE a table node yields an empty RITable rather than null whenever the MIB
        // knows the table.
        if (mibNode instanceof MIBTable) {
            return getPolicyTable(domain, mibNode.getNumberedOidString(),
                    CreateTable.CREATE_TABLE, policyData);

        }
        else if (mibNode instanceof MIBTableEntry) {
            // Rows and cells are only addressable with a row number; a negative one returns null
            // instead of failing.
            if (rowNumber < 0) return null;

            MIBTableEntry entry = (MIBTableEntry)mibNode;

            RITable table = getPolicyTable(domain, entry.getParent().getNumberedOidString(),
                    CreateTable.DO_NOT_CREATE_TABLE, policyData);

            // An inherited row has no own value, so null is returned and the caller falls back to
            // the inherited value.
            if (table == null || table.isRowInheritedAt(rowNumber)) {
                return null;
            }
            else {
                return table.rowAt(rowNumber);
            }

        }
        else {

            MIBNode parent = mibNode.getParent();
            String oid = mibNode.getNumberedOidString();

            if (parent instanceof MIBTableEntry) {
                if (rowNumber < 0) return null;

                MIBTableEntry entry = (MIBTableEntry)parent;
                RITable table = getPolicyTable(domain, entry.getParent().getNumberedOidString(),
                        CreateTable.DO_NOT_CREATE_TABLE, policyData);
                if (table == null || table.isRowInheritedAt(rowNumber)) {
                    return null;
                }
                else {
                    MIB mib = mibNode.getMIB();
                    // The column position is first looked up in the MIB version the domain runs;
                    // if the column does not exist there, the last version in which the OID
                    // existed is tried. For example, a column dropped in the domain's version but
                    // present earlier still resolves to its old position.
                    int mibVersion =
                        fsa.getStatusManagerPrv().getDomainMibVersion(mib, domain);
                    int columnIndex = entry.indexOf(mibNode.getId(), mibVersion);

                    ExtendedVar toReturn;
                    if (columnIndex == -1) {
                        mibVersion = mib.getLastVersionOfExistence(oid);
                        columnIndex = entry.indexOf(mibNode.getId(), mibVersion);
                    }
                    // A column found in neither version yields null rather than an index error.
                    if (columnIndex != -1) {
                        toReturn = table.rowAt(rowNumber).fieldAt(columnIndex);
                    }
                    else {
                        toReturn = null;
                    }
                    return toReturn;
                }
            }
            else {
                // Only plain leaves outside tables reach the value handler; the raw handler value
                // then passes through every filter registered for the OID before it is returned.
                if (mibNode instanceof MIBLeaf) {
                    PolicyValueHandler valueHandler = getValueHandler(oid);
                    SnmpVar value = valueHandler.getValue(domain, (MIBLeaf)mibNode, policyData);
                    return filterGetPolicy(domain, oid, policyData, value);
                }
                // Trees that are not tables are rejected, since only leaves and tables carry
                // values.
                throw new IllegalArgumentException("the given mibNode cannot be used to store policies: " + mibNode);
            }
        }
    }

    public RITable getPolicyTable(Domain domain, String oid,
                                  CreateTable createTable) {
        return getPolicyTable(domain, oid, createTable, getCurrentPolicyData());
    }

    /**
     * Resolves the table node in the domain's MIB version, falling back to the last version where
     * the OID existed, and returns null if neither version has it. The permanent value is
     * preferred; a transient table, such as a null table set by setPolicyTable, is returned only
     * when no permanent one exists.
     */
    public RITable getPolicyTable(Domain domain, String oid,
                        CreateTable createTable, PolicyData policyData) {
        AssertUtils.checkParamIsNotNull(domain);

        // An OID that belongs to no loaded MIB is a caller error and is reported with
        // IllegalArgumentException.
        MIB mib = fsa.getMibManagerPrv().getMib(oid);

        if (mib == null) {
            throw new IllegalArgumentException(
                "There is no correct MIB loaded for the given oid");
        }

        MIBTable tableNode = (MIBTable)mib.getNode(oid,
                    fsa.getStatusManagerPrv().getDomainMibVersion(mib, domain));

        if (tableNode == null) {
            tableNode = (MIBTable)mib.getNode(oid,
                mib.getLastVersionOfExistence(oid));
        }
        // An OID unknown in every MIB version yields null even when CREATE_TABLE is requested.
        if (tableNode == null) {
            return null;
        }

        RITable table = (RITable)getPolicyDataValue(domain, oid, policyData);
        if (table == null) {
            table = (RITable)getTransientPolicyDataValue(domain, oid, policyData);
        }

        // A new table is created only on request and only when neither map has one, so a transient
        // table is never replaced by a fresh one here.
        if (createTable == CreateTable.CREATE_TABLE && table == null) {
            table = RITable.createRITable(domain, oid, policyData, fsa);
        }

        return table;
    }

    /**
     * Returns the type restriction of the given leaf, as provided by the
     * value handler of its OID.
     */
    public PolicyRestriction getTypeRestriction(Domain domain,
                                                MIBLeaf mibLeaf, int rowIndex) {
        return getTypeRestriction(domain, mibLeaf, rowIndex, getCurrentPolicyData());
    }

    /**
     * All three arguments are required; the restriction comes from the OID's value handler, so a
     * custom handler can supply its own restriction.
     */
    public PolicyRestriction getTypeRestriction(Domain domain,
                                                MIBLeaf mibLeaf, int rowIndex,
                                                PolicyData policyData) {
        AssertUtils.checkParamIsNotNull(domain);
        AssertUtils.checkParamIsNotNull(mibLeaf);
        AssertUtils.checkParamIsNotNull(policyData);

        String oid = mibLeaf.getNumberedOidString();

        return getValueHandler(oid).getTypeRestriction(domain, mibLeaf,
                rowIndex, policyData);
    }

    /**
     * Returns the inherited policy value for the given MIB leaf, as provided
     * by the value handler of its OID. mibNode must be a leaf.
     */
    public ExtendedVar getDefaultPolicy(Domain domain, MIBNode mibNode) {
        return getDefaultPolicy(domain, mibNode, getCurrentPolicyData());
    }

    /**
     * mibNode is cast to MIBLeaf, so passing a table or tree raises ClassCastException. The
     * inherited value goes through the same get filters as an explicit value, so filters see both.
     */
    public ExtendedVar getDefaultPolicy(Domain domain, MIBNode mibNode,
                                        PolicyData policyData) {
        AssertUtils.checkParamIsNotNull(domain);
        AssertUtils.checkParamIsNotNull(mibNode);
        AssertUtils.checkParamIsNotNull(policyData);

        String oid = mibNode.getNumberedOidString();

        PolicyValueHandler policyValueHandler = getValueHandler(oid);
        SnmpVar value =
            policyValueHandler.getInheritedValue(domain, (MIBLeaf)mibNode, policyData);

        return filterGetPolicy(domain, oid, policyData, value);
    }

    /**
     * Returns a map: OID (String object) -> policy value for each OID in the
     * MIB branch given by mibNode. mibNode may be a node located at any level,
     * except a MIB table entry and a leaf below a MIB table.
     */
    public Map getPolicies(Domain domain, MIBNode mibNode) {
        return getPolicies(domain, mibNode, getCurrentPolicyData());
    }

    /**
     * Uses the domain's own permanent values only, with no subdomains and no transient values.
     * Each stored table is copied into a new RITable, as markPolicy's comment puts it, so the
     * caller gets its own copy rather than the stored object. The map capacity is one and a half
     * times the list length: a list of 30 elements, which is 10 triads, gives 45.
     */
    @SuppressWarnings({"unchecked"})
    public Map getPolicies(Domain domain, MIBNode mibNode,
                           PolicyData policyData) {
        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        // Rows and cells cannot be collected here because their values live inside the table's
        // RITable rather than under their own OIDs.
        if (mibNode instanceof MIBTableEntry ||
            mibNode.getParent() instanceof MIBTableEntry) {
            throw new IllegalArgumentException("mibNode is a table entry or column");
        }

        String pattern = mibNode.getNumberedOidString() + ".*";
        List list = getMatchingPolicyData(domain, pattern, policyData, false, false);
        int listSize = list != null ? list.size() : 0;
        Map values = new HashMap(listSize + listSize/2);
        if (list != null) {
            for (int i = 0; i < listSize; i += 3) {
                String oid = (String)list.get(i+1);
                Object value = list.get(i+2);
                if (value instanceof RITable) {
                    value = RITable.createRITable((RITable)value, policyData);
                }
                values.put(oid, value);
            }
        }
        return values;
    }

    /**
     * Returns whether the given Domain has overridden policies in the given
     * PolicyData.
     * @param domain a Domain
     * @param policyData a PolicyData for which the overridden policies and
     * tables should be looked for
     */
    public boolean hasOverriddenPolicies(Domain domain, PolicyData policyData) {
        // Delegated to the policy data set, under the lock because it reads the shared maps.
        synchronized (policyDataLock) {
            return policyData.hasOverriddenPolicies(domain);
        }
    }

    public void setPolicy(Domain domain, MIBNode mibNode, ExtendedVar value) {
        setPolicy(domain, mibNode, value, getCurrentPolicyData());
    }

    /**
     * setPolicy() can't be used to clear a table row. To clear the table
     * entirely, you can use value = null and mibNode = MIBTable.
     * @throws IllegalArgumentException if mibNode is a table cell, a table row
     * or a node that is neither a leaf nor a table.
     * @throws ReadOnlyModeException if called in Read Only mode
     */
    public void setPolicy(Domain domain, MIBNode mibNode,
                             ExtendedVar value, PolicyData policyData)
            throws ReadOnlyModeException {

        // Checked before any argument validation, so a read-only session always gets
        // ReadOnlyModeException first.
        assertAdminMode();

        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        // Rows and cells are rejected before the leaf and table tests; a column leaf is also a
        // MIBLeaf, so without the cell check it would wrongly take the leaf path.
        boolean isTableCell = mibNode.getParent() instanceof MIBTableEntry;
        boolean isTableRow = mibNode instanceof MIBTableEntry;
        boolean isTable = mibNode instanceof MIBTable;
        boolean isLeaf = mibNode instanceof MIBLeaf;

        if (isTableRow) {
            throw new IllegalArgumentException(
                    "setPolicy() isn't supported for table rows");
        }

        if (isTableCell) {
            throw new IllegalArgumentException(
                "setPolicy() isn't supported for table cells");
        }

        String oid = mibNode.getNumberedOidString();

        // The set filters run before the handler stores the value, so each filter can rewrite or
        // replace it; a null value is passed through the filters as well and clears the leaf in
        // the handler.
        if (isLeaf) {
            getValueHandler(oid).setValue(domain, (MIBLeaf)mibNode,
                filterSetPolicy(domain, oid, policyData, (SnmpVar)value), policyData);
        }
        else if (isTable) {
            // value is cast to RITable, so a leaf-typed value for a table node raises
            // ClassCastException.
            setPolicyTable(domain, (MIBTable)mibNode, (RITable)value, policyData);
        }
        else {
            throw new IllegalArgumentException("Argument cannot be used to store policies");
        }
    }

    public void setPolicyTable(Domain domain, String oid, RITable table) {
        setPolicyTable(domain, oid, table, getCurrentPolicyData());
    }

    /**
     * Unlike getPolicyTable, the node is resolved only in the domain's current MIB version.
     */
    public void setPolicyTable(Domain domain, String oid, RITable table,
                               PolicyData policyData) throws ReadOnlyModeException {
        assertAdminMode();

        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }

        MIB mib = fsa.getMibManagerPrv().getMib(oid);

        if (mib == null) {
            throw new IllegalArgumentException(
                "There are no correct MIB loaded for the given oid");
        }

        MIBTable tableNode = (MIBTable)mib.getNode(oid,
                    fsa.getStatusManagerPrv().getDomainMibVersion(mib, domain));

        setPolicyTable(domain, tableNode, table, policyData);
    }

    /**
     * Three cases: a null argument empties the stored table in place (its rows and fixed size)
     * rather than removing it from the map; a null table is moved to the transient map; any other
     * table replaces the permanent value and clears the transient one. Observers are notified only
     * in the last two cases, after the maps have been updated.
     */
    private void setPolicyTable(Domain domain, MIBTable tableNode, RITable table,
                                PolicyData policyData) {
        String oid = tableNode.getNumberedOidString();
        if (table == null) {
            table = getPolicyTable(domain, tableNode.getNumberedOidString(),
                                   CreateTable.DO_NOT_CREATE_TABLE, policyData);
            // With no stored table there is nothing to clear, so a null argument then has no
            // effect.
            if (table != null) {
                table.removeAllRows();
                table.clearFixedSize();
            }
        }
        else if (table.isNull) {
            // A null table is kept only as a transient value:
            setPolicyDataValue(domain, oid, policyData, null);
            // The permanent entry is removed first so that getPolicyTable, which prefers permanent
            // values, finds this transient null table.
            setTransientPolicyDataValue(domain, oid, policyData, table);
            table.notifyObservers();
        }
        else {
            setPolicyDataValue(domain, oid, policyData, table);
            // Clearing the transient value keeps a stale null table from shadowing anything if the
            // permanent one is later removed.
            setTransientPolicyDataValue(domain, oid, policyData, null);
            table.notifyObservers();
        }
    }

    public void setPolicies(Domain domain, MIBNode mibNode, Map values) {
        setPolicies(domain, mibNode, values, getCurrentPolicyData());
    }

    /**
     * mibNode only selects the MIB, the version and the row and cell check; every key of values is
     * an OID that is looked up in the domain's MIB version and set through setPolicy, so each
     * value gets that method's checks and filters.
     */
    public void setPolicies(Domain domain, MIBNode mibNode, Map values,
                            PolicyData policyData) throws ReadOnlyModeException {
        assertAdminMode();

        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        boolean isTableRow = mibNode instanceof MIBTableEntry;
        boolean isTableCell = mibNode.getParent() instanceof MIBTableEntry;
        if (isTableRow || isTableCell) {
            throw new IllegalArgumentException("MIBNode couldn't be a row or a cell");
        }

        MIB mib = mibNode.getMIB();
        int mibVersion = fsa.getStatusManagerPrv().getDomainMibVersion(mib, domain);

        for (Iterator i = values.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            String oid = (String)entry.getKey();
            MIBNode node = mib.getNode(oid, mibVersion);
            setPolicy(domain, node, (ExtendedVar)entry.getValue(), policyData);
        }
    }
    
	
	/**
	 * Applies the final and hidden flags to a table, to one row of a table, recursively to every
	 * child of a tree, or to a single leaf. The leaf and table cases use the overloads that act on
	 * the current policy data.
	 */
	public void changeAccessRestrictions(Domain domain, MIBNode mibNode,
			int mibVersion,	int rowIndex, boolean changeFinal,
			boolean finalValue,	boolean changeHidden,
			boolean hiddenValue) throws ReadOnlyModeException {
		
		assertAdminMode();
		
	        if (mibNode instanceof MIBTable) {
	        	// getPolicy creates the table when absent, so the flags are applied to a stored or
	        	// newly created RITable.
	        	RITable table = (RITable) getPolicy(domain, mibNode);
	        	table.changeAccessRestrictions(changeFinal, finalValue, changeHidden, hiddenValue);
	        }
	        else if (mibNode instanceof MIBTableEntry) {
	        	MIBTableEntry mibTableEntry = (MIBTableEntry)mibNode;
	        	RITable mTable = getPolicyTable(domain, mibNode.getParent().getNumberedOidString(), CreateTable.CREATE_TABLE);
	        	Row oldRow = mTable.rowAt(rowIndex);

	        	SnmpVar[] fields = new SnmpVar[oldRow.size()];

	        	// Only visible columns are copied with the new flags; fields of invisible columns
	        	// stay null in the rebuilt row.
	        	for (int i = fields.length; --i >= 0; ) {
					MIBLeaf mibLeaf = (MIBLeaf) mibTableEntry.getChildAt(i, mibVersion);
					if (mibLeaf.isVisible()) {
						SnmpVar value = oldRow.fieldAt(i);
						value = SnmpVar.
							changeAccessRestriction(value, mibLeaf.getType(), changeFinal,
										finalValue, changeHidden, hiddenValue);
						fields[i] = value;
					}
				}
	        	
	        	// The row is rebuilt rather than edited in place, and setRowAt replaces the old
	        	// row at the same index.
	        	Row newRow = mTable.createRow(fields);
	        	mTable.setRowAt(newRow, rowIndex);
			}
	        else if (mibNode instanceof MIBTree) {
	        	MIBTree mibTree = (MIBTree)mibNode;
	        	GroupFinalExclusion groupFinalExclusion = GroupFinalExclusion.getInstance();
	        	
	        	for (int i = mibTree.getChildrenNumber(mibVersion); --i >= 0; ) {
					MIBNode child = mibTree.getChildAt(i, mibVersion);
					// Children listed in GroupFinalExclusion are skipped, so a group-wide change
					// leaves them unaltered; the same row index is passed down unchanged.
					if (!groupFinalExclusion.containsOid(child.getNumberedOidString()))
					changeAccessRestrictions(domain, child, mibVersion, rowIndex, changeFinal,
											finalValue, changeHidden, hiddenValue);
				}
			}
	        else {
	        	MIBLeaf mibLeaf = (MIBLeaf) mibNode;
	        	SnmpVar value = (SnmpVar) getPolicy(domain, mibNode);
	        	// With no own value, the inherited value is taken, so the leaf ends up explicitly
	        	// overridden with the inherited value plus the new flags.
	        	if (value == null)
					value = (SnmpVar) getDefaultPolicy(domain, mibNode);
	        	value = SnmpVar.
					changeAccessRestriction(value, mibLeaf.getType(), changeFinal,
									finalValue, changeHidden, hiddenValue);

	        	setPolicy(domain, mibNode, value);
			}
	}
            
    public void clearPolicies(Domain domain, MIBNode mibNode) {
        clearPolicies(domain, mibNode, getCurrentPolicyData());
    }

    /**
     * For a plain tree, every own permanent value under it is cleared except the OIDs in the
     * group-clear exclusion list. A table or leaf is cleared through setPolicy with null, which
     * empties a table's rows or lets the handler drop the leaf value.
     */
    public void clearPolicies(Domain domain, MIBNode mibNode, PolicyData policyData)
            throws ReadOnlyModeException {
        assertAdminMode();

        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        if (mibNode instanceof MIBTree && !(mibNode instanceof MIBTable)) {
            MIB mib = mibNode.getMIB();
            int mibVersion = fsa.getStatusManagerPrv().getDomainMibVersion(mib, domain);
            String pattern = mibNode.getNumberedOidString() + ".*";
            Set oidsExcludedFromGroupClear = getOIDsExcludedFromGroupClear();

            // Subdomains and transient values are excluded, so only this domain's stored values
            // are cleared.
            List list = getMatchingPolicyData(domain, pattern, policyData, false, false);
            if (list != null) {
                for (int listSize = list.size(), i = 0; i < listSize; i += 3) {
                    String oid = (String)list.get(i+1);
                    if (!oidsExcludedFromGroupClear.contains(oid)) {
                        MIBNode node = mib.getNode(oid, mibVersion);
                        if (node != null) {
                            // setPolicy with null applies the node-specific clearing rules, such
                            // as the filters for leaves and in-place emptying for tables.
                            setPolicy(domain, node, null, policyData);
                        }
                        else {
                            // An OID that no longer exists in the domain's MIB version cannot be
                            // turned into a node, so its stored value is removed directly.
                            setPolicyDataValue(domain, oid, policyData, null);
                        }
                    }
                }
            }
        }
        else {
            setPolicy(domain, mibNode, null, policyData);
        }
    }

    /**
     * Loaded from the resource list on first use and then cached for the rest of the run.
     */
    public Set getOIDsExcludedFromGroupClear() {
        if (oidsExcludedFromGroupClear == null) {
            oidsExcludedFromGroupClear = ResourceUtils.getResourceAsSet(
                                         "oids-excluded-from-group-clear.lst");
        }
        return oidsExcludedFromGroupClear;
    }

    public boolean isOverridden(Domain domain, MIBNode mibNode) {
        return isOverridden(domain, mibNode, -1);
    }

    public boolean isOverridden(Domain domain, MIBNode mibNode, PolicyData policyData) {
        return isOverridden(domain, mibNode, -1, policyData);
    }

    public boolean isOverridden(Domain domain, MIBNode mibNode, int rowNumber) {
        return isOverridden(domain, mibNode, rowNumber, getCurrentPolicyData());
    }

    /**
     * Rows and cells are answered by their table: getPolicy on a table creates it if needed, so
     * the row's override flag is read from the table's RITable. A leaf asks its value handler; any
     * other tree counts as overridden when it has its own value or any non-excluded stored value
     * beneath it.
     */
    public boolean isOverridden(Domain domain, MIBNode mibNode, int rowNumber,
                                PolicyData policyData) {
        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        boolean isTableCell = mibNode.getParent() instanceof MIBTableEntry;
        boolean isTableRow = mibNode instanceof MIBTableEntry;
        boolean isLeaf = mibNode instanceof MIBLeaf;

        if (isTableCell || isTableRow) {
            if (isTableCell) {
                mibNode = mibNode.getParent().getParent();
            }
            else {
                mibNode = mibNode.getParent();
            }
            RITable table = (RITable)getPolicy(
                    domain, mibNode, policyData);

            return !table.isRowInheritedAt(rowNumber);
        }
        else {
            if (isLeaf) {
                // instanceof is false for null, so an OID without a custom handler falls to the
                // default handler.
                Object customPolicyHandler = customPolicyValueHanlders.get(mibNode.getNumberedOidString());
                if (customPolicyHandler instanceof PolicyValueHandler) {
                    return ((PolicyValueHandler)customPolicyHandler).isOverridden(domain, (MIBLeaf)mibNode, policyData);
                }
                else {
                    return defaultPolicyValueHandler.isOverridden(domain, (MIBLeaf)mibNode, policyData);
                }
            }
            else {
                // A stored value directly under the tree's OID counts even when nothing beneath it
                // is stored.
                if (getPolicyDataValue(domain, mibNode.getNumberedOidString(), policyData) != null) {
                    return true;
                }

                List list = getMatchingPolicyData(domain,
                    mibNode.getNumberedOidString() + ".*", policyData, false, false);
                if (list != null) {
                    Set oidsExcludedFromGroupClear = getOIDsExcludedFromGroupClear();
                    // Excluded OIDs are ignored so that a tree holding only excluded values
                    // reports false, matching what clearPolicies leaves behind.
                    for (int listSize = list.size(), i = 0; i < listSize; i += 3) {
                        String oid = (String)list.get(i+1);
                        if (!oidsExcludedFromGroupClear.contains(oid)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }
    }

    /**
     * Snapshot of a policy value taken by markPolicy, with the domain, node and policy data needed
     * to write it back.
     */
    private static final class MarkValue {
        MIBNode mibNode;
        Domain domain;
        PolicyData policyData;
        ExtendedVar value;
    }

    public Object markPolicy(Domain domain, MIBNode mibNode) {
        return markPolicy(domain, mibNode, getCurrentPolicyData());
    }

    /**
     * Returns an opaque token for resetPolicy or unmarkPolicy; the snapshot lives only as long as
     * the caller keeps the token, because marks has weak keys. A leaf with no own value is
     * recorded as null, so resetting it clears the leaf.
     */
    public Object markPolicy(Domain domain, MIBNode mibNode,
                             PolicyData policyData)
            throws ReadOnlyModeException {
        assertAdminMode();

        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        if (mibNode instanceof MIBTableEntry) {
            throw new IllegalArgumentException(
                "markPolicy() isn't supported for table rows");
        }

        if (mibNode.getParent() instanceof MIBTableEntry) {
            throw new IllegalArgumentException(
                "markPolicy() isn't supported for table cells");
        }

        MarkValue markValue = new MarkValue();
        markValue.mibNode = mibNode;
        markValue.domain = domain;
        markValue.policyData = policyData;

        if (mibNode instanceof MIBTable) {
            // The table is mutable, so a copy of it is stored:
            markValue.value = RITable.createRITable((RITable)getPolicy(domain, mibNode,
                    policyData), policyData);
        }
        else {
            // Leaf values are stored as returned, after the get filters have run.
            markValue.value = getPolicy(domain, mibNode, policyData);
        }

        // A fresh Object is used as the key, so each call gets a distinct token that compares by
        // identity.
        Object mark = new Object();
        marks.put(mark, markValue);

        return mark;
    }

    public void unmarkPolicy(Object mark) {
        marks.remove(mark);
    }

    /**
     * Writes the marked value back through setPolicy, so admin-mode checks and set filters apply
     * again; the mark stays registered and can be reset again.
     */
    public ExtendedVar resetPolicy(Object mark) {
        MarkValue markValue = marks.get(mark);
        setPolicy(markValue.domain, markValue.mibNode, markValue.value,
                  markValue.policyData);

        return markValue.value;
    }

    /**
     * Listeners register per domain, OID and policy data; subdomains decides whether changes in
     * subdomains are reported too.
     */
    public void addPolicyChangeListener(Domain domain, String oid,
                                PolicyData policyData,
                                PolicyChangeListener listener,
                                boolean subdomains) {
        policyChangeSupport.addPolicyChangeListener(
                domain, oid, policyData, listener, subdomains);
    }

    public void removePolicyChangeListener(Domain domain, String oid,
                                PolicyData policyData,
                                PolicyChangeListener listener) {
        policyChangeSupport.removePolicyChangeListener(
                domain, oid, policyData, listener);
    }

    /**
     * Exposed so handlers and transactions can report changes they make to the shared maps.
     */
    public void firePolicyChanged(Domain domain, String oid,
                                  PolicyData policyData)  {
        policyChangeSupport.firePolicyChanged(domain, oid, policyData);
    }

    /**
     * Steps in order: refuse when status or policy data is not fully loaded, snapshot the current
     * set, let handlers prepare the snapshot, save the current set, take a new serial number,
     * distribute, record the serial number, make the current set active and notify listeners. A
     * failure before distribution throws PolicyExportException and leaves the active set
     * unchanged.
     */
    public void distributePolicies(PolicyDistributionObserver observer)
        throws PolicyExportException, InterruptedException {

        checkInitialStatusParsingComplete("cannotStartPD.statusNotLoaded");
        checkPolicyDataLoadingFailure("cannotDistAfterLoadingFailure");

        // The snapshot is taken under the update lock, so later edits do not leak into the files
        // being distributed.
        PolicyData policySnapshot = createCurrentPolicySnapshot();

        callPolicyDistributionHandlers(policySnapshot);

        try {
            // saveCurrentPolicyData throws IllegalStateException for a set that was never named,
            // so a new current policy data cannot be distributed until it is saved under a name.
            saveCurrentPolicyData(null);
        }
        catch (IllegalStateException ex) {
            throw new PolicyExportException(ex);
        }
        catch (PolicyDataLoadingFailureException ex) {
            throw new PolicyExportException(ex);
        }
        catch (IOException ex) {
            throw new PolicyExportException(ex);
        }

        BigInteger policyFilesSerialNumber =
            fsa.getSessionManagerPrv().getNextSerialNumber();

        // The factory is bound to the snapshot and the new serial number, so every generator it
        // produces uses those same values.
        distributor = new PolicyDistributor(fsa,
                getPolicyFileGeneratorFactory(policySnapshot,
                    policyFilesSerialNumber), observer, policySnapshot);
        // Blocks until distribution finishes or is interrupted; while it runs,
        // cancelPolicyDistribution can reach the distributor through the field.
        distributor.distribute();
        distributor = null;

        fsa.getCommManagerPrv().setLastSerialNumber(
                policyFilesSerialNumber.toString());

        // A failure to update the active set is reported to the observer rather than thrown, and
        // the completion event still fires.
        try {
            changeActivePolicyData(getCurrentPolicyData());
        }
        catch (IOException ex) {
            observer.policyDistributionActivePolicyDataUpdateFailed(ex);
        }

        // policy distribution complete:
        firePolicyDistributionEvent(0);
    }

    /**
     * The volatile field is read once into a local so it cannot become null between the check and
     * the cancel call.
     */
    public void cancelPolicyDistribution() {
        PolicyDistributor distributor = this.distributor;
        if (distributor != null) {
            distributor.cancel();
        }
    }

    /**
     * Both failure checks build the exception from the same resource key in the default and the
     * localized form.
     */
    private void checkPolicyDataLoadingFailure(String errorMessage)
            throws PolicyExportException {
        boolean policyDataLoadingFailure = getPolicyDataLoadingFailure();
        if (policyDataLoadingFailure) {
            throw new PolicyExportException(
                ResourceUtils.getDefaultResourceString(errorMessage),
                ResourceUtils.getResourceString(errorMessage),
                null);
        }
    }

    private void checkInitialStatusParsingComplete(String errorMessage)
            throws PolicyExportException {
        boolean initialStatusParsingComplete =
        fsa.getStatusManagerPrv().isInitialStatusLoadingComplete();

        if (!initialStatusParsingComplete) {
            throw new PolicyExportException(
                ResourceUtils.getDefaultResourceString(errorMessage),
                ResourceUtils.getResourceString(errorMessage),
                null);
        }
    }

    /**
     * Creates a policy file for a given Host Domain.
     */
    public ByteArray createPolicyFile(Host host) throws PolicyExportException {
        // The host is both the domain the file is generated for and its only identity.
        return createPolicyFileImpl(host, Collections.singletonList(host));
    }

    /**
     * Creates a policy file for a given Domain with an empty list of host
     * identities.
     */
    public ByteArray createAnonymousPolicyFile(Domain domain) throws PolicyExportException {
        // The file is generated for the domain with no host identities, so it names no host.
        List<Host> hostIdentities = Collections.emptyList();
        return createPolicyFileImpl(domain, hostIdentities);
    }

    /**
     * Shares distributePolicies' preparation (checks, snapshot, handlers, save) but generates one
     * file into memory instead of distributing. It draws a new serial number but neither records
     * it as the last one nor changes the active policy data. The buffer starts at 400000 bytes.
     */
    private ByteArray createPolicyFileImpl(Domain domain, List<Host> hostIdentities)
        throws PolicyExportException {

        checkInitialStatusParsingComplete("cannotExportPolicy.statusNotLoaded");
        checkPolicyDataLoadingFailure("cannotExportPolicy.policyDataLoadingFailure");

        PolicyData policySnapshot = createCurrentPolicySnapshot();

        callPolicyDistributionHandlers(policySnapshot);

        try {
            saveCurrentPolicyData(null);
        }
        catch (IllegalStateException ex) {
            throw new PolicyExportException(ex);
        }
        catch (PolicyDataLoadingFailureException ex) {
            throw new PolicyExportException(ex);
        }
        catch (IOException ex) {
            throw new PolicyExportException(ex);
        }

        PolicyFileGenerator policyFileGenerator;
        try {
            policyFileGenerator = getPolicyFileGeneratorFactory(policySnapshot,
                    fsa.getSessionManagerPrv().getNextSerialNumber())
                .createPolicyFileGenerator();

            ByteArray policyFileBytes = new ByteArray(400000);

            policyFileGenerator.generate(policyFileBytes, domain,
                    new MibVersionSet(domain, getActiveProductMIBs(),
                        fsa.getStatusManagerPrv()), hostIdentities);

            // policy distribution complete:
            firePolicyDistributionEvent(0);

            return policyFileBytes;
        }
        catch (InterruptedException ex) {
            // InterruptedException is converted to an unchecked exception so callers of this
            // method need not handle it.
            throw new RuntimeException("This must not ever happen", ex);
        }
    }

    /**
     * The signer, the indentation setting and the comments flag are read each time a generator is
     * created, so property changes take effect on the next generator.
     */
    private PolicyFileGeneratorFactory getPolicyFileGeneratorFactory(
                final PolicyData policyData,
                final BigInteger policyFilesSerialNumber) {
        return new PolicyFileGeneratorFactory() {
            public PolicyFileGenerator createPolicyFileGenerator() {
                Signature policyFilesSigner =
                    fsa.getSessionManagerPrv().getAdminSigningSignature();

                PolicyFileIndentation indent = PolicyFileIndentation.byName(
                fsa.getSessionManagerPrv().getProperty("fsa.policy.BPFIndentation"));

                boolean includeComments = fsa.getSessionManagerPrv().getBooleanProperty(
                        "fsa.policy.BPFComments");

                return new PolicyFileGenerator(policyFilesSerialNumber, policyFilesSigner,
                                               getActiveProductMIBs(),
                                               fsa.getPolicyManagerPrv(),
                                               indent, includeComments,
                                               policyData);
            }
        };
    }

    public void addPolicyDistributionListener(PolicyDistributionListener l) {
        policyDistributionListeners.add(l);
    }

    public void removePolicyDistributionListener(PolicyDistributionListener l) {
        policyDistributionListeners.remove(l);
    }

    public void addPolicyDistributionHandler(PolicyDistributionHandler handler) {
        policyDistributionHandlers.add(handler);
    }

    public void removePolicyDistributionHandler(PolicyDistributionHandler handler) {
        policyDistributionHandlers.remove(handler);
    }

    /**
     * Handlers run on an array copy, from the last registered to the first; a handler's
     * PolicyExportException propagates at once and the remaining handlers are skipped.
     */
    private void callPolicyDistributionHandlers(PolicyData policyData)
            throws PolicyExportException {
        Object[] list = policyDistributionHandlers.toArray();
        for (int i = list.length; --i >= 0; ) {
            PolicyDistributionHandler handler = (PolicyDistributionHandler)list[i];
            handler.preparePolicyBeforeDistribution(policyData);
        }
    }

    /**
     * Only id 0, distribution complete, is known; any other id raises an exception inside each
     * listener's try block, so it is logged once per listener and not thrown to the caller.
     */
    private void firePolicyDistributionEvent(int id) {
        PolicyDistributionEvent event =
            new PolicyDistributionEvent(this, id);

        for (PolicyDistributionListener listener : policyDistributionListeners) {
            try {
                if (id == 0) {
                    listener.policyDistributionComplete(event);
                }
                else {
                    throw new IllegalArgumentException("Wrong or unknown event id: " + id);
                }
            }
            catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

    /**
     * Checks if the value of the given MIBLeaf for the specified Domain is Valid
     * and conforms to restrictions specified in Policy Restrictions as well as
     * in the MIB file.
     * @param domain the Domain for which the leaf should be checked
     * @param leafNode a MIBLeaf whose value should be checked
     * @return a ValueCheckResult instance, specifying whether the value is
     * correct and, if not, why it is not correct.
     */
    public ValueCheckResult checkValueAndRestrictions(Domain domain, MIBLeaf leafNode) {
        return checkValueAndRestrictions(domain, leafNode, currentPolicyData);
    }

    /**
     * Checks the effective value: the domain's own value if present, otherwise the inherited one.
     */
    public ValueCheckResult checkValueAndRestrictions(Domain domain, MIBLeaf leafNode,
                                                      PolicyData policyData) {
        SnmpVar value = (SnmpVar)getEffectivePolicy(domain, leafNode, policyData);
        return checkValueAndRestrictions(leafNode, value);
    }

    /**
     * Checks run in order and the first failure is returned: the value's restriction must suit the
     * SNMP type; an empty value on a required, showing node is reported, and the intersection of
     * the value's and the MIB default's restrictions must suit the type; the value itself must be
     * valid; finally the value must be acceptable to its restriction. When both the value and the
     * default carry a choice or range restriction, they must be of the same class and the value
     * must satisfy both.
     */
    public ValueCheckResult checkValueAndRestrictions(MIBLeaf node, SnmpVar value) {
        PolicyRestriction restriction = value == null ? null : value.getPolicyRestriction();
        int snmpType = node.getType();

        if (restriction != null && !restriction.isCorrect(snmpType)) {
            return ValueCheckResult.INVALID_RESTRICTION;
        }

        SnmpVar defaultValue = node.getDefVal();
        PolicyRestriction defaultRestriction = (defaultValue == null) ? null : defaultValue.getPolicyRestriction();

        // A value whose text is blank after trimming counts as empty, the same as null.
        if (value == null
                || value.getValue() == null
                || value.getValue().trim().length() == 0) {
            if (node.isRequired()) {
                // For a table column, the column's visibility and the table's showing state decide
                // whether a missing value counts; for other leaves, the node's own showing state
                // does.
                if (node.getParent() instanceof MIBTableEntry) {
                    final MIBTable parentTable =
                            (MIBTable) node.getParent().getParent();
                    if (parentTable.isShowing() && node.isVisible()) {
                        return ValueCheckResult.VALUE_REQUIRED_NOT_DEFINED;
                    }
                }
                else {
                    if (node.isShowing()) {
                        return ValueCheckResult.VALUE_REQUIRED_NOT_DEFINED;
                    }
                }
            }

            PolicyRestriction intersection =
                    PolicyRestriction.getIntersection(restriction, defaultRestriction);

            if (intersection != null && !intersection.isCorrect(snmpType)) {
                return ValueCheckResult.INVALID_RESTRICTION;
            }
        }

        if (value != null && !value.isValid()) {
            return ValueCheckResult.INVALID_VALUE;
        }

        if (restriction instanceof PolicyChoice || restriction instanceof PolicyRange) {
            if (defaultValue != null) {
                if (defaultRestriction != null &&
                    defaultRestriction.getClass() != PolicyRestriction.class) {
                    // A value restriction of another class than the MIB default's restriction, for
                    // example a range against a choice, is treated as invalid rather than checked.
                    if (defaultRestriction.getClass() != restriction.getClass()) {
                        return ValueCheckResult.INVALID_RESTRICTION;
                    }
                    // Example: a value of 5 with its own range 1..10 and a MIB default range 1..4
                    // passes the first check and fails the second with VALUE_OUT_OF_RESTRICTION.
                    if (defaultRestriction instanceof PolicyChoice || defaultRestriction instanceof PolicyRange) {
                        ValueCheckResult checkResult = checkRestriction(value, restriction);
                        if (checkResult != ValueCheckResult.VALID_VALUE ) {
                            return checkResult;
                        }
                        checkResult = checkRestriction(value, defaultRestriction);
                        if (checkResult != ValueCheckResult.VALID_VALUE ) {
                            return checkResult;
                        }
                    }
                }
                else {
                    // A default restriction that is null or of the plain PolicyRestriction class
                    // adds no limits, so only the value's own restriction is checked.
                    ValueCheckResult checkResult = checkRestriction(value, restriction);
                    if (checkResult != ValueCheckResult.VALID_VALUE ) {
                        return checkResult;
                    }
                }
            }
            else {
                ValueCheckResult checkResult = checkRestriction(value, restriction);
                if (checkResult != ValueCheckResult.VALID_VALUE ) {
                    return checkResult;
                }
            }
        }
        else {
            // Without a choice or range restriction only checkRestriction runs, and it passes when
            // the restriction is null.
            ValueCheckResult checkResult = checkRestriction(value, restriction);
            if (checkResult != ValueCheckResult.VALID_VALUE ) {
                return checkResult;
            }
        }
        return ValueCheckResult.VALID_VALUE;
    }

    /**
     * A null value or a null restriction always passes; only an actual restriction rejecting an
     * actual value fails.
     */
    private ValueCheckResult checkRestriction(SnmpVar value,
                                               PolicyRestriction restr) {
        if (value != null && restr != null && !restr.isAcceptable(value)) {
            return ValueCheckResult.VALUE_OUT_OF_RESTRICTION;
        }
        return ValueCheckResult.VALID_VALUE;
    }

    /**
     * A null domain returns null instead of failing, which the checks above then treat as an empty
     * value.
     */
    private ExtendedVar getEffectivePolicy(Domain domain, MIBNode mibNode,
                                               PolicyData policyData) {
        if (domain != null) {
            ExtendedVar value = getPolicy(domain, mibNode, policyData);
            if (value == null) {
                value = getDefaultPolicy(domain, mibNode, policyData);
            }
            return value;
        }
        return null;
    }

    /**
     * The overloads default the row number to -1, meaning no row, and the policy data to the
     * current one.
     */
    public void forcePoliciesToSubdomains(Domain domain, MIBNode mibNode) {
        forcePoliciesToSubdomains(domain, mibNode, -1);
    }

    public void forcePoliciesToSubdomains(Domain domain, MIBNode mibNode, PolicyData policyData) {
        forcePoliciesToSubdomains(domain, mibNode, policyData, -1);
    }

    public void forcePoliciesToSubdomains(Domain domain, MIBNode mibNode, int rowNumber) {
        forcePoliciesToSubdomains(domain, mibNode, getCurrentPolicyData(), rowNumber);
    }

    public void forcePoliciesToSubdomains(Domain domain, MIBNode mibNode, PolicyData policyData,
                                          int rowNumber) {
        forcePoliciesToSubdomains(domain, mibNode, policyData, rowNumber, null);
    }

    /**
     * Removes the overrides of subdomains so that they inherit the domain's value again. A table
     * is emptied in each subdomain, a tree's stored values are cleared per subdomain, a leaf is
     * cleared, and for a row or cell only the subdomain rows matching the domain's row are
     * cleared. Every subdomain whose value was cleared is added to affectedDomains when that
     * collection is given.
     */
    public void forcePoliciesToSubdomains(Domain domain, MIBNode mibNode, PolicyData policyData,
                                          int rowNumber, Collection affectedDomains)
            throws ReadOnlyModeException {
        assertAdminMode();

        if (domain == null) {
            throw new IllegalArgumentException("domain is null");
        }
        if (mibNode == null) {
            throw new IllegalArgumentException("mibNode is null");
        }

        boolean isTableCell = mibNode.getParent() instanceof MIBTableEntry;
        boolean isTableRow = mibNode instanceof MIBTableEntry;
        boolean isTable = mibNode instanceof MIBTable;

        // MIBTable is tested first because tables are handled as a single value rather than walked
        // as a tree.
        boolean isTree = !isTable && mibNode instanceof MIBTree;

        if (!isTableCell && !isTableRow) {
            if (isTable) {
                Map<Domain, ExtendedVar> overriddenPolicies = getOverriddenPolicies(domain,
                        mibNode, getCurrentPolicyData(), true);

                MIBTable tableNode = (MIBTable)mibNode;

                // Domains are compared by identity, so the domain's own table is kept while all
                // others are emptied.
                for (Domain d : overriddenPolicies.keySet()) {
                    if (d != domain) {
                        // The policy value for this host should be cleared so that it will be
                        // inherited from domain:
                        setPolicyTable(d, tableNode, null, policyData);
                        if (affectedDomains != null) {
                            affectedDomains.add(d);
                        }
                    }
                }
            }
            else if (isTree) {
                String pattern = mibNode.getNumberedOidString() + ".*";
                // Recursion is on and transient values are off, so the list covers the domain and
                // its subdomains; entries of the domain itself are then skipped.
                List list = getMatchingPolicyData(domain, pattern, policyData, true, false);
                if (list != null) {
                    MIB mib = mibNode.getMIB();
                    Set oidsExcludedFromGroupClear = getOIDsExcludedFromGroupClear();

                    for (int listSize = list.size(), i = 0; i < listSize; i += 3) {
                        Domain d = (Domain)list.get(i+0);
                        if (d != domain) {
                            String oid = (String)list.get(i+1);
                            if (!oidsExcludedFromGroupClear.contains(oid)) {
                                // Each subdomain's value is resolved in that subdomain's own MIB
                                // version, since versions can differ between domains; an OID with
                                // no node there is left in place.
                                int mibVersion =
                                        fsa.getStatusManagerPrv().getDomainMibVersion(mib, d);
                                MIBNode node = mib.getNode(oid, mibVersion);
                                if (node != null) {
                                    setPolicy(d, node, null, policyData);
                                    if (affectedDomains != null) {
                                        affectedDomains.add(d);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                Map<Domain, ExtendedVar> overriddenPolicies = getOverriddenPolicies(domain,
                        mibNode, getCurrentPolicyData(), true);
                for (Domain d : overriddenPolicies.keySet()) {
                    if (d != domain) {
                        // The policy value for this host should be cleared so that it will be
                        // inherited from domain:
                        setPolicy(d, mibNode, null, policyData);
                        if (affectedDomains != null) {
                            affectedDomains.add(d);
                        }
                    }
                }
            }
        }
        else {
            // Forcing a row needs to know which row, so a negative row number is rejected here
            // instead of returning quietly as getPolicy does.
            if (rowNumber < 0) {
                throw new IllegalArgumentException("rowNumber < 0");
            }

            if (isTableCell) {
                mibNode = mibNode.getParent().getParent();
            }
            else {
                mibNode = mibNode.getParent();
            }

            Map<Domain, ExtendedVar> overriddenPolicies = getOverriddenPolicies(domain,
                        mibNode, getCurrentPolicyData(), true);
            if (overriddenPolicies.size() > 0) {
                // The domain's table is created if needed so that the row to force can be read
                // from it.
                RITable table = getPolicyTable(domain, mibNode.getNumberedOidString(),
                        CreateTable.CREATE_TABLE, policyData);
                Row rowToForce = table.rowAt(rowNumber);

                for (Map.Entry<Domain, ExtendedVar> entry : overriddenPolicies.entrySet()) {
                    Domain d = entry.getKey();
                    if (d != domain) {
                        RITable table2 = (RITable)entry.getValue();
                        // The matching row of the subdomain table is located by comparison:
                        int index = table2.searchRow(rowToForce);

                        // A subdomain row that is missing or already inherited is left alone, and
                        // only that subdomain is then left out of affectedDomains.
                        if (index != -1 && !table2.isRowInheritedAt(index)) {
                            // The row exists and is overridden, and therefore it must be cleared:
                            table2.clearRowAt(index);
                            if (affectedDomains != null) {
                                affectedDomains.add(d);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When a security manager is installed, the caller needs a PolicyPermission for the OID. A
     * later call for the same OID replaces the earlier handler.
     */
    public void setPolicyValueHandler(String oid,
                                      PolicyValueHandler policyValueHandler) {
        AssertUtils.checkParamIsNotNull(oid);
        AssertUtils.checkParamIsNotNull(policyValueHandler);

        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
            // will throw an exception if the caller doesn't have sufficient privileges:
            securityManager.checkPermission(new PolicyPermission(oid));
        }

        synchronized (customPolicyValueHanlders) {
            customPolicyValueHanlders.put(oid, policyValueHandler);
        }
    }

    public PolicyValueHandler getDefaultPolicyValueHandler() {
        return defaultPolicyValueHandler;
    }

    /**
     * Filters accumulate per OID in registration order; the list is created under the map's lock,
     * but the add itself happens outside it because the copy-on-write list lets readers keep
     * iterating a consistent snapshot.
     */
    public void addPolicyValueFilter(String oid,
                                     PolicyValueFilter filter) {
        AssertUtils.checkParamIsNotNull(oid);
        AssertUtils.checkParamIsNotNull(filter);

        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
            // will throw an exception if the caller doesn't have sufficient privileges:
            securityManager.checkPermission(new PolicyPermission(oid));
        }

        List<PolicyValueFilter> oidFilters;

        synchronized (valueFilters) {
            oidFilters = valueFilters.get(oid);
            if (oidFilters == null) {
                oidFilters = new CopyOnWriteArrayList<PolicyValueFilter>();
                valueFilters.put(oid, oidFilters);
            }
        }

        oidFilters.add(filter);
    }

    /**
     * The permission check matches the one for value handlers; a later call for the same OID
     * replaces the earlier handler.
     */
    public void setTableInheritanceHandler(
                                 String oid,
                                 TableInheritanceHandler rowInheritanceHandler) {
        AssertUtils.checkParamIsNotNull(oid);
        AssertUtils.checkParamIsNotNull(rowInheritanceHandler);

        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
            // will throw an exception if the caller doesn't have sufficient privileges:
            securityManager.checkPermission(new PolicyPermission(oid));
        }

        synchronized (customTableInheritanceHandlers) {
            customTableInheritanceHandlers.put(oid, rowInheritanceHandler);
        }
    }

    public TableInheritanceHandler getDefaultTableInheritanceHandler() {
        return defaultTableInheritanceHandler;
    }

    public TableInheritanceHandler getTableInheritanceHandler(String oid) {
        TableInheritanceHandler comparator;

        synchronized (customTableInheritanceHandlers) {
            comparator = customTableInheritanceHandlers.get(oid);
        }

        if (comparator == null) {
            comparator = defaultTableInheritanceHandler;
        }

        return comparator;
    }

    /**
     * Filters run in registration order, each receiving the previous filter's result, so with
     * filters A then B the caller receives B's output of A's output.
     */
    public SnmpVar filterGetPolicy(Domain domain, String oid,
                                   PolicyData policyData, SnmpVar value) {
        for (PolicyValueFilter filter : getOidFilters(oid)) {
            value = filter.filterGetPolicy(domain, oid, policyData, value);
        }

        return value;
    }

    /**
     * Same chaining as filterGetPolicy, applied before a leaf value reaches its value handler.
     */
    public SnmpVar filterSetPolicy(Domain domain, String oid,
                                   PolicyData policyData, SnmpVar value) {
        for (PolicyValueFilter filter : getOidFilters(oid)) {
            value = filter.filterSetPolicy(domain, oid, policyData, value);
        }

        return value;
    }

    /**
     * Returns an immutable empty list for OIDs without filters so callers can iterate without a
     * null check.
     */
    private List<PolicyValueFilter> getOidFilters(String oid) {
        List<PolicyValueFilter> oidFilters;

        synchronized (valueFilters) {
            oidFilters = valueFilters.get(oid);
            if (oidFilters == null) {
                oidFilters = Collections.<PolicyValueFilter>emptyList();
            }
        }

        return oidFilters;
    }

    public PolicyValueHandler getValueHandler(String oid) {
        PolicyValueHandler customPolicyHandler;

        synchronized (customPolicyValueHanlders) {
            customPolicyHandler = customPolicyValueHanlders.get(oid);
        }

        if (customPolicyHandler == null) {
            return defaultPolicyValueHandler;
        }
        else {
            return customPolicyHandler;
        }
    }

    /**
     * Compares the product's short numbered OID string with the excluded set.
     */
    public boolean isProductExcluded(MIB mib) {
        String shortProductOID =
            mib.getCompany().getProduct().getShortNumberedOIDString();

        return excludedProducts.getExcludedProducts().contains(shortProductOID);
    }

    /**
     * Keeps the order of the MIB manager's list, drops excluded products and returns a read-only
     * list.
     */
    public List<MIB> getActiveProductMIBs() {
        List<MIB> productMIBs = fsa.getMibManagerPrv().getProductMibs();
        List<MIB> activeProductMIBs = new ArrayList<MIB>(productMIBs.size());

        for (MIB mib : productMIBs) {
            if (!isProductExcluded(mib)) {
                activeProductMIBs.add(mib);
            }
        }

        return Collections.unmodifiableList(activeProductMIBs);
    }

    /**
     * These four accessors only wrap the policy data's own methods in policyDataLock, so every
     * read and write of the shared maps goes through the same monitor.
     */
    public ExtendedVar getPolicyDataValue(Domain domain, String oid,
                                          PolicyData policyData) {
        synchronized (policyDataLock) {
            return policyData.getValue(domain, oid);
        }
    }

    public void setPolicyDataValue(Domain domain, String oid, PolicyData policyData,
                                   ExtendedVar value) {
        synchronized (policyDataLock) {
            policyData.setValue(domain, oid, value);
        }
    }

    public ExtendedVar getTransientPolicyDataValue(Domain domain, String oid,
                                                   PolicyData policyData) {
        synchronized (policyDataLock) {
            return policyData.getTransientValue(domain, oid);
        }
    }

    public void setTransientPolicyDataValue(Domain domain, String oid, PolicyData policyData,
                                     ExtendedVar value) {
        synchronized (policyDataLock) {
            policyData.setTransientValue(domain, oid, value);
        }
    }

    /**
     * Returns the two OID components that follow the enterprises prefix, or null when fewer are
     * present. For "E.123.7.1.2" with E the prefix, the first dot search ends "123", the second
     * ends "7", and "123.7" is returned; for "E.123.7" the second search fails and the result is
     * null.
     */
    static String getProductID(String oid) {
        int endProductIndex = oid.indexOf('.', PRODUCT_ID_IN_OID_START_INDEX);

        if (endProductIndex == -1) {
            return null;
        }

        endProductIndex = oid.indexOf('.', endProductIndex + 1);
        if (endProductIndex == -1) {
            return null;
        }

        return oid.substring(PRODUCT_ID_IN_OID_START_INDEX, endProductIndex);
    }

    /**
     * Only permanent values are collected, and an empty map replaces a null result so callers can
     * iterate directly.
     */
    public Map<Domain, ExtendedVar> getOverriddenPolicies(Domain domain, MIBNode mibNode,
                                    PolicyData policyData,
                                    boolean recursively) {
        Map<Domain, ExtendedVar> policies =
                getAllPolicyData(domain, mibNode.getNumberedOidString(), policyData,
                                 recursively, false);
        return policies != null ? policies : new HashMap<Domain, ExtendedVar>();
    }

    /**
     * Returns a map in which keys are the Domains, and values are the values
     * stored for the given OID in the given PolicyData.
     * @param domain A Domain for which the values are looked for
     * @param oid OID for which policies are searched for
     * @param includeTransient a Boolean value which specifies whether transient
     *                         or only permanent policy values should be returned.
     * @return A Map: Domain->ExtendedVar, may be null
     */
    public Map<Domain, ExtendedVar> getAllPolicyData(Domain domain, String oid,
                                             PolicyData policyData,
                                             boolean recursion,
                                             boolean includeTransient) {
        synchronized (policyDataLock) {
            return policyData.getAllValues(domain, oid, recursion, includeTransient);
        }
    }

    /**
     * Returns a flat list of triads [Domain, OID, Value] for the values of the
     * given Domain (and of its subdomains if recursion is on) whose OIDs match
     * the given pattern.
     *
     * @param includeTransient a Boolean value which specifies whether transient
     *                         or only permanent policy values should be returned.
     * @return A List containing triads (Domain, OID, SnmpVar) or (Domain, OID, RITable),
     *         may be null
     */
    public List getMatchingPolicyData(Domain domain, final String oidPattern,
                                   PolicyData policyData, boolean recursion,
                                   boolean includeTransient) {
        synchronized (policyDataLock) {
            return policyData.getMatchingValues(
                    domain, oidPattern, recursion, includeTransient);
        }
    }

    /**
     * Loads every listed policy data set for all domains; a new current set, which is not in
     * policyDatas, is not loaded here.
     */
    public void ensureAllPolicyDataLoaded() {
        synchronized (policyDataLock) {
            for (PolicyData policyData : policyDatas) {
                policyData.ensurePolicyDataLoaded(ALL_DOMAINS, true);
            }
        }
    }

    /**
     * Only the permanent map is handed to the saver; transient values are never written to files.
     */
    public void saveAllPolicyDataFiles(DomainDbSaver saver,
            PolicyDataSavingObserver observer) throws IOException {
        saver.saveAllPolicyDataFiles(policyDataFiles.keySet(), policyDataMap, observer);
    }

    /**
     * Re-keys all in-memory values of the 'from' PolicyData to the 'to'
     * PolicyData, both in the permanent and in the transient map.
     */
    private void movePolicyDataInMemory(PolicyData from, PolicyData to) {
        // Both maps are moved under a single hold of the lock so no reader sees values split
        // across the two sets.
        synchronized (policyDataLock) {
            movePolicyDataInMemory(from, to, policyDataMap);
            movePolicyDataInMemory(from, to, transientPolicyDataMap);
        }
    }

    /**
     * Works in two passes: matching entries are removed while iterating and their values and new
     * keys are collected in parallel lists, then reinserted, since putting into the map during
     * iteration would break the iterator. Keys keep their domain and OID and only change the
     * policy data.
     */
    private void movePolicyDataInMemory(PolicyData from,
                                        PolicyData to,
                                        Map policyDataMap) {
        List keys = new ArrayList(50);
        List values = new ArrayList(50);
        Set entrySet = policyDataMap.entrySet();

        // Remove all Policy Data keys referring to 'from' PolicyData:
        Iterator iterator = entrySet.iterator();
        for (int j = entrySet.size(); --j >= 0; ) {
            Map.Entry entry = (Map.Entry)iterator.next();
            PolicyDataKey key = (PolicyDataKey)entry.getKey();
            if (key.getPolicyData().equals(from)) {
                iterator.remove();

                // The values are kept, but new keys associated with
                // the 'to' PolicyData are created for them:

                values.add(entry.getValue());
                PolicyDataKey newKey = new PolicyDataKey(
                        key.getDomain(), key.getOID(), to);
                keys.add(newKey);
            }
        }

        // Identity comparison tells the permanent map apart from the transient one; only the
        // permanent map has policy data files to update.
        if (policyDataMap == this.policyDataMap) {
            // Mark the files of the 'from' PolicyData as not loaded and unchanged:
            Set keySet = policyDataFiles.keySet();
            iterator = keySet.iterator();
            for (int j = keySet.size(); --j >= 0; ) {
                PolicyDataFile file = (PolicyDataFile)iterator.next();
                // The old set's files become not loaded and unchanged, since their values now
                // belong to the new set.
                if (file.getPolicyData().equals(from)) {
                    file.setLoaded(false);
                    file.setChanged(false);
                }
            }

            for (int i = keys.size(); --i >= 0; ) {
                PolicyDataKey key = (PolicyDataKey)keys.get(i);
                Object value = values.get(i);
                policyDataMap.put(key, value);

                // Each value's file is located by its domain, product id and the new set; a lookup
                // key is built because the map is keyed by equal PolicyDataFile objects.
                String productID = getProductID(key.getOID());

                PolicyDataFile fileKey =
                        new PolicyDataFile(fsa, key.getDomain(), productID,
                                           key.getPolicyData());
                PolicyDataFile file = policyDataFiles.get(fileKey);
                // A missing file entry is created as existing, loaded and unchanged, matching
                // values that came from a set already on disk.
                if (file == null) {
                    file = new PolicyDataFile(fsa, key.getDomain(), productID,
                                              key.getPolicyData());
                    file.setExists(true);
                    file.setLoaded(true);
                    file.setChanged(false);
                    policyDataFiles.put(file, file);
                }
                // Tables are re-bound so their changes mark the new file and they report the new
                // set as their policy data.
                if (value instanceof RITable) {
                    RITable table = (RITable)value;
                    table.setObserver(file);
                    table.policyData = to;
                }
            }
        }
        else {
            // No PolicyDataFile objects are created for the transient map:
            for (int i = keys.size(); --i >= 0; ) {
                Object key = keys.get(i);
                Object value = values.get(i);
                if (value instanceof RITable) {
                    RITable table = (RITable)value;
                    table.policyData = to;
                }
                policyDataMap.put(key, value);
            }
        }
    }

    // Removes the given policy data from memory, firing the deleting and
    // deleted events around it. This method doesn't delete any files.
    private void removePolicyDataFromMemory(PolicyData policyData,
                                            List<PolicyDataFile> deletedPolicyDataFiles) {
        // Listeners hear POLICY_DATA_DELETING before the maps are cleaned and POLICY_DATA_DELETED
        // after it.
        firePolicyDataEvent(PolicyDataEvent.POLICY_DATA_DELETING, policyData);
        removePolicyDataFromMemoryImpl(policyData, deletedPolicyDataFiles);
        firePolicyDataEvent(PolicyDataEvent.POLICY_DATA_DELETED, policyData);
    }

    private void removePolicyDataFromMemoryImpl(PolicyData policyData,
                                            List<PolicyDataFile> deletedPolicyDataFiles) {
        // Cleans both maps and drops the given files while holding the lock, so no reader sees a
        // partial removal.
        synchronized (policyDataLock) {
            removePolicyDataFromMemoryImpl(policyData, policyDataMap);
            removePolicyDataFromMemoryImpl(policyData, transientPolicyDataMap);

            for (PolicyDataFile file : deletedPolicyDataFiles) {
                policyDataFiles.remove(file);
            }
        }
    }

    /**
     * Uses the same counted iteration as domainsRemoved, removing every key whose policy data
     * equals the given one.
     */
    private void removePolicyDataFromMemoryImpl(PolicyData policyData,
                                                Map policyDataMap) {
        Set keySet = policyDataMap.keySet();
        Iterator i = keySet.iterator();
        for (int j = keySet.size(); --j >= 0; ) {
            PolicyDataKey key = (PolicyDataKey)i.next();
            if (key.getPolicyData().equals(policyData)) {
                i.remove();
            }
        }
    }

    /**
     * Files of the set are matched by identity; existing ones are reset so they are reloaded from
     * disk, files never written are dropped, and all in-memory values under each file's domain and
     * product are removed from both maps.
     */
    private void discardChangedPolicyData(PolicyData policyData) {
        synchronized (policyDataLock) {
            for (Iterator<PolicyDataFile> i = policyDataFiles.keySet().iterator(); i.hasNext(); ) {
                PolicyDataFile file = i.next();

                if (file.getPolicyData() == policyData) {
                    // Existing files are marked as not loaded so that they
                    // are reloaded, files that don't exist yet are dropped:
                    if (file.getExists()) {
                        file.setLoaded(false);
                        file.setChanged(false);
                    }
                    else {
                        i.remove();
                    }

                    discardChangedPolicyData(file, policyDataMap);
                    discardChangedPolicyData(file, transientPolicyDataMap);
                }
            }
        }
    }

    /**
     * Example: for a file of product "123.7", every key of the same domain and set whose OID
     * starts with the enterprises prefix followed by ".123.7" is removed.
     */
    private void discardChangedPolicyData(PolicyDataFile file,
                                          Map<PolicyDataKey, ?> policyDataMap) {
        Domain domain = file.getDomain();
        PolicyData policyData = file.getPolicyData();
        String productOID = MIBNode.ENTERPRISES_OID + '.' + file.getProductId();
        Iterator<PolicyDataKey> iterator = policyDataMap.keySet().iterator();

        while (iterator.hasNext()) {
            PolicyDataKey key = iterator.next();

            if (key.getDomain() == domain &&
                key.getPolicyData() == policyData &&
                key.getOID().startsWith(productOID)) {
                iterator.remove();
            }
        }
    }

    /**
     * The old current set is captured before the transaction runs so that its unsaved changes can
     * be discarded afterwards; the files the transaction deleted are then removed from
     * policyDataFiles and the flags and events are reset as in changeCurrentPolicyData.
     */
    public void createNewPolicyData() throws IOException {
        PolicyData oldPolicyData = getCurrentPolicyData();
        NewPolicyDataTransaction transaction = new NewPolicyDataTransaction(fsa, policyDataFiles.keySet());
        transaction.perform();
        // initialize the new current policy data
        ((PolicyDataImpl)currentPolicyData).init(policyDataFiles, policyDataMap,
            transientPolicyDataMap, transientPDWeakRefsToKeys,
            transientPDRefQueue, fsa);

        discardChangedPolicyData(oldPolicyData);
        List<PolicyDataFile> deletedPolicyDataFiles = transaction.getDeletedPolicyDataFiles();
        for (PolicyDataFile file : deletedPolicyDataFiles) {
            policyDataFiles.remove(file);
        }
        setPolicySaved(true);
        setPolicyDataLoadingFailure(false);

        setSaveMetainfoOnNextSave(false);

        firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_CHANGED);
        firePolicyDataEvent(PolicyDataEvent.POLICY_DATA_NAME_CHANGED);
    }

    /**
     * Loading happens first, outside the update lock; the snapshot is then built while holding
     * both the monitor and the update flag, so it waits for any update started with
     * startPolicyUpdate to end.
     */
    public PolicyData createCurrentPolicySnapshot() {
        ensureCurrentPolicyDataLoaded();
        synchronized (policyDataLock) {
            lockPolicy();
            try {
                return new SnapshotPolicyData(currentPolicyData, policyDataMap,
                        transientPolicyDataMap);
            } finally {
                unlockPolicy();
            }
        }
    }

    /**
     * Refuses after a loading failure and for a set never named. The SAVING event always fires,
     * but the transaction and the SAVED event happen only when something is pending: unsaved
     * changes or one of the two save flags.
     */
    public void saveCurrentPolicyData(PolicyDataSavingObserver observer)
        throws PolicyDataLoadingFailureException,
               IllegalStateException,
               IOException {
        if (getPolicyDataLoadingFailure()) {
            throw new PolicyDataLoadingFailureException(
                ResourceUtils.getDefaultResourceString("cannotSaveAfterLoadingFailure"),
                ResourceUtils.getResourceString("cannotSaveAfterLoadingFailure"));
        }
        if (isCurrentPolicyDataNew()) {
            throw new IllegalStateException(
                "Current policy data is new and has no name yet. Therefore it cannot " +
                "be saved. Use saveCurrentPolicyDataAs() method instead in order " +
                "to assign a name for it.");
        }

        // Notify listeners that saving starts:
        firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_SAVING);

        if (!policyDataSaved || saveDomainsOnNextSave || saveMetainfoOnNextSave) {
            CurrentPolicyDataSavingTransaction transaction =
                new CurrentPolicyDataSavingTransaction(
                    fsa, policyDataFiles.keySet(), policyDataMap,
                    getSaveDomainsOnNextSave(), observer);
            transaction.perform();

            setSaveMetainfoOnNextSave(false);
            setSaveDomainsOnNextSave(false);
            setPolicySaved(true);

            // Only the files the transaction actually wrote are marked unchanged and existing.
            List savedPolicyDataFiles = transaction.getSavedPolicyDataFiles();
            for (int i = savedPolicyDataFiles.size(); --i >= 0; ) {
                PolicyDataFile file = (PolicyDataFile)savedPolicyDataFiles.get(i);
                file.setChanged(false);
                file.setExists(true);
            }

            // Notify listeners that the changes were saved:
            firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_SAVED);
        }
    }

    /**
     * Saves the current set under another name. A new set is saved directly, while an existing one
     * is copied and its in-memory values are re-keyed from the old set to the new one. A set that
     * already has the target name is replaced and removed from memory. SAVING fires before the
     * loading check, so a loading failure leaves listeners without a SAVED event.
     */
    public void saveCurrentPolicyDataAs(String newPolicyDataName,
                                 PolicyDataSavingObserver observer)
        throws IllegalArgumentException, PolicyDataLoadingFailureException,
               IOException {
        // Saving under the same name is rejected, since that is a plain save.
        if (currentPolicyData.getName().equals(newPolicyDataName)) {
            throw new IllegalArgumentException(
                "newPolicyDataName is the current policy data name, use saveCurrentPolicyData method instead");
        }

        // Notify listeners that saving starts:
        firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_SAVING);

        // check if current policy data is loaded
        ensureCurrentPolicyDataLoaded();
        if (getPolicyDataLoadingFailure()) {
            throw new PolicyDataLoadingFailureException(
                ResourceUtils.getDefaultResourceString("cannotSaveAfterLoadingFailure"),
                ResourceUtils.getResourceString("cannotSaveAfterLoadingFailure"));
        }

        // May be null when no set has that name, in which case nothing is replaced.
        PolicyData replacedPolicyData = PolicyDataImpl.findPolicyByName(
                newPolicyDataName, unmodifiablePolicyDatas);

        if (isCurrentPolicyDataNew()) {
            NewCurrentPolicyDataSavingTransaction transaction =
                new NewCurrentPolicyDataSavingTransaction(
                    fsa, newPolicyDataName, policyDataMap, policyDataFiles.keySet(),
                    observer, getSaveDomainsOnNextSave(), replacedPolicyData);
            transaction.perform();

            if (replacedPolicyData != null) {
                removePolicyDataFromMemory(replacedPolicyData,
                                           transaction.getDeletedPolicyDataFiles());
            }

            List savedPolicyDataFiles = transaction.getSavedPolicyDataFiles();
            for (int i = savedPolicyDataFiles.size(); --i >= 0; ) {
                PolicyDataFile file = (PolicyDataFile)savedPolicyDataFiles.get(i);
                file.setChanged(false);
                file.setExists(true);
            }
        }
        else {
            CurrentPolicyDataCopyingTransaction transaction =
                new CurrentPolicyDataCopyingTransaction(
                    fsa, policyDataFiles.keySet(), policyDataMap,
                    getSaveDomainsOnNextSave(), observer, replacedPolicyData,
                    newPolicyDataName);
            transaction.perform();
            ((PolicyDataImpl)currentPolicyData).init(
                policyDataFiles, policyDataMap, transientPolicyDataMap,
                transientPDWeakRefsToKeys, transientPDRefQueue, fsa);

            if (replacedPolicyData != null) {
                removePolicyDataFromMemory(replacedPolicyData,
                        transaction.getDeletedPolicyDataFiles());
            }

            // The transaction reports which set object the values came from and which one now owns
            // them; in-memory values are moved only after the replaced set has been removed.
            PolicyData oldPolicyData = transaction.getOldPolicyData();
            PolicyData newPolicyData = transaction.getNewPolicyData();

            movePolicyDataInMemory(oldPolicyData, newPolicyData);
        }

        setSaveMetainfoOnNextSave(false);
        setSaveDomainsOnNextSave(false);
        setPolicySaved(true);

        // Notify listeners that the changes were saved and the name changed:
        firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_SAVED);
        firePolicyDataEvent(PolicyDataEvent.POLICY_DATA_NAME_CHANGED);
    }

    /**
     * Loads starting from the root domain, with the same true flag that ensureAllPolicyDataLoaded
     * passes.
     */
    private void ensureCurrentPolicyDataLoaded() {
        synchronized (policyDataLock) {
            currentPolicyData.ensurePolicyDataLoaded(
                fsa.getDomainManagerPrv().getRootDomain(), true);
        }
    }

    /**
     * The transaction deletes the files; afterwards only the in-memory values and file entries of
     * the set are removed, with the deleting and deleted events around that.
     */
    public void deletePolicyData(PolicyData policyData) throws IOException {
        // all the necessary work with files etc is done by the transaction:
        PolicyDataDeletingTransaction transaction =
            new PolicyDataDeletingTransaction(fsa, policyDataFiles.keySet(), policyData);
        transaction.perform();

        removePolicyDataFromMemory(policyData, transaction.getDeletedPolicyDataFiles());
    }

    /**
     * A live, read-only view; a new current policy data is not part of it.
     */
    public Set<PolicyData> getPolicyDatas() {
        return unmodifiablePolicyDatas;
    }

    public boolean isPolicySaved() {
        return policyDataSaved;
    }

    /**
     * Marks policy saved state and notifies listeners if the state changed.
     * NOTE: this method doesn't change any files and doesn't mark any file
     * as modified or saved.
     *
     * @param policyDataSaved true if the current policy data state was saved,
     *                        false if it was changed.
     */
    public void setPolicySaved(boolean policyDataSaved) {
        // Events fire only on a real change, so repeated calls with the same value are quiet.
        if (this.policyDataSaved != policyDataSaved) {
            this.policyDataSaved = policyDataSaved;
            firePolicyDataEvent(PolicyDataEvent.CURRENT_POLICY_DATA_SAVED_STATE_CHANGED);
        }
    }

    public void addPolicyDataListener(PolicyDataListener l) {
        policyDataListeners.add(l);
    }

    public void removePolicyDataListener(PolicyDataListener l) {
        policyDataListeners.remove(l);
    }

    /**
     * Events without an explicit set are reported for the current policy data.
     */
    private void firePolicyDataEvent(int id) {
        firePolicyDataEvent(id, getCurrentPolicyData());
    }

    /**
     * Each id maps to one listener method; an unknown id throws inside the per-listener try block
     * and is logged once per listener instead of reaching the caller.
     */
    private void firePolicyDataEvent(int id, PolicyData policyData) {
        if (policyDataListeners.size() > 0) {
            PolicyDataEvent event = new PolicyDataEvent(this, id, policyData);

            for (PolicyDataListener listener : policyDataListeners) {
                try {
                    switch (id) {
                        case PolicyDataEvent.CURRENT_POLICY_DATA_CHANGED:
                            listener.currentPolicyDataChanged(event);
                            break;

                        case PolicyDataEvent.CURRENT_POLICY_DATA_SAVING:
                            listener.currentPolicyDataSaving(event);
                            break;

                        case PolicyDataEvent.CURRENT_POLICY_DATA_SAVED:
                            listener.currentPolicyDataSaved(event);
                            break;

                        case PolicyDataEvent.POLICY_DATA_DELETING:
                            listener.policyDataDeleting(event);
                            break;

                        case PolicyDataEvent.POLICY_DATA_DELETED:
                            listener.policyDataDeleted(event);
                            break;

                        case PolicyDataEvent.POLICY_DATA_NAME_CHANGED:
                            listener.policyDataNameChanged(event);
                            break;

                        case PolicyDataEvent.CURRENT_POLICY_DATA_SAVED_STATE_CHANGED:
                            listener.currentPolicyDataSavedStateChanged(event);
                            break;

                        default:
                            throw new RuntimeException("unexpected event id: " + id);
                    }
                }
                catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }

    /**
     * Plain setters and getters with no events; the save methods read the domain flag and clear
     * both flags after saving.
     */
    public void setSaveDomainsOnNextSave(boolean saveDomainsOnNextSave) {
        this.saveDomainsOnNextSave = saveDomainsOnNextSave;
    }

    public boolean getSaveDomainsOnNextSave() {
        return saveDomainsOnNextSave;
    }

    public void setSaveMetainfoOnNextSave(boolean saveMetainfoOnNextSave) {
        this.saveMetainfoOnNextSave = saveMetainfoOnNextSave;
    }

    public boolean getSaveMetainfoOnNextSave() {
        return saveMetainfoOnNextSave;
    }

    /**
     * Replaces the current set without firing events or initialising it; callers are responsible
     * for both.
     */
    public void setCurrentPolicyData(PolicyData policyData) {
        currentPolicyData = policyData;
    }

    public void setActivePolicyData(PolicyData policyData) {
        activePolicyData = policyData;
    }

    /**
     * Changes the set directly, without taking policyDataLock and without firing events.
     */
    public void addPolicyData(PolicyData policyData) {
        policyDatas.add(policyData);
    }

    public void removePolicyData(PolicyData policyData) {
        policyDatas.remove(policyData);
    }

    /**
     * Must be paired with endPolicyUpdate. The update flag stays held after the monitor is
     * released, so createCurrentPolicySnapshot and any other startPolicyUpdate wait until the
     * update ends, while the plain value accessors only take the monitor and do not wait.
     */
    public void startPolicyUpdate() {
        synchronized (policyDataLock) {
            lockPolicy();
        }
    }

    public void endPolicyUpdate() {
        synchronized (policyDataLock) {
            unlockPolicy();
        }
    }

    /**
     * Called in this class only while holding policyDataLock. The flag is re-tested after every
     * wake-up because notifyAll wakes all waiters and only one of them may take it.
     */
    private void lockPolicy() {
        while (policyIsBeingUpdated) {
            ThreadUtils.waitWithoutInterruption(policyDataLock);
        }
        policyIsBeingUpdated = true;
    }

    /**
     * notifyAll requires the monitor, which every caller in this class holds; all waiters wake and
     * re-test the flag.
     */
    private void unlockPolicy() {
        policyIsBeingUpdated = false;
        policyDataLock.notifyAll();
    }

}
