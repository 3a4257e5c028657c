/*
 * Loads the domain database from packages reached through the comm manager: first a metainfo
 * object, then a tree of domain objects, then the list of policy data files. load() runs these
 * steps in that order inside a retry loop, which repeats when a transaction is in progress or, in
 * read-only mode, when the metainfo timestamp changes during the load. Problems with the metainfo
 * or the root domain end the load with an exception. Problems with single child domains are passed
 * to the error handler and the damaged subtree is skipped. Results stay in fields for the getters
 * until reset() or the next load().
 */
package com.telteno.fsa.domain;

import static com.telteno.common.lang.AssertUtils.assertTrue;
import static com.telteno.common.lang.StringUtils.asciiStringsEqualIgnoreCase;
import static com.telteno.common.util.ResourceUtils.getCauseString;
import static com.telteno.common.util.ResourceUtils.getDefaultCauseString;
import static com.telteno.common.util.ResourceUtils.getDefaultResourceString;
import static com.telteno.common.util.ResourceUtils.getResourceString;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.state.ProgramState;
import NortaZo.security.DFSignedObject;

import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.PropertiesStore;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.VersionInfo;
import com.telteno.fsa.comm.CommManager;
import com.telteno.fsa.comm.DirectoryTypes;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.OngoingTransactionException;
import com.telteno.fsa.comm.PackageDirectory;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public final class DomainDbLoader {

    private final PropertiesStore propertiesStore;
    private final CommManager commManager;
    private final SignedObjectVerifier signedObjectVerifier;
    private final DomainDbLoadingErrorHandler errorHandler;
    
    /**
     * In read-only mode load() retries whenever the metainfo timestamp changes, and requires an
     * active policy data ID. Signature checks and the deletion of extra domain directories are
     * skipped.
     */
    private final boolean readOnlyMode;
    /**
     * When set, the version and signature checks on the metainfo and the per-domain signature
     * checks are skipped. Missing subdomains are not reported if the saved DB version is below 4.
     */
    private final boolean converting;
    
    // Loading results:
    
    private ProgramState metainfo;
    private SuperDomain rootDomain;
    private int totalHostCount;
    private int totalDomainCount;
    /**
     * Set when a domain object's ID does not match its package, or when expected subdomains are
     * missing.
     */
    private boolean saveDomainsOnNextSave;
    private List<PackageLocation> policyDataPackageLocations;
    private PackageLocation metainfoLocation;
    /**
     * Only updated in read-only mode, after a pass whose data held still. It stays -1 otherwise.
     */
    private long latestMetainfoTimestamp;
    
    /**
     * Volatile, so a cancel() call from another thread is seen by the loading thread at its next
     * checkCanceled().
     */
    private volatile boolean canceled = false;
    
    private static final String BENCHMARK_ENUM_POLICY_DATA = "fsa.policydata.enumeration";

    
    /**
     * The properties store and the signature verifier both come from the session manager. The
     * error handler is looked up as a module by its ID and must be present.
     */
    public DomainDbLoader(FsaPrivateApi fsa, boolean converting) {
        commManager = fsa.getCommManagerPrv();
        propertiesStore = fsa.getSessionManager();
        signedObjectVerifier = fsa.getSessionManagerPrv();

        errorHandler = 
            (DomainDbLoadingErrorHandler)fsa.getContext().getModule(DomainDbLoadingErrorHandler.MODULE_ID);
        
        readOnlyMode = fsa.getSessionManagerPrv().isReadOnlyMode();
        
        assertTrue(signedObjectVerifier != null);
        assertTrue(errorHandler != null);

        this.converting = converting;
    }

    public void load() 
        throws DomainDbVersionException, 
               DomainDbSignatureVerificationException, 
               NoActivePolicyDataException,
               DomainDbLoadingException,    
               InterruptedException {
        // -1 means no starting timestamp is known, so in read-only mode the first pass reads it
        // from the metainfo location.
        load(-1);
    }
    
    /**
     * A caller that already knows the metainfo timestamp can pass it in. The load is then retried
     * if the data changed after that moment, not only during this call.
     */
    public void load(long originalMetainfoTimestamp) 
        throws DomainDbVersionException, 
               DomainDbSignatureVerificationException, 
               NoActivePolicyDataException,
               DomainDbLoadingException, 
               InterruptedException {

        // init() clears earlier results and resolves metainfoLocation, which the loop below needs
        // before its first pass.
        init();

        // Both values come from int properties. A count of 0 means the loop body never runs and
        // the retry-limit exception is thrown straight away.
        long retryPeriod = propertiesStore.getIntProperty("fsa.domain.loading.ro.retry.period");
        long retryCount = propertiesStore.getIntProperty("fsa.domain.loading.ro.retry.count");

        // The counter is decremented before each test. With a count of 3, the body runs at most
        // three times. After the third failed pass the counter ends at -1.
        while ((retryCount -= 1) >= 0) {

            checkCanceled();
            // loadDomain() adds to these counters, so they must start from zero on every pass or a
            // retried pass would count twice.
            totalHostCount = 0;
            totalDomainCount = 0;
            
            try {
                try {
                    if (readOnlyMode && originalMetainfoTimestamp == -1) {
                        originalMetainfoTimestamp = metainfoLocation.lastModified();
                    }
    
                    loadMetainfo();
                    if (readOnlyMode) {
                        checkActivePolicyData();
                    }
                    loadDomainTree();
                    loadPolicyDataFileList();
    
                    // If the policy data could have changed in the read-only mode => try again
                    
                    if (readOnlyMode) {
                        // Comparing against the timestamp taken before loading shows whether a
                        // writer replaced the data while it was being read.
                        latestMetainfoTimestamp  = metainfoLocation.lastModified();
                        if (latestMetainfoTimestamp != originalMetainfoTimestamp) {
                            // Policy data has changed since loading started => try again
                            originalMetainfoTimestamp = -1;
                            Thread.sleep(retryPeriod);
                            continue;
                        }
                    }
                    // Outside read-only mode the only way to repeat a pass is an ongoing
                    // transaction. Otherwise this break ends the loop after one pass.
                    break;
    
                } catch (OngoingTransactionException ex) {
                    // A transaction is in progress => try again
                    originalMetainfoTimestamp = -1;
                    Thread.sleep(retryPeriod);
                    continue;
                } catch (IOException ex) {
                    // IOExceptions that reach this point, such as one from lastModified(), are
                    // treated as fatal rather than retried.
                    throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                            getDefaultResourceString("cannotLoadDomainStructure", 
                                new Object[] {ex}),
                            ex,
                            getResourceString("cannotLoadDomainStructure", 
                                new Object[] {ex}));
                }
            } catch (InterruptedException ex) {
                // Stop loading
                throw ex;
            }
        }
        
        // Only reached with a negative count when every pass ended in a retry. A break leaves the
        // counter at 0 or more.
        if (retryCount < 0) {
            throw new RetryLimitExceededException(
                getDefaultResourceString("cannotLoadDomainStructure", 
                    new Object[] {getDefaultCauseString("retryCountExceeded")}),
                getResourceString("cannotLoadDomainStructure", 
                    new Object[] {getCauseString("retryCountExceeded")}));
        }
    }
    
    /**
     * A metainfo without an active policy data ID cannot be used in read-only mode.
     */
    private void checkActivePolicyData() throws NoActivePolicyDataException {
        String activeID = metainfo.getActivePolicyDataID();
        if (activeID == null) {
            throw new NoActivePolicyDataException(
                    getDefaultResourceString("noActivePolicyData"),
                    getResourceString("noActivePolicyData"));
        }
    }
    
    private void init() {
        reset();
        // The metainfo package is located by the single identity "0". Its existence is not checked
        // here.
        metainfoLocation = 
            commManager.getPackageLocation(PackageTypes.DOMAIN_DB_METAINFO, new Object[] {"0"}, null);
    }
    
    /**
     * Reads the metainfo, which may be wrapped in a signed object, and checks its DB version, the
     * minimum program version it needs, and its signature. A missing file yields an empty
     * ProgramState, so a fresh database loads with defaults.
     */
    private void loadMetainfo() 
    throws DomainDbVersionException, 
           DomainDbSignatureVerificationException,
           DomainDbLoadingException {
        
        try {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(metainfoLocation.openInputStream());

                Object obj = in.readObject();
    
                in.close();
                
                DFSignedObject signedObject = null;
                if (obj instanceof DFSignedObject) {
                    signedObject = (DFSignedObject) obj;
                    // A wrong payload type throws ClassCastException, which the catch below turns
                    // into the "noProgramStateInStateSer" error.
                    metainfo = (ProgramState) signedObject.getObject();
                } else {
                    metainfo = (ProgramState) obj;
                }
                
                if (!converting) {
                    // Versions below 3 give a FATAL_ERROR and versions 3 to 5 give an ERROR. The
                    // last constructor argument differs between the two: false here, true below.
                    if (metainfo.getSavedDBVersion() < 3) {
                        throw new DomainDbVersionException(
                                DomainDbVersionException.FATAL_ERROR,
                                getDefaultResourceString("tooOldPolicyData"),
                                getResourceString("tooOldPolicyData"),
                                false
                                );
                    }
        
                    if (metainfo.getSavedDBVersion() < 6) {
                        throw new DomainDbVersionException(
                                DomainDbVersionException.ERROR,
                                getDefaultResourceString("oldPolicyData"),
                                getResourceString("oldPolicyData"),
                                true
                                );
                    }
                    
                    // Compares major, then minor, then service pack, in order. A stored minimum of
                    // 5.3.0 against a running 5.2.9 fails on the minor part. 5.2.1 against 5.2.1
                    // passes, since no part is greater.
                    int[] minimumFSAVersion = metainfo.getSavedMinimumFSAVersion();
                    
                    if (minimumFSAVersion != null && 
                            (minimumFSAVersion[0] > VersionInfo.MAJOR_VERSION ||
                                    (minimumFSAVersion[0] == VersionInfo.MAJOR_VERSION &&
                                            ( minimumFSAVersion[1] > VersionInfo.MINOR_VERSION ||
                                                    (minimumFSAVersion[1] == VersionInfo.MINOR_VERSION &&
                                                     minimumFSAVersion[2] > VersionInfo.SERVICE_PACK_VERSION))))) {
                        
                        String message = 
                            getDefaultResourceString(
                                    "newerPolicyData", 
                                    new Object[] {
                                            Integer.toString(minimumFSAVersion[0]), 
                                            Integer.toString(minimumFSAVersion[1]), 
                                            Integer.toString(minimumFSAVersion[2])
                                    });
    
                        String locMessage = 
                            getResourceString(
                                    "newerPolicyData", 
                                    new Object[] {
                                            Integer.toString(minimumFSAVersion[0]), 
                                            Integer.toString(minimumFSAVersion[1]), 
                                            Integer.toString(minimumFSAVersion[2])
                                    });
    
                        throw new DomainDbVersionException(
                                DomainDbVersionException.FATAL_ERROR,
                                message, locMessage, false);
                    }
                    
                    // The signature is only checked in writable mode. Both a missing and an
                    // invalid signature end the load with a WARNING-level signature exception.
                    if (!readOnlyMode) {
                        if (signedObject == null) {
                            throw new DomainDbSignatureVerificationException(
                                DomainDbLoadingException.WARNING,
                                getDefaultResourceString("noStateSerSignature", 
                                    new Object[] {metainfoLocation.getPath()}),
                                getResourceString("noStateSerSignature", 
                                    new Object[] {metainfoLocation.getPath()}));
                        }
                    
                        boolean validSignature = signedObjectVerifier.verifySignature(signedObject);
                        if (!validSignature) {
                            throw new DomainDbSignatureVerificationException(
                                DomainDbLoadingException.WARNING,
                                getDefaultResourceString("invalidStateSerSignature", 
                                    new Object[] {metainfoLocation.getPath()}),
                                getResourceString("invalidStateSerSignature", 
                                    new Object[] {metainfoLocation.getPath()}));
                        }
                    }
                }
    
            } finally {
                IOUtils.closeQuietly(in);
            }
        } catch (FileNotFoundException ex) {
            // No metainfo file counts as empty data rather than an error.
            metainfo = new ProgramState();
        } catch (StreamCorruptedException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                    getDefaultResourceString("stateSerCorrupted"),
                    ex,
                    getResourceString("stateSerCorrupted"));
        } catch (ClassNotFoundException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                    getDefaultResourceString("noProgramStateInStateSer"),
                    ex,
                    getResourceString("noProgramStateInStateSer"));
        } catch (ClassCastException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                    getDefaultResourceString("noProgramStateInStateSer"),
                    ex,
                    getResourceString("noProgramStateInStateSer"));
        } catch (IOException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                    getDefaultResourceString("cannotLoadDomainStructure", 
                        new Object[] {ex}),
                    ex,
                    getResourceString("cannotLoadDomainStructure", 
                        new Object[] {ex}));
        } catch (RuntimeException ex) {
            // Runtime failures are logged before being wrapped, so the stack trace is kept even if
            // the caller only shows the message.
            ErrorLog.log(ex);
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                getDefaultResourceString("internalErrorOnLoadingPD"),
                ex,
                getResourceString("internalErrorOnLoadingPD"));
        }
    }

    /**
     * Collects every policy data package under identity "0" into a new list. Failure to enumerate
     * is fatal.
     */
    private void loadPolicyDataFileList() throws DomainDbLoadingException {

        policyDataPackageLocations = new ArrayList<PackageLocation>(100);
        
        try {
            Benchmark.start(BENCHMARK_ENUM_POLICY_DATA);
            
            Enumeration<PackageLocation> locations = 
                commManager.enumeratePackages(PackageTypes.DOMAIN_DB_POLICY_DATA_FILE, new Object[] {"0", "*"});
    
            while (locations.hasMoreElements()) {
                PackageLocation location = locations.nextElement();
                policyDataPackageLocations.add(location);
            }
            
        } catch (IOException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                    getDefaultResourceString("cannotEnumeratePolicyData", 
                        new Object[] {ex}),
                    ex,
                    getResourceString("cannotEnumeratePolicyData", 
                        new Object[] {ex}));
        } finally {
            Benchmark.finish(BENCHMARK_ENUM_POLICY_DATA);
        }
    }

    private void loadDomainTree() throws DomainDbLoadingException, InterruptedException {
        
        // The root ID is written in base 36. For example, a root ID of 46655 gives "zzz".
        String rootDomainIDString = getRootDomainIDString();
        
        MultiplePackageInputStream mpis = null;
        try {
            // Load object data
            Benchmark.start("fsa.domain.loading");
            Benchmark.start("fsa.domain.loading.enumerate");
            // The stream returns the root package first and then its descendants in depth-first
            // order. The tree walk below relies on this order.
            mpis = 
                commManager.getMultiplePackageInputStream(PackageTypes.DOMAIN_DB_DOMAIN_FILE, 
                        new Object[] {"0", rootDomainIDString, "*"});
            
            Benchmark.finish("fsa.domain.loading.enumerate");
            
            PackageLocation rootPL = mpis.nextPackage();
            // No root package means the policy data is empty. Callers then see a null root domain.
            if (rootPL == null) {
                rootDomain = null;
                return; // Empty policy data
            }

            rootDomain = (SuperDomain) loadDomain(mpis);
    
            // The root object must carry the ID it was stored under, compared without regard to
            // ASCII case.
            if (! asciiStringsEqualIgnoreCase(rootDomain.getIDString(), rootDomainIDString)) {
                throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                    getDefaultResourceString("noDomainObjectInRootDomainSer"),
                    getResourceString("noDomainObjectInRootDomainSer"));
            }
        
            // The number of identities in the root location sets its depth. Children are one
            // identity longer.
            Object[] rootPLIdentities = rootPL.getIdentities();
            loadDomainTree(rootDomain, rootPLIdentities != null ? rootPLIdentities.length : 0, mpis);
            
            Benchmark.finish("fsa.domain.loading");
            
        } catch (StreamCorruptedException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                getDefaultResourceString("rootDomainSerCorrupted"),
                ex,
                getResourceString("rootDomainSerCorrupted"));
        } catch (ClassCastException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                getDefaultResourceString("noDomainObjectInRootDomainSer"),
                ex,
                getResourceString("noDomainObjectInRootDomainSer"));
        } catch (ClassNotFoundException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                getDefaultResourceString("noDomainObjectInRootDomainSer"),
                ex,
                getResourceString("noDomainObjectInRootDomainSer"));
        } catch (IOException ex) {
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                    getDefaultResourceString("cannotLoadDomainStructure", 
                        new Object[] {ex}),
                    ex,
                    getResourceString("cannotLoadDomainStructure", 
                        new Object[] {ex}));
        } catch (RuntimeException ex) {
            ErrorLog.log(ex);
            throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                getDefaultResourceString("internalError", 
                    new Object[] {rootDomainIDString}),
                ex,
                getResourceString("internalError", 
                    new Object[] {rootDomainIDString}));
        } finally {
            // closeAll() runs on every exit path. Its IOException is ignored so that it cannot
            // hide the exception already being thrown.
            if (mpis != null) {
                try {
                    mpis.closeAll();
                } catch (IOException ignore) {}
            }
        }
    }
    
    private String getRootDomainIDString() {
        return Long.toString(metainfo.getRootDomainID(), 
                             36);
    }
    
    /**
     * Rebuilds the tree from packages that arrive in depth-first order. The length of a package's
     * identity array is its depth, and level is the depth of the current parent. Each child's ID
     * is removed from its parent's childIDSet. IDs still left when a parent is closed are reported
     * as missing. IDs not found in the set are reported as extra.
     */
    private void loadDomainTree(
            SuperDomain parent,
            int level,
            MultiplePackageInputStream mpis) 
    throws IOException, DomainDbLoadingException, InterruptedException {
        
        StringBuilder missingDomains = null;
        StringBuilder extraDomains = null;
        List<PackageDirectory> extraDomainDirectories = null;
        Domain domain;
        // Set after a domain fails to load, so that its descendants, which have no parent to
        // attach to, are passed over.
        boolean skipChildrenOfBrokenDomain = false;
        
        // With a null parent the loop never runs. The unwinding loop after it then does nothing
        // either.
        for (PackageLocation childLoc = mpis.nextPackage();
             parent != null && childLoc != null;
             childLoc = mpis.nextPackage()) {
        
            checkCanceled();
            
            Object[] domainIdentities = childLoc.getIdentities();
            int domainIdentitiesLen = domainIdentities.length;
            
            // With level 2, a broken child sits at depth 3. Packages of depth 4 or more are its
            // descendants and are skipped. The next package of depth 3 or less clears the flag and
            // is handled normally.
            if (skipChildrenOfBrokenDomain) {
                if (domainIdentitiesLen > level + 1) {
                    // Skip this broken subtree
                    continue;
                }
                else if (domainIdentitiesLen <= level + 1) {
                    skipChildrenOfBrokenDomain = false;
                }
            }
            
            // A package no deeper than level lies outside the current parent. Each parent left
            // behind is finished: its remaining expected IDs are reported as missing, its
            // childIDSet is cleared and its children are sorted. With level 3 and a package of
            // depth 2, two parents are closed and level ends at 1.
            for (; domainIdentitiesLen <= level; level--) {
                missingDomains = getMissingSubDomains(parent, missingDomains);
                parent.childIDSet = null;
                parent.sort();
                parent = parent.getParent();
            }
    
            // The ID is lowercased with the English locale so it can match childIDSet entries
            // whatever case the package path uses.
            String domainID = 
                ((String) domainIdentities[domainIdentitiesLen - 1]).toLowerCase(Locale.ENGLISH);
            
            // An ID the parent does not expect marks an extra domain. Its directory is queued for
            // deletion and its object is not read.
            if (! parent.childIDSet.remove(domainID)) {
                if (extraDomains == null) {
                    extraDomains = new StringBuilder();
                }
                
                if (extraDomains.length() > 0) {
                    extraDomains.append(", ");
                }
                extraDomains.append(domainID);
                
                if (extraDomainDirectories == null) {
                    extraDomainDirectories = new ArrayList<PackageDirectory>();
                }
                
                extraDomainDirectories.add(
                        commManager.getPackageDirectory(DirectoryTypes.FsaDomainsDirID, domainIdentities));
                continue;
            }
            
            try {
                domain = loadDomain(mpis);
                
                // The package ID and the object's own ID disagree. The domain is dropped and its
                // subtree skipped, and saveDomainsOnNextSave is set so the tree gets written
                // again.
                if (! asciiStringsEqualIgnoreCase(domain.getIDString(), domainID)) {
                    saveDomainsOnNextSave = true;
                    DomainDbLoadingException ex = 
                        new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                            getDefaultResourceString("invalidDomainObject", 
                                                     new Object[] { domainID }),
                            getResourceString("invalidDomainObject", 
                                                     new Object[] { domainID }));
                    // The handler may throw, which ends the load. Otherwise the walk goes on.
                    errorHandler.handle(ex);
                    skipChildrenOfBrokenDomain = true;
                    continue;
                }
                
                // The parent link is set before addChild() and before any descent.
                domain.initParent(parent);
                parent.addChild(domain);
                
                // Only a SuperDomain can have children, so only then does the walk go one level
                // deeper. A plain domain keeps the current parent for its siblings.
                if (domain instanceof SuperDomain) {
                    level++;
                    parent = (SuperDomain) domain;
                }
                
            } catch (StreamCorruptedException ex) {
                final DomainDbLoadingException e = 
                    new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                        getDefaultResourceString("domainSerCorrupted", 
                                                 new Object[] { domainID }),
                        ex,
                        getResourceString("domainSerCorrupted",
                                                 new Object[] { domainID }));
                errorHandler.handle(e);
                skipChildrenOfBrokenDomain = true;
                continue;
            } catch (ClassCastException ex) {
                final DomainDbLoadingException e = 
                    new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                        getDefaultResourceString("invalidDomainObject", 
                                                 new Object[] { domainID }),
                        ex,
                        getResourceString("invalidDomainObject",
                                                 new Object[] { domainID }));
                errorHandler.handle(e);
                skipChildrenOfBrokenDomain = true;
                continue;
            } catch (ClassNotFoundException ex) {
                final DomainDbLoadingException e = 
                    new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                        getDefaultResourceString("invalidDomainObject", 
                                                 new Object[] { domainID, ex }),
                        ex,
                        getResourceString("invalidDomainObject",
                                                 new Object[] { domainID, ex }));
                errorHandler.handle(e);
                skipChildrenOfBrokenDomain = true;
                continue;
            } catch (IOException ex) {
                final DomainDbLoadingException e = 
                    new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                        getDefaultResourceString("ioException", 
                                                 new Object[] { domainID, ex }),
                        ex,
                        getResourceString("ioException",
                                                 new Object[] { domainID, ex }));
                errorHandler.handle(e);
                skipChildrenOfBrokenDomain = true;
                continue;
            } catch (RuntimeException ex) {
                // Unexpected runtime failures end the whole load instead of skipping one subtree.
                ErrorLog.log(ex);
                throw new DomainDbLoadingException(DomainDbLoadingException.FATAL_ERROR,
                    getDefaultResourceString("internalError", 
                                                 new Object[] { domainID }),
                    ex,
                    getResourceString("internalError", 
                                                 new Object[] { domainID }));
            }
        }
            
        // After the last package, every parent still open, up to the root, is finished the same
        // way.
        for (; parent != null; parent = parent.getParent()) {
            missingDomains = getMissingSubDomains(parent, missingDomains);
            parent.childIDSet = null;
            parent.sort();
        }
        
        // Missing domains are not reported when converting from a DB version below 4.
        if (missingDomains != null && 
            (! converting || metainfo.getSavedDBVersion() >= 4)) {
            saveDomainsOnNextSave = true;
            DomainDbLoadingException ex = 
                new DomainDbLoadingException(DomainDbLoadingException.ERROR,
                    getDefaultResourceString("missingDomains", 
                                             new Object[] { missingDomains }),
                    getResourceString("missingDomains", 
                                             new Object[] { missingDomains }));
            errorHandler.handle(ex);
        }
        
        if (extraDomains != null) {
            // Deletion happens before the warning is raised, so the directories are already gone
            // even if the handler throws.
            deleteExtraDomains(extraDomainDirectories);
            
            String messageID = readOnlyMode ? 
                                "extraDomains" :
                                "extraDomainsWillBeDeleted";
                                
            DomainDbLoadingException ex = 
                new DomainDbLoadingException(DomainDbLoadingException.WARNING,
                    getDefaultResourceString(messageID, new Object[] { extraDomains }),
                    getResourceString(messageID, new Object[] { extraDomains }));
            errorHandler.handle(ex);
        }
    }
    
    /**
     * Extra directories are only removed in writable mode. A failed delete is ignored, so the
     * other directories are still tried.
     */
    private void deleteExtraDomains(List<PackageDirectory> extraDomainDirectories) {
        if (! readOnlyMode) {
            int i = extraDomainDirectories.size();
            // Deletes from the end of the list, so entries recorded later go before earlier ones.
            while (--i >= 0) {
                try {
                    extraDomainDirectories.get(i).delete();
                } catch (IOException ignore) {}
            }
        }
    }
    
    /**
     * Appends the parent's remaining expected child IDs to the report, separated by commas. The
     * builder is created on first use, so null is returned if nothing was ever missing. A set {a,
     * b} added to "x" gives "x, a, b".
     */
    private static StringBuilder getMissingSubDomains(SuperDomain parent, StringBuilder missingDomains) {
        
        Set<String> childIDSet = parent.childIDSet;
        
            for (String id : childIDSet) {
            if (missingDomains == null) {
                missingDomains = new StringBuilder();
            }
            
            if (missingDomains.length() > 0) {
                missingDomains.append(", ");
            }
            
            missingDomains.append(id);
        }
        
        return missingDomains;
    }
    
    /**
     * Reads one domain object from the stream, unwrapping it if signed, and counts it. Outside
     * read-only and converting mode the signature is checked. Signature problems only go to the
     * handler, which decides whether the load stops.
     */
    private Domain loadDomain(InputStream is) 
    throws FileNotFoundException, 
           StreamCorruptedException,
           IOException, 
           ClassNotFoundException, 
           ClassCastException, 
           DomainDbLoadingException {

        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(is);
            Object obj = in.readObject();

            in.close();
            
            Domain domain;
            DFSignedObject signedObject = null;
            
            if (obj instanceof DFSignedObject) {
                signedObject = (DFSignedObject) obj;
                domain = (Domain) signedObject.getObject();
            } else {
                domain = (Domain) obj;
            }
            
            // Hosts are counted in both totals. Other domains only in the domain total.
            if (domain instanceof Host) {
                totalHostCount += 1;
            }
            totalDomainCount += 1;
    
            if (! readOnlyMode && ! converting) {
                if (signedObject == null) {
                    DomainDbSignatureVerificationException ex = 
                        new DomainDbSignatureVerificationException(DomainDbLoadingException.WARNING,
                            getDefaultResourceString("noSignature", 
                                new Object[] {domain}),
                            getResourceString("noSignature", 
                                new Object[] {domain}));

                    errorHandler.handle(ex);
                } else {
                    boolean validSignature = signedObjectVerifier.verifySignature(signedObject);
                
                    if (! validSignature) {
                        DomainDbSignatureVerificationException ex = 
                            new DomainDbSignatureVerificationException(DomainDbLoadingException.WARNING,
                                getDefaultResourceString("verificationFailed", 
                                    new Object[] {domain}),
                                getResourceString("verificationFailed", 
                                    new Object[] {domain}));
    
                        errorHandler.handle(ex);
                    }
                }
            }
            
            return domain;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
    
    /**
     * Clears every loading result. latestMetainfoTimestamp is set back to -1, its "not read"
     * value.
     */
    public void reset() {
        
        metainfo = null;
        rootDomain = null;
        totalHostCount = 0;
        totalDomainCount = 0;
        saveDomainsOnNextSave = false;
        policyDataPackageLocations = null;
        metainfoLocation = null;
        latestMetainfoTimestamp = -1;
    }

    public ProgramState getMetainfo() {
        return metainfo;
    }
    
    public SuperDomain getRootDomain() {
        return rootDomain;
    }

    public int getTotalHostCount() {
        return totalHostCount;
    }

    public int getTotalDomainCount() {
        return totalDomainCount;
    }
    
    public boolean getSaveDomainsOnNextSave() {
        return saveDomainsOnNextSave;
    }

    /**
     * Null until a load reaches its policy data step.
     */
    public List<PackageLocation> getPolicyDataPackageLocations() {
        return policyDataPackageLocations;
    }

    public long getLatestMetainfoTimestamp() {
        return latestMetainfoTimestamp;
    }

    /**
     * Cancellation is checked at the start of each load pass and before each package in the tree
     * walk, and shows up as an InterruptedException.
     */
    private void checkCanceled() throws InterruptedException  {
        if (canceled) {
            throw new InterruptedException();
        }
    }
    
    public void cancel() {
        canceled = true;
    }
}
