/*
 * Keeps the in-memory domain tree, a root SuperDomain whose descendants are further super domains
 * and Host leaves, together with running domain and host totals, and carries out add, remove, move
 * and property-update operations on it. Each structural operation first checks its input, then has
 * a transaction object do the persistent work, and only after that adjusts the counters and
 * notifies the registered DomainStructureListeners. Property uniqueness and host UID uniqueness
 * are checked against lookup maps built by walking the whole tree. The tree must be loaded through
 * loadDomainDb, or set with setRootDomain, before lookups or operations, since most of them start
 * from the root.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.state.ProgramState;

import com.telteno.common.app.Module;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FIllegalArgumentException;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DomainManagerImpl extends AbstractCoreModule
  implements DomainManagerPrv {

  // Do not change the values of these constants!
  private static final int NO_CONFLICT                     = 0;
  /**
   * Tells the add loop to run the uniqueness check on the same domain again, because the conflict
   * handler changed something that may clear the conflict.
   */
  private static final int CONFLICT_RESOLVED_TRY_AGAIN     = 1;
  /**
   * The domain is dropped from the list to insert but still reported through addedDomain, so it is
   * not counted as a failure.
   */
  private static final int CONFLICT_RESOLVED_SKIP_DOMAIN   = 2;
  /**
   * Used after the check threw; by then the domain has already been removed and reported as not
   * added, so the loop only moves on.
   */
  private static final int CONFLICT_NOT_RESOLVED_SKIP_DOMAIN = 3;

  /**
   * Names under which Benchmark timings of the add, remove and move operations are recorded; each
   * start is matched by a finish in a finally block.
   */
  private static final String BENCHMARK_ADD_DOMAINS = "fsa.domain.add";
  private static final String BENCHMARK_REMOVE_DOMAINS = "fsa.domain.delete";
  private static final String BENCHMARK_MOVE_DOMAINS = "fsa.domain.move";

  // domain IDs that are never handed out by generateNextDomainId()
  private static final long[] PROHIBITED_DOMAIN_IDS = new long[] {
    14073L,
    16439L,
    30909L,
    33395L,
    591769L,
    591770L,
    591771L,
    591772L,
    1013221L,
    1013222L,
    1013223L,
  };

  /*** Fields ***/
  private SuperDomain                     rootDomain = null;
  /**
   * Copy-on-write list: each fire method iterates a snapshot, so a listener may register or
   * unregister listeners during a notification without a ConcurrentModificationException.
   */
  private final List<DomainStructureListener>      domainStructureListeners = new CopyOnWriteArrayList<DomainStructureListener>();
  /**
   * Highest domain ID handed out so far; it starts at -1, so the first generateNextDomainId call
   * without a loaded database yields 0, and loadDomainDb replaces it with the stored maximum.
   */
  private long                            maxDomainId = -1;
  /**
   * Guarded by synchronizing on this list itself; every add or remove also clears the cached
   * combined handler below.
   */
  private final List<DomainPropertiesHandler>      domainPropertiesHandlers = new ArrayList<DomainPropertiesHandler>(1);
  /**
   * Lazily built wrapper over all registered handlers; null means it must be rebuilt on next use.
   */
  private       DomainPropertiesHandler   combinedDomainPropertiesHandler = null;
  private final List<UpdateDomainPropertiesObserver> updateDomainPropertiesObservers = new ArrayList<UpdateDomainPropertiesObserver>();
  /**
   * Running totals kept in step with the tree: taken from the loader on load, recounted by
   * setRootDomain, raised by addDomainCount and lowered by removeDomainCount. Every node counts as
   * a domain, hosts included.
   */
  private int                             hostTotalCount;
  private int                             domainTotalCount;
  /**
   * UID-to-host map that exists only between startUIDUniquenessCheck and finishUIDUniquenessCheck
   * and is null otherwise.
   */
  private Map                             uidsToHosts = null;
  /**
   * Never null after construction, because the setters replace null with a null-object observer.
   */
  private DomainOperationObserver         domainOperationObserver;
  private DomainTreeRefreshingObserver    domainTreeRefreshingObserver;


  /*** Methods ***/
  public DomainManagerImpl() {
    // Passing null installs the null-object observers, so later code can call both observers
    // without null checks; the asserts confirm it.
    setDomainOperationObserver(null);
    AssertUtils.assertTrue(domainOperationObserver != null);
    setDomainTreeRefreshingObserver(null);
    AssertUtils.assertTrue(domainTreeRefreshingObserver != null);
  }


  @Override
  public void initDomainPropertiesHandler() {
DomainPropertiesHandler handler;

    // Registers the core property handler; adding it also invalidates any cached combined handler.
    handler = new CoreDomainPropertiesHandler(fsa);
    addDomainPropertiesHandler(handler);
  }


  @Override
  public void initAutoupdate() {
    // update host properties whenever their status values change
    final Set<String> oids = gatherPropertyOids();
    // The OID set is gathered once at registration, so handlers added after this call do not widen
    // the set of status values that trigger host updates.
    fsa.getStatusManagerPrv().addBatchStatusChangeListener(null,
      oids,
      new BatchStatusChangeListener() {
        @Override
        public void batchStatusChanged(final BatchStatusChangeEvent event) {
          // Each batch event gets its own operation: the handler records property changes into it,
          // and updateDomains then applies, saves and announces them.
          final UpdateDomainsOperation operation = new UpdateDomainsOperation();
          final Set<Host> hosts = event.getHosts();
          final Host[] _hosts = new Host[hosts.size()];
          hosts.toArray(_hosts);
          // Sorting by Host's natural ordering hands the hosts to the handler in a fixed order,
          // independent of the set's iteration order.
          Arrays.sort(_hosts);
          getCombinedDomainPropertiesHandler().updateHostPropertiesFromStatus(
              Arrays.asList(_hosts), event.getOids(), operation);
          updateDomains(operation);
        }
      });
  }





  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public void convertDomainDb() throws DomainDbConvertingException {
DomainDbConverter converter;

    // Conversion is left entirely to DomainDbConverter; its exception propagates unchanged.
    converter = new DomainDbConverter(fsa);
    converter.convert();
  }

  @Override
  public DomainDbLoader loadDomainDb()
    throws DomainDbVersionException,
           DomainDbSignatureVerificationException,
           NoDomainStructureException,
           NoActivePolicyDataException,
           DomainDbLoadingException {
  DomainDbLoader domainDbLoader = new DomainDbLoader(fsa, false);
  ProgramState metainfo;

    try {
      // load may throw InterruptedException; this caller has no way to cancel, so an interruption
      // is rethrown unchecked instead of being handled.
      domainDbLoader.load();
    }
    catch (InterruptedException ex) {
      throw new RuntimeException("DomainDbLoader could not be canceled", ex);
    }
    metainfo = domainDbLoader.getMetainfo();
    // maxDomainId is taken from the stored metadata before the root is set up, so IDs generated
    // afterwards continue from the stored maximum.
    this.maxDomainId = metainfo.getMaxDomainID();
    rootDomain = initRootDomain(domainDbLoader, metainfo);
    // The loader's totals replace the counters; when initRootDomain has just created a fresh root,
    // these overwrite the 1 and 0 that addRootDomain set.
    this.hostTotalCount = domainDbLoader.getTotalHostCount();
    this.domainTotalCount = domainDbLoader.getTotalDomainCount();
    // Passes on the loader's flag telling the policy manager whether domains must be written at
    // its next save.
    fsa.getPolicyManagerPrv().setSaveDomainsOnNextSave(domainDbLoader.getSaveDomainsOnNextSave());
    return domainDbLoader;
  } // end loadDomainDb()

private SuperDomain initRootDomain(final DomainDbLoader loader, final ProgramState metainfo) throws DomainDbLoadingException {
  SuperDomain rootDomain = loader.getRootDomain();

    // With no stored tree, read-only mode cannot create one and fails with
    // NoDomainStructureException; otherwise a root with the default name is created and persisted
    // through addRootDomain.
    if (rootDomain == null) {
      if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
        throw new NoDomainStructureException(
            ResourceUtils.getDefaultResourceString("noDomainStructure"),
            ResourceUtils.getResourceString("noDomainStructure"));
      }
      rootDomain = new SuperDomain();
      rootDomain.setName(ResourceUtils.getResourceString("defaultRootName"));
      try {
        addRootDomain(rootDomain, metainfo);
      } catch (IOException ex) {
        // An IOException while persisting the new root becomes a fatal loading error carrying the
        // cause and both the default and the localized message.
        throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                  ResourceUtils.getDefaultResourceString("cannotCreateRoot", new Object[] { ex }),
                  ex,
                  ResourceUtils.getResourceString("cannotCreateRoot", new Object[] { ex }));
      }
    }
    return rootDomain;
  }



  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  @Override
  public void updateDomainTree(final DomainDbLoader loader) {
    if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
      throw new IllegalStateException("this method is supposed to be called in r/o mode only");
    }
    // Listeners are warned before the root and counters are swapped, and the change notification
    // follows only after policy data has been initialised from the same loader.
    fireDomainTreeWillBeChanged();
    this.rootDomain = loader.getRootDomain();
    this.hostTotalCount = loader.getTotalHostCount();
    this.domainTotalCount = loader.getTotalDomainCount();
    // init policy data etc.
    fsa.getPolicyManagerPrv().initPolicyData(loader);
    fsa.getPolicyManagerPrv().initAfterExtensionsLoaded();
    fireDomainTreeChanged();
  }

  //-------------------------------------------------------------------------
  // UTILITY (private)
  // Methods that (try to) throw a DomainStructureEvent
  //-------------------------------------------------------------------------
  private void fireDomainTreeWillBeChanged() {
  final DomainStructureEvent event;

    // Tree-wide events carry no parent, children or property map.
    event = new DomainStructureEvent(this, null, null, null);

    for (final DomainStructureListener listener : domainStructureListeners) {
      // Each listener is called in its own try, so a RuntimeException from one is logged and the
      // rest are still notified; the same pattern recurs in every fire method.
      try {
        listener.domainStructureWillBeChanged(event);
      } catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }
  private void fireDomainTreeChanged() {
  final DomainStructureEvent event;

    event = new DomainStructureEvent(this, null, null, null);

    for (final DomainStructureListener listener : domainStructureListeners) {
      try {
        listener.domainStructureChanged(event);
      } catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  @Override
  public void unloadDomainDb() {
    // Only the root reference is cleared; the counters and maxDomainId keep their last values.
    rootDomain = null;
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  // From: interface DomainManager
  @Override
  public SuperDomain getRootDomain() {
    return rootDomain;
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManager
  @Override
  public int getTotalDomainCount() {
    return this.domainTotalCount;
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManager
  @Override
  public int getTotalHostCount() {
    return this.hostTotalCount;
  }


  //-------------------------------------------------------------------------
  // From: interface DomainManager
  @Override
  public Domain findDomain(final long id) {
    // Searches the whole tree below the root by numeric ID.
    return getRootDomain().findDescendant(id);
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManager
  @Override
  public Domain findDomain(final String id) {
  final long sid;

    try {
      // The string form of an ID is base 36 (Character.MAX_RADIX): "z" parses to 35 and "10" to
      // 36. Unparsable text yields null rather than an exception.
      sid = Long.parseLong(id, Character.MAX_RADIX);
    } catch (NumberFormatException ex) {
      return null;
    }

    return findDomain(sid);
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManager
  @Override
  public Host findHostByIdentity(final String identity) {
    // With no tree loaded the result is null and no search is made.
    if (rootDomain != null) {
      return findHostByIdentity(rootDomain, identity);
    } else {
      return null;
    }
  }
  /**
   * Depth-first search that visits children from the last index down, so when several hosts share
   * an identity, the first one met in that order is returned.
   */
  private Host findHostByIdentity(final SuperDomain parent, final String identity) {
  int cou;
  Domain child;
  Host host;

    cou = parent.getChildCount();
    while (--cou >= 0) {
      child = parent.getChildAt(cou);
      if (child instanceof Host) {
        host = (Host)child;
        if (identity.equals(host.getIdentity()))
          return host;
      } else {
        // Any child that is not a Host is cast to SuperDomain and searched recursively.
        host = findHostByIdentity((SuperDomain)child, identity);
        if (host != null)
          return host;
      }
    }
    return null;
  }


  //-------------------------------------------------------------------------
  // OPERATIONS WITH PROPERTY UNIQUENESS
  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  @Override
  public void checkDomainPropertiesUniqueness(final Domain domain, final Domain excluded)
    throws IllegalArgumentException {
  // Builds fresh value-to-domain maps for every unique property from the whole tree on each call,
  // so the cost grows with tree size.
  final Map uniqueProps = createUniquePropertyMaps();

    gatherUniqueProperties(getRootDomain(), uniqueProps);
    // The excluded domain's own entry is not treated as a conflict, which lets a domain already in
    // the tree be checked against all the others.
    checkDomainPropertiesUniqueness_dontTryToResolve(domain, excluded, uniqueProps);
  }

  // only checks for same domain properties without regard to whether the
  // conflicting (existing) domain properties are supposed to be updated by
  // the domain management operations in progress
  private void checkDomainPropertiesUniqueness_dontTryToResolve(final Domain domain, final Domain excluded, final Map uniqueProps)
    throws FIllegalArgumentException {
  final DomainPropertiesHandler propertiesHandler = getCombinedDomainPropertiesHandler();
  Iterator i;
  DomainProperty domainProperty;
  Map properties;
  Object propertyValue;
  Domain existingDomain;

    i = uniqueProps.keySet().iterator();
    while (i.hasNext()) {
      domainProperty = (DomainProperty)i.next();
      properties = (Map)uniqueProps.get(domainProperty);
      // gatherUniqueProperties never stores null values, so a domain whose value is null finds no
      // existing domain and passes for that property.
      propertyValue = domainProperty.get(domain);
      existingDomain = (Domain)properties.get(propertyValue);
      // The first property that matches a different domain stops the check; the two messages
      // differ only in the last flag passed to the handler.
      if (existingDomain != null && existingDomain != excluded) {
        throw new FIllegalArgumentException(
            propertiesHandler.getPropertyUniquenessErrorMessage(
              existingDomain, domain, domainProperty, false),
            propertiesHandler.getPropertyUniquenessErrorMessage(
              existingDomain, domain, domainProperty, true));
      }
    }
  }

  // checks for unique property.
  // - updates addOperation to reflect added and non-added domains.
  // - conflicts may be resolved by changes recorded in updateOperation
  private void checkDomainsPropertiesUniqueness(final AddDomainsOperation addOperation, final UpdateDomainsOperation updateOperation) {
  final Map uniqueProps;
  Iterator i;
  Domain addedDomain;
  boolean autochangingPropertiesAllowed;
  int result;
  final UniqueDomainPropertyConflictHandler uniquePropertyConflictHandler;

    // The maps are built once per batch and extended after each accepted domain, so later domains
    // in the same batch are checked against earlier accepted ones as well as against the tree.
    uniqueProps = createUniquePropertyMaps();
    gatherUniqueProperties(getRootDomain(), uniqueProps); // uniqueProps shall be updated after every added new domain
    uniquePropertyConflictHandler = getUniqueDomainPropertyConflictHandler();
    // Start and finish bracket the whole batch; the finally makes finishPropertyUniquenessCheck
    // run even if the loop throws.
    uniquePropertyConflictHandler.startPropertyUniquenessCheck();
    try {
      autochangingPropertiesAllowed = addOperation.isAutochangingPropertiesAllowed();
  domensToAddRevisionLoop:
      for (i = addOperation.getDomainsToAdd().iterator(); i.hasNext(); ) {
        addedDomain = (Domain)i.next();

  conflictsFixingLoop:
        for (;;) {
          try {
            // A thrown IllegalArgumentException means an unresolved conflict: the domain is
            // removed through the iterator, reported as not added, and result is set so the switch
            // moves to the next domain.
            result = checkDomainPropertiesUniqueness(addedDomain, uniqueProps, autochangingPropertiesAllowed, updateOperation);
          } catch (IllegalArgumentException ex) { // not unique properties found !!!
            result = CONFLICT_NOT_RESOLVED_SKIP_DOMAIN;
            i.remove();
            addOperation.notAddedDomain(addedDomain, ex.getMessage(), ex.getLocalizedMessage());
          }
          // Trace: if the handler resolves a conflict by recording a change, TRY_AGAIN makes the
          // inner loop check the same domain again, possibly meeting another property; a pass with
          // no collision returns NO_CONFLICT and leaves the inner loop so the domain's values are
          // added to the maps.
          switch (result) {
          case NO_CONFLICT:
            break conflictsFixingLoop;
          case CONFLICT_RESOLVED_TRY_AGAIN:
            break;
          case CONFLICT_RESOLVED_SKIP_DOMAIN:
            // The domain is taken off the insert list yet reported as added, so callers count it
            // as handled rather than failed.
            i.remove();
            addOperation.addedDomain(addedDomain);
            continue domensToAddRevisionLoop;
          case CONFLICT_NOT_RESOLVED_SKIP_DOMAIN:
            continue domensToAddRevisionLoop;
          }
        } // end of conflictsFixingLoop:

        // there was no conflict
        gatherUniqueProperties(addedDomain, uniqueProps);

      } // end of domensToAddRevisionLoop:
    } finally {
      uniquePropertyConflictHandler.finishPropertyUniquenessCheck();
    }
  }

  private UniqueDomainPropertyConflictHandler getUniqueDomainPropertyConflictHandler() {
  final Module m;

    // The conflict handler is looked up as a module on each call; the assert states that the
    // module registered under that ID must implement the interface.
    m = fsa.getContext().getModule(UniqueDomainPropertyConflictHandler.MODULE_ID);
    AssertUtils.assertTrue(m instanceof UniqueDomainPropertyConflictHandler);
    return (UniqueDomainPropertyConflictHandler)m;
  }

  // properties gathering.
  // called by the property uniqueness checks.
  private Map createUniquePropertyMaps() {
  final Map uniqueProperties;
  final DomainPropertiesHandler propertiesHandler;
  Collection properties;
  Iterator i;
  DomainProperty domainProperty;

    uniqueProperties = new HashMap();
    propertiesHandler = getCombinedDomainPropertiesHandler();
    properties = propertiesHandler.getProperties();
    for (i = properties.iterator(); i.hasNext(); ) {
      domainProperty = (DomainProperty)i.next();
      // Only properties marked unique get a map; with none, every uniqueness check loops over
      // nothing and passes.
      if (domainProperty.isUnique()) {
        // Each map is sized from the current domain count: (n + n) >> 1 equals n, for example 2 ×
        // 100 shifted right once gives 100.
        uniqueProperties.put(domainProperty,
                             new HashMap((domainTotalCount + domainTotalCount) >> 1));
      }
    }
    return uniqueProperties;
  }


  /**
   * Records the domain's unique property values, then recursively those of all descendants. A
   * later domain with the same value replaces the earlier entry, so each value maps to one domain;
   * null values are skipped.
   */
  private void gatherUniqueProperties(final Domain domain, final Map uniqueProperties) {
  final Iterator i;
  DomainProperty domainProperty;
  Map properties;
  Object propertyValue;
  int cou;

    // add the added domain's properties
    for (i = uniqueProperties.keySet().iterator(); i.hasNext(); ) {
      domainProperty = (DomainProperty)i.next();
      propertyValue = domainProperty.get(domain);
      if (propertyValue != null) {
        properties = (Map)uniqueProperties.get(domainProperty);
        properties.put(propertyValue, domain);
      }
    }
    // add properties of children as well
    cou = domain.getChildCount();
    while (--cou >= 0) {
      gatherUniqueProperties(domain.getChildAt(cou), uniqueProperties);
    }
  }



  /**
   * Returns one of the conflict constants above, or throws when a collision may not or cannot be
   * resolved. Properties are checked in map order, and the first colliding property decides the
   * result.
   */
  private int checkDomainPropertiesUniqueness(final Domain domain, final Map uniqueProperties, final boolean autochangingPropertiesAllowed, final UpdateDomainsOperation updateDomainsOperation)
    throws FIllegalArgumentException {
  final DomainPropertiesHandler propertiesHandler;
  Iterator i;
  DomainProperty domainProperty;
  Map properties;
  Object propertyValue;
  Domain existingDomain;
  int result;

    propertiesHandler = getCombinedDomainPropertiesHandler();
    for (i = uniqueProperties.keySet().iterator(); i.hasNext(); ) {
      domainProperty = (DomainProperty)i.next();
      properties = (Map)uniqueProperties.get(domainProperty);
      propertyValue = domainProperty.get(domain);
      existingDomain = (Domain)properties.get(propertyValue);
      if (existingDomain != null) {
        // without autochanging the conflict is an error; otherwise the
        // conflict handler decides how to proceed
        if (!autochangingPropertiesAllowed) {
          throw new FIllegalArgumentException(propertiesHandler.getPropertyUniquenessErrorMessage(existingDomain, domain, domainProperty, false),
                                              propertiesHandler.getPropertyUniquenessErrorMessage(existingDomain, domain, domainProperty, true));
        } else {
          // The handler gets the maps and the update operation and may record changes in the
          // operation; its CONFLICT_RESOLVED_ADD_DOMAIN answer means the domain may still be
          // added, so the caller checks it again.
          result = getUniqueDomainPropertyConflictHandler().handleUniquePropertyConflict(domainProperty, existingDomain, domain, uniqueProperties, updateDomainsOperation);
          // A handler result matching none of the cases falls out of the switch, and the loop goes
          // on to the next property.
          switch (result) {
          case UniqueDomainPropertyConflictHandler.CONFLICT_RESOLVED_ADD_DOMAIN:
            return CONFLICT_RESOLVED_TRY_AGAIN;
          case UniqueDomainPropertyConflictHandler.CONFLICT_RESOLVED_SKIP_DOMAIN:
            return CONFLICT_RESOLVED_SKIP_DOMAIN;
          case UniqueDomainPropertyConflictHandler.CONFLICT_NOT_RESOLVED:
            throw new FIllegalArgumentException(propertiesHandler.getPropertyUniquenessErrorMessage(existingDomain, domain, domainProperty, false),
                                                propertiesHandler.getPropertyUniquenessErrorMessage(existingDomain, domain, domainProperty, true));
          }
        }
      }
    }
    return NO_CONFLICT;
  }


  // -----------------------------------------------------------------------
  // UID UNIQUENESS CHECK (public)
  // -----------------------------------------------------------------------
  // From: interface DomainManagerPrv
  @Override
  public void startUIDUniquenessCheck() {
    // Capacity is one and a half times the host total, for example 200 hosts gives 300.
    uidsToHosts = new HashMap(hostTotalCount + hostTotalCount/2);
    // Must run before getHostWithTheSameUID, which reads the map, and be paired with
    // finishUIDUniquenessCheck, which drops it.
    gatherUIDs(getRootDomain(), uidsToHosts);
  }
  /**
   * Hosts without a UID are left out. When two hosts share a UID the later visit wins, and
   * children are visited from the highest index down, so the host at the lower index stays in the
   * map.
   */
  private void gatherUIDs(final Domain domain, final Map<String,Host> uidsToHosts) {
  Host host;
  String uid;
  SuperDomain parent;
  int cou;
  Domain child;

    if (domain instanceof Host) {
      host = (Host)domain;
      uid = host.getUID();
      if (uid != null) {
        uidsToHosts.put(uid, host);
      }
    } else {
      parent = (SuperDomain)domain;
      cou = parent.getChildCount();
      while (--cou >= 0) {
        child = parent.getChildAt(cou);
        gatherUIDs(child, uidsToHosts);
      }
    }
  }

  // From: interface DomainManagerPrv
  @Override
  public Host getHostWithTheSameUID(final Host host) {
    // A host whose UID is null looks up the null key; since null UIDs are never stored, the result
    // is null.
    return (Host)uidsToHosts.get(host.getUID());
  }

  // From: interface DomainManagerPrv
  @Override
  public void finishUIDUniquenessCheck() {
    uidsToHosts = null;
  }


  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public void updateDomains(final UpdateDomainsOperation updateOperation) {
  Set domainsToUpdate;
  Domain[] _domainsToUpdate;
  int i;
  Domain domain;
  SuperDomain parent;

    // Domains are applied in their natural sort order, whatever order the operation's set returns.
    domainsToUpdate = updateOperation.getDomainsToUpdate();
    _domainsToUpdate = new Domain[domainsToUpdate.size()];
    domainsToUpdate.toArray(_domainsToUpdate);
    Arrays.sort(_domainsToUpdate);
    for (i = 0; i<_domainsToUpdate.length; i++) {
      domain = _domainsToUpdate[i];
      // Observers see each domain before its changes are applied, along with the pending property
      // map for that domain.
      callUpdateDomainPropertiesObservers(domain, updateOperation);
      parent = domain.getParent();
      // A domain with a parent is taken out of it while its changes are applied and then re-added
      // to the same parent; the root has no parent and is changed in place.
      if (parent != null) {
        parent.removeChild(domain);
        updateOperation.applyChanges(domain);
        parent.addChild(domain);
      } else {
        updateOperation.applyChanges(domain);
      }
    }
    // Saving and notifying happen once, after every domain has been changed.
    domainsChanged(updateOperation);
  }

  private void callUpdateDomainPropertiesObservers(final Domain domain, final UpdateDomainsOperation operation) {
    for (final UpdateDomainPropertiesObserver observer : updateDomainPropertiesObservers) {
      observer.updateDomain(domain, operation.getUpdatedProperties(domain));
    }
  }

  private void domainsChanged(final UpdateDomainsOperation operation) {
  Map domainsToUpdate;
  UpdateDomainsTransaction transaction;

    // The operation's updated-property map is keyed by domain; an empty map skips both the save
    // and the notification.
    domainsToUpdate = operation.getUpdatedProperties();
    if (domainsToUpdate.size() > 0) {
      try {
        // Listeners hear of the changes only after the transaction has performed; an IOException
        // becomes an error message in the domain message group instead of being thrown, and then
        // no domainsChanged event is sent.
        transaction = new UpdateDomainsTransaction(fsa, domainsToUpdate.keySet());
        transaction.perform();
        fireDomainsChanged(domainsToUpdate);
      }
      catch (IOException ex) {
        fsa.getMessageManagerPrv().addMessage(DOMAIN_MESSAGE_GROUP,
              new Message(Message.ERROR,
                          ResourceUtils.getResourceString("cannotSaveDomains", new Object[] { ex.getLocalizedMessage() }),
                          ResourceUtils.getDefaultResourceString("cannotSaveDomains", new Object[] { ex })));
      }
    }
  } // end domainsChanged()

  // called with unsorted updatedDomains.
  private void fireDomainsChanged(final Map updatedDomains) {
  final Domain[] updatedDomainArray;

    // The array follows the map's key order, which is why the domains are unsorted.
    updatedDomainArray = (Domain[])updatedDomains.keySet().toArray(new Domain[0]);
    fireDomainsChanged(null, updatedDomainArray, updatedDomains);
  }

  // called with unsorted updatedDomains.
  private void fireDomainsChanged(final SuperDomain parent,
                                  final Domain[] updatedDomains,
                                  final Map updatedProperties) {
  final DomainStructureEvent event;

    event = new DomainStructureEvent(this, parent, updatedDomains, updatedProperties);
    for (final DomainStructureListener listener : domainStructureListeners) {
      try {
        listener.domainsChanged(event);
      } catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }


  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public synchronized void setDomainOperationObserver(final DomainOperationObserver domainOperationObserver) {
    // Synchronized, like the getter, so a thread reading the observer sees the one set last.
    this.domainOperationObserver = domainOperationObserver != null
          ? domainOperationObserver : NullDomainOperationObserver.getInstance();
  }
  private synchronized DomainOperationObserver getDomainOperationObserver() {
    return domainOperationObserver;
  }


  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public synchronized void setDomainTreeRefreshingObserver(final DomainTreeRefreshingObserver observer) {
    // Same null-object substitution as for the operation observer, so the getter never returns
    // null.
    this.domainTreeRefreshingObserver = observer != null
          ? observer : NullDomainTreeRefreshingObserver.getInstance();
  }
  @Override
  public synchronized DomainTreeRefreshingObserver getDomainTreeRefreshingObserver() {
    return domainTreeRefreshingObserver;
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManager
  //-------------------------------------------------------------------------
  @Override
  public void addDomainStructureListener(final DomainStructureListener listener) {
    domainStructureListeners.add(listener);
  }
  @Override
  public void removeDomainStructureListener(final DomainStructureListener listener) {
    domainStructureListeners.remove(listener);
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public void addDomainPropertiesHandler(final DomainPropertiesHandler h) {
    // Any change to the handler list discards the cached combined handler so it is rebuilt from
    // the new list on next use.
    synchronized (domainPropertiesHandlers) {
      domainPropertiesHandlers.add(h);
      combinedDomainPropertiesHandler = null;
    }
  }

  @Override
  public void removeDomainPropertiesHandler(final DomainPropertiesHandler h) {
    synchronized (domainPropertiesHandlers) {
      domainPropertiesHandlers.remove(h);
      combinedDomainPropertiesHandler = null;
    }
  }

  @Override
  public DomainPropertiesHandler getCombinedDomainPropertiesHandler() {
    synchronized (domainPropertiesHandlers) {
      // Rebuilt lazily inside the same lock that guards changes, so callers share one instance
      // until the list changes.
      if (combinedDomainPropertiesHandler == null)
        combinedDomainPropertiesHandler =
          new CombinedDomainPropertiesHandler(domainPropertiesHandlers);
      return combinedDomainPropertiesHandler;
    }
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public void addUpdateDomainPropertiesObserver(final UpdateDomainPropertiesObserver observer) {
    // Null observers are ignored, so callUpdateDomainPropertiesObservers never meets a null entry.
    if (observer != null) {
      updateDomainPropertiesObservers.add(observer);
    }
  }
  @Override
  public void removeUpdateDomainPropertiesObserver(final UpdateDomainPropertiesObserver observer) {
    updateDomainPropertiesObservers.remove(observer);
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public int getHostsCount(final List<? extends Domain> domains) {
  // Sums the host count of each listed domain's subtree; a Host counts 1 and a super domain with
  // no hosts below it counts 0.
  int hostCount;

    hostCount = 0;
    for (final Domain domain : domains) {
      hostCount += getHostsCount(domain);
    }
    return hostCount;
  }
  private int getHostsCount(final Domain domain) {
  int hostsCount;
  int cou;

    if (domain instanceof Host)
      return 1;

    hostsCount = 0;
    cou = domain.getChildCount();
    while (--cou >= 0) {
      hostsCount += getHostsCount(domain.getChildAt(cou));
    }
    return hostsCount;
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public void setRootDomain(final SuperDomain root) {
    // The counters are recounted by walking the new tree; passing null leaves both at zero.
    this.rootDomain = root;
    this.domainTotalCount = 0;
    this.hostTotalCount = 0;
    if (root != null)
      addDomainCount(root);
  }



  //-------------------------------------------------------------------------
  // From: interface DomainManager
  //-------------------------------------------------------------------------
  @Override
  public long getMaxDomainId() {
    return maxDomainId;
  }

  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public void setMaxDomainId(final long maxDomainId) {
    this.maxDomainId = maxDomainId;
  }

  //-------------------------------------------------------------------------
  // ADDING DOMAINS (public) and UTILITY (private)
  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  @Override
  public void addDomains(final AddDomainsOperation operation)
    throws ReadOnlyModeException, IOException {
// updateOperation stays null when the input list is empty, so the finally then applies no updates
// but still finishes the benchmark.
UpdateDomainsOperation updateOperation = null;

    assertAdminMode();
    try {
      Benchmark.start(BENCHMARK_ADD_DOMAINS);
      if (operation.getDomainsToAdd().size() == 0) return;

      updateOperation = new UpdateDomainsOperation();

      // Filtering and uniqueness checks may shrink the to-add list and may record property changes
      // for existing domains in updateOperation.
      checkDomainsBeingAdded(operation, updateOperation); // can affect updateOperation
      addDomainsImpl(operation);
    }
    finally {
      // apply property changes made while resolving uniqueness conflicts
      if (updateOperation != null) updateDomains(updateOperation);
      Benchmark.finish(BENCHMARK_ADD_DOMAINS);
    }
  } // end addDomains()

  private void checkDomainsBeingAdded(final AddDomainsOperation addOperation,
                                      final UpdateDomainsOperation updateOperation) {
    AssertUtils.assertTrue(addOperation != null);
    AssertUtils.assertTrue(updateOperation != null);

    // UID filtering runs first, so hosts dropped here never reach the property checks.
    filterHostsWithExistingUIDs(addOperation);

    checkDomainsPropertiesUniqueness(addOperation, updateOperation); // can affect updateOperation

    // Error messages are shown after both checks, for every domain the operation lists as not
    // added.
    showNotAddedDomains(addOperation);
  }

  /**
   * This method removes all hosts whose uid's are already present in the
   * domain tree from the domains that will be added, and reports each of
   * them with an info message.
   */
  private void filterHostsWithExistingUIDs(final AddDomainsOperation operation) {
  Collection _domainsToAdd;
  Domain domain;
  Iterator i;
  Host host;
  Host hostWithTheSameUID;

    // Builds the UID map from the current tree; finishUIDUniquenessCheck at the end drops it. Only
    // top-level entries that are Hosts are compared, and only against hosts already in the tree.
    startUIDUniquenessCheck();

    _domainsToAdd = operation.getDomainsToAdd();
    for (i = _domainsToAdd.iterator(); i.hasNext(); ) {
      domain = (Domain)i.next();
      if (domain instanceof Host) {
        host = (Host)domain;
        hostWithTheSameUID = getHostWithTheSameUID(host);
        if (hostWithTheSameUID != null) {
          i.remove();
          // A host that is already present is reported as added, not as a failure, and gets an
          // info message.
          operation.addedDomain(host);

          String stringID;
          // The message key depends on whether the two hosts print the same: equal text means the
          // host itself is already there, otherwise only its UID matches. The path shown is that
          // of the existing host's parent, joined with "/".
          if (host.toString().equals(hostWithTheSameUID.toString())) {
            stringID = "hostAlreadyAdded";
          } else {
            stringID = "hostWithTheSameUIDAlreadyAdded";
          }
          fsa.getMessageManagerPrv().addMessage(DOMAIN_MESSAGE_GROUP,
            new Message(Message.INFO,
              ResourceUtils.getResourceString(stringID, new Object[] {
                host, hostWithTheSameUID,
                hostWithTheSameUID.getParent().getDisplayPathToRoot("/") }),
              ResourceUtils.getDefaultResourceString(stringID, new Object[] {
                host, hostWithTheSameUID,
                hostWithTheSameUID.getParent().getDisplayPathToRoot("/") })));

        }
      }
    }

    finishUIDUniquenessCheck();
  }

  private void showNotAddedDomains(final AddDomainsOperation operation) {
    for (Iterator it = operation.getNotAddedDomains().iterator(); it.hasNext(); ) {
      Domain badDomain = (Domain)it.next();
      final String stringID;

      // Hosts and super domains get different message keys; each message carries the domain and
      // its recorded error text, localized and default.
      if (badDomain instanceof Host) {
        stringID = "cannotAdd.host";
      } else {
        stringID = "cannotAdd.domain";
      }

      fsa.getMessageManagerPrv().addMessage(DOMAIN_MESSAGE_GROUP,
        new Message(Message.ERROR,
          ResourceUtils.getResourceString(stringID, new Object[] {
          badDomain, operation.getLocalizedErrorMessage(badDomain) }),
          ResourceUtils.getDefaultResourceString(stringID, new Object[] {
          badDomain, operation.getErrorMessage(badDomain) })));
    }
  }

  private void addRootDomain(final SuperDomain rootDomain, final ProgramState metainfo) throws IOException {
  AddRootDomainTransaction transaction;

    // Persists the root first; the counters are set to one domain and no hosts only after the
    // transaction succeeds, and listeners then get an insert event without child indices.
    transaction = new AddRootDomainTransaction(fsa, rootDomain, metainfo);
    transaction.perform();
    this.domainTotalCount = 1;
    this.hostTotalCount = 0;
    fireDomainsInserted(rootDomain, null);
  }

  private void fireDomainsInserted(final SuperDomain domain, final int[] childIndices) {
  DomainStructureEvent event;
  Domain[] insertedDomains;
  int cou;

    // With null childIndices the event carries null inserted domains, which is the root's case.
    insertedDomains = null;
    if (childIndices != null) {
      // collect the inserted children; the root domain is inserted
      // without child indices
      cou = childIndices.length;
      insertedDomains = new Domain[cou];
      while (--cou >= 0) {
        // Children are read back by index, so this must run after they are in the parent: indices
        // {2, 5} yield the children now at positions 2 and 5.
        insertedDomains[cou] = domain.getChildAt(childIndices[cou]);
      }
    }
    event = new DomainStructureEvent(this, domain, insertedDomains, null);

    for (final DomainStructureListener listener : domainStructureListeners) {
      try {
        listener.domainsInserted(event);
      }catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  } // end fireDomainsInserted()

  private void addDomainsImpl(final AddDomainsOperation operation) throws IOException {
  Iterator i;
  Domain domain;
  boolean success;
  DomainOperationObserver domainOperationObserver;
  AddDomainsTransaction transaction;

    // The observer is fetched once, so the whole operation reports to the same observer even if
    // another is set meanwhile.
    domainOperationObserver = getDomainOperationObserver();

    domainOperationObserver.domainOperationStarted(DomainOperationObserver.ADD_OPERATION);
    // Reports how many domains are being added and into how many target parents.
    domainOperationObserver.domainOperationInfoAvailable(operation.getDomainsToAdd().size(),
                                                         operation.getTargets().size());
    success = false;
    try {
      transaction = new AddDomainsTransaction(fsa, operation, domainOperationObserver);
      transaction.perform();
      domainOperationObserver.domainOperationTransactionCommitted();
    
      // Counters and tree-model events follow the committed transaction; if perform throws, none
      // of this runs and the observer is told the operation failed.
      for(i = operation.getDomainsToAdd().iterator(); i.hasNext(); ){
          domain = (Domain)i.next();
          addDomainCount(domain);
      }
      // updateDomainTreeModel reads the per-target to-add lists, so it runs before the loop below
      // moves domains out of the to-add list.
      updateDomainTreeModel(operation);
    
      // Each domain moves from the to-add list to the added list, leaving the to-add list empty on
      // success.
      for(i = operation.getDomainsToAdd().iterator(); i.hasNext(); ){
          domain = (Domain)i.next();
          operation.addedDomain(domain);
          i.remove();
      }

      success = true;
    } finally {
      domainOperationObserver.domainOperationFinished(success);
    }
  }

  private void updateDomainTreeModel(final AddDomainsOperation operation) {
  Iterator i;
  Iterator i1;
  SuperDomain superDomain;
  Collection domainsToAdd;
  int[] indices;
  int cur;
  Domain domain;

    // One insert event per target parent; the indices are the positions each added domain now has
    // in that parent, in the order of the per-target list.
    for (i = operation.getTargets().iterator(); i.hasNext(); ){

      superDomain = (SuperDomain)i.next();
      domainsToAdd = operation.getDomainsToAdd(superDomain);

      indices = new int[domainsToAdd.size()];
      cur = 0;
      for(i1 = domainsToAdd.iterator(); i1.hasNext(); ){
        domain = (Domain)i1.next();
        indices[cur++] = superDomain.indexOf(domain);
      }

      fireDomainsInserted(superDomain, indices);
    }
  }

  //-------------------------------------------------------------------------
  // DOMAIN IDS GENERATION (public)
  //-------------------------------------------------------------------------
  @Override
  public long generateNextDomainId() {
  long domainID;

    // Each call raises the maximum and skips prohibited IDs. Trace: with maxDomainId at 591768,
    // the values 591769 to 591772 are rejected in turn, and 591773 is returned and kept as the new
    // maximum.
    do {
      domainID = ++maxDomainId;
    } while (!isValidDomainID(domainID));
    return domainID;
  }

  private boolean isValidDomainID(final long domainID) {
  final long[] prohibitedDomainIDs;
  int ind;

    // Linear scan over the short fixed list, from the end.
    prohibitedDomainIDs = PROHIBITED_DOMAIN_IDS;
    ind = prohibitedDomainIDs.length;
    while (--ind >= 0) {
      if (prohibitedDomainIDs[ind] == domainID) {
        return false;
      }
    }
    return true;
  }

  //-------------------------------------------------------------------------
  // REMOVING DOMAINS (public)
  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  // domains cannot contain either duplicate elements or a root domain.
  @Override
  public void removeDomains(final List<? extends Domain> domains)
    throws ReadOnlyModeException, IOException {
  int length;
  Set parents;
  Map parentToChildLists;
  Map parentToChildIndices;
  Domain domain;
  SuperDomain parent;
  IntList childIndices;
  int index;   // index of domain in child indices list
  int pos;     // position where index should be inserted
  List childList;
  Iterator i;
  Domain[] _children;
  boolean success;
  DomainOperationObserver domainOperationObserver;
  RemoveDomainsTransaction transaction;

    assertAdminMode();
    if (domains == null) {
      throw new NullPointerException("domains array must not be null");
    }

    length = domains.size();
    if (length > 0) {
      // Only the first element is checked for being the root here; any other entry without a
      // parent is rejected inside the loop below.
      if ((domains.get(0)).isRoot()) {
        throw new IllegalArgumentException("root domain cannot be deleted");
      }
    }

    try {
      Benchmark.start(BENCHMARK_REMOVE_DOMAINS);
    
      domainOperationObserver = getDomainOperationObserver();
      domainOperationObserver.domainOperationStarted(DomainOperationObserver.REMOVE_OPERATION);
    
      //
      // parents of the removed domains
      //
      parents = new HashSet(length + length / 2);
      //
      // parent -> list of removed child domains
      //
      parentToChildLists = new HashMap(length + length / 2);
      //
      // parent -> list of removed child indices
      //
      parentToChildIndices = new HashMap(length + length / 2);
    
      // when removing a large set of child domains from the same parent
      // and all of them are contiguous, we will usually come across the
      // indices in order. this can be used for optimizing the search.
      index = -1;
      // Trace for the shortcut: removing children 3, 4 and 5 of one parent in that order, index
      // goes from -1 to 0, child 0 is not the domain, so indexOf gives 3; the next guesses 4 and 5
      // match directly, so only one search is made.
      for (int ii=0; ii<length; ii++) {
        domain = domains.get(ii);
        parent = domain.getParent();
        if (parent == null) {
          throw new IllegalArgumentException("domain " + domain + " has no parent; " +
                                             "it's either a root domain or is not in the domain tree");
        }
        parents.add(parent);
        childIndices = (IntList)parentToChildIndices.get(parent);
        if (childIndices == null) {
          childIndices = new IntList(10);
          parentToChildIndices.put(parent, childIndices);
        }
        index++;
        // The guess is the previous index plus one; when it is out of range or points at another
        // child, indexOf finds the real position. index is shared across parents, so a change of
        // parent usually falls back to the search.
        if (index >= parent.getChildCount() ||
            parent.getChildAt(index) != domain) {
          index = parent.indexOf(domain);
        }
        // binarySearch returns -(insertion point) - 1 for a missing value, so pos is the insertion
        // point: with indices [3, 5] and index 4, binarySearch gives -2, pos is 1, and the list
        // becomes [3, 4, 5].
        pos = -childIndices.binarySearch(index) - 1;
        childIndices.insert(pos, index);
        // add child domain to parent-specific list
        childList = (List)parentToChildLists.get(parent);
        if (childList == null) {
          childList = new ArrayList();
          parentToChildLists.put(parent, childList);
        }
        // The domain goes in at the same pos, so each parent's child list stays parallel to its
        // sorted index list.
        childList.add(pos, domain);
      }
    
      // Reports the number of domains and of distinct parents.
      domainOperationObserver.domainOperationInfoAvailable(length, parents.size());
      success = false;
      try {
        // The transaction gets the original list plus the sorted child indices per parent.
        transaction = new RemoveDomainsTransaction(fsa, domains, parentToChildIndices, domainOperationObserver);
        transaction.perform();
        domainOperationObserver.domainOperationTransactionCommitted();
  
        for(i = parents.iterator(); i.hasNext(); ){
          parent = (SuperDomain)i.next();
          childList = (List)parentToChildLists.get(parent);
          _children = new Domain[childList.size()];
          childList.toArray(_children);
          // Per parent, listeners hear domainsRemoving, then the counters drop by each removed
          // subtree, then domainsRemoved; all of this waits until the transaction has committed.
          fireDomainsWillBeRemoved(parent, _children);
          // removeDomainCount walks each removed subtree, so removing a super domain also
          // subtracts all of its descendants.
          for (int ii=_children.length; --ii>=0;)
            removeDomainCount(_children[ii]);
          fireDomainsRemoved(parent, _children);
        }

        success = true;
      } finally {
        domainOperationObserver.domainOperationFinished(success);
      }

    } finally {
      Benchmark.finish(BENCHMARK_REMOVE_DOMAINS);
    }
  } // end removeDomains()

  private void fireDomainsWillBeRemoved(final SuperDomain parent, final Domain[] children) {
  final DomainStructureEvent event;

    event = new DomainStructureEvent(this, parent, children, null);
    for (final DomainStructureListener listener : domainStructureListeners) {
      try {
        listener.domainsRemoving(event);
      } catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }

  private void fireDomainsRemoved(final SuperDomain parent, final Domain[] children) {
  final DomainStructureEvent event;

    event = new DomainStructureEvent(this, parent, children, null);
    for (final DomainStructureListener listener : domainStructureListeners) {
      try {
        listener.domainsRemoved(event);
      }catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }


  /**
   * Counts the domain and its whole subtree: every node adds one domain and every Host also adds
   * one host, so a super domain holding two hosts adds 3 domains and 2 hosts.
   */
  private void addDomainCount(final Domain domain) {
  SuperDomain superDomain;
  int cou;

    domainTotalCount++;
    if (domain instanceof Host) {
      hostTotalCount++;
    } else {
      superDomain = (SuperDomain)domain;
      cou = superDomain.getChildCount();
      while (--cou >= 0) {
        addDomainCount( superDomain.getChildAt(cou) );
      }
    }
  }

  /**
   * Mirror of addDomainCount, subtracting the same amounts for the subtree.
   */
  private void removeDomainCount(final Domain domain) {
  SuperDomain superDomain;
  int cou;

    domainTotalCount--;
    if (domain instanceof Host) {
      hostTotalCount--;
    } else {
      superDomain = (SuperDomain)domain;
      cou = superDomain.getChildCount();
      while (--cou >= 0) {
        removeDomainCount( superDomain.getChildAt(cou) );
      }
    }
  }


  //-------------------------------------------------------------------------
  // MOVING DOMAINS
  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  // domainList cannot contain either duplicate elements or a root domain.
  @Override
  public void moveDomains(final List<? extends Domain> domainList,
                          final SuperDomain newParent)
    throws ReadOnlyModeException, IOException {
  Domain[] movedDomains;
  Map oldParentsToChildren;
  List children;
  Domain[] childrenArray;
  DomainOperationObserver domainOperationObserver;
  boolean success;
  MoveDomainsTransaction transaction;

    assertAdminMode();
    // The array is used only to group by parent; the transaction gets the original list.
    movedDomains = domainList.toArray(new Domain[0]);
    try {
      Benchmark.start(BENCHMARK_MOVE_DOMAINS);
    
      oldParentsToChildren = mapParentsToChildren(movedDomains) ;
      // The transaction runs unless every domain already sits in newParent; several old parents,
      // or a single one that differs from newParent, make it a real move.
      if ((oldParentsToChildren.size() > 1) ||
          (!oldParentsToChildren.containsKey(newParent))) {
        domainOperationObserver = getDomainOperationObserver() ;
        domainOperationObserver.domainOperationStarted(DomainOperationObserver.MOVE_OPERATION) ;
        // The parent count reported is the old parents plus the new one.
        domainOperationObserver.domainOperationInfoAvailable(movedDomains.length, oldParentsToChildren.size() + 1) ;
        success = false;
        try {
          transaction = new MoveDomainsTransaction(fsa, domainList, newParent,
                                                   oldParentsToChildren, domainOperationObserver);
          transaction.perform();
          domainOperationObserver.domainOperationTransactionCommitted();
  
          fireDomainsWereMoved(oldParentsToChildren, newParent);
          success = true;
        } finally {
          domainOperationObserver.domainOperationFinished(success);
        }
      } else {
        // the domains are "moved" within their own parent: only notify listeners
        children = (List)oldParentsToChildren.get(newParent) ;
        childrenArray = (Domain[])children.toArray(new Domain[0]) ;
        fireDomainsChanged(newParent, childrenArray, null) ;
      }
    }
    finally {
      Benchmark.finish(BENCHMARK_MOVE_DOMAINS);
    }
  } // end moveDomains()

  /**
   * Groups domains by current parent, walking the array from the end, so each list holds its
   * domains in reverse input order: [a, b] under one parent gives [b, a]. A domain without a
   * parent is grouped under the null key.
   */
  private static Map mapParentsToChildren(final Domain[] domains) {
  final Map tmpMap;
  int ind;
  Domain d;
  SuperDomain oldParent;
  List children;

    tmpMap = new HashMap(5) ;
    ind = domains.length;
    while (--ind >= 0) {
      d = domains[ind];
      oldParent = d.getParent();
      children = (List)tmpMap.get(oldParent);
      if (children == null) {
        // Each list is sized for the case where every domain shares this parent.
        children = new ArrayList(domains.length);
        tmpMap.put(oldParent, children);
      }
      children.add(d);
    }
    return tmpMap;
  }

  // oldParentsToChildren contains all parents of moved domains as keys, with corresponding values being lists containing the moved domain children
  private void fireDomainsWereMoved(final Map oldParentsToChildren,
                                    final SuperDomain newParent) {
  Map.Entry entry;
  SuperDomain oldParent;
  List domainsRemoved;
  Domain[] domainsRemovedA;
  DomainStructureEvent eventRemoved;
  DomainStructureEvent eventInserted;

    // One domainsMoved call per old parent and listener, pairing a removal event from the old
    // parent with an insertion event into newParent for the same domains. The event source is the
    // class object, not this instance.
    for (Iterator i=oldParentsToChildren.entrySet().iterator(); i.hasNext(); ) {
      entry = (Map.Entry)i.next() ;
      oldParent = (SuperDomain)entry.getKey() ;
      domainsRemoved = (List)entry.getValue() ;
      domainsRemovedA = (Domain[])domainsRemoved.toArray(new Domain[0]) ;
      eventRemoved = new DomainStructureEvent(DomainManagerImpl.class, oldParent, domainsRemovedA, null) ;
      eventInserted = new DomainStructureEvent(DomainManagerImpl.class, newParent, domainsRemovedA, null) ;
      for (final DomainStructureListener listener : domainStructureListeners) {
        try {
          listener.domainsMoved(eventRemoved, eventInserted);
        } catch (RuntimeException ex) {
          ErrorLog.log(ex);
        }
      }
    }
  }


  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public Object[] getDomainDirectoryIdentities(final Domain domain) {
    // Starts the path from the domain's current parent.
    return getDomainDirectoryIdentities(domain, domain.getParent());
  }
  private Object[] getDomainDirectoryIdentities(final Domain domain, final SuperDomain parent) {
  final List path;
  Domain d;
  Object[] r;
  int ind;

    // Collects the domain's ID string, then each ancestor's up to the root, and reverses them
    // behind a leading "0": domain c under b under root a gives ["0", a, b, c].
    path = new ArrayList(10);
    path.add(domain.getIDString());
    d = parent;
    while (d != null) {
      path.add(d.getIDString());
      d = d.getParent();
    }
    r = new Object[path.size() + 1];
    r[0] = "0";
    ind = 1;
    for (int i=path.size(); --i>=0; ) {
      r[ind++] = path.get(i);
    }
    return r;
  }


  //-------------------------------------------------------------------------
  // From: interface DomainManagerPrv
  //-------------------------------------------------------------------------
  @Override
  public void setAutoupdateProperty(final Domain domain,
                                    final boolean autoupdate) {
  Collection hosts;
  final UpdateDomainsOperation operation;
  final Set<String> propertyOids;

    // Sets the flag on the domain and every descendant whose value differs, applying and saving it
    // through updateDomains; the returned hosts are only those whose flag changed.
    hosts = setAutoupdatePropertyImpl(domain, autoupdate);

    // when enabling autoupdate for domains that contain hosts, fire up the host property synchronization:
    if (autoupdate && !hosts.isEmpty()) {
      // Only turning the flag on triggers a pull of current status values into the changed hosts'
      // properties, as a second update.
      operation = new UpdateDomainsOperation();
      propertyOids = gatherPropertyOids();
      getCombinedDomainPropertiesHandler().updateHostPropertiesFromStatus(hosts, propertyOids, operation);
      updateDomains(operation);
    }
  }
  // returns updated hosts list.
  // not auto-synchronizes domain properties.
  private Collection setAutoupdatePropertyImpl(final Domain domain,
                                               final boolean autoupdate) {
  final UpdateDomainsOperation operation;
  final Collection hosts;

    operation = new UpdateDomainsOperation();
    hosts = new ArrayList();
    setAutoupdateFlag(domain, autoupdate, operation, hosts);
    updateDomains(operation);
    return hosts;
  }

  // not auto-synchronizes domain properties.
  private void setAutoupdateFlag(final Domain domain,
                                 final boolean autoupdate,
                                 final UpdateDomainsOperation operation,
                                 final Collection hosts) {
  Map updatedProperties;
  int cou;

    // Only domains whose flag differs go into the operation, but the recursion still descends into
    // every child, so a subtree may mix changed and unchanged domains. Super domains are updated
    // as well, but only Hosts are collected.
    if (domain.getAutoupdateProperties() != autoupdate) {
      updatedProperties = new HashMap();
      updatedProperties.put(CoreDomainProperty.AUTOUPDATE, autoupdate);
      operation.updateDomain(domain, updatedProperties);
      if (domain instanceof Host)
        hosts.add(domain);
    }
    cou = domain.getChildCount();
    while (--cou >= 0) {
      setAutoupdateFlag(domain.getChildAt(cou), autoupdate, operation, hosts);
    }
  }



  // property oids gathering.
  private Set<String> gatherPropertyOids() {
    // The capacity is a hint only; each registered handler adds its host property OIDs through the
    // combined handler.
    final Set<String> oids = new HashSet<String>(16);
    getCombinedDomainPropertiesHandler().getHostPropertyOids(oids);
    return oids;
  }



}
