package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.ConnectionStateEvent;
import com.telteno.fsa.comm.ConnectionStateListener;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.mib.MIBAdapter;
import com.telteno.fsa.mib.MIBEvent;
import com.telteno.fsa.status.handlers.DefaultValueHandler;
import com.telteno.fsa.status.handlers.IdToNameStatusMapper;
import com.telteno.fsa.status.handlers.LocalTimeValueHandler;
import com.telteno.fsa.status.handlers.StatusValueHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class controls OID status changes and keeps the most recent status of OIDs on hosts.
 * <br><br>
 * This class can be used to register listeners which will be notified of the
 * following conditions:
 * <br> change in the status value of a particular OID in a particular Domain
 * <br> arrival of new status information for Hosts being displayed in particular Domain
 * <br><br>
 * waitForInitialStatusLoadingFinished() method can be used to ensure
 * that initial status loading is already complete (and that
 * getStatus() method calls will return immediately).
 * <br><br>
 *
 *
 * <div style="display: none">
 * <b>Optimization:</b> Status manager does not load statuses for all oids or particular domains.
 * I.e. request for a particular status is either immediately granted (if the status value is loaded
 * because some components have asked for it) or responded with null with a background request
 * to load the status.
 * In second scenario status manager will start loading statuses for all oids for
 * a requested domain and will subscribe controller to listen for setStatus event in order
 * to fire an event when oid is being loaded. Therefore, for a short period the call to
 * getStatus will yield null which may require the caller to refresh it's view.
 * <br><br>
 *
 * To get known when a status value has changed, implement <code>StatusChangeListener</code> and
 * register the listener using one of the *StatusChangeListener methods.
 * <br><br>
 *
 * To get known when new status information has been parsed, implement <code>StatusParsingListener</code>
 * and register the listener using one of the *StatusParsingListener methods.
 * <br><br>
 *
 * To get known when initial status loading is complete, implement <code>InitialStatusLoadingListener</code>
 * and register the listener using one of the *InitialParsingListener methods.
 * </div>
 *
 *
 */
public final class StatusManagerImpl extends AbstractCoreModule implements StatusManagerPrv {

    /**
     * Default status value handler.
     */
    private final StatusValueHandler defaultValueHandler = new DefaultValueHandler(fsa);

    /**
     * Status value handler which formats time in the local host time.
     */
    private final StatusValueHandler localTimeValueHandler = new LocalTimeValueHandler(fsa);

    /**
     * A flag indicating whether ISL is disabled.
     */
    private boolean islDisabled = false;

    /**
     * A flag indicating whether ISL thread is being executed.
     */
    private boolean executingIsl = false;

    private final ConnectionStateListener connectionStateListener;

    /**
     * A flag indicating whether all initial statuses have been received.
     */
    private boolean initialStatusReceived;

    /**
     * An Object used to lock access to {@link #executingIsl} and {@link #initialStatusReceived}.
     */
    private final Object islStatusLock = new Object();


    /**
     * This listeners will be notified if/when the initial status loading
     * starts/ends.
     */
    private List<InitialStatusLoadingListener> initialStatusLoadingListeners = new CopyOnWriteArrayList<InitialStatusLoadingListener>();

    /**
     * A list of listeners interested in receiving notification if status
     * arrival time changes.
     */
    private final List<StatusArrivalTimeListener> statusArrivalTimeListeners = new CopyOnWriteArrayList<StatusArrivalTimeListener>();

    /**
     * All listeners interested in receiving an event when status parsing is
     * done.
     */
    private final List<StatusParsingListener> statusParsingListeners = new CopyOnWriteArrayList<StatusParsingListener>();


    private final List<MibVersionListener> mibVersionListeners = new CopyOnWriteArrayList<MibVersionListener>();


    private final Domain fakeRootDomain = new SuperDomain();


    private StatusLRU lru;

    //Status change listeners
    private final Map<CachedOIDsTicket, Set<String>> regOidsMap = new HashMap<CachedOIDsTicket, Set<String>>();

    //oid -> number of listeners listening on this oid
    private final Map<String, Integer> oidRegistrationCounts = new HashMap<String, Integer>();

    //Custom handlers for specific status oids
    private final Map<String, StatusValueHandler> customStatusValueHanlders = new HashMap<String, StatusValueHandler>();

    private Map<Host, Map<String, ExtendedVar>> transientPropertyMap = new HashMap<Host, Map<String, ExtendedVar>>();

    private Map<Host, Date> timeMap = new HashMap<Host, Date>();

    private Map<Host, Boolean> statusInfoPresent = new HashMap<Host, Boolean>();

    private Map<Domain, Map<MIB, Integer>> mibVersions = new HashMap<Domain, Map<MIB, Integer>>();


    private Map<Domain, Map<String, List<BatchStatusChangeListener>>> batchListeners = new HashMap<Domain, Map<String, List<BatchStatusChangeListener>>>();

    private Map<Domain, Map<String, List<StatusChangeListener>>> statusChangedListeners = new HashMap<Domain, Map<String, List<StatusChangeListener>>>();


    /**
     * Constructor sets up the connection state listener.
     */
    public StatusManagerImpl() {
        // Created here but registered only in startInitialStatusLoading(). It is removed once
        // loading finishes without a fatal error.
        connectionStateListener = new ConnectionStateListener() {
            public void connectionStateChanged(ConnectionStateEvent event) {
                analyzeConnectionState(event.getNewState());
            }
        };
    }


    /**
     * Resets the completion flag so that startInitialStatusLoading can obtain the ISL lock.
     */
    public void init() {
        synchronized (islStatusLock) {
            initialStatusReceived = false;
        }
        islDisabled = !fsa.getSessionManagerPrv().getBooleanProperty("fsa.status.initialStatusLoading.on");

        addDomainStructureListener();
        // The watcher registers itself with the MIB manager in its constructor, so no reference is
        // kept here.
        new MibVersionWatcher();
        
        // Starts polling with a handler backed by the same LRU that getStatusImpl consults.
        fsa.getCommManagerPrv().getStatusService().startStatusPolling(
            new StatusHandlerImpl(fsa, this, getLRU(), false, true));

        registerOids();
    }


    /**
     * Installs all default value handlers. This method will install
     * {@link LocalTimeValueHandler} for LocalTime status values.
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


    private void installHandlers(MIB mib) {
        // Only the tree of the MIB's latest version is scanned.
        installHandlers(mib.getCompany().getProduct(), mib.getLatestVersion());
    }


    private void installHandlers(MIBTree treeNode, int mibVersion) {
        // The enumeration is copied into a list first. Subtrees are walked with the same
        // mibVersion.
        for(Object childObject : Collections.list(treeNode.getChildren(mibVersion))) {
            MIBNode child = (MIBNode) childObject;
            if(child instanceof MIBLeaf) {
                installLocalTimeValueHandlerIfNeeded(child);
                installIdToNameStatusMapperIfNeeded(child);
            } else if(child instanceof MIBTree) {
                installHandlers((MIBTree) child, mibVersion);
            }
        }
    }


    private void installLocalTimeValueHandlerIfNeeded(MIBNode node) {
        // Matched by the viewer class name string, so renaming that editor class silently stops
        // installation.
        if ("com.telteno.fsa.status.editors.LocalTimeEditor".equals(node.getViewerClassName())) {
            fsa.getStatusManager().setStatusValueHandler(
                    node.getNumberedOidString(), localTimeValueHandler);
        }
    }


    private void installIdToNameStatusMapperIfNeeded(MIBNode node) {
        if(shouldInstallIdToNameStatusMapper(node)) {
            String tableOid = getStringProperty(node, "User.tableRowChooser.tableOid");

            // nameColumnId defaults to idColumnId. A mapper is therefore installed only when a
            // table OID, an ID column and a different name column are all given. For example,
            // idColumnId "1" with no nameColumnId gives 1 and 1, and nothing is installed.
            int idColumnId = getIntNodeProperty(node, "User.tableRowChooser.idColumnId", -1);
            int nameColumnId = getIntNodeProperty(node, "User.tableRowChooser.nameColumnId", idColumnId);

            new IdToNameStatusMapper(fsa, node.getNumberedOidString(), tableOid, idColumnId, nameColumnId);
        }
    }


    private boolean shouldInstallIdToNameStatusMapper(MIBNode node) {
        int idColumnId = getIntNodeProperty(node, "User.tableRowChooser.idColumnId", -1);
        int nameColumnId = getIntNodeProperty(node, "User.tableRowChooser.nameColumnId", idColumnId);
        return (getStringProperty(node, "User.tableRowChooser.tableOid") != null) && (idColumnId != -1) && (nameColumnId != idColumnId);
    }


    private String getStringProperty(MIBNode node, String name) {
        Object property = node.getProperty(name);
        if(property instanceof String) {
            return (String) property;
        }
        return null;
    }


    /**
     * A missing or non-String property yields the default. An unparsable string is logged and also
     * yields the default.
     */
    private int getIntNodeProperty(MIBNode node, String name, int defaultValue) {
        try {
            Object nameColumnIdStr = node.getProperty(name);
            if (!(nameColumnIdStr instanceof String)) {
                return defaultValue;
            }
            return IntegerUtils.parseInt((String) nameColumnIdStr);
        } catch (FNumberFormatException ex) {
            ErrorLog.log(ex);
            return defaultValue;
        }
    }


    /**
     * Gets LastRecentlyUsed list that keeps track of the hosts whose status
     * info loading has been initiated before.
     *
     * @return LRU list
     */
    public StatusLRU getLRU() {
        if (lru == null) {
            lru = new StatusLRU(fsa);
        }
        return lru;
    }


    private void addDomainStructureListener() {
        fsa.getDomainManagerPrv().addDomainStructureListener(new DomainStructureAdapter() {

            public void domainsMoved(DomainStructureEvent removeEvent, DomainStructureEvent insertEvent) {
                invalidateMIBVersionsForDomain(fsa.getDomainManagerPrv().getRootDomain());
                fireAllMibVersionsChanged();
            }

            public void domainsInserted(DomainStructureEvent event) {
                invalidateMIBVersionsForDomain(fsa.getDomainManagerPrv().getRootDomain());
                fireAllMibVersionsChanged();
            }

            public void domainsRemoved(DomainStructureEvent event) {
                invalidateMIBVersionsForDomain(fsa.getDomainManagerPrv().getRootDomain());

                // Only the domains listed in the event lose their cached state. Entries keyed by
                // their descendants are kept.
                List<Domain> domains = event.getChildren();
                for (Domain domain : domains) {
                    removeDomain(domain);
                }

                fireAllMibVersionsChanged();
            }

            public void domainStructureChanged(DomainStructureEvent event) {
                // Domain instances can be replaced on a structure change, so every Domain-keyed
                // map is rebuilt against the current instances by ID. Each field is reassigned,
                // not changed in place.
                transientPropertyMap = refreshDomains(transientPropertyMap, Host.class);
                timeMap = refreshDomains(timeMap, Host.class);
                statusInfoPresent = refreshDomains(statusInfoPresent, Host.class);

                mibVersions = refreshDomains(mibVersions, Domain.class);
                batchListeners = refreshDomains(batchListeners, Domain.class);
                statusChangedListeners = refreshDomains(statusChangedListeners, Domain.class);

                invalidateMIBVersionsForDomain(fsa.getDomainManagerPrv().getRootDomain());
                fireAllMibVersionsChanged();
            }

            // Recurses only into SuperDomain children. Entries stored for hosts are left in place.
            private void invalidateMIBVersionsForDomain(SuperDomain domain) {
                for (MIB mib : fsa.getMibManagerPrv().getProductMibs()) {
                    removeMibVersion(domain, mib);
                }

                for (int i = 0; i < domain.getChildCount(); i++) {
                    Domain child = domain.getChildAt(i);
                    if (child instanceof SuperDomain) {
                        invalidateMIBVersionsForDomain((SuperDomain) child);
                    }
                }
            }
        });
    }


    /**
     * Resolves the MIB version for a domain. An explicit stored value wins, and a Host without one
     * gets the latest version. A super-domain gets the maximum over its children, which is then
     * cached. For example, children at versions 3 and 5 give 5.
     */
    public int getDomainMibVersion(MIB mib, Domain domain) {
        if (domain == null) {
            return mib.getLatestVersion();
        }

        Integer mibVersion = getMibVersion(domain, mib);
        if (mibVersion != null) {
            return mibVersion;
        }

        if (domain instanceof Host) {
            return mib.getLatestVersion();
        }
        // Any non-Host domain is assumed to be a SuperDomain.
        SuperDomain superDomain = (SuperDomain) domain;
        int maxVersion = -1;
        int size = superDomain.getChildCount();
        for (int i = 0; i < size; i++) {
            Domain child = superDomain.getChildAt(i);
            int childVersion = getDomainMibVersion(mib, child);
            if (childVersion > maxVersion) {
                maxVersion = childVersion;
            }
        }

        // A super-domain with no children leaves -1, which falls back to the latest version.
        if (maxVersion < 0) {
            maxVersion = mib.getLatestVersion();
        }

        // Cached until a structure event clears super-domain entries through
        // invalidateMIBVersionsForDomain.
        setMibVersion(domain, mib, maxVersion);
        return maxVersion;
    }


    public void addMibVersionistener(MibVersionListener listener) {
        mibVersionListeners.add(listener);
    }


    public void removeMibVersionListener(MibVersionListener listener) {
        mibVersionListeners.remove(listener);
    }


    private void fireAllMibVersionsChanged() {
        Collection<MIB> mibs = fsa.getMibManagerPrv().getProductMibs();
        Collection<String> productOids = new ArrayList<String>(mibs.size());
        for (MIB mib : mibs) {
            productOids.add(mib.getCompany().getProduct().getNumberedOidString());
        }

        fireMibVersionsChanged(productOids);
    }


    private void fireMibVersionsChanged(Collection<String> oids) {
        // The event source is the class object, not this instance.
        MibVersionEvent event = new MibVersionEvent(StatusManagerImpl.class, oids);
        for (MibVersionListener listener : mibVersionListeners) {
            // Each listener is isolated, so one failing listener does not stop the others from
            // being notified.
            try {
                listener.mibVersionsChanged(event);
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }


    /**
     * Returns instantly an oid status for a particular domain if it's already
     * retrieved. If status is not loaded for a particular listener and domain
     * than a StatusEvent will be received about a status change after status
     * information has been loaded for the domain.
     *
     * @param oid
     * @return an oid status
     */
    public ExtendedVar getStatus(Host host, String oid) {
        if (host == null) {
            throw new IllegalArgumentException("Domain argument is NULL");
        }
        if (oid == null) {
            throw new IllegalArgumentException("OID argument is NULL");
        }

        //if status info for the host is not available, return null
        if (getStatusInfoPresent(host) == Boolean.FALSE) {
            return null;
        }

        StatusValueHandler customStatusValueHandler = customStatusValueHanlders.get(oid);

        ExtendedVar value;
        if (customStatusValueHandler == null) {
            value = defaultValueHandler.getValue(host, oid);
        } else {
            value = customStatusValueHandler.getValue(host, oid);
        }
        return value;
    }


    /**
     * @param mibLeaf
     * @param value SnmpVar with the raw SNMP value
     * @return String, the best possible visual representation of this SnmpVar
     */
    public String getValueVisualRepresentation(MIBLeaf mibLeaf, SnmpVar value) {
        StatusValueHandler handler = getValueHandler(mibLeaf.getNumberedOidString());
        return handler.getVisualRepresentation(mibLeaf, value);
    }


    /**
     * Implementation of local getStatus method.
     *
     * @param host Status will be checked for this host
     * @param oid Status will be checked for this oid
     * @return Abstracted var instance containing status information or null
     *         if such information does not exist
     */
    public ExtendedVar getStatusImpl(Host host, String oid) {
        ExtendedVar extendedVar = (ExtendedVar) getTransientProperty(host, oid);

        // On a broken connection the cached value, possibly null, is returned and no load is
        // started.
        if (fsa.getCommManagerPrv().getConnectionState() == ConnectionState.BROKEN) {
            return extendedVar;
        }

        if (extendedVar != null) {
            return extendedVar;
        }

        // No MIB is known for this OID, so null is returned and no load is started.
        if (!mibExists(oid)) {
            //return empty status (Null) if a MIB does not exist for this oid
            return null;
        }

        Boolean isPresent = getStatusInfoPresent(host);

        if (isPresent == null) {
            // For an OID registered with the status service no on-demand load is started here, and
            // null is returned.
            if (fsa.getCommManagerPrv().getStatusService().isOidRegistered(oid)) {
                return null;
            }

            refreshStatusForDomains(Collections.<Host>singletonList(host));
            // Re-enters after starting a load. The recursion ends only once this host's transient
            // value, its statusInfoPresent entry, the OID's registration or its LRU membership has
            // changed.
            extendedVar = getStatusImpl(host, oid);
            return extendedVar;
        }

        if (isPresent == Boolean.TRUE) {
            if (fsa.getCommManagerPrv().getStatusService().isOidRegistered(oid)) {
                return null;
            }

            // Uses the field directly, so init() must already have created lru through getLRU(). A
            // host in the LRU has had loading initiated before, so it is only moved to the front
            // and no new load starts.
            if (lru.contains(host)) {
                lru.setFirst(host);
                return null;
            }

            refreshStatusForDomains(Collections.<Host>singletonList(host));
            extendedVar = getStatusImpl(host, oid);
            return extendedVar;
        }
        return null;
    }


    private boolean mibExists(String oid) {
        return fsa.getMIBManager().getMib(oid) != null;
    }



    public Enumeration<String> getInstalledProductVersions(MIBProduct productNode) {
        return getInstalledProductVersions(productNode, fsa.getGUIManager().getSelectedDomain());
    }


    /**
     * Returns the sorted product versions reported by the hosts under the given domain.
     */
    public Enumeration<String> getInstalledProductVersions(MIBProduct productNode, Domain domain) {
        Map<String, ExtendedVar> versions = new HashMap<String, ExtendedVar>();
        MIBNode node = null;
        int mibVersion = productNode.getMIB().getLatestVersion();
        // Child 2 and then child 1 of the product node, which is the product ".2.1" OID also
        // registered in registerOids().
        MIBNode statistics = productNode.getChild(2L, mibVersion);
        if(statistics instanceof MIBTree) {
            node = ((MIBTree) statistics).getChild(1L, mibVersion);
        }

        if (node != null) {
            String oid = node.getNumberedOidString();
            traverseDomain(domain, versions, oid);
        }

        List<String> sortedVersions = new ArrayList<String>();
        // Insertion sort by String.compareTo, so the order is lexicographic. For example, "10.0"
        // sorts before "9.1". The map keys already hold no duplicates.
        for (String v : versions.keySet()) {
            boolean inserted = false;
            for(int i = 0; i < sortedVersions.size(); ++i) {
                if(sortedVersions.get(i).compareTo(v) >= 0) {
                    sortedVersions.add(i, v);
                    inserted = true;
                    break;
                }
            }
            if(!inserted) {
                sortedVersions.add(v);
            }
        }

        return Collections.enumeration(sortedVersions);
    }


    /**
     * For each domain/host under given domain, add the value in oid to
     * the properties if non-null and non-empty.
     * @param   domain       Domain to go through
     * @param   versions     Object to collect the results
     * @param   oid          The OID to check
     */
    private void traverseDomain(
            Domain domain,
            Map<String, ExtendedVar> versions,
            String oid) {
        if (domain instanceof Host) {
            ExtendedVar stat = getStatus((Host)domain, oid);
            // Null and empty values are skipped. Equal strings from several hosts collapse into
            // one key.
            if (stat != null && stat.toString().length() != 0) {
                versions.put(stat.toString(), stat);
            }
        }

        // Children are visited last to first, which does not matter because results are collected
        // into a map.
        int i = domain.getChildCount();
        while (--i >= 0) {
            Domain child = domain.getChildAt(i);
            traverseDomain(child, versions, oid);
        }
    }


    public boolean isStatusInfoAvailable() {
        Domain currentDomain = fsa.getGUIManager().getSelectedDomain();
        if (currentDomain == null || !(currentDomain instanceof Host)) {
            return false;
        }

        return isStatusInfoAvailable((Host)currentDomain);
    }


    /**
     * Method verifies whether the status information for a particular host has
     * been already loaded and cached and hence can be used by the application.
     * This method will also trigger loading of such information if it has not yet
     * been initiated.
     *
     * @param host host to check
     * @return true value indicates that status information for the particular
     *         host has been loaded and cached
     */
    public boolean isStatusInfoAvailable(Host host) {
        Object obj = getStatusInfoPresent(host);

        if (obj != null) {
            return obj == Boolean.TRUE;
        }

        if (fsa.getCommManagerPrv().getConnectionState() == ConnectionState.BROKEN) {
            return false;
        }

        refreshStatusForDomains(Collections.singletonList(host));
        // Re-checks after starting a load. It returns once a presence value is stored for the host
        // or the connection becomes BROKEN.
        return isStatusInfoAvailable(host);
    }


    public void startInitialStatusLoading() {
        // With ISL disabled, listeners see started and then complete right away, and any waiters
        // are released between the two events.
        if (islDisabled) {
            fireInitialStatusLoadingEvent(InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_STARTED);
            synchronized (islStatusLock) {
                this.initialStatusReceived = true;
                islStatusLock.notifyAll();
            }
            fireInitialStatusLoadingEvent(InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_COMPLETE);
        } else {
            // Fails if an ISL thread is already running or loading already finished, for example
            // when this is called twice.
            if (!obtainStartIslThreadLock()) {
                throw new IllegalStateException("ISL lock must have been obtained in startInitialStatusLoading()");
            }

            fireInitialStatusLoadingEvent(InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_STARTED);

            fsa.getCommManagerPrv().addConnectionStateListener(connectionStateListener);
            fsa.getSessionManagerPrv().startSessionThread(new InitialStatusLoadingThread(fsa));
        }

    }


    private boolean obtainStartIslThreadLock() {
        boolean canStart = false;
        synchronized (islStatusLock) {
            // Check and set happen under one lock, so only one ISL thread can start. Once the
            // initial status has been received, no further ISL thread is started.
            if ((initialStatusReceived == false) && (executingIsl == false)) {
                executingIsl = true;
                canStart = true;
            }
        }
        return canStart;
    }


    /**
     * Waits for initial status loading to complete.
     * If this method is called from the UI thread then do not call the method before the UI
     * is visible to the user, i.e. the UI is available during ISL. Otherwise the UI will stuck
     * in case of problems during initial status loading. Example of a right usage of this method
     * would be to display background image and start an animation until ISL is complete and
     * invoke this method from inside it's own thread.
     *
     * @throws  InterruptedException If another thread has interrupted the current
     *                               thread. The interrupted status of the current thread is
     *                               cleared when this exception is thrown.
     */
    public void waitForInitialStatusLoadingFinished() throws InterruptedException {
        synchronized (islStatusLock) {
            // The loop guards against spurious wakeups. A BROKEN connection ends the wait early,
            // so the caller cannot assume loading finished when this returns.
            // analyzeConnectionState() does the matching notifyAll.
            while (!initialStatusReceived) {
                if (fsa.getCommManagerPrv().getConnectionState() == ConnectionState.BROKEN) {
                    break;
                }

                islStatusLock.wait();
            }
        }
    }


    public void continueInitialStatusLoading() {
        // Does nothing while an ISL thread runs or after loading is complete.
        if (obtainStartIslThreadLock()) {

            fsa.getMessageManagerPrv().addMessage(
                STATUS_MESSAGE_GROUP,

                new Message(
                    Message.INFO,
                    ResourceUtils.getResourceString("resumingISP"),
                    ResourceUtils.getDefaultResourceString("resumingISP")));


            fireInitialStatusLoadingEvent(InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_RESUMED);
            fsa.getSessionManagerPrv().startSessionThread(new InitialStatusLoadingThread(fsa));
        }
    }


    /**
     * This callback is executed after initial status loading has ended.
     *
     * @param noFatalErrorsOccurred If true then no fatal errors occurred and therefore the initial
     *                              status loading can be considered complete. If false, then a fatal
     *                              error has occurred.
     */
    public void initialStatusLoadingThreadFinished(boolean noFatalErrorsOccurred) {
        synchronized (islStatusLock) {
            // Always cleared, so continueInitialStatusLoading() can start a new thread after a
            // failed run.
            executingIsl = false;

            if (noFatalErrorsOccurred) {
                initialStatusReceived = true;

                islStatusLock.notifyAll();

                // The connection listener stays registered after a fatal error, so a later
                // CONNECTED_STABLE state resumes loading.
                fsa.getCommManagerPrv().removeConnectionStateListener(connectionStateListener);
            }
        }

        // Runs after the lock is released. If the connection is already stable, loading is resumed
        // at once instead of waiting for the next state change.
        if (!noFatalErrorsOccurred) {
            analyzeConnectionState(fsa.getCommManagerPrv().getConnectionState());
        }
    }


    private void analyzeConnectionState(ConnectionState currentState) {
        // continueInitialStatusLoading() does nothing unless the ISL lock can be obtained, so
        // repeated stable events start at most one thread.
        if (currentState == ConnectionState.CONNECTED_STABLE) {
            continueInitialStatusLoading();
        } else if (currentState == ConnectionState.BROKEN) {
            //Notify waitForInitialStatusLoadingFinished() in order to abort it on broken connections.
            synchronized (islStatusLock) {
                islStatusLock.notifyAll();
            }
        }
    }


    public boolean isInitialStatusLoadingComplete() {
        synchronized (islStatusLock) {
            return initialStatusReceived;
        }
    }


    public void refreshAll() {
        // A refresh is refused with a warning until initial loading is complete.
        if (!isInitialStatusLoadingComplete()) {
            fsa.getMessageManagerPrv().addMessage(
                STATUS_MESSAGE_GROUP,
                new Message(
                    Message.WARNING,
                    ResourceUtils.getResourceString("cannotRefresh"),
                    ResourceUtils.getDefaultResourceString("cannotRefresh")));
        } else {
            refreshStatusForDomains(Collections.singletonList(fsa.getDomainManagerPrv().getRootDomain()));
        }
    }


    /**
     * @see StatusManagerPrv#refreshStatusForDomains(java.util.List)
     */
    public void refreshStatusForDomains(List<? extends Domain> domains) {
        fsa.getCommManagerPrv().getStatusService().loadStatus(
            new StatusHandlerImpl(fsa, this, getLRU(), false),
            domains,
            false);
    }


    /**
     * Register common OIDs
     */
    private void registerOids() {
        List<MIB> mibs = fsa.getMibManagerPrv().getProductMibs();
        Set<String> oids = new HashSet<String>();

        for (MIB mib : mibs) {
            String oid = mib.getCompany().getProduct().getNumberedOidString();
            oids.add(oid + ".2.1"); //product version
            oids.add(oid + ".2.4"); //MIB version
        }
        // The ticket is discarded, so the product version and MIB version OIDs stay registered for
        // the lifetime of this manager.
        registerCachedOids(oids);
    }


    @SuppressWarnings("unchecked")
    public void addStatusChangeListener(Domain domain, String oid, StatusChangeListener l) {
        // A null domain is stored under fakeRootDomain. The same mapping is applied on removal, so
        // add and remove must both pass null.
        if (domain == null) {
            domain = fakeRootDomain;
        }
        Map<String, List<StatusChangeListener>> listenersTable = getStatusChangedListeners(domain);
        if (listenersTable == null) {
            listenersTable = new Hashtable<String, List<StatusChangeListener>>();
            statusChangedListeners.put(domain, listenersTable);
        }
        List<StatusChangeListener> ll = listenersTable.get(oid);
        if (ll == null) {
            ll = new CopyOnWriteArrayList<StatusChangeListener>();
            listenersTable.put(oid, ll);
        }

        // Adding the same listener twice adds it twice and counts the OID twice.
        ll.add(l);
        regOidsInStatusService(Collections.singleton(oid));
    }


    public void removeStatusChangeListener(Domain domain, String oid, StatusChangeListener l) {
        if (domain == null) {
            domain = fakeRootDomain;
        }
        Map<String, List<StatusChangeListener>> listenersTable = getStatusChangedListeners(domain);
        if (listenersTable != null) {
            List<StatusChangeListener> ll = listenersTable.get(oid);
            if (ll != null) {
                // The count is decremented only when the listener was actually in the list. A
                // listener added twice must be removed twice.
                if (ll.remove(l)) {
                    unregOidsInStatusService(Collections.singleton(oid));
                    if (ll.isEmpty()) {
                        listenersTable.remove(oid);
                    }
                }
            }
        }
    }


    /**
     * A null set is ignored. Each OID in the set is counted once per call.
     */
    private void regOidsInStatusService(Set oids) {
        if (oids != null) {
            Iterator i = oids.iterator();
            while (i.hasNext()) {
                String oid = (String)i.next();
                Integer regCount = oidRegistrationCounts.get(oid);

                // Reference counts per OID. The status service is told only on the 0 to 1 change
                // here, and on the 1 to 0 change in unregOidsInStatusService.
                if (regCount != null) {
                    oidRegistrationCounts.put(oid, regCount + 1);
                } else {
                    oidRegistrationCounts.put(oid, 1);
                    fsa.getCommManagerPrv().getStatusService().registerOids(Collections.singleton(oid));
                }
            }
        }
    }


    private void unregOidsInStatusService(Set oids) {
        Iterator i = oids.iterator();
        while (i.hasNext()) {
            String oid = (String)i.next();
            Integer regCount = oidRegistrationCounts.get(oid);
            // Unregistering an OID that has no count is ignored, so extra removals cannot push a
            // count below zero.
            if (regCount != null) {
                if (regCount > 1) {
                    oidRegistrationCounts.put(oid, regCount - 1);
                } else {
                    oidRegistrationCounts.remove(oid);
                    fsa.getCommManagerPrv().getStatusService().unregisterOids(Collections.singleton(oid));
                }
            }
        }
    }


    public boolean isRegistredOid(String oid) {
        return oidRegistrationCounts.get(oid) != null;
    }


    public CachedOIDsTicket registerCachedOids(Set<String> oids) {
        CachedOIDsTicket ticket = new CachedOIDsTicket();

        regOidsInStatusService(oids);
        // The ticket is the only handle to these OIDs. Unregistering an unknown ticket, or the
        // same ticket twice, does nothing.
        regOidsMap.put(ticket, oids);
        return ticket;
    }


    public void unregisterCachedOIDs(CachedOIDsTicket ticket) {
        Set oids = regOidsMap.remove(ticket);
        if (oids != null) {
            unregOidsInStatusService(oids);
        }
    }


    public Map<String, List<BatchStatusChangeListener>> getBatchListeners(Domain domain) {
        return batchListeners.get(domain);
    }


    public Map<String, List<StatusChangeListener>> getStatusChangedListeners(Domain domain) {
        return statusChangedListeners.get(domain);
    }


    public void addBatchStatusChangeListener(Domain domain, Set<String> oids, BatchStatusChangeListener l) {
        if (domain == null) {
            domain = fakeRootDomain;
        }

        Map<String, List<BatchStatusChangeListener>> listenersTable = getBatchListeners(domain);
        if (listenersTable == null) {
            listenersTable = new Hashtable<String, List<BatchStatusChangeListener>>();
            batchListeners.put(domain, listenersTable);
        }

        for (String oid : oids) {
            List<BatchStatusChangeListener> ll = listenersTable.get(oid);
            if (ll == null) {
                ll = new CopyOnWriteArrayList<BatchStatusChangeListener>();
                listenersTable.put(oid, ll);
            }
            ll.add(l);
        }
        // One count per OID in the set. removeBatchStatusChangeListener gives them back one OID at
        // a time.
        regOidsInStatusService(oids);
    }


    public void removeBatchStatusChangeListener(Domain domain, Set<String> oids, BatchStatusChangeListener l) {
        if (domain == null) {
            domain = fakeRootDomain;
        }
        Map<String, List<BatchStatusChangeListener>> listenersTable = getBatchListeners(domain);
        if (listenersTable != null) {
            for (String oid : oids) {
                List<BatchStatusChangeListener> ll = listenersTable.get(oid);
                if (ll != null) {
                    if (ll.remove(l)) {
                        unregOidsInStatusService(Collections.singleton(oid));
                        if (ll.isEmpty()) {
                            listenersTable.remove(oid);
                        }
                    }
                }
            }
        }
    }


    /**
     * Adds a listener for initial status loading events. If initial status
     * loading has already completed, the listener is notified immediately.
     *
     * @param l listener
     */
    public void addInitialParsingListener(InitialStatusLoadingListener l) {
        if (initialStatusLoadingListeners != null) {
            initialStatusLoadingListeners.add(l);
        } else {
            // Reached only after the complete event has been fired. The late listener gets
            // initialStatusLoadingComplete synchronously on the caller's thread, never started,
            // suspended or resumed.
            l.initialStatusLoadingComplete(new InitialStatusLoadingEvent(this));
        }
    }


    public void removeInitialParsingListener(InitialStatusLoadingListener l) {
        if (initialStatusLoadingListeners != null) {
            initialStatusLoadingListeners.remove(l);
        }
    }


    /**
     * @see StatusManagerPrv#addStatusParsingListener(StatusParsingListener)
     */
    public void addStatusParsingListener(StatusParsingListener l) {
        statusParsingListeners.add(l);
    }


    /**
     * @see StatusManagerPrv#removeStatusParsingListener(StatusParsingListener)
     */
    public void removeStatusParsingListener(StatusParsingListener l) {
        statusParsingListeners.remove(l);
    }


    /**
     * {@inheritDoc}
     */
    public void addStatusArrivalTimeListener(StatusArrivalTimeListener listener) {
        statusArrivalTimeListeners.add(listener);
    }


    /**
     * {@inheritDoc}
     */
    public void removeStatusArrivalTimeListener(StatusArrivalTimeListener listener) {
        statusArrivalTimeListeners.remove(listener);
    }


    /**
     * {@inheritDoc}
     */
    public void fireStatusArrivalTime(List<Host> list) {
        StatusArrivalTimeEvent event = new StatusArrivalTimeEvent(StatusManagerImpl.class, list);
        for (StatusArrivalTimeListener listener : statusArrivalTimeListeners) {
            try {
                listener.arrivalTimeChanged(event);
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    public void fireStatusInfoAvailable(Host host) {
        StatusParsingEvent event = new StatusParsingEvent(StatusManagerImpl.class, host);
        for (StatusParsingListener listener : statusParsingListeners) {
            try {
                listener.statusInfoAvailable(event);
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }


    /**
     * Event types: 1 started, 2 suspended, 3 resumed, 4 complete.
     */
    public void fireInitialStatusLoadingEvent(int eventType) {
        // Null once the complete event (type 4) has been fired, so later events reach no one.
        if (initialStatusLoadingListeners != null) {
            InitialStatusLoadingEvent event = new InitialStatusLoadingEvent(StatusManagerImpl.class);

            for (InitialStatusLoadingListener l : initialStatusLoadingListeners) {
                try {
                    switch (eventType) {
                    case InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_STARTED:
                        l.initialStatusLoadingStarted(event);
                        break;
                    case InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_SUSPENDED:
                        l.initialStatusLoadingSuspended(event);
                        break;
                    case InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_RESUMED:
                        l.initialStatusLoadingResumed(event);
                        break;
                    case InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_COMPLETE:
                        l.initialStatusLoadingComplete(event);
                        break;
                    default:
                        // Thrown inside the per-listener try, so an unknown type is logged once
                        // for every registered listener and never reaches the caller.
                        throw new RuntimeException("unknown eventType: " + eventType);
                    }

                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }

            if (eventType == InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_COMPLETE) {
                // After the complete event the list is dropped for good. addInitialParsingListener
                // then calls new listeners at once, and remove and fire become no-ops. Nothing
                // resets it to a list, so a later init() does not bring loading listeners back.
                initialStatusLoadingListeners = null;
            }
        }
    }


    /**
     * Outputs a warning message in the Status Messages/Log Page.
     *
     * @param message                   a localized message
     * @param nonLocalizedMessage       a non-localized message
     *
     */
    public void addWarningInStatusMessageTab(String message, String nonLocalizedMessage) {
        addMessageInStatusTab(message, nonLocalizedMessage, Message.WARNING);
    }


    /**
     * Outputs an error message in the Status Messages/Log Page.
     *
     * @param message               a localized message
     * @param nonLocalizedMessage   a non-localized message
     *
     */
    public void addErrorInStatusMessageTab(String message, String nonLocalizedMessage) {
        addMessageInStatusTab(message, nonLocalizedMessage, Message.ERROR);
    }


    private void addMessageInStatusTab(
            String message, String nonLocalizedMessage, Message.Severity type) {

        fsa.getMessageManagerPrv().addMessage(
            STATUS_MESSAGE_GROUP,
            new Message(type, message, nonLocalizedMessage));
    }


    public void removeTempPropertyForHost(Host host) {
        Map propNames = getTransientPropertyNames(host);
        // Locks the per-host map, the same lock used by the transient property accessors. For an
        // unknown host this is an empty map and the loop does nothing.
        synchronized (propNames) {
            Iterator iterator = propNames.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String oid = (String)entry.getKey();

                // Drop values of oids that are no longer registered in the status service
                if (!fsa.getCommManagerPrv().getStatusService().isOidRegistered(oid)) {
                    iterator.remove();
                }
            }
        }
    }


    public void removeAllTempPropertyForHost(Host host) {
        removeAllTransientPropertyNames(host);
        removeAllMibVersion(host);
        // Also dropping the host from the LRU makes a later getStatusImpl start a new load instead
        // of returning null.
        getLRU().remove(host);
    }


    public boolean inCache(Host host) {
        // lru is created lazily, so it can still be null here.
        return lru != null && lru.contains(host);
    }


    /**
     * Defines a StatusValueHandler for a particular oid.
     * Passing null as statusValueHandler will un-install currently existing handler.
     *
     * @param oid
     * @param statusValueHandler
     */
    public void setStatusValueHandler(String oid, StatusValueHandler statusValueHandler) {
        if (oid == null) {
            throw new IllegalArgumentException("oid argument is NULL");
        }

        // A null handler uninstalls the custom one, and getValueHandler falls back to the default.
        if (statusValueHandler == null) {
            customStatusValueHanlders.remove(oid);
        } else {
            customStatusValueHanlders.put(oid, statusValueHandler);
        }
    }


    public StatusValueHandler getValueHandler(String oid) {
        StatusValueHandler customPolicyHandler = customStatusValueHanlders.get(oid);
        if (customPolicyHandler == null) {
            return defaultValueHandler;
        }
        return customPolicyHandler;
    }


    public StatusValueHandler getDefaultStatusValueHandler() {
        return defaultValueHandler;
    }


    /**
     * Null when the domain has no map or the map has no entry for this MIB.
     */
    Integer getMibVersion(Domain domain, MIB mib) {
        Map<MIB, Integer> map = mibVersions.get(domain);
        if (map != null) {
            return map.get(mib);
        }
        return null;
    }


    public void setMibVersion(Domain domain, MIB mib, Integer mibVersion) {
        Map<MIB, Integer> map = mibVersions.get(domain);
        if(map != null) {
            map.put(mib, mibVersion);
        } else {
            map = new HashMap<MIB, Integer>();
            map.put(mib, mibVersion);
            mibVersions.put(domain, map);
        }
    }


    /**
     * Removes only the entry for this MIB. Entries for other MIBs of the domain stay.
     */
    public void removeMibVersion(SuperDomain domain, MIB mib) {
        Map map = mibVersions.get(domain);
        if (map != null) {
            map.remove(mib);
        }
    }


    void removeAllMibVersion(Domain domain) {
        mibVersions.remove(domain);
    }


    /**
     * A null return means presence is unknown, which differs from FALSE.
     */
    public Boolean getStatusInfoPresent(Host host) {
        return statusInfoPresent.get(host);
    }


    public void setStatusInfoPresent(Host host, Boolean value) {
        statusInfoPresent.put(host, value);
    }


    public Date getStatusArrivalTime(Host host) {
        return timeMap.get(host);
    }


    public void setStatusArrivalTime(Host host, Date time) {
        // A null time removes the entry, so getStatusArrivalTime returns null again.
        if (time != null) {
            timeMap.put(host, time);
        } else {
            timeMap.remove(host);
        }
    }


    public Map<String, ExtendedVar> getTransientPropertyNames(Domain host) {
        Map<String, ExtendedVar> map = transientPropertyMap.get(host);
        if (map == null) {
            return Collections.emptyMap();
        }
        return map;
    }


    void removeAllTransientPropertyNames(Domain domain) {
        transientPropertyMap.remove(domain);
    }


    Object getTransientProperty(Domain host, String propertyName) {
        Map map = transientPropertyMap.get(host);
        if (map == null) {
            return null;
        }
        Object o;
        synchronized (map) {
            o = map.get(propertyName);
        }
        return o;
    }


    public void setTransientProperty(Host host, String propertyName, ExtendedVar value) {
        // A new map is filled before it is put into transientPropertyMap. Existing maps are
        // changed only while holding their own lock.
        Map<String, ExtendedVar> map = transientPropertyMap.get(host);
        if (map == null) {
            map = new HashMap<String, ExtendedVar>();
            map.put(propertyName, value);
            transientPropertyMap.put(host, map);
        } else {
            synchronized (map) {
                map.put(propertyName, value);
            }
        }
    }


    void removeTransientProperty(Domain host, String propertyName) {
        Map<String, ExtendedVar> map = transientPropertyMap.get(host);
        if (map != null) {
            synchronized (map) {
                map.remove(propertyName);
            }
            // An emptied per-host map is dropped, so getTransientPropertyNames falls back to an
            // empty map.
            if (map.isEmpty()) {
                transientPropertyMap.remove(host);
            }
        }
    }


    /**
     * Clears every map keyed by this exact domain. The LRU is not touched here.
     */
    private void removeDomain(Domain domain) {
        removeAllTransientPropertyNames(domain);
        timeMap.remove(domain);
        statusInfoPresent.remove(domain);
        removeAllMibVersion(domain);
        batchListeners.remove(domain);
        statusChangedListeners.remove(domain);
    }


    /**
     * Re-keys the map with the current domain instances looked up by ID; entries whose
     * domain no longer exists or has another type are dropped.
     */
    private <K extends Domain, V> Map<K, V> refreshDomains(Map<K, V> domainToSomething, Class<K> klass) {
        DomainManager domainManager = fsa.getDomainManager();
        int size = domainToSomething.size();
        // Sized so the default 0.75 load factor never forces a rehash while copying. For example,
        // 30 entries give a capacity of 30 + 10 + 1 = 41, and 41 * 0.75 = 30.75 is at least 30.
        Map<K, V> newMap = new HashMap<K, V>(size + size / 3 + 1);

        for (Map.Entry<K, V> entry : domainToSomething.entrySet()) {
            K oldDomain = entry.getKey();
            // Null keys and fakeRootDomain are not known to the domain manager by ID, so they are
            // carried over unchanged. Listeners registered with a null domain survive structure
            // changes this way.
            if (oldDomain == null || oldDomain == fakeRootDomain) {
                newMap.put(oldDomain, entry.getValue());
            } else {
                long id = oldDomain.getID();
                Domain newDomain = domainManager.findDomain(id);
                // isInstance is false for null, so an entry whose ID no longer resolves, or now
                // resolves to another Domain type, is dropped here.
                if (klass.isInstance(newDomain)) {
                    newMap.put(klass.cast(newDomain), entry.getValue());
                }
            }
        }
        return newMap;
    }


    public Domain getFakeRootDomain() {
        return fakeRootDomain;
    }


    /**
     * Class for listening MIB version changes statuses
     */
    private final class MibVersionWatcher
            extends MIBAdapter
            implements BatchStatusChangeListener {

        MibVersionWatcher() {
            fsa.getMibManagerPrv().addMIBListener(this); // Register MIB listener

            for (MIB mib : fsa.getMibManagerPrv().getProductMibs()) {
                addMibVersionStatusValueListener(mib);
            }
        }


        public void newMibAvailable(MIBEvent event) {
            addMibVersionStatusValueListener(event.getMib());
        }


        private void addMibVersionStatusValueListener(MIB mib) {
            // A null domain registers under fakeRootDomain, so changes on any host for this OID
            // are reported.
            StatusManagerImpl.this.addBatchStatusChangeListener(
                    null,
                    Collections.singleton(mib.getCompany().getProduct().getNumberedOidString() + ".2.4"),
                    this);
        }


        /**
         * Fires if new MIB version numbers have arrived from any hosts.
         */
        public void batchStatusChanged(BatchStatusChangeEvent event) {
            Set<String> productOids = new HashSet<String>();
            for (String oid : event.getOids()) {
                // Only MIB version OIDs are used. The ".2.4" suffix is cut off to give the product
                // OID, so "P.2.4" becomes "P".
                if (oid.endsWith(".2.4")) {
                    productOids.add(oid.substring(0, oid.length() - ".2.4".length()));
                }
            }

            fireMibVersionsChanged(productOids);
        }
    }
}
