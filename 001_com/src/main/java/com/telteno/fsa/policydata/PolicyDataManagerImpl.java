package com.telteno.fsa.policydata;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.ProductProperties;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.Administrator.state.ProgramState;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;
import NortaZo.security.DFSignedObject;
import NortaZo.util.SimpleHashtable;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.ExitAdapter;
import com.telteno.fsa.ExitEvent;
import com.telteno.fsa.PolicyPermission;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.domain.DomainDbLoader;
import com.telteno.fsa.domain.DomainDbSaver;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.SignedObjectSigner;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.io.FIOException;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FEventListenerList;
import com.telteno.shaded.common.util.Pattern;
import com.telteno.shaded.common.util.Resources;

import java.awt.Cursor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class PolicyDataManagerImpl extends AbstractCoreModule
    implements PolicyDataManagerPrv {

  /******************************************************************************
   * ModuleID.
   ******************************************************************************/

  public static final ModuleID moduleID = new ClassNameModuleID();

  /******************************************************************************
   * Debugging helpers.
   ******************************************************************************/

  static final boolean DEBUG = false;
  static JTrace T = JTrace.CREATE_TRACE();

  /******************************************************************************
   * Constants.
   ******************************************************************************/

  // Message queue defines.
  private static final String policyDataMessageLog = "Policy_Data";
  private static String policyDataQueueName = Resources.get("policyDataQueueName");
  private static String nonLocalizedpolicyDataQueueName = Resources.getDefaultString("policyDataQueueName");

  // index of the beginning of the product ID in an OID
  private static final int beginProductIndex = "1.3.6.1.4.1".length() + 1;
  // Special OID values:
  private static final String ALL_PD_IDS = null; // all policy data IDs

  /******************************************************************************
   * Private data.
   ******************************************************************************/

  // program state with understanding what attributes and
  // policy domains are combined to each PD
  private ProgramState metainfo = null;
  // Shared lock which must be acquired before any modifications in collections 
  // containing policy data.
  private final Object policyDataLock = new Object();
  // policy objects are hashed by PolicyDataKey
  private HashMap /*
      * PolicyDataKey -> [Table -> RITable | SnmpVar |
      * Object[]]
      */policyData = null;
  // Additional policy data with a shorter life time
  private HashMap /*
      * PolicyDataKey -> WeakReference [Table -> RITable |
      * SnmpVar | Object[]]
      */transientPolicyData = null;
  // The reference queue used by transient policy data 
  // weak references.
  private ReferenceQueue transientPDRefQueue;
  // A WeakReference -> PolicyDataKey map of transient policy data.
  private HashMap transientPDWeakRefsToKeys; //<WeakReference, PolicyDataKey>
  // A file -> file map of files used by policy data.
  private HashMap policyDataFiles = null;
  // This flag is true if any policy data of the current policy data set of the
  // current administrator has been changed after the last save/load operation
  private boolean policyDataSaved = true;
  // This flag is true if any policy data loading error has occured
  private boolean policyDataLoadingFailure = false;
  // Flags, if true the domains / metainfo should be saved on next save
  private boolean saveDomainsOnNextSave = false;
  private boolean saveMetainfoOnNextSave = false;
  // Flag, if true conversion is in progress.
  private boolean converting = false;
  // Listener management
  private final FEventListenerList policyDataListeners = new FEventListenerList();
  private final FEventListenerList policyDataValueChangeListeners = new FEventListenerList();
  private final FEventListenerList policyDistributedStateListeners = new FEventListenerList();

  // lazily created dialogs
  private OpenPolicyDataDialog openPolicyDataDialog = null;
  private SaveAsPolicyDataDialog saveAsPolicyDataDialog = null;

  // Shared data used only in lazy policy data loading:
  private final PolicyDataKey sharedPolicyDataKey;
  private final PolicyDataFile sharedPolicyDataFile;
  private final PolicyPermission sharedPolicyPermission;
  private final PolicyDataFileLoadingAction sharedPolicyDataFileLoadingAction;

  /******************************************************************************
   * Constructors.
   ******************************************************************************/

  public PolicyDataManagerImpl() {
    // Init shared objects.
    sharedPolicyDataKey = new PolicyDataKey(null, null, null);
    sharedPolicyDataFile = new PolicyDataFile(fsa, null, null, null);
    sharedPolicyPermission = new PolicyPermission(null);
    sharedPolicyDataFileLoadingAction = new PolicyDataFileLoadingAction();
  };

  /******************************************************************************
   * Private helper classes.
   ******************************************************************************/

  /**
   * This method allows loading shared PolicyDataFiles safely via
   * AccesController.doPrivileged.
   */
  private final class PolicyDataFileLoadingAction
      implements PrivilegedAction {
    PolicyDataFile file = null;

    public Object run() {
      loadPolicyDataFile(file);
      return null;
    };
  }

  /******************************************************************************
   * Initialization.
   ******************************************************************************/

  public void init(Context context) throws ModuleAlreadyInitializedException {

    super.init(context);
  };

  public final void initPolicyData(DomainDbLoader loader) {

    policyDataLoadingFailure = false;

    // Init the metainfo field:
    metainfo = loader.getMetainfo();
    // In read-only mode the active policy data ID becomes the current one.
    if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
      String activeID = metainfo.getActivePolicyDataID();
      metainfo.setCurrentPolicyDataID(activeID);
    }

    // Init the data structures
    policyData = new HashMap(541);
    transientPolicyData = new HashMap(127);
    transientPDWeakRefsToKeys = new HashMap(127);
    transientPDRefQueue = new ReferenceQueue();
    policyDataFiles = new HashMap(127);

    initPolicyDataFileList(loader.getPolicyDataPackageLocations());
  }

  private void initPolicyDataFileList(List policyDataPackageLocations) {

    for (int i = policyDataPackageLocations.size(); --i >= 0;) {

      PackageLocation pl = (PackageLocation) policyDataPackageLocations.get(i);

      try {
        PolicyDataFile file = new PolicyDataFile(fsa, pl);
        policyDataFiles.put(file, file);

      } catch (IllegalArgumentException ex) {
      }
    }
  }

  /**
   * Init all policy data listeners that need to be init for lazy policy data
   * loading.
   */
  public final void initListeners() {
    addDomainStructureListener();
    addExitListener();
  }

  private void addDomainStructureListener() {
    fsa.getDomainManagerPrv().addDomainStructureListener(
        new DomainStructureAdapter() {
          public void domainsRemoved(DomainStructureEvent e) {
            final Domain[] domains = e.getChildren();
            synchronized (policyDataLock) {
              for (int i = domains.length; --i >= 0;) {
                Domain d = domains[i];
                // Linear scans over the maps find what is to remove.

                // Remove all policy data related to the removed domain
                Set keySet = policyData.keySet();
                Iterator iter = keySet.iterator();
                for (int j = keySet.size(); --j >= 0;) {
                  PolicyDataKey key = (PolicyDataKey) iter.next();
                  if (key.domain.equals(d))
                    iter.remove();
                }

                // Remove all PolicyDataFiles that belong to the removed domain
                keySet = policyDataFiles.keySet();
                iter = keySet.iterator();
                for (int j = keySet.size(); --j >= 0;) {
                  PolicyDataFile file = (PolicyDataFile) iter.next();
                  if (file.domain.equals(d))
                    iter.remove();
                }

              }
            }
          }

        });
  }
  private void addExitListener() {
    fsa.getSessionManagerPrv().addExitListener(
        new ExitAdapter() {
          public boolean canExit(ExitEvent e) {
            boolean ret =  askConfirmationOnExit();
            return ret;
          }
        });
  }

  /**
   * This method executes all the init code that needs to take place at the
   * startup after all extensions are loaded.
   */
  public final void initAfterExtensionsLoaded() {
    firePolicyDataEvent(0);
    firePolicyDataEvent(5);
  }

  /******************************************************************************
   * Data conversion flag methods.
   ******************************************************************************/

  public final boolean isConverting() {
    return converting;
  }

  public final void setConverting(boolean converting) {
    this.converting = converting;
  }

  /******************************************************************************
   * Policy data value access interface.
   ******************************************************************************/

  public final Object getPolicyData(Domain domain, String oid, String policyDataID) {

    synchronized (policyDataLock) {

      SecurityManager sm = System.getSecurityManager();
      if (sm != null) {
        // Checks permission to read
        sharedPolicyPermission.setOID(oid);
        sm.checkPermission(sharedPolicyPermission);
        sharedPolicyPermission.setOID(null);
      }

      // check if the data can be found from the already-loaded in-core
      // structure:
      sharedPolicyDataKey.domain = domain;
      sharedPolicyDataKey.oid = oid;
      sharedPolicyDataKey.policyDataID = policyDataID;
      Object value = policyData.get(sharedPolicyDataKey);
      sharedPolicyDataKey.domain = null;
      if (value != null) {
        return value;
      }

      // Find the needed PolicyDataFile from the Collection of policy Data Files
      // that exist
      String productID = getProductID(oid);
      if (productID != null) {
        sharedPolicyDataFile.domain = domain;
        sharedPolicyDataFile.productID = productID;
        sharedPolicyDataFile.policyDataID = policyDataID;
        PolicyDataFile file = (PolicyDataFile) policyDataFiles.get(sharedPolicyDataFile);
        sharedPolicyDataFile.domain = null;

        if (file == null)
          return null; // no such file exists

        // check if this file is already loaded
        if (file.loaded) {
          return null; // well, it's not in there either!
        }

        // Now be sure that this file will not be left unloaded.
        // By default, just try to load the file now:
        sharedPolicyDataFileLoadingAction.file = file;
        AccessController.doPrivileged(sharedPolicyDataFileLoadingAction);
        sharedPolicyDataFileLoadingAction.file = null;

        // Try again:
        sharedPolicyDataKey.domain = domain;
        sharedPolicyDataKey.oid = oid;
        sharedPolicyDataKey.policyDataID = policyDataID;
        value = policyData.get(sharedPolicyDataKey);
        sharedPolicyDataKey.domain = null;
        return value;
      }
    }
    return null;
  }

  /**
   * Loads a policy data file.
   */
  private void loadPolicyDataFile(PolicyDataFile file) {

    try {

      Domain domain = file.domain;
      String productID = file.productID;
      String policyDataID = file.policyDataID;
      PackageLocation loc = fsa.getCommManagerPrv().getPackageLocation(
          19,
          fsa.getDomainManagerPrv().getDomainDirectoryIdentities(domain),
          productID + '.' + policyDataID);
      try {

        ProductProperties ps = readProductPolicyData(loc);

        SimpleHashtable ht = ps.table;
        for (Enumeration keys = ht.keys(); keys.hasMoreElements();) {

          String oid = (String) keys.nextElement();
          Object value = ht.get(oid);

          if (value instanceof Table) {

            if (value instanceof RITable) {
              // set also policyDataID and creatorDomain:
              RITable rit = (RITable) value;
              correctChoiceItems(oid, rit);
              rit.init(domain, oid, policyDataID, fsa);
            }

            Table table = (Table) value;
            table.setObserver(file); // the file tracks changes of the table

          } else if (value instanceof SnmpVar) {

            value = correctChoiceItems(oid, (SnmpVar) value);

          }

          PolicyDataKey policyDataKey = new PolicyDataKey(domain, oid, policyDataID);
          policyData.put(policyDataKey, value);
        }

        // update file status
        file.changed = ps.needsToBeSaved; // if need, it is saved on
        // next save

      } catch (FileNotFoundException ex) {
        // This casuse is OK: the file may be missing.

      } catch (ClassNotFoundException ex) {

        throw new FIOException(
            Resources.getDefaultString("ClassNotFoundException",
                loc.getPath()),
            ex, Resources.get("ClassNotFoundException",
                loc.getPath()));

      } catch (java.lang.ClassCastException ex) {

        throw new FIOException(
            Resources.getDefaultString("ClassCastException",
                loc.getPath()),
            ex, Resources.get("ClassCastException",
                loc.getPath()));
      }

    } catch (IOException ex) {

      setPolicyDataLoadingFailure(true);
      fsa.getMessageManagerPrv().addMessage(policyDataMessageLog,
          policyDataQueueName,
          nonLocalizedpolicyDataQueueName, this,
          Resources.get("cannotLoadPolicyData", ex),
          Resources.getDefaultString("cannotLoadPolicyData", ex));

    } catch (RuntimeException ex) {

      ErrorLog.log(ex);
      setPolicyDataLoadingFailure(true);
      fsa.getMessageManagerPrv().addMessage(policyDataMessageLog,
          policyDataQueueName,
          nonLocalizedpolicyDataQueueName, this,
          Resources.get("cannotLoadPolicyData",
              Resources.get("internalError")),
          Resources.getDefaultString("cannotLoadPolicyData",
              Resources.getDefaultString("internalError")));

    }

    //mark the file as loaded
    file.loaded = true;
  }
  private ProductProperties readProductPolicyData(PackageLocation loc)
      throws FileNotFoundException,
      java.io.IOException,
      ClassNotFoundException,
      ClassCastException {

    ObjectInputStream in = null;
    SessionManagerPrv smp = fsa.getSessionManagerPrv();
    try {
      in = new ObjectInputStream(loc.openInputStream());
      in.setObjectInputFilter(ProductProperties.FILE_FILTER);
      final Object obj = in.readObject();
      in.close();

      DFSignedObject signature = null;
      final ProductProperties ps;
      if (obj instanceof DFSignedObject) {
        signature = (DFSignedObject) obj;
        ps = (ProductProperties) signature.getObject(ProductProperties.FILE_FILTER);
      } else {
        ps = (ProductProperties) obj;
        ps.needsToBeSaved = true;
      }

      // Don't worry about it in read-only mode and in conversions.
      if (!smp.isReadOnlyMode() && !isConverting()) {
        // verify the signature
        if (signature == null) {
          fsa.getMessageManagerPrv().addMessage(
              policyDataMessageLog,
              policyDataQueueName,
              nonLocalizedpolicyDataQueueName,
              this, 2,
              Resources.get("noSignature", loc.getPath()),
              Resources.getDefaultString("noSignature", loc.getPath()));
        } else {
          final boolean verified;
          if (signature.isMAC()) {
            verified = signature.verify(smp.getAdminVerifyingMAC(signature.getAlgorithm()));
          } else {
            verified = signature.verify(smp.getAdminVerifyingSignature());
          }
          if (!verified) {
            ps.needsToBeSaved = true;
            fsa.getMessageManagerPrv().addMessage(
                policyDataMessageLog,
                policyDataQueueName,
                nonLocalizedpolicyDataQueueName,
                this, 2,
                Resources.get("invalidSignature", loc.getPath()),
                Resources.getDefaultString("invalidSignature", loc.getPath()));
          }
        }
      }
      return ps;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
  }

  private SnmpVar correctChoiceItems(String oid, SnmpVar sv) {
    if (!converting && sv != null) {
      if (sv.getVisibleValue() != null) {
        if (sv.getPolicyRestriction() instanceof PolicyChoice) {
          MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
          if (mib != null) {
            final int ver = mib.getLastVersionOfExistence(oid);
            if (ver != -1) { // oid exists in the MIB
              final MIBNode node = mib.getNode(oid, ver);
              if (node instanceof MIBLeaf) {
                MIBLeaf leaf = (MIBLeaf) node;
                sv = correctChoiceItems(leaf, sv);
              } // else MIBTable -> a row? Just NOP not to raise ClassCastException
            }
          }
        }
      }
    }
    return sv;
  }
  private SnmpVar correctChoiceItems(MIBLeaf leaf, SnmpVar sv) {
    PolicyRestriction nodeRestr = leaf.getRestriction();
    if (nodeRestr instanceof PolicyChoice) {
      if (sv == null) {
        sv = leaf.getDefVal();
      } else {
        PolicyChoice nodeChoice = (PolicyChoice) nodeRestr;
        Map valueToChoiceItemMap = nodeChoice.getValueToChoiceItemMap();
        final PolicyRestriction varRestr = sv.getPolicyRestriction();
        if (varRestr instanceof PolicyChoice) {
          PolicyChoice oldChoice = (PolicyChoice) varRestr;
          final int size = oldChoice.size();
          SnmpVar[] items = new SnmpVar[size];
          for (int i = 0; i < size; i++) {
            SnmpVar oldItem = oldChoice.choiceAt(i);
            SnmpVar newChoiceItem = (SnmpVar) valueToChoiceItemMap.get(oldItem.getValue());
            if (newChoiceItem != null) {
              items[i] = newChoiceItem;
            } else {
              items[i] = oldItem;
            }
          }
          PolicyChoice newChoice = new PolicyChoice(items, oldChoice.isHidden(), oldChoice.isFinal());
          String value = sv.getValue();
          SnmpVar var = (SnmpVar) valueToChoiceItemMap.get(value);
          final String visValue;
          if (var != null) {
            visValue = var.getVisibleValue();
          } else {
            visValue = sv.getVisibleValue();
          }
          sv = SnmpVar.createSnmpVar(sv.getType(), value, newChoice, visValue);
        } else if (varRestr == null) {
          // The value has no restriction: take the choice items of the MIB node.
          final int size = nodeChoice.size();
          SnmpVar[] items = new SnmpVar[size];
          for (int i = 0; i < size; i++) {
            items[i] = nodeChoice.choiceAt(i);
          }
          PolicyChoice newChoice = new PolicyChoice(items, nodeChoice.isHidden(), nodeChoice.isFinal());
          String value = sv.getValue();
          SnmpVar var = (SnmpVar) valueToChoiceItemMap.get(value);
          final String visValue;
          if (var != null) {
            visValue = var.getVisibleValue();
          } else {
            visValue = sv.getVisibleValue();
          }
          sv = SnmpVar.createSnmpVar(sv.getType(), value, newChoice, visValue);
        }
      }
    }
    return sv;
  }

  private void correctChoiceItems(String oid, RITable columns) {
    if (!converting) {
      MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
      if (mib != null) {
        final int ver = mib.getLastVersionOfExistence(oid);
        if (ver != -1) { // oid exists in the MIB
          final MIBNode node = mib.getNode(oid, ver);
          if (node instanceof MIBTable) {
            MIBTable table = (MIBTable) node;
            MIBTableEntry entry = table.getEntry(ver);
            for (Enumeration keys = columns.getOverriddenRows(); keys.hasMoreElements();) {
              Row row = (Row) keys.nextElement();
              for (int i = row.size(); --i >= 0;) {
                MIBLeaf leaf = (MIBLeaf) entry.getChildAt(i, ver);
                if (leaf != null) {
                  final SnmpVar sv = (SnmpVar) row.fieldAt(i);
                  final SnmpVar newSv = correctChoiceItems(leaf, sv);
                  if (newSv != sv) {
                    row.setFieldAt(newSv, i);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  public final void setPolicyData(Domain domain, String oid, String policyDataID, Object value) {

    synchronized (policyDataLock) {

      SecurityManager sm = System.getSecurityManager();
      if (sm != null) {
        // Checks permission to write
        sharedPolicyPermission.setOID(oid);
        sm.checkPermission(sharedPolicyPermission);
        sharedPolicyPermission.setOID(null);
      }

      Object oldValue = getPolicyData(domain, oid, policyDataID);
      //Do not process the same values
      if (value == oldValue) {
        return;
      }

      // Find the PolicyDataFile.
      String productID = getProductID(oid);
      sharedPolicyDataFile.domain = domain;
      sharedPolicyDataFile.productID = productID;
      sharedPolicyDataFile.policyDataID = policyDataID;
      PolicyDataFile file = (PolicyDataFile) policyDataFiles.get(sharedPolicyDataFile);
      sharedPolicyDataFile.domain = null;
      if (file == null) {
        file = new PolicyDataFile(fsa, domain, productID, policyDataID); //creating a new file
        file.exists = false; //file does not exist on disk
        file.loaded = true; //file is in memory
        policyDataFiles.put(file, file);
      }

      if (value != null) {

        // add or replace the map entry
        PolicyDataKey key = new PolicyDataKey(domain, oid, policyDataID);
        policyData.put(key, value);
        if (value instanceof Table)
          ((Table) value).setObserver(file);

        // update the PolicyDataFile state according to the new change:
        file.update(null, key);
      } else {
        // delete the entry
        sharedPolicyDataKey.domain = domain;
        sharedPolicyDataKey.oid = oid;
        sharedPolicyDataKey.policyDataID = policyDataID;
        policyData.remove(sharedPolicyDataKey);
        if (oldValue instanceof Table) {
          ((Table) oldValue).deleteObserver(file);
        }

        // update the PolicyDataFile state according to the new change:
        file.update(null, sharedPolicyDataKey);
        sharedPolicyDataKey.domain = null;
      }
    }
  }

  public final Object getTransientPolicyData(Domain domain, String oid, String policyDataID) {

    synchronized (policyDataLock) {
      // Secure operatin
      SecurityManager sm = System.getSecurityManager();
      if (sm != null) {
        sharedPolicyPermission.setOID(oid);
        sm.checkPermission(sharedPolicyPermission);
        sharedPolicyPermission.setOID(null);
      }

      pollTransientPDRefQueue();

      // check if the data can be found from the already-loaded in-core
      // structure:
      sharedPolicyDataKey.domain = domain;
      sharedPolicyDataKey.oid = oid;
      sharedPolicyDataKey.policyDataID = policyDataID;
      Reference ref = (Reference) transientPolicyData.get(sharedPolicyDataKey);
      sharedPolicyDataKey.domain = null;
      if (ref == null) {
        return null;
      }

      return ref.get();
    }
  }
  public final void setTransientPolicyData(Domain domain, String oid, String policyDataID, Object value) {

    synchronized (policyDataLock) {
      // Secure operation
      SecurityManager sm = System.getSecurityManager();
      if (sm != null) {
        sharedPolicyPermission.setOID(oid);
        sm.checkPermission(sharedPolicyPermission);
        sharedPolicyPermission.setOID(null);
      }

      pollTransientPDRefQueue();

      if (value == null) {
        sharedPolicyDataKey.domain = domain;
        sharedPolicyDataKey.oid = oid;
        sharedPolicyDataKey.policyDataID = policyDataID;
        Reference ref = (Reference) transientPolicyData.remove(sharedPolicyDataKey);
        if (ref != null) {
          transientPDWeakRefsToKeys.remove(ref);
        }
        sharedPolicyDataKey.domain = null;

      } else {
        // add or replace the map entry
        Reference ref = new WeakReference(value, transientPDRefQueue);
        PolicyDataKey key = new PolicyDataKey(domain, oid, policyDataID);
        Reference old = (Reference) transientPolicyData.get(key);
        if (old != null) {
          transientPDWeakRefsToKeys.remove(old);
        }
        transientPolicyData.put(key, ref);
        transientPDWeakRefsToKeys.put(ref, key);
      }
    }
  }
  private void pollTransientPDRefQueue() {
    Reference ref;
    while ((ref = transientPDRefQueue.poll()) != null) {
      Object key = transientPDWeakRefsToKeys.remove(ref);
      if (key != null)
        transientPolicyData.remove(key);
    }
  }

  // utility method for returning the product ID for the oid given:
  private static String getProductID(String oid) {
    int index = oid.indexOf('.', beginProductIndex);
    if (index == -1)
      return null;

    index = oid.indexOf('.', index + 1);
    if (index == -1)
      return null;

    String productID = oid.substring(beginProductIndex, index);
    return productID;
  }

  // utility method for returning all policy data saved
  // for the policy data file for the oid and policyDataID given
  public final Map getAllPolicyData(String oid, String policyDataID) {
    return getAllPolicyData(ALL_DOMAINS, oid, policyDataID, true);
  }

  // utility method for returning all policy data saved
  // for the policy data file for the Domain, oid and policyDataID given.
  public final Map getAllPolicyData(Domain domain, String oid, String policyDataID,
      boolean recursively) {
    return getAllPolicyData(domain, oid, policyDataID, recursively, false);
  }

  // return values of the specific OID and policyDataID
  // in all policy domains
  public final Map getAllPolicyData(Domain domain, String oid, String policyDataID,
      boolean recursively, boolean includeTransient) {

    // This code needs to be effiecient!

    // the result table
    HashMap result = null; // lazily created

    SuperDomain root = (domain == null || domain.isHost()) ? null : (SuperDomain) domain;

    synchronized (policyDataLock) {
      // Lock the shared objects for thread safe useage.
      SecurityManager sm = System.getSecurityManager();
      if (sm != null) {
        sharedPolicyPermission.setOID(oid);
        sm.checkPermission(sharedPolicyPermission);
        sharedPolicyPermission.setOID(null);
      }

      // Ensure all data for the given oid is loaded:
      if (domain == ALL_DOMAINS)
        ensurePolicyDataLoaded(ALL_DOMAINS, policyDataID, true);
      else
        ensurePolicyDataLoaded(domain, policyDataID, recursively);

      Set set = policyData.entrySet();
      Iterator it = set.iterator();
      int count = set.size();
      while (--count >= 0) {
        Map.Entry entry = (Map.Entry) it.next();
        PolicyDataKey key = (PolicyDataKey) entry.getKey();

        if (!key.oid.equals(oid))
          continue;
        if (domain != ALL_DOMAINS
            && domain != key.domain
            && !(recursively && root != null && root
                .isDescendant(key.domain)))
          continue;
        if (!key.policyDataID.equals(policyDataID))
          continue;

        if (result == null)
          result = new HashMap();
        result.put(key.domain, entry.getValue());
      }
      if (includeTransient) {
        // Do the same for the transient policy data.
        set = transientPolicyData.entrySet();
        it = set.iterator();
        count = set.size();
        while (--count >= 0) {
          Map.Entry entry = (Map.Entry) it.next();
          PolicyDataKey key = (PolicyDataKey) entry.getKey();

          if (!key.oid.equals(oid))
            continue;
          if (domain != ALL_DOMAINS
              && domain != key.domain
              && !(recursively && root != null && root
                  .isDescendant(key.domain)))
            continue;
          if (!key.policyDataID.equals(policyDataID))
            continue;

          Reference ref = (Reference) entry.getValue();
          Object value = ref.get();
          if (value != null) {
            if (result == null)
              result = new HashMap();
            result.put(key.domain, value);
          }
        }
      }
    }
    return result;
  };

  // return values of OIDs matching the specified reqular expression
  // and the policyDataID
  // in all policy domains

  public List getMatchingPolicyData(Domain domain, String oidPattern,
      String policyDataID, boolean recursively, boolean includeTransient) {
    // the result table
    FArrayList result = null; // lazily created
    SuperDomain root = (domain == null || domain.isHost()) ? null : (SuperDomain) domain;

    // Acquire exclusive lock for thread safe operations.
    synchronized(policyDataLock) {

      SecurityManager sm = System.getSecurityManager();
      if (sm != null) {
        sharedPolicyPermission.setOID(oidPattern);
        sm.checkPermission(sharedPolicyPermission);
        sharedPolicyPermission.setOID(null);
      }

      // Ensure all data for the given oid is loaded:
      if (domain == ALL_DOMAINS) {
        ensurePolicyDataLoaded(ALL_DOMAINS, policyDataID, true);
      } else {
        ensurePolicyDataLoaded(domain, policyDataID, recursively);
      }

      Set set = policyData.entrySet();
      Iterator it = set.iterator();
      int count = set.size();
      while (--count >= 0) {
        Map.Entry entry = (Map.Entry) it.next();
        PolicyDataKey key = (PolicyDataKey) entry.getKey();

        if (!Pattern.matches(key.oid, oidPattern))
          continue;
        if (domain != ALL_DOMAINS
            && domain != key.domain
            && !(recursively && root != null && root
                .isDescendant(key.domain))) {
          continue;
        }
        if (!key.policyDataID.equals(policyDataID))
          continue;

        if (result == null) {
          result = new FArrayList();
        }
        result.add(key.domain);
        result.add(key.oid);
        result.add(entry.getValue());
      }
      if (includeTransient) {
        // Do the same for the transient policy data.
        set = transientPolicyData.entrySet();
        it = set.iterator();
        count = set.size();
        while (--count >= 0) {
          Map.Entry entry = (Map.Entry) it.next();
          PolicyDataKey key = (PolicyDataKey) entry.getKey();

          if (!Pattern.matches(key.oid, oidPattern))
            continue;
          if (domain != ALL_DOMAINS
              && domain != key.domain
              && !(recursively && root != null && root
                  .isDescendant(key.domain)))
            continue;
          if (!key.policyDataID.equals(policyDataID))
            continue;

          Reference ref = (Reference) entry.getValue();
          Object value = ref.get();
          if (value != null) {
            if (result == null)
              result = new FArrayList();
            result.add(key.domain);
            result.add(key.oid);
            result.add(value);
          }
        }
      }
    }
    return result;
  };

  public void addPolicyDataValueChangeListener(PolicyDataValueChangeListener l) {
    policyDataValueChangeListeners.add(l);
  }
  public void removePolicyDataValueChangeListener(PolicyDataValueChangeListener l) {
    policyDataValueChangeListeners.remove(l);
  }

  public void firePolicyDataValueChanged(final Domain domain, final String oid, final String policyDataID) {

    final Object[] listeners = policyDataValueChangeListeners.getListenerList();

    // OPTIMIZED
    final int max = listeners.length;
    if (max > 0) {

      PolicyDataValueChangeEvent evt = new PolicyDataValueChangeEvent(this, domain, oid, policyDataID);
      for (int i = max; --i >= 0;) {
        PolicyDataValueChangeListener listener = (PolicyDataValueChangeListener) listeners[i];
        try {
          listener.policyDataValueChanged(evt);
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th) {
          ErrorLog.log(th);
        }
      }
    }
  }

  /******************************************************************************
   * Handling of PolicyDistributed flag.
   ******************************************************************************/

  /**
   * 
   * @return true if current policy set exists in the management post.
   *  This value corresponds to the latest policy set/clear operation.
   * @see ProgramState#isPolicyDistributed()
   */
  public boolean isPolicyDistributed() {
    return metainfo.isPolicyDistributed();
  }
  public void setPolicyDistributed(boolean policyDistributed) {
    if (metainfo.isPolicyDistributed() != policyDistributed) {
      metainfo.setPolicyDistributed(policyDistributed);
      firePolicyDistributedStateChanged(policyDistributed);
    }
  }
  public void addPolicyDistributedStateListener(
      PolicyDistributedStateListener l) {
    policyDistributedStateListeners.add(l);
  }
  public void removePolicyDistributedStateListener(PolicyDistributedStateListener
      l) {
    policyDistributedStateListeners.remove(l);
  }

  private void firePolicyDistributedStateChanged(boolean distributed) {
    final Object[] listeners = policyDistributedStateListeners.getListenerList();

    // OPTIMIZED
    final int max = listeners.length;
    if (max > 0) {
      PolicyDistributedStateEvent evt = new PolicyDistributedStateEvent(this, distributed);
      for (int i = max; --i >= 0;) {
        PolicyDistributedStateListener listener = (PolicyDistributedStateListener) listeners[i];
        try {
          listener.policyDistributedStateChanged(evt);
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th) {
          // Catch any Throwables thrown by the event listener, even... Errors;
          // log it and continue with the next listener.
          ErrorLog.log(th);
        }
      }
    }
  }

  /******************************************************************************
   * Other public methods.
   ******************************************************************************/

  /**
   * Returns true if the current standard policy data of the given domain is
   * fully loaded.
   */
  public final boolean isCurrentPolicyDataLoaded(Domain domain) {

    String policyDataID = getCurrentPolicyDataID();

    synchronized (policyDataLock) {

      Set set = policyDataFiles.keySet();
      Iterator it = set.iterator();
      int count = set.size();
      while (--count >= 0) {

        PolicyDataFile file = (PolicyDataFile) it.next();

        if (!file.domain.equals(domain))
          continue;
        if (!file.policyDataID.equals(policyDataID))
          continue;
        if (file.loaded)
          continue;

        return false;
      }
    }

    return true;
  }

  /**
   * Checks if the given domain has the current PolicyData.
   * The domain may not have any OID of the existing PolicyData, the only
   * thing we check in this method is the file name in the storage.
   * @param domain
   * @return true if given domain has the current PolicyData
   * and false otherwise.
   */
  public final boolean hasCurrentPolicyData(Domain domain) {

    String policyDataID = getCurrentPolicyDataID();

    synchronized (policyDataLock) {

      Set set = policyDataFiles.keySet();
      Iterator it = set.iterator();
      int count = set.size();
      while (--count >= 0) {

        PolicyDataFile file = (PolicyDataFile) it.next();

        if (!file.domain.equals(domain))
          continue;
        if (!file.policyDataID.equals(policyDataID))
          continue;

        return true;
      }
    }
    return false;
  }

  public final void ensureAllPolicyDataLoaded() {

    synchronized (policyDataLock) {

      // Ensure all policy datas for all policy data IDs for all domains is
      // loaded
      ensurePolicyDataLoaded(ALL_DOMAINS, ALL_PD_IDS, true);
    }
  }
  private void ensureCurrentPolicyDataLoaded() {

    synchronized (policyDataLock) {

      // Load the current policy data of the root domain and its descendants
      ensurePolicyDataLoaded(
          fsa.getDomainManagerPrv().getRootDomain(),
          getCurrentPolicyDataID(),
          true);
    }
  }

  private void ensurePolicyDataLoaded(Domain root, String policyDataID, boolean recursively) {

    Set set = policyDataFiles.keySet();
    Iterator it = set.iterator();
    int count = set.size();
    while (--count >= 0) {

      PolicyDataFile file = (PolicyDataFile) it.next();

      if (file.loaded)
        continue;
      // OPTIMIZED:
      if (!(policyDataID == ALL_PD_IDS || file.policyDataID.equals(policyDataID)))
        continue;
      if (root != ALL_DOMAINS &&
          !file.domain.equals(root) &&
          !(recursively &&
          !root.isHost() &&
          ((SuperDomain) root).isDescendant(file.domain)))
        continue;

      // Load the file with full privileges:
      sharedPolicyDataFileLoadingAction.file = file;
      AccessController.doPrivileged(sharedPolicyDataFileLoadingAction);
      sharedPolicyDataFileLoadingAction.file = null;
    }
  }

  private void movePolicyDataInMemory(String oldPolicyDataID, String newPolicyDataID) {

    synchronized (policyDataLock) {
      movePolicyDataInMemory(oldPolicyDataID, newPolicyDataID, policyData);
      movePolicyDataInMemory(oldPolicyDataID, newPolicyDataID, transientPolicyData);
    }
  }
  private void movePolicyDataInMemory(
      String oldPolicyDataID,
      String newPolicyDataID,
      HashMap policyDataMap) {
    // Cache the objects whose keys need changing.
    FArrayList keys = new FArrayList(50); // arbitrary init size
    FArrayList values = new FArrayList(50); // arbitrary init size

    // Cache the relevant data
    Set set = policyDataMap.entrySet();
    Iterator it = set.iterator();
    int count = set.size();
    while (--count >= 0) {
      Map.Entry entry = (Map.Entry) it.next();
      PolicyDataKey key = (PolicyDataKey) entry.getKey();
      if (!key.policyDataID.equals(oldPolicyDataID))
        continue;
      keys.add(key);
      values.add(entry.getValue());
      it.remove();
      key.policyDataID = newPolicyDataID;
    }

    // re-insert the tables with modified policy data IDs
    if (policyDataMap == policyData) {
      //Reset old files and create new ones in their places
      Set set2 = policyDataFiles.keySet();
      Iterator it2 = set2.iterator();
      int count2 = set2.size();
      while (--count2 >= 0) {
        PolicyDataFile file = (PolicyDataFile) it2.next();
        if (file.policyDataID.equals(oldPolicyDataID)) {
          file.loaded = false;
          file.changed = false;
        }
      }
      //create new ones
      count = keys.size();
      for (int i = 0; i < count; i++) {
        PolicyDataKey key = (PolicyDataKey) keys.get(i);
        Object value = values.get(i);
        policyDataMap.put(key, value);
        String productID = getProductID(key.oid);
        sharedPolicyDataFile.domain = key.domain;
        sharedPolicyDataFile.productID = productID;
        sharedPolicyDataFile.policyDataID = key.policyDataID;
        PolicyDataFile sharedFile = sharedPolicyDataFile;
        PolicyDataFile file = (PolicyDataFile) policyDataFiles.get(sharedFile);
        sharedPolicyDataFile.domain = null;
        if (file == null) {
          file = new PolicyDataFile(fsa, key.domain, productID, key.policyDataID);
          file.exists = true;
          file.loaded = true;
          file.changed = false;
          policyDataFiles.put(file, file);
        }
        if (value instanceof RITable) {
          RITable table = (RITable) value;
          table.setObserver(file);
          table.policyDataID = newPolicyDataID;
        }

      }
    } else {
      count = keys.size();
      for (int i = 0; i < count; i++) {
        Object key = keys.get(i);
        Object value = values.get(i);
        if (value instanceof RITable) {
          RITable table = (RITable) value;
          table.policyDataID = newPolicyDataID;
        }
        policyDataMap.put(key, value);
      }
    }
  }
  private void removePolicyDataFromMemory(String policyDataID) {

    synchronized (policyDataLock) {
      removePolicyDataFromMemory(policyDataID, policyData);
      removePolicyDataFromMemory(policyDataID, transientPolicyData);
    }
  }
  private void removePolicyDataFromMemory(String policyDataID, HashMap policyDataMap) {
    Set entrySet = policyDataMap.keySet();
    Iterator it = entrySet.iterator();
    int count = entrySet.size();
    while (--count >= 0) {
      PolicyDataKey key = (PolicyDataKey) it.next();
      if (!key.policyDataID.equals(policyDataID))
        continue;
      it.remove();
    }
  }
  private void discardChangedPolicyData(String policyDataID) {

    synchronized (policyDataLock) {
      Set set2 = policyDataFiles.keySet();
      Iterator it2 = set2.iterator();
      int count2 = set2.size();
      while (--count2 >= 0) {
        PolicyDataFile file = (PolicyDataFile) it2.next();
        if (file.changed && file.policyDataID.equals(policyDataID)) {
          if (file.exists) {
            file.loaded = false;
            file.changed = false;
          } else { // specially for files, created by "setPolicyData" but not saved in a disk
            it2.remove();
          }
          discardChangedPolicyData(file, policyData);
        }
      }
    }
  }

  private void discardChangedPolicyData(PolicyDataFile file, HashMap policyDataMap) {
    Domain domain = file.domain;
    String policyDataID = file.policyDataID;
    String oidStart = "1.3.6.1.4.1." + file.productID + '.';
    Set entrySet = policyDataMap.keySet();
    Iterator it = entrySet.iterator();
    int count = entrySet.size();
    while (--count >= 0) {
      PolicyDataKey key = (PolicyDataKey) it.next();
      if (!key.domain.equals(domain) ||
          !key.policyDataID.equals(policyDataID) ||
          !key.oid.startsWith(oidStart)) {
        continue;
      }
      it.remove();
    }
  }

  /******************************************************************************
   * File menu handling.
   ******************************************************************************/

  public void fileNew() {

    // ask user confirmation to discard all items in memory
    if (fsa.getGUIManagerPrv()
        .showOptionDialog(Resources.get("newPDConfirmation"),
                          JOptionPane.YES_NO_OPTION,
                          JOptionPane.WARNING_MESSAGE,
                          null, null, new Integer(JOptionPane.NO_OPTION))
        == JOptionPane.YES_OPTION) {

      if (!askConfirmationOnPolicyDataChange()) {
        // user wants to discard or cancel
        return; // NOP
      }

      String oldPolicyDataID = metainfo.getCurrentPolicyDataID();
      boolean oldPolicyDataDistribution = metainfo.isPolicyDistributed();
      try {

        fsa.getCommManagerPrv().waitForTransactionCompletion();
        fsa.getCommManagerPrv().startTransaction(null, (Object[][]) null,
            new int[] {16, 19});

        // update the state and save it to disk
        String policyDataID = metainfo.createNewPolicyData();

        // Remove all existing policy data files from file system
        FArrayList deleted = deletePolicyDataFiles(policyDataID);

        metainfo.setPolicyDistributed(false);
        saveMetainfo();

        // get the all policy data files deleted when new PD is successfully saved
        fsa.getCommManagerPrv().commitTransaction();

        discardChangedPolicyData(oldPolicyDataID);
        for (int i = deleted.size(); --i >= 0;) {
          PolicyDataFile file = (PolicyDataFile) deleted.get(i);
          policyDataFiles.remove(file);
        }

        // update the policy data status, loading status, options,
        // and notify the listeners
        setPolicyDataSaved(true);
        setPolicyDataLoadingFailure(false);
        saveMetainfoOnNextSave = false;
        firePolicyDataEvent(0);
        firePolicyDataEvent(5);

      } catch (IOException ex) {
        fsa.getCommManagerPrv().abortTransaction();
        metainfo.setCurrentPolicyDataID(oldPolicyDataID);
        metainfo.setPolicyDistributed(oldPolicyDataDistribution);
        fsa.getGUIManagerPrv().showErrorMessage(
            Resources.get("cannotCreateNewPD", ex));

      } catch (ThreadDeath th) {
        fsa.getCommManagerPrv().abortTransaction();
        metainfo.setCurrentPolicyDataID(oldPolicyDataID);
        metainfo.setPolicyDistributed(oldPolicyDataDistribution);
        throw th;
      } catch (Throwable ex) {
        ErrorLog.log(ex);
        fsa.getCommManagerPrv().abortTransaction();
        metainfo.setCurrentPolicyDataID(oldPolicyDataID);
        metainfo.setPolicyDistributed(oldPolicyDataDistribution);
        fsa.getGUIManagerPrv().showErrorMessage(
            Resources.get("cannotCreateNewPD_IntError"));
      }
    }
  }

  public void fileOpen() {

    // ask which policy data should be loaded
    if (openPolicyDataDialog == null)
      openPolicyDataDialog = new OpenPolicyDataDialog(fsa);

    openPolicyDataDialog.show();

    if (openPolicyDataDialog.ok) {

      // select
      String newPolicyDataID = openPolicyDataDialog.getSelectedState();
      String oldPolicyDataID = metainfo.getCurrentPolicyDataID();
      if (oldPolicyDataID != newPolicyDataID) {
        if (!askConfirmationOnPolicyDataChange()) {
          // user wants to cancel
          return; // NOP
        }
      } // else not openning PD: this is just a re-init of current PD and
      // discarding current changes:
      else if (!askConfirmationToDiscard()) { // user wants to cancel
        return; // NOP
      }

      // switch to given policy data
      // discard all current policy items and blocked items
      // report load failure to Error Report
      boolean oldPolicyDataDistribution = metainfo.isPolicyDistributed();
      try {

        fsa.getCommManagerPrv().waitForTransactionCompletion();
        fsa.getCommManagerPrv().startTransaction(null, (Object[][]) null,
            new int[] {16});

        metainfo.setCurrentPolicyDataID(newPolicyDataID);
        // Have to update distribution field.
        metainfo.setPolicyDistributed(false);
        saveMetainfo();

        fsa.getCommManagerPrv().commitTransaction();

        // throw away and remove all policy data objects of this policy data ID
        // from the in-core structure:
        discardChangedPolicyData(oldPolicyDataID);

        // reset the loading failure flag and other conditions:
        setPolicyDataSaved(true);
        setPolicyDataLoadingFailure(false);
        saveMetainfoOnNextSave = false;

        // notify all listeners of the new current policy data
        firePolicyDataEvent(0);
        firePolicyDataEvent(5);
      } catch (IOException ex) {
        fsa.getCommManagerPrv().abortTransaction();
        metainfo.setCurrentPolicyDataID(oldPolicyDataID);
        metainfo.setPolicyDistributed(oldPolicyDataDistribution);
        // report error
        fsa.getGUIManagerPrv().showErrorMessage(
            Resources.get("cannotOpenPD", ex));
      } catch (ThreadDeath th) {
        fsa.getCommManagerPrv().abortTransaction();
        metainfo.setCurrentPolicyDataID(oldPolicyDataID);
        metainfo.setPolicyDistributed(oldPolicyDataDistribution);
        throw th;
      } catch (Throwable ex) {
        ErrorLog.log(ex);
        fsa.getCommManagerPrv().abortTransaction();
        metainfo.setCurrentPolicyDataID(oldPolicyDataID);
        metainfo.setPolicyDistributed(oldPolicyDataDistribution);
        fsa.getGUIManagerPrv().showErrorMessage(
            Resources.get("cannotOpenPD_IntError"));
      }
    }
  }

  public boolean saveCurrentPolicyData() {

    if (!metainfo.isCurrentPolicyDataAdded()) {

      // saving File => Save to a new policy data
      
      boolean ret = saveAsImpl(false);
      return ret;

    } else {

      if (getPolicyDataLoadingFailure()) {
        fsa.getGUIManagerPrv().showErrorMessage(
            Resources.get("cannotSaveAfterLoadingFailure"));
        return false;
      }

      firePolicyDataEvent(1);

      // In short, our goal here is
      // - to write only files do really need it
      // (i.e. changed or previously non-existing ones) AND
      // - to present user with the same policy data state on the disk as in
      // memory

      if (!policyDataSaved ||
          saveDomainsOnNextSave ||
          saveMetainfoOnNextSave) {

        // remember which policy data files were saved:
        FArrayList saved = new FArrayList(policyDataFiles.size());

        try {

          fsa.getCommManagerPrv().waitForTransactionCompletion();
          fsa.getCommManagerPrv().startTransaction(null, (Object[][]) null,
              new int[] {16, 19, 17});

          // Save all modified policy data.
          savePolicyDataFiles(true, metainfo.getCurrentPolicyDataID(),
                              null, saved);

          if (saveDomainsOnNextSave) {
            // In this case we have to save the domain tree
            Domain root = fsa.getDomainManagerPrv().getRootDomain();
            fsa.getDomainManagerPrv().saveDomainTree(root);
          }

          // Save the current metainfo in memory - in all cases
          saveMetainfo();

          // Tell the system the save was successful
          fsa.getCommManagerPrv().commitTransaction();
          saveMetainfoOnNextSave = false;
          saveDomainsOnNextSave = false;

          // Update the changed and exists statuses of all saved files
          setPolicyDataSaved(true);
          for (int i = saved.size(); --i >= 0;) {
            PolicyDataFile saver = (PolicyDataFile) saved.get(i);
            saver.changed = false; // just saved
            saver.exists = true; // and now saved
          }

          firePolicyDataEvent(2);

          return true;

        } catch (IOException ex) {

          fsa.getCommManagerPrv().abortTransaction();
          fsa.getGUIManagerPrv().showErrorMessage(
              Resources.get("cannotSavePD", ex));
          return false;

        } catch (ThreadDeath th) {

          fsa.getCommManagerPrv().abortTransaction();
          throw th;
        } catch (Throwable ex) {
          ErrorLog.log(ex);
          fsa.getCommManagerPrv().abortTransaction();
          fsa.getGUIManagerPrv().showErrorMessage(
              Resources.get("cannotSavePD_IntError"));
          return false;
        }

      } else {

        // nothing to save

        return true;
      }
    }
  }

  public final void saveAllPolicyDataFiles() throws IOException {
    savePolicyDataFiles(false, null, null, null, null);
  }

  private void savePolicyDataFiles(final boolean changedOnly,
      String policyDataIDToSave, String targetPolicyDataId,
      FArrayList savedPolicyFiles)
      throws java.io.IOException {

    final GUIManager gm = fsa.getGUIManagerPrv();
    JFrame mainFrame = gm.getMainFrame();
    Cursor cursor = mainFrame.getCursor();
    Object progress = null;
    try {
      mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      progress = gm.startProgress(Resources.get("saving"), policyDataFiles.size(), 715827882);
      savePolicyDataFiles(changedOnly, progress, policyDataIDToSave,
                          targetPolicyDataId, savedPolicyFiles);

      gm.finishProgress(progress);
    } finally {
      mainFrame.setCursor(cursor);
      if (progress != null) {
        gm.cancelProgress(progress);
      }
    }
  }

  private void savePolicyDataFiles(final boolean changedOnly,
      final Object progress,
      final String policyDataIDToSave,
      final String targetPolicyDataId,
      final FArrayList savedPolicyFiles)
      throws java.io.IOException {

    Benchmark.start("fsa.policydata.saving");

    SignedObjectSigner signer = (SignedObjectSigner) context.getModule(SignedObjectSigner.moduleID);
    Set set = policyDataFiles.keySet();
    Iterator it = set.iterator();
    int count = set.size();
    while (--count >= 0) {
      PolicyDataFile pdfile = (PolicyDataFile) it.next();
      // only the wanted files are saved
      if ((policyDataIDToSave == null ||
          pdfile.policyDataID.equals(policyDataIDToSave)) &&
          (!changedOnly || pdfile.changed)) {

        // construct map: OID -> Values
        SimpleHashtable ht = new SimpleHashtable();

        // gather all matching policy items:
        Set entrySet = policyData.entrySet();
        Iterator entryIt = entrySet.iterator();
        int entryCount = entrySet.size();
        while (--entryCount >= 0) {
          Map.Entry entry = (Map.Entry) entryIt.next();
          PolicyDataKey key = (PolicyDataKey) entry.getKey();
          if (!key.domain.equals(pdfile.domain))
            continue;
          if (!key.policyDataID.equals(pdfile.policyDataID))
            continue;
          if (!key.oid.substring(beginProductIndex).startsWith(pdfile.productID + '.'))
            continue;

          // so save it also:
          ht.put(key.oid, entry.getValue());
        }

        // save the object to its destination location
        PackageLocation loc = fsa.getCommManagerPrv().getPackageLocation(
            19,
            fsa.getDomainManagerPrv().getDomainDirectoryIdentities(pdfile.domain),
            pdfile.productID.toString() + '.'
            + (targetPolicyDataId != null ? targetPolicyDataId : pdfile.policyDataID));
        if (ht.size() > 0) {
          final ProductProperties props = new ProductProperties(ht);
          ObjectOutputStream out = null;
          try {
            out = new ObjectOutputStream(loc.openOutputStream());
            out.writeObject(signer.sign(props));
            out.close();
          } finally {
            if (out != null) {
              try {
                out.close();
              } catch (IOException e) {
              }
            }
          }

          // collect up all the saved policy data files unless requested not to
          if (savedPolicyFiles != null)
            savedPolicyFiles.add(pdfile);

        } else {

          // remove from storage

          if (targetPolicyDataId == null) {

            loc.delete();
            it.remove();
          }
        }
      }
      fsa.getGUIManagerPrv().incProgress(progress);
    }

    Benchmark.finish("fsa.policydata.saving");
  }

  // File->Save as ...
  public boolean fileSaveAs() {
    
    boolean ret = saveAsImpl(true);
    return ret;
  }

  // _true_ save as ..., _false_ for default save
  private boolean saveAsImpl(boolean showDialog) {

    ProgramState meta = metainfo; // memory-local variable
    String name = null;

    if (getPolicyDataCount() == 0 && !showDialog) {

      name = getDefaultPolicyDataName();

    } else {

      String defName = isCurrentPolicyDataNew() ? getDefaultPolicyDataName()
          : null;

      // Ask for the PD name
      if (saveAsPolicyDataDialog == null)
        saveAsPolicyDataDialog = new SaveAsPolicyDataDialog(fsa);
      saveAsPolicyDataDialog.setSuggestedPolicyDataName(defName);
      saveAsPolicyDataDialog.show();
      if (saveAsPolicyDataDialog.getPressedButton() == 1) {
        return false;
      }
      name = saveAsPolicyDataDialog.getNewPolicyDataName();
    }

    // -- now have a name, save as with that name

    String replacedPolicyDataID = meta.getPolicyDataID(name); // may be null
    if (meta.getCurrentPolicyDataID().equals(replacedPolicyDataID)) {

      //ignore Save/Save As... operations with the same PD name
      
      boolean ret = saveCurrentPolicyData();
      return ret;
      
    } else { // regular Save As

      firePolicyDataEvent(1);

      // load the current policy data (on purpose
      // of exhaustively saving later)
      ensureCurrentPolicyDataLoaded();

      if (policyDataLoadingFailure) {

        if (!fsa.getGUIManagerPrv()
            .userConfirmed(Resources.get("saveAsAfterLoadingFailure?"),
                           1))
          return false;
      }
      setPolicyDataLoadingFailure(false);

      boolean rollbackNeeded = false;
      FArrayList saved = new FArrayList(10);
      String oldPolicyDataID = meta.getCurrentPolicyDataID();
      String newPolicyDataID = null; // not yet known
      boolean wasCurrentPolicyDataAdded = meta.isCurrentPolicyDataAdded();
      String removedName = null;
      // files deleted due to name collision:
      FArrayList deleted = null;

      try {

        fsa.getCommManagerPrv().waitForTransactionCompletion();
        fsa.getCommManagerPrv().startTransaction(null, (Object[][]) null,
            new int[] {16, 19, 17});

        if (wasCurrentPolicyDataAdded) {

          // Just save to the new name (of course remove any name collisions)

          // GENERATE A NEW ID FOR THE CREATED PD
          newPolicyDataID = meta.createNewPolicyData();
          meta.addCurrentPolicyData(name);
          rollbackNeeded = true;
          // delete all policy data files of the new ID
          deletePolicyDataFiles(newPolicyDataID);

        } else {

          // save to new policy data name (and remove any collisions)
          // textual change only: files must be saved ( at
          // least for the modified products only)
          meta.addCurrentPolicyData(name);
          rollbackNeeded = true;
        }
        if (replacedPolicyDataID != null) {
          // The policy data object has a name already in the map

          removedName = meta.removePolicyData(replacedPolicyDataID);
          // this still leaves the policy data files forgotten:
          deleted = deletePolicyDataFiles(replacedPolicyDataID);
        }
        saveMetainfo(); // save new ID triplet and possibly name list

        // EXTRACT ONLY ITEMS OF _oldPolicyDataID_ and store them
        // to the current policy data ID

        savePolicyDataFiles(false, oldPolicyDataID,
        meta.getCurrentPolicyDataID(), saved);

        // If needed, save the domains:
        if (saveDomainsOnNextSave) {
          Domain root = fsa.getDomainManagerPrv().getRootDomain();
          fsa.getDomainManagerPrv().saveDomainTree(root);
        }

        fsa.getCommManagerPrv().commitTransaction();

        // if name collision => must notify all listeners:
        if (replacedPolicyDataID != null) {

          firePolicyDataEvent(3, replacedPolicyDataID);
          removePolicyDataFromMemory(replacedPolicyDataID);
          firePolicyDataEvent(4, replacedPolicyDataID);

          //now remove the files of the PD with the same name from memory
          for (int i = deleted.size(); --i >= 0;) {
            PolicyDataFile file = (PolicyDataFile) deleted.get(i);
            policyDataFiles.remove(file);
          }
        }

        if (wasCurrentPolicyDataAdded) {

          // Update only the policy ID of possible policies in memory
          movePolicyDataInMemory(oldPolicyDataID, newPolicyDataID);

        } else {

          // Update the changed and exists statuses of all saved files
          for (int i = saved.size(); --i >= 0;) {
            PolicyDataFile saver = (PolicyDataFile) saved.get(i);
            saver.changed = false; // just saved
            saver.exists = true; // and now saved
          }
        }

        saveMetainfoOnNextSave = false;
        saveDomainsOnNextSave = false;

        // update the policy data status, loading status, and options,
        // and notify the listeners

        setPolicyDataSaved(true);

        firePolicyDataEvent(2);
        firePolicyDataEvent(5);

        return true;

      } catch (IOException ex) {
        rollbackSaveAsChanges(rollbackNeeded, wasCurrentPolicyDataAdded, oldPolicyDataID,
            newPolicyDataID, removedName, replacedPolicyDataID);
        fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotSavePD", ex));
        return false;
      } catch (ThreadDeath th) {
        rollbackSaveAsChanges(rollbackNeeded, wasCurrentPolicyDataAdded, oldPolicyDataID,
            newPolicyDataID, removedName, replacedPolicyDataID);
        throw th;

      } catch (Throwable ex) {
        ErrorLog.log(ex);
        rollbackSaveAsChanges(rollbackNeeded, wasCurrentPolicyDataAdded, oldPolicyDataID,
            newPolicyDataID, removedName, replacedPolicyDataID);
        fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotSavePD_IntError"));
        return false;
      }
    }
  }
  private static String getDefaultPolicyDataName() {
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    String date = dateFormat.format(new java.util.Date());
    String name = Resources.get("defaultPolicyDataName", date);
    return name;
  }
  private void rollbackSaveAsChanges(boolean rollbackNeeded,
      boolean wasCurrentPolicyDataAdded,
      String oldPolicyDataID,
      String newPolicyDataID,
      String removedName,
      String replacedPolicyDataID) {
    // because of some error,
    // we must roll back even the possible earlier changes
    // done in this method ( after waitForCompletion() + startTransaction() )
    fsa.getCommManagerPrv().abortTransaction();
    if (rollbackNeeded) {
      if (wasCurrentPolicyDataAdded) {
        metainfo.setCurrentPolicyDataID(oldPolicyDataID);
        metainfo.removePolicyData(newPolicyDataID);
      } else {
        metainfo.removePolicyData(oldPolicyDataID);
      }
    }
    if (removedName != null) {
      metainfo.addPolicyData(replacedPolicyDataID, removedName);
    }
  }

  /*
   * methods for asking user confirmation of policy data files.
   */

  // return value: true = ok to load the new current policy data,
  // false = user wants to cancel
  // DOES NOT change to the new policy data, that is caller's duty
  private boolean askConfirmationOnPolicyDataChange() {

    // necessary to handle table cursor edits:
    fsa.getGUIManagerPrv().updateEditor(true);
    if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
      return true; // just switch to the new PD
    }

    // if current policy data has not been saved, ask to save
    if (!policyDataSaved) {

      int ret = fsa.getGUIManagerPrv().askConfirmation(Resources.get("doYouWantToSavePD"),
          1);

      if (ret == JOptionPane.YES_OPTION) {

        // save current data then change to the new PD
        boolean ret2 = saveCurrentPolicyData();
        return ret2;

      } else if (ret == JOptionPane.CANCEL_OPTION) {

        // cancel
        return false;
      }

      // else discard
    }

    return true;
  }

  // Specially for the 'exit' handler - ask for PD saving OR
  // only domains and metainfo saving only if needed
  final boolean askConfirmationOnExit() {

    // necessary to handle table cursor edits:
    fsa.getGUIManagerPrv().updateEditor(true);
    if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
      return true; // just exit
    }

    if (!policyDataSaved) {

      // save current data before exiting

      String messageID = (saveDomainsOnNextSave || saveMetainfoOnNextSave) ? "doYouWantToSavePDandUnsaved"
          : "doYouWantToSavePD";
      int ret = fsa.getGUIManagerPrv().askConfirmation(Resources.get(messageID),
          1);

      if (ret == JOptionPane.YES_OPTION) {
        boolean ret2 = saveCurrentPolicyData();
        return ret2;
      } else if (ret == JOptionPane.CANCEL_OPTION) {
        return false;
      }

    } else if (saveDomainsOnNextSave || saveMetainfoOnNextSave) {

      // save the unsaved domains and metainfo before exiting

      int ret = fsa.getGUIManagerPrv().askConfirmation(Resources.get("doYouWantToSaveUnsaved"),
          1);

      if (ret == JOptionPane.YES_OPTION) {
        boolean ret2 = saveCurrentPolicyData();
        return ret2;
      } else if (ret == JOptionPane.CANCEL_OPTION) {
        return false;
      }

    }
    // else just exit

    return true;
  }

  // Ask to discard an old state
  private boolean askConfirmationToDiscard() {

    // necessary to handle table cursor edits:
    fsa.getGUIManagerPrv().updateEditor(true);
    if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
      return true; // just switch to the new PD
    }

    if (!policyDataSaved) {
      return fsa.getGUIManagerPrv()
          .askConfirmation(Resources.get("doYouWantToDiscardPD"),
                           0)
          == JOptionPane.YES_OPTION;
    }

    return true;
  }

  // Delete command
  public final void deletePolicyData(String policyDataID) throws IOException {

    String removed = null;

    try {
      fsa.getCommManagerPrv().waitForTransactionCompletion();
      fsa.getCommManagerPrv().startTransaction(null, (Object[][]) null,
          new int[] {16, 19});

      // remove all policy data files for all products
      // (or just skip not existing ones)
      FArrayList deleted = deletePolicyDataFiles(policyDataID);

      // remove only the name from the memory-based structure
      removed = metainfo.removePolicyData(policyDataID);

      // finally remove from the main metainfo file
      saveMetainfo();

      // if any exception is thrown in "saveMetainfo" operation
      // then the rollback actions is done by an outer "catch" block

      // get the all policy data files deleted when new PD is successfully saved
      fsa.getCommManagerPrv().commitTransaction();

      firePolicyDataEvent(3, policyDataID);
      // now remove all files from the memory
      for (int i = deleted.size(); --i >= 0;) {
        PolicyDataFile file = (PolicyDataFile) deleted.get(i);
        policyDataFiles.remove(file);
      }
      removePolicyDataFromMemory(policyDataID);
      firePolicyDataEvent(4, policyDataID);

    } catch (IOException ex) {

      // some rollback actions if an error occurs when saving to disk
      fsa.getCommManagerPrv().abortTransaction();
      if (removed != null) {
        metainfo.addPolicyData(policyDataID, removed);
      }
      throw ex;

    } catch (RuntimeException ex) {

      // some rollback actions if an error occurs when saving to disk
      fsa.getCommManagerPrv().abortTransaction();
      if (removed != null) {
        metainfo.addPolicyData(policyDataID, removed);
      }

      throw ex;

    } catch (Error err) {

      // some rollback actions if an error occurs when saving to disk
      fsa.getCommManagerPrv().abortTransaction();
      if (removed != null) {
        metainfo.addPolicyData(policyDataID, removed);
      }

      throw err;
    }
  }

  public final boolean isCurrentPolicyDataNew() {
    return !metainfo.isCurrentPolicyDataAdded();
  }

  // This method deletes policy data files only; it does not
  // actively cause saving of the metainfo - caller must explicitly call save(),
  // if the changes must be committed to disk.
  private FArrayList deletePolicyDataFiles(String policyDataID) throws IOException {

    FArrayList deleted = new FArrayList(policyDataFiles.size());
    Set set2 = policyDataFiles.keySet();
    Iterator it2 = set2.iterator();
    int count2 = set2.size();
    while (--count2 >= 0) {
      PolicyDataFile file = (PolicyDataFile) it2.next();
      if (file.policyDataID.equals(policyDataID)) {

        if (file.exists) {
          PackageLocation loc = file.getPackageLocation();
          loc.delete();
        }
        deleted.add(file);
      }
    }
    return deleted;
  }

  /******************************************************************************
   * Policy data loading failure methods.
   ******************************************************************************/

  /**
   * Returns whether the in-core structures contain the entire last saved or
   * loaded policy data.
   *
   * @returns true if some policy data has failed to load
   */
  public final boolean getPolicyDataLoadingFailure() {

    return policyDataLoadingFailure;
  }

  /**
   * Sets the policy data loading failure flag to <code>failure</code>.
   *
   * @param failure
   *          the new value of the policy data loading failure flag
   */
  public final void setPolicyDataLoadingFailure(boolean failure) {
    if (policyDataLoadingFailure != failure) {
    }
    policyDataLoadingFailure = failure;
  }

  /******************************************************************************
   * Policy data metainformation methods.
   ******************************************************************************/

  public final String getCurrentPolicyDataID() {
    return metainfo.getCurrentPolicyDataID();
  }

  public final String getCurrentPolicyDataName() {
    return metainfo.getCurrentPolicyDataName();
  }

  public final String getActivePolicyDataID() {
    return metainfo.getActivePolicyDataID();
  }

  public final int getPolicyDataCount() {
    return metainfo.getPolicyDataCount();
  }

  public final Set getPolicyDataIDs() {
    return metainfo.getPolicyDataIDs();
  }

  public final Collection getPolicyDataNames() {
    return metainfo.getPolicyDataNames();
  }

  public final String getPolicyDataName(String policyDataID) {
    return metainfo.getPolicyDataName(policyDataID);
  }

  public final String getPolicyDataID(String policyDataName) {
    return metainfo.getPolicyDataID(policyDataName);
  }

  /******************************************************************************
   * Policy data save type options methods.
   ******************************************************************************/

  public final boolean isPolicyDataSaved() {
    return policyDataSaved;
  }

  public final void setPolicyDataSaved(boolean value) {
    if (policyDataSaved != value) {
      policyDataSaved = value;
      firePolicyDataEvent(6);
    }
  }

  /******************************************************************************
   * Policy data listeners.
   ******************************************************************************/

  public final void addPolicyDataListener(PolicyDataListener l) {
    policyDataListeners.add(l);
  }
  public final void removePolicyDataListener(PolicyDataListener l) {
    policyDataListeners.remove(l);
  }
  private void firePolicyDataEvent(int type) {
    firePolicyDataEvent(type, metainfo.getCurrentPolicyDataID());
  }
  private void firePolicyDataEvent(int type, String policyDataID) {

    Object[] listeners = policyDataListeners.getListenerList();
    final int count = listeners.length;
    if (count > 0) {

      PolicyDataEvent event = new PolicyDataEvent(this, type, policyDataID);
      for (int i = count; --i >= 0;) {
        PolicyDataListener listener = (PolicyDataListener) listeners[i];

        try {
          switch (type) {
          case 0:
            listener.currentPolicyDataChanged(event);
            break;
          case 1:
            listener.currentPolicyDataSaving(event);
            break;
          case 2:
            listener.currentPolicyDataSaved(event);
            break;
          case 3:
            listener.policyDataDeleting(event);
            break;
          case 4:
            listener.policyDataDeleted(event);
            break;
          case 5:
            listener.policyDataNameChanged(event);
            break;
          case 6:
            listener.currentPolicyDataSavedStateChanged(event);
            break;
          default:
            throw new Error("unexpected event id: " + type);
          }
        } catch (ThreadDeath td) {
          throw td;
        } catch (Throwable th) {
          // Catch any Throwables thrown by the event listener, even... Errors;
          // log it and continue with the next listener.
          ErrorLog.log(th);
        }
      }
    }
  }

  /******************************************************************************
   * Metainfo save helper methods (via PolicyDataManagerPrv). PRV
   ******************************************************************************/

  public final void setActivePolicyDataID(String policyDataID) {
    metainfo.setActivePolicyDataID(policyDataID);
  }

  public final void saveMetainfo() throws IOException {
    new DomainDbSaver(fsa).saveMetainfo(metainfo);
  }

  public final void setSaveDomainsOnNextSave(boolean saveDomains) {
    saveDomainsOnNextSave = saveDomains;
  }

  public final void setSaveMetainfoOnNextSave(boolean val) {
    saveMetainfoOnNextSave = val;
  }

  /******************************************************************************
   * Random debugging helpers...
   ******************************************************************************/

  private void dumpPolicyDataInfo() {
  }
  private void dumpPolicyDataFiles() {
  }
  private void dumpPolicyDataValues() {
  }
  private void dumpTransientPolicyDataValues() {
  }
  private void dumpPolicyDataValues(Map policyData) {
  }
}
