/*
 * Receives the callbacks of one status-loading run and turns them into stored per-host status
 * values and listener notifications. A run starts with statusInfoLoadingStarted, which resets the
 * per-run collections and opens a progress indicator. Each host then reports through
 * statusInfoAvailable, statusInfoNotAvailable or statusInfoLoadingError, and
 * statusInfoLoadingFinished closes the run. Per-OID change listeners on the host, its ancestor
 * domains and the fake root domain are called at once, while batch, arrival-time and
 * discarded-batch listeners are only collected during the run and called together at the end. New
 * values are matched against the product MIB, whose version is read from the status itself, and
 * then compared with and stored over the host's previous transient properties.
 */
package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.service.status.StatusHandler;

import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Handles the status information change.
 * 
 */
final class StatusHandlerImpl implements StatusHandler
{

    /**
     * Benchmark
     */
    public static final String BENCHMARK_NOTIFY_BATCH_LISTENERS = "fsa.status.notify_batch_listeners";

    /**
     * Entry point to the GUI, communication, MIB and status managers used throughout the handler.
     */
    private final FsaPrivateApi fsa;

    /**
     * Holds the per-host status state (transient properties, presence flags, arrival times, MIB
     * versions) and the listener registrations that are notified here.
     */
    private final StatusManagerPrv statusManager;

    /**
     * Receives hosts whose status was updated outside initial parsing and polling.
     */
    private final StatusLRU lru;

    /**
     * Product OID prefixes already reported as having no MIB, so resolveMib warns once per prefix
     * for the lifetime of this handler; statusInfoLoadingStarted does not clear it.
     */
    private final Set<String> missingProducts = new HashSet<String>();

    /**
     * When true, only OIDs registered with the status manager are stored and fired, per-host
     * availability events are suppressed, and the status manager is told when loading finishes.
     */
    private boolean isInitialParsing;

    /**
     * When true, updated hosts are kept out of the LRU even outside initial parsing.
     */
    private boolean polling;

    /**
     * Handle returned by the GUI manager when progress starts; the same handle is needed to step
     * and finish that indicator.
     */
    private Object progressID;

    /**
     * Set by a fatal error and passed on as a failed initial load when the run finishes.
     */
    private boolean fatalErrorOccurred = false;

    /**
     * One aggregated event per batch listener, created on the listener's first matching change and
     * extended with each later host and OID, so every listener gets a single call at the end of
     * the run.
     */
    private final Map<BatchStatusChangeListener, BatchStatusChangeEvent> batchHashMap =
            new HashMap<BatchStatusChangeListener, BatchStatusChangeEvent>();

    /**
     * Hosts whose freshness changed in this run, through either a new arrival time or discarded
     * status; nothing removes duplicates, so a host may appear more than once.
     */
    private final List<Host> arrivalList = new ArrayList<Host>();

    /**
     * Every batch listener registered for any OID on the domain chain of a discarded host; being a
     * set, each listener is called once however many hosts were discarded.
     */
    private final Set<BatchStatusChangeListener> batchDiscardedSet =
            new HashSet<BatchStatusChangeListener>();

    /**
     * Single event shared by all discarded-batch listeners, created lazily and holding every
     * discarded host; null means there is nothing to send.
     */
    private BatchStatusChangeEvent batchDiscardedEvent;

    /**
     * Volatile so a cancel issued on another thread becomes visible to the thread that calls
     * shouldContinue.
     */
    private volatile boolean canceled = false;

    StatusHandlerImpl(FsaPrivateApi fsa, StatusManagerPrv statusManager,
            StatusLRU lru, boolean isInitialParsing)
    {

        // Delegates with polling set to false.
        this(fsa, statusManager, lru, isInitialParsing, false);
    }

    StatusHandlerImpl(FsaPrivateApi fsa, StatusManagerPrv statusManager,
            StatusLRU lru, boolean isInitialParsing, boolean polling)
    {

        // Only collaborators and mode flags are stored; the per-run collections start empty and
        // are cleared again by statusInfoLoadingStarted.
        this.fsa = fsa;
        this.statusManager = statusManager;
        this.lru = lru;
        this.isInitialParsing = isInitialParsing;
        this.polling = polling;
    }

    /**
     * @see com.telteno.fsa.comm.service.status.StatusHandler#statusInfoLoadingStarted(int)
     */
    public void statusInfoLoadingStarted(int numberHost)
    {
        // Clears everything gathered by an earlier run so its batch, arrival and discarded events
        // are not delivered a second time when this run finishes.
        this.batchHashMap.clear();
        this.arrivalList.clear();
        this.batchDiscardedEvent = null;
        this.batchDiscardedSet.clear();
        this.fatalErrorOccurred = false;

        // With more than one host a bounded indicator is opened whose maximum is numberHost + 1
        // and which statusInfoAvailable steps once per host; for one host or none an indeterminate
        // indicator is shown. Example: 5 hosts give a maximum of 6.
        if (numberHost > 1)
        {
            this.progressID =
                    this.fsa.getGUIManagerPrv().startProgress(
                            ResourceUtils.getResourceString("loadingStatusInfo"), //$NON-NLS-1$
                            numberHost + 1, -1,
                            21);
        }
        else
        {
            this.progressID =
                    this.fsa.getGUIManagerPrv().startInfiniteProgress(
                            ResourceUtils.getResourceString("loadingStatusInfo"), //$NON-NLS-1$
                            -1);
        }
    }

    /**
     * @see com.telteno.fsa.comm.service.status.StatusHandler#statusInfoLoadingFinished()
     */
    public void statusInfoLoadingFinished()
    {
        // Closes the indicator opened by statusInfoLoadingStarted, so that method must have run
        // first to set progressID.
        this.fsa.getGUIManagerPrv().finishProgress(this.progressID);

        // Only the initial load reports completion, passing true unless
        // statusInfoLoadingFatalError was called during this run.
        if (this.isInitialParsing)
        {
            this.statusManager
                    .initialStatusLoadingThreadFinished(!this.fatalErrorOccurred);
        }

        // Collected notifications go out only now, after all hosts were processed: batch changes
        // first, then arrival times, then discarded batches.
        notifyBatchListeners();
        notifyArrivalTimeListeners();
        notifyDiscardedBatchListeners();
    }

    /**
     * @see com.telteno.fsa.comm.service.status.StatusHandler#statusInfoLoadingError(NortaZo.TelteNo.Administrator.domain.Host,
     *      java.lang.Exception)
     */
    public void statusInfoLoadingError(Host host, Exception exception)
    {

        // A host is marked as lacking status only when the connection is not broken and no
        // presence flag is recorded yet, so an error never overwrites an earlier TRUE or FALSE for
        // that host.
        if (this.fsa.getCommManagerPrv().getConnectionState() != ConnectionState.BROKEN
                && this.statusManager.getStatusInfoPresent(host) == null)
        {
            this.statusManager.setStatusInfoPresent(host, Boolean.FALSE);
        }

        // A warning is added for every failed host, in both localized and default-language text
        // built from the host and the exception.
        this.statusManager.addWarningInStatusMessageTab(ResourceUtils
                .getResourceString("cannotLoadStatus", //$NON-NLS-1$
                        new Object[] { host, exception }), ResourceUtils
                .getDefaultResourceString("cannotLoadStatus", //$NON-NLS-1$
                        new Object[] { host, exception }));
    }

    /**
     * @see com.telteno.fsa.comm.service.status.StatusHandler#statusInfoLoadingFatalError(java.lang.Exception)
     */
    public void statusInfoLoadingFatalError(Exception exception)
    {
        // The run still continues to collect and deliver events; the flag only changes the result
        // reported for an initial load.
        this.fatalErrorOccurred = true;

        this.statusManager.addWarningInStatusMessageTab(ResourceUtils
                .getResourceString("cannotLoadAllStatus", //$NON-NLS-1$
                        new Object[] { exception }), ResourceUtils
                .getDefaultResourceString("cannotLoadAllStatus", //$NON-NLS-1$
                        new Object[] { exception }));
    }

    /**
     * Steps the indicator by one; called once for each host that delivered status.
     */
    private void incProgress()
    {
        this.fsa.getGUIManagerPrv().incProgress(this.progressID);
    }

    private void notifyArrivalTimeListeners()
    {

        // Arrival-time listeners get the whole list in one call, and no call at all when no host
        // changed freshness.
        if (!this.arrivalList.isEmpty())
        {
            this.statusManager.fireStatusArrivalTime(this.arrivalList);
        }
    }

    /**
     * @see com.telteno.fsa.comm.service.status.StatusHandler#statusInfoAvailable(NortaZo.TelteNo.Administrator.domain.Host,
     *      java.util.Map, long)
     */
    public void statusInfoAvailable(final Host host,
            final Map<String, ExtendedVar> map, long time)
    {

        // Progress is stepped first, once per delivered host, before the values are processed.
        incProgress();

        updateStatusInformation(host, map);

        Date oldTime = this.statusManager.getStatusArrivalTime(host);

        // Exact millisecond values are compared, so a repeat delivery with the same timestamp
        // leaves the stored time alone and keeps the host out of arrivalList. Example: stored 1000
        // and time 1000 skips; time 2000 stores a new Date and queues the host.
        if (oldTime == null || oldTime.getTime() != time)
        {
            /*
             * It's a first time or new data for this host arrives.
             */

            this.statusManager.setStatusArrivalTime(host, new Date(time));
            this.arrivalList.add(host);
        }

        // During the initial load no per-host availability event is fired; these hosts are
        // reported only through the notifications sent at the end.
        if (!this.isInitialParsing)
        {
            this.statusManager.fireStatusInfoAvailable(host);
        }
    }

    /**
     * @see com.telteno.fsa.comm.service.status.StatusHandler#statusInfoNotAvailable(java.util.List)
     */
    public void statusInfoNotAvailable(List<Host> hostsToParse)
    {

        // The connection state is checked per host, so hosts reached after the connection broke
        // keep their previous presence flag and properties untouched.
        for (Host host : hostsToParse)
        {
            if (this.fsa.getCommManagerPrv().getConnectionState() == ConnectionState.BROKEN)
            {
                continue;
            }

            // Info is present, but empty
            if (this.statusManager.getStatusInfoPresent(host) == Boolean.TRUE)
            {
                // A host that had status loses all transient properties and its arrival time, so
                // its data is treated as gone rather than as stale.
                this.statusManager.removeAllTempPropertyForHost(host);

                // No freshness
                this.statusManager.setStatusArrivalTime(host, null);
                this.statusManager.setStatusInfoPresent(host, Boolean.FALSE);

                // Batch listeners are only collected here and get the discarded event at the end
                // of the run, whereas per-OID listeners are told immediately.
                collectDiscardedBatchInfo(host);
                fireStatusDiscarded(host);

                // Queued so arrival-time listeners also learn that the host's freshness was
                // cleared.
                this.arrivalList.add(host);
            }
            else
            {
                // A host whose stored flag is not Boolean.TRUE is simply marked absent, without
                // notifying any listener.
                this.statusManager.setStatusInfoPresent(host, Boolean.FALSE);
            }
        }
    }

    /**
     * Updates temprory status information about product.
     * 
     * @param host
     *            The host with updated information.
     * @param map
     *            The map of properties and theirs values.
     */
    private void updateStatusInformation(Host host, Map<String, ExtendedVar> map)
    {

        /*
         * Determine MIB version.
         */
        Map<MIB, Integer> mibs = new HashMap<MIB, Integer>();
        // The first pass settles one MIB version per product MIB for this host; the map it builds
        // drives node lookups for properties the host already had.
        for (MIB mib : this.fsa.getMibManagerPrv().getProductMibs())
        {
            // The version is looked up under the product's numbered OID with ".2.4" appended; when
            // that entry is absent or not an SnmpInt, the MIB's latest version is assumed.
            final String vOID =
                    mib.getCompany().getProduct().getNumberedOidString()
                            + ".2.4"; //$NON-NLS-1$

            int mibVersion = mib.getLatestVersion();
            ExtendedVar mibVersionVar = map.get(vOID);

            //Take mib version from status
            try
            {
                if (mibVersionVar instanceof SnmpInt)
                {
                    // The reported value is one higher than the version used here. Example: a
                    // reported 3 selects version 2; a value that cannot be read as an int leaves
                    // the latest version in place.
                    mibVersion = ((SnmpInt) mibVersionVar).getIntValue() - 1;
                }
            }
            catch (FNumberFormatException e)
            {
                // Do not update the mibVersion
            }

            //Get the max
            int latestMIBVersion = mib.getLatestVersion();

            // Out-of-range versions are reported as errors and replaced by the latest version.
            // Example: a reported 0 gives -1 and falls back; with latest 4, a reported 7 gives 6
            // and also falls back.
            if (mibVersion < 0)
            {
                this.statusManager.addErrorInStatusMessageTab(ResourceUtils
                        .getResourceString("extraLowMIBVersion", //$NON-NLS-1$
                                new Object[] { host, mib.getCompany().getProduct() }),
                                ResourceUtils
                                .getDefaultResourceString("extraLowMIBVersion", //$NON-NLS-1$
                                        new Object[] { host, mib.getCompany().getProduct() }));
                mibVersion = latestMIBVersion;
            }
            else if (mibVersion > latestMIBVersion)
            {
                this.statusManager.addErrorInStatusMessageTab(ResourceUtils
                        .getResourceString("extraHighMIBVersion", //$NON-NLS-1$
                                new Object[] { host, mib.getCompany().getProduct() }),
                                ResourceUtils
                                .getDefaultResourceString("extraHighMIBVersion", //$NON-NLS-1$
                                        new Object[] { host, mib.getCompany().getProduct() }));
                mibVersion = latestMIBVersion;
            }

            int oldMIBVersion =
                    this.fsa.getStatusManagerPrv().getDomainMibVersion(mib, host);

            // Only an actual change is written, and then the cached version for this MIB is
            // dropped on every ancestor super-domain of the host.
            if (mibVersion != oldMIBVersion)
            {
                this.statusManager.setMibVersion(host, mib, mibVersion);
                invalidateMIBVersionForSuperDomain(mib, host.getParent());
            }

            mibs.put(mib, mibVersion);
        }

        // The second pass compares the host's previously stored properties with the new values;
        // changed values gather in fireMap and are applied after the loop, so the map is modified
        // only through the iterator while it is walked.
        Map<String, ExtendedVar> propNames =
                statusManager.getTransientPropertyNames(host);

        Map<String, ExtendedVar> fireMap = new HashMap<String, ExtendedVar>();
        Set<String> fireSet = new HashSet<String>();

        // The map's monitor is held from the first read until putAll, so no other block
        // synchronized on the same map can interleave with the comparison and update.
        synchronized (propNames)
        {
            for (Iterator<Entry<String, ExtendedVar>> i =
                    propNames.entrySet().iterator(); i.hasNext();)
            {
                Entry<String, ExtendedVar> entry = i.next();

                final String objectId = entry.getKey();
                final ExtendedVar oldValue = entry.getValue();
                // The caller's map is modified here. Entries whose value is unchanged or changed are
                // removed, so they don't reach the loop that stores the remaining entries.
                ExtendedVar newValue = map.get(objectId);

                // Properties whose MIB is unknown, or whose MIB got no version in the first pass,
                // are skipped and stay untouched in both maps.
                final MIB mib = resolveMib(host, objectId);
                if (mib == null)
                    continue;

                final Integer integer = mibs.get(mib);
                if (integer == null)
                    continue;
                final int mibVersion = integer.intValue();

                final MIBNode node = resolveMibNode(host, objectId, mibVersion);

                // A property missing from the new status, or lacking a node in the selected MIB
                // version, counts as removed: outside initial parsing it is always deleted, during
                // initial parsing only registered OIDs are deleted. Either way its OID is fired.
                if (newValue == null || node == null)
                {
                    if (isInitialParsing)
                    {
                        if (this.statusManager.isRegistredOid(objectId))
                        {
                            i.remove();
                        }
                    }
                    else
                    {
                        i.remove();
                    }
                    fireSet.add(objectId);
                }
                else
                {
                    // String leaves flagged for Unicode are rebuilt with the value passed through
                    // utf2Unicode, keeping the restriction and visible value; if decoding fails
                    // the received value is kept unchanged.
                    if (node instanceof MIBLeaf
                            && SnmpVarTypes.isStringType(((MIBLeaf) node).getType())
                            && ((MIBLeaf) node).getUseUnicode())
                    {
                        try
                        {
                            SnmpVar nv = (SnmpVar) newValue;
                            newValue =
                                    SnmpVar.createSnmpVar((MIBLeaf) node, nv
                                            .getValue() != null ? UnicodeUtils
                                            .utf2Unicode(nv.getValue()) : null,
                                            nv.getPolicyRestriction(), nv
                                                    .getVisibleValue());
                        }
                        catch (UTFDataFormatException ex)
                        {
                            // It is not possibly
                        }
                    }

                    // The very same object as the stored one means nothing changed; it is dropped
                    // from the caller's map so the later pass does not store it again.
                    if (newValue == oldValue)
                    {
                        if (newValue != null)
                        {
                            map.remove(objectId);
                        }

                        continue;
                    }

                    // A value equal to one of the leaf's policy choices is replaced by that choice
                    // instance from the MIB restriction.
                    if (newValue instanceof SnmpVar)
                    {
                        SnmpVar valueFromChoices =
                                getChoicesItem(host, objectId,
                                        ((SnmpVar) newValue).getValue(), mibVersion);
                        if (valueFromChoices != null)
                        {
                            newValue = valueFromChoices;
                        }
                    }

                    // Table cells are replaced in place by matching policy choices before the
                    // comparison below.
                    if (newValue instanceof Table)
                    {
                        tableRebuild(host, objectId, (Table) newValue, mibVersion);
                    }

                    // After conversion, a value equal to the old one counts as unchanged and is
                    // removed from the caller's map without firing.
                    if (newValue != null && newValue.equals(oldValue))
                    {
                        if (newValue != null)
                        {
                            map.remove(objectId);
                        }
                    }
                    else
                    {
                        // Changed values are queued for storage and firing (only registered OIDs
                        // during initial parsing) and always removed from the caller's map, so an
                        // unregistered changed OID during initial parsing is neither stored nor
                        // seen by the later pass.
                        if (isInitialParsing)
                        {
                            if (this.statusManager.isRegistredOid(objectId))
                            {
                                fireMap.put(objectId, newValue);

                                fireSet.add(objectId);
                            }
                        }
                        else
                        {
                            fireMap.put(objectId, newValue);
                            fireSet.add(objectId);
                        }
                        map.remove(objectId);
                    }
                }
            }
            propNames.putAll(fireMap);
        }

        // Change events fire after the lock is released, once per OID in fireSet, including OIDs
        // that were removed.
        for (String oid : fireSet)
            fireStatusChanged(host, oid);

        this.statusManager.setStatusInfoPresent(host, Boolean.TRUE);

        // Only hosts updated outside both initial parsing and polling are recorded in the LRU.
        if (!this.isInitialParsing && !this.polling)
        {
            this.lru.addHost(host);
        }

        /*
         * Add other properties.
         */
        for (Iterator<String> e = map.keySet().iterator(); e.hasNext();)
        {
            // Whatever is still in the caller's map is a property the host did not have before, or
            // one the first pass did not consume; each goes through the same Unicode, choice and
            // table conversion and is stored and fired directly.
            String objectId = e.next();
            ExtendedVar value = map.get(objectId);

            final MIB mib = resolveMib(host, objectId);
            if (mib == null)
                continue;

            // Here the version is read from the status manager, not from the first-pass map.
            final int mibVersion =
                    this.fsa.getStatusManagerPrv()
                            .getDomainMibVersion(mib, host);

            MIBNode node = resolveMibNode(host, objectId, mibVersion);

            if (node instanceof MIBLeaf
                    && SnmpVarTypes.isStringType(((MIBLeaf) node).getType())
                    && ((MIBLeaf) node).getUseUnicode())
            {
                try
                {
                    SnmpVar nv = (SnmpVar) value;
                    value =
                            SnmpVar.createSnmpVar((MIBLeaf) node, nv.getValue() != null ? UnicodeUtils
                                    .utf2Unicode(nv.getValue()) : null, nv
                                    .getPolicyRestriction(), nv.getVisibleValue());
                }
                catch (UTFDataFormatException ex)
                {
                    // It is not possibly
                }
            }

            if (value instanceof SnmpVar)
            {
                SnmpVar valueFromChoices = getChoicesItem(host, objectId,
                        ((SnmpVar) value).getValue(), mibVersion);
                if (valueFromChoices != null)
                {
                    value = valueFromChoices;
                }
            }

            if (value instanceof Table)
            {
                tableRebuild(host, objectId, (Table) value, mibVersion);
            }

            // During initial parsing only registered OIDs are stored and fired; other new
            // properties are dropped.
            if (isInitialParsing)
            {
                if (this.statusManager.isRegistredOid(objectId))
                {
                    this.statusManager.setTransientProperty(host, objectId, value);
                    fireStatusChanged(host, objectId);
                }
            }
            else
            {
                this.statusManager.setTransientProperty(host, objectId, value);
                fireStatusChanged(host, objectId);
            }
        }
    }

    private void invalidateMIBVersionForSuperDomain(final MIB mib,
            SuperDomain superDomain)
    {

        // Walks from the given super-domain up through each ancestor, removing the cached version
        // for this MIB at every level; a null parent ends the walk.
        while (superDomain != null)
        {
            this.statusManager.removeMibVersion(superDomain, mib);

            superDomain = superDomain.getParent();
        }
    }

    /**
     * Returns null when no MIB owns the OID or the MIB has no node for it in the given version.
     */
    private MIBNode resolveMibNode(Host host, String objectId, int mibVersion)
    {
        MIB mib = resolveMib(host, objectId);
        if (mib != null)
        {
            return mib.getNode(objectId, mibVersion);
        }

        return null;
    }

    /**
     * Generates changed and batch events for a given status property at the host both changedMap
     * and batchMap.
     * 
     * @param host
     *            Host with changed property.
     * @param objectID
     *            OID of changed property.
     */
    private void fireStatusChanged(Host host, String objectID)
    {
        // Walks the host, then each parent, and finally the fake root domain once: on reaching
        // null the root takes its place and the cleared flag ends the loop after that last round.
        // Example: host h whose parent d has no parent notifies at h, d, then the root.
        boolean toIterate = true;
        Domain domain = host;

        while (toIterate)
        {
            if (domain == null)
            {
                domain = this.statusManager.getFakeRootDomain();
                toIterate = false;
            }

            // Per-OID listeners are called now, while the batch listeners of each level are only
            // recorded for the end of the run.
            notifyChangedListeners(domain, host, objectID);
            collectBatchInfo(domain, host, objectID);

            domain = domain.getParent();
        }
    }

    /**
     * Generates discarded events for all status properties of the host.
     * 
     * @param host
     *            Host with discarded properties.
     */
    private void fireStatusDiscarded(Host host)
    {
        // Same walk as fireStatusChanged, ending with the fake root domain.
        boolean toIterate = true;
        Domain domain = host;

        while (toIterate)
        {
            if (domain == null)
            {
                domain = this.statusManager.getFakeRootDomain();
                toIterate = false;
            }

            // At each level, listeners of every registered OID are told, not just those of one
            // OID.
            notifyDiscardedListeners(domain, host);

            domain = domain.getParent();
        }
    }

    /**
     * Stores changed data in internal collection for future notification. Used for changed events.
     * 
     * @param domain
     *            Domain in domain tree.
     * @param host
     *            Host with properties.
     * @param objectID
     *            Object ID to be notified.
     */
    private void collectBatchInfo(Domain domain, Host host, String objectID)
    {
        // Only listeners registered for this exact OID at this domain are collected. The event's
        // source is the first domain where the listener matched; hosts and OIDs from later levels
        // or later calls are added to that same event.
        Map<String, List<BatchStatusChangeListener>> listenersTable =
                this.statusManager.getBatchListeners(domain);
        if (listenersTable != null)
        {
            List<BatchStatusChangeListener> ll = listenersTable.get(objectID);
            if (ll != null)
            {
                for (BatchStatusChangeListener listener : ll)
                {
                    BatchStatusChangeEvent event = this.batchHashMap.get(listener);
                    if (event == null)
                    {
                        event = new BatchStatusChangeEvent(domain);
                        this.batchHashMap.put(listener, event);
                    }
                    event.addHost(host);
                    event.addOID(objectID);
                }
            }
        }
    }

    /**
     * Stores discarded data in internal collection for future notification. Used for discarded
     * events.
     */
    private void collectDiscardedBatchInfo(Host host)
    {
        // Same walk from the host up to the fake root domain as fireStatusChanged.
        boolean toIterate = true;
        Domain domain = host;

        while (toIterate)
        {
            if (domain == null)
            {
                domain = this.statusManager.getFakeRootDomain();
                toIterate = false;
            }

            Map<String, List<BatchStatusChangeListener>> listenersTable =
                    this.statusManager.getBatchListeners(domain);
            if (listenersTable != null)
            {
                // Listeners are gathered across all OIDs of each level.
                for (List<BatchStatusChangeListener> ll : listenersTable.values())
                {
                    for (BatchStatusChangeListener listener : ll)
                    {
                        batchDiscardedSet.add(listener);
                    }
                }

                // The shared event uses this handler as its source and is created only when some
                // level has a listener table; addHost is called once for each level that has one.
                if (batchDiscardedEvent == null)
                {
                    batchDiscardedEvent = new BatchStatusChangeEvent(this);
                }
                batchDiscardedEvent.addHost(host);
            }

            domain = domain.getParent();
        }
    }

    private void notifyDiscardedBatchListeners()
    {
        // Every collected listener receives the same event; with no event nothing is sent.
        if (batchDiscardedEvent != null)
        {
            for (BatchStatusChangeListener listener : batchDiscardedSet)
            {
                try
                {
                    listener.batchStatusChanged(batchDiscardedEvent);
                }
                catch (ThreadDeath th)
                {
                    throw th;
                }
                catch (Throwable th)
                {
                    ErrorLog.log(th);
                }
            }
        }
    }

    private void notifyBatchListeners()
    {
        // The whole delivery is timed under the benchmark key.
        Benchmark.start(BENCHMARK_NOTIFY_BATCH_LISTENERS);
        if (batchHashMap != null)
        {
            for (
                    Entry<BatchStatusChangeListener, BatchStatusChangeEvent> entry :
                            batchHashMap
                                    .entrySet())
            {
                // Same failure handling as for discarded batches: one failing listener does not
                // stop the others.
                try
                {
                    final BatchStatusChangeListener listener = entry.getKey();
                    final BatchStatusChangeEvent event = entry.getValue();
                    listener.batchStatusChanged(event);
                }
                catch (ThreadDeath th)
                {
                    throw th;
                }
                catch (Throwable th)
                {
                    ErrorLog.log(th);
                }
            }
        }

        Benchmark.finish(BENCHMARK_NOTIFY_BATCH_LISTENERS);
    }

    /**
     * notifies an listener who is interested in this Domain about new StatusChangeEvent.
     */
    private void notifyChangedListeners(Domain domain, Host host, String objectID)
    {
        Map<String, List<StatusChangeListener>> listenersTable =
                this.statusManager.getStatusChangedListeners(domain);
        if (listenersTable != null)
        {
            List<StatusChangeListener> ll = listenersTable.get(objectID);
            if (ll != null)
            {
                // One event object is shared by all listeners of this OID at this domain. Only
                // RuntimeExceptions are caught and logged, so an Error thrown by a listener stops
                // the loop and propagates.
                StatusChangeEvent e = new StatusChangeEvent(host, objectID);
                for (Iterator<StatusChangeListener> i = ll.iterator(); i.hasNext();)
                {
                    try
                    {
                        i.next().statusChanged(e);
                    }
                    catch (RuntimeException ex)
                    {
                        ErrorLog.log(ex);
                    }
                }
            }
        }
    }

    /**
     * notifies an listener who is interested in this Domain about new StatusChangeEvent.
     */
    private void notifyDiscardedListeners(Domain domain, Host host)
    {
        Map<String, List<StatusChangeListener>> listenersTable =
                this.statusManager.getStatusChangedListeners(domain);
        if (listenersTable != null)
        {
            for (Entry<String, List<StatusChangeListener>> entry : listenersTable
                    .entrySet())
            {
                String objectID = entry.getKey();
                List<StatusChangeListener> ll = entry.getValue();
                if (ll != null)
                {
                    // One event per OID, built with false as its third argument, goes to every
                    // listener of that OID; null lists are skipped.
                    StatusChangeEvent event =
                            new StatusChangeEvent(host, objectID, false);
                    for (Iterator<StatusChangeListener> it = ll.iterator(); it
                            .hasNext();)
                    {
                        try
                        {
                            it.next().statusChanged(event);
                        }
                        catch (RuntimeException ex)
                        {
                            ErrorLog.log(ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets changed policy items. We cannot manage policy to manager_value converting so we had to
     * do it here.
     * 
     * @param host
     *            Host of current status.
     * @param objectID
     *            OID of policy.
     * @param value
     *            Value of policy.
     * @return Converted ValueTable element
     */
    private SnmpVar getChoicesItem(final Host host, final String objectID,
            String value, int mibVersion)
    {
        // Returns null when the OID has no MIB, no node in this version, the node is not a leaf,
        // the restriction is not a PolicyChoice, or no choice value equals value; otherwise the
        // first matching choice wins, and a null value never matches.
        SnmpVar snmpVar = null;

        MIBNode mibNode = null;

        MIB mib = resolveMib(host, objectID);
        if (mib != null)
        {
            mibNode = mib.getNode(objectID, mibVersion);
        }

        if (mibNode != null && (mibNode instanceof MIBLeaf))
        {
            if (((MIBLeaf) mibNode).getRestriction() instanceof PolicyChoice)
            {
                PolicyChoice policyChoice =
                        (PolicyChoice) ((MIBLeaf) mibNode).getRestriction();

                for (int i = 0; i < policyChoice.size(); i++)
                {
                    SnmpVar choice = policyChoice.choiceAt(i);
                    if (choice.getValue() != null && choice.getValue().equals(value))
                    {
                        snmpVar = choice;
                        break;
                    }
                }
            }
        }

        return snmpVar;
    }

    private void tableRebuild(Host host, String objectID, Table table,
            int mibVersion)
    {

        MIB mib = resolveMib(host, objectID);

        if (mib != null)
        {
            // Nothing is changed unless the node for the OID in this version is a MIBTable.
            Object obj = mib.getNode(objectID, mibVersion);
            if (obj instanceof MIBTable)
            {
                MIBTable mibTable = (MIBTable) obj;

                // for each string in table value
                for (Enumeration e = table.rows(); e.hasMoreElements();)
                {
                    Row row = (Row) e.nextElement();

                    // Column i of each row is paired with the i-th child of the table entry in the
                    // same version, so fields must follow entry child order; a field is replaced
                    // by the first policy choice with an equal value and left as it is otherwise.
                    for (int i = 0; i < row.size(); i++)
                    {
                        // get value of i-th column in row
                        MIBNode fieldNode =
                                mibTable.getEntry(mibVersion).getChildAt(i, mibVersion);
                        SnmpVar value = row.fieldAt(i);

                        if (fieldNode != null
                                && ((MIBLeaf) fieldNode).getRestriction() instanceof PolicyChoice)
                        {
                            PolicyChoice policyChoice =
                                    (PolicyChoice) ((MIBLeaf) fieldNode)
                                            .getRestriction();
                            String realValue = value.getValue();
                            for (int z = 0; z < policyChoice.size(); z++)
                            {
                                SnmpVar choice = policyChoice.choiceAt(z);
                                if (choice.getValue() != null
                                        && choice.getValue().equals(realValue))
                                {
                                    row.setFieldAt(choice, i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private MIB resolveMib(Host host, String objectId)
    {
        // Lookup is by the full OID; only on failure is the product prefix cut out for the
        // warning, and null is still returned.
        MIB mib = this.fsa.getMibManagerPrv().getMib(objectId);
        if (mib == null)
        {
            // The loop advances past eight dots, so the prefix is the first eight components.
            // Example: "1.3.6.1.4.1.100.7.2.1" yields "1.3.6.1.4.1.100.7".
            int dotIndex = 0;
            for (int i = 0; i < 8; i++)
            {
                dotIndex = objectId.indexOf('.', dotIndex) + 1;
            }

            final String productId = objectId.substring(0, dotIndex - 1);
            // Each prefix is warned about only once, across all hosts and runs of this handler.
            if (!this.missingProducts.contains(productId))
            {
                statusManager
                        .addWarningInStatusMessageTab(
                                ResourceUtils.getResourceString("absenceMIB", //$NON-NLS-1$
                                        new Object[] { productId, host.toString() }),
                                ResourceUtils.getDefaultResourceString(
                                        "absenceMIB", new Object[] { productId, //$NON-NLS-1$
                                                host.toString() }));

                this.missingProducts.add(productId);
            }
        }

        return mib;
    }

    /**
     * Returns false once cancel has been called; nothing resets the flag.
     */
    public boolean shouldContinue()
    {
        return !this.canceled;
    }

    /**
     * Only sets the flag; work stops only where shouldContinue is consulted.
     */
    void cancel()
    {
        this.canceled = true;
    }
}
