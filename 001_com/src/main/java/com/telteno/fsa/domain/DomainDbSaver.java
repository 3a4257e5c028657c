/*
 * Writes the domain database to storage: the metainfo, each domain of a tree, and per-product
 * policy data files. Each is a serialized object signed by the session manager and written to a
 * package location obtained from the comm manager. Every write closes its ObjectOutputStream
 * explicitly, so flush errors surface as IOException, and closes it quietly again in a finally
 * block. Policy data saving filters one shared map of values into a table per file and reports
 * progress to an optional observer. The saver keeps the files it wrote or deleted in two lists
 * that callers read afterwards.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.ProductProperties;
import NortaZo.TelteNo.Administrator.state.ProgramState;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.util.SimpleHashtable;

import com.telteno.common.util.Benchmark;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDataFile;
import com.telteno.fsa.policy.PolicyDataKey;
import com.telteno.fsa.policy.PolicyDataSavingObserver;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public final class DomainDbSaver {

    /**
     * Index in an OID just past the enterprises prefix and one separator character, where the
     * product id begins; for a prefix 12 characters long it is 13.
     */
    private static final int PRODUCT_ID_IN_OID_START_INDEX
    = MIBNode.ENTERPRISES_OID.length() + 1;

    private final FsaPrivateApi fsa;

    /**
     * Files written by savePolicyDataFilesImpl, in processing order; only appended to, never
     * cleared here, so it covers every save made through this instance.
     */
    private final List<PolicyDataFile> savedPolicyDataFiles;

    /**
     * Files matched by deletePolicyDataFiles, whether or not a stored package existed for them.
     */
    private final List<PolicyDataFile> deletedPolicyDataFiles;

    public DomainDbSaver(final FsaPrivateApi fsa) {
        this.fsa = fsa;
        savedPolicyDataFiles = new ArrayList<PolicyDataFile>();
        deletedPolicyDataFiles = new ArrayList<PolicyDataFile>();
    }

    /**
     * On a write failure the partly written package is deleted and the original IOException
     * rethrown.
     */
    public void saveMetainfo(final ProgramState metainfo) throws IOException {
        // package type 16 holds the metainfo
        final PackageLocation packageLocation
        = fsa.getCommManagerPrv().getPackageLocation(
                16,
                new Object[]{DomainManagerPrv.METAINFO_IDENTITY},
                null);
        final SignedObjectSigner signedObjectSigner
        = fsa.getSessionManagerPrv();
        try {
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(packageLocation.openOutputStream());
                out.writeObject(signedObjectSigner.sign(metainfo));
                // this close is necessary because we want to detect possible problems with flushing
                out.close();
            } finally {
                // Covers the case where sign or writeObject throws before the explicit close; any
                // error from this second close is swallowed.
                IOUtils.closeQuietly(out);
            }
        } catch (IOException e) {
            try {
                // A failing delete is ignored so that the caller still receives the original write
                // error.
                packageLocation.delete();
            } catch (IOException reason) {
                // nothing we can do here
            }
            throw e;
        }

        // Reached only after a successful write; a failed save leaves the flag unchanged.
        fsa.getPolicyManagerPrv().setSaveMetainfoOnNextSave(false);
    }

    /**
     * @throws IOException if the domain cannot be saved
     */
    public void saveDomain(final Domain domain) throws IOException {
        // package type 17 holds a domain directory entry
        final PackageLocation packageLocation
        = fsa.getCommManagerPrv().getPackageLocation(
                17,
                fsa.getDomainManagerPrv().getDomainDirectoryIdentities(domain),
                null);
        final SignedObjectSigner signedObjectSigner
        = fsa.getSessionManagerPrv();

        // Unlike saveMetainfo, a failed write here leaves the package location in place and just
        // propagates the IOException.
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(packageLocation.openOutputStream());
            out.writeObject(signedObjectSigner.sign(domain));
            // this close is necessary because we want to detect possible problems with flushing
            out.close();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Saves the domain, then recurses into its children from the last index down to 0, so a parent
     * is written before its descendants; the first IOException stops the walk.
     */
    public void saveDomainTree(final Domain domain)
    throws IOException {
        saveDomain(domain);
        int i = domain.getChildCount();
        while (--i >= 0) {
            saveDomainTree(domain.getChildAt(i));
        }
    }

    /**
     * Saves every file in the set to its own location, whatever its change state or owning policy
     * data.
     */
    public void saveAllPolicyDataFiles(
            final Set policyDataFiles,
            final Map policyData,
            final PolicyDataSavingObserver observer)
            throws IOException {
        savePolicyDataFiles(false, null, null,
                policyDataFiles,
                policyData,
                observer);
    }

    /**
     * @param sourcePolicyData the source policy data
     * @param targetPolicyData the target policy data to store data to
     */
    public void savePolicyDataFiles(
            final boolean changedOnly,
            final PolicyData sourcePolicyData,
            final PolicyData targetPolicyData,
            final Set policyDataFiles,
            final Map policyData,
            final PolicyDataSavingObserver observer)
            throws IllegalStateException, IOException {
        // Checked before the observer hears anything, so null input produces no savingStarted
        // call.
        if ((policyDataFiles == null) || (policyData == null)) {
            throw new NullPointerException("no policy data structures were passed to the constructor");
        }
        // Stays false if the implementation throws, so savingEnded receives false for any failed
        // save while the exception still propagates.
        boolean successfulSave = false;
        try {
            if (observer != null) {
                // The implementation reports once per file, skipped or not, so progress adds up to
                // this total.
                observer.savingStarted(policyDataFiles.size());
            }

            savePolicyDataFilesImpl(
                    changedOnly, sourcePolicyData, targetPolicyData,
                    policyDataFiles, policyData, observer
            );

            successfulSave = true;
        } finally {
            if (observer != null) {
                observer.savingEnded(successfulSave);
            }
        }
    }

    /**
     * Selects a file when sourcePolicyData is null or is the file's own policy data instance, and
     * when changedOnly is false or the file is changed; the matching values go into a
     * SimpleHashtable keyed by OID, written as signed ProductProperties.
     */
    private void savePolicyDataFilesImpl(
            final boolean changedOnly,
            final PolicyData sourcePolicyData,
            final PolicyData targetPolicyData,
            final Set policyDataFiles,
            final Map policyData,
            final PolicyDataSavingObserver observer)
    throws IOException {
        Benchmark.start("fsa.policydata.saving");
        final SignedObjectSigner signedObjectSigner
        = fsa.getSessionManagerPrv();

        Iterator iterator = policyDataFiles.iterator();
        int policyDataFileCount = policyDataFiles.size();
        // The count is taken before looping because iterator.remove() below shrinks the set; the
        // loop runs once per original element.
        while (--policyDataFileCount >= 0) {
            final PolicyDataFile policyFile = (PolicyDataFile) iterator.next();

            if (((sourcePolicyData == null)
                    || (policyFile.getPolicyData() == sourcePolicyData))
                    && ((!changedOnly) || (policyFile.isChanged()))) {
                final SimpleHashtable hashtable = new SimpleHashtable();

                final Set entrySet = policyData.entrySet();
                Iterator entryIt = entrySet.iterator();
                int entryCount = entrySet.size();
                while (--entryCount >= 0) {
                    final Map.Entry entry
                    = (Map.Entry) entryIt.next();
                    final PolicyDataKey key
                    = (PolicyDataKey) entry.getKey();
                    // An entry belongs to this file when its domain is equal, its policy data is
                    // the same instance, and its OID past the enterprises prefix starts with the
                    // product id; product id 5 matches a remainder of 5.1.2.
                    if (key.getDomain().equals(policyFile.getDomain())
                            && (key.getPolicyData() == policyFile.getPolicyData())
                            && key.getOID().substring(PRODUCT_ID_IN_OID_START_INDEX)
                            .startsWith(policyFile.getProductId())) {
                        hashtable.put(key.getOID(), entry.getValue());
                    }
                }

                final PackageLocation packageLocation;
                if (targetPolicyData != null) {
                    packageLocation = policyFile.getPackageLocation(targetPolicyData);
                } else {
                    packageLocation = policyFile.getPackageLocation();
                }

                // A file with no matching values is not written: without a target its stored
                // package is deleted and it is removed from the caller's set; with a target
                // nothing happens.
                if (hashtable.size() > 0) {
                    final ProductProperties productData
                        = new ProductProperties(hashtable);
                    ObjectOutputStream out = null;
                    try {
                        out = new ObjectOutputStream(packageLocation.openOutputStream());
                        out.writeObject(signedObjectSigner.sign(productData));
                        // this close is necessary because we want to detect possible problems with flushing
                        out.close();
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                    // Recorded only after the stream closed without error.
                    savedPolicyDataFiles.add(policyFile);
                } else if (targetPolicyData == null) {
                    packageLocation.delete();
                    iterator.remove();
                }
            }

            if (observer != null) {
                observer.policyDataFileSaved();
            }
        }
        Benchmark.finish("fsa.policydata.saving");
    }

    /**
     * Deletes the stored package of each file owned by the given policy data instance and records
     * every such file, even ones with no package; the set itself is left unchanged.
     */
    public void deletePolicyDataFiles(final PolicyData policyData, final Set policyDataFiles)
    throws IOException {
        Iterator it;
        int i;

        it = policyDataFiles.iterator();
        i = policyDataFiles.size();
        while (--i >= 0) {
            final PolicyDataFile file = (PolicyDataFile) it.next();
            if (file.getPolicyData() == policyData) {
                if (file.getExists()) {
                    final PackageLocation loc = file.getPackageLocation();
                    loc.delete();
                }
                deletedPolicyDataFiles.add(file);
            }
        }
    }

    public List<PolicyDataFile> getSavedPolicyDataFiles() {
        // Returns the internal list itself, so later saves through this instance appear in it.
        return savedPolicyDataFiles;
    }

    public List<PolicyDataFile> getDeletedPolicyDataFiles() {
        return deletedPolicyDataFiles;
    }

}
