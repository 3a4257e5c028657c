package com.telteno.fsa.product;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBProduct;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.FByteArrayInputStream;
import com.telteno.common.io.ProgressLoadingStreamListener;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.VersionInfo;
import com.telteno.fsa.comm.PackageEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Represents a product installation package.
 * A package contains the entries ("files") of the product which will be installed, metadata, digest and signature.
 * A package is stored in an {@link com.telteno.fsa.product.InstallationLocation}.
 *
 */
public final class InstallationPackage {

    /*** Package status: The package is signed. */
    public static final int SIGNED_STATUS   = 1;
    /*** Package status: The package is unsigned. */
    public static final int UNSIGNED_STATUS = 2;
    /*** Package status: The package is invalid. */
    public static final int INVALID_STATUS  = 3;

    //package has only pckDetail when currentStatus==INVALID_STATUS
    // that is called getDescription when package is invalid
    /*** The date's format (SHORT,MEDIUM) */
    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    /** FSA */
    private final FsaPrivateApi fsa;
    /** package status @see #SIGNED_STATUS etc */
    private int currentStatus = 0;           //new InstallationPackage
    /** The number of entries of this package*/
    private int entryCount = 0;
    /** Date of last modification the installation location. To implement a isModified behaviour. */
    private long locationLastModified = -1;
    /** Size of the installation location. To implement a isModified behaviour. */
    private long locationSize = -1;
    /** Localized error message. */
    private String errorMessage = "";
    /** Non localized error message, e.g. from exception. */
    private String errorMessageNotLoc = "";
    /** The detail description of the package. */
    private String pckDetail = null;
    /** Verifier for verify and check signature.  */
    private JarVerifier jarVerifier;

    /** Keeps the entries of package. */
    private final Map<String, PackageEntry> entriesMap = new HashMap<>();

    /** Keeps the platforms of product. */
    private Map productPlatforms = null;

    /** Hash for calculate the SHA1. */
    private MessageDigest messageDigest;

    /** This package in specific InstallationLocation. */
    private InstallationLocation location;

    /** The package's Header file. */
    private IniFile headerFile;

    /** The last time modification date is formated to a string. */
    private String lastFormatedModified = null;

    /** Manager of InstallationPackages. */
    private final InstallationPackageManager installationPackageManager;

    /** Temporary package size. */
    private long tempSize = -1;

    /**
     * Creates the InstallationPackage. A packages has a own InstallationLocation and can be valid or invalid.
     *
     * @param fsa                     Fsa
     * @param installationPackageManager the {@link InstallationPackageManager} for this package
     * @param location                the InstallationLocation of this package
     */
    InstallationPackage(final FsaPrivateApi fsa,
                        final InstallationPackageManager installationPackageManager,
                        final InstallationLocation location) {
        // Only location is checked here; every name, path and size lookup goes through it. fsa and
        // the manager are used later without a check.
        AssertUtils.checkParamIsNotNull(location);
        this.fsa = fsa;
        this.installationPackageManager = installationPackageManager;
        this.location = location;
    }

    /**
     * Returns the localized status of this package or empty string if the status is not set.
     *
     * @return the localized status of this package or empty string if the status is not set
     */
    String getStatus() {
        // The status is 0 until one is set, which falls to the default and gives "".
        switch (currentStatus) {
        case SIGNED_STATUS:
            return ResourceUtils.getResourceString("signedStatus");
        case UNSIGNED_STATUS:
            return ResourceUtils.getResourceString("unsignedStatus");
        case INVALID_STATUS:
            return ResourceUtils.getResourceString("invalidStatus");
        default:
            return "";
        }
    }

    /**
     * Returns the status of this package.
     * @return @see #SIGNED_STATUS etc
     */
    int getStatusID() {
        return currentStatus;
    }

    /**
     * Returns true if the package is valid.
     * @return true if the package is valid
     */
    boolean isValid() {
        return currentStatus != INVALID_STATUS;
    }

    /**
     * Sets this package's status.
     * @param statusID @see #SIGNED_STATUS etc
     */
    void setStatus(final int statusID) {
        // Setting INVALID_STATUS replaces the description with the short form but leaves both
        // error messages unchanged.
        currentStatus = statusID;
        if (currentStatus == INVALID_STATUS) {
            setInvalidDescription();
        }
    }

    /**
     * Sets status to InvalidStatus.
     * @param message localized error message.
     * @param nonLocMessage non localized error message.
     */
    void setInvalidStatus(final String message, final String nonLocMessage) {
        currentStatus = INVALID_STATUS;
        errorMessage = message;
        errorMessageNotLoc = nonLocMessage;
        setInvalidDescription();
    }

    /**
     * Returns the localized error message of the package, can be empty.
     * Note: The error message is empty if this package is valid.
     *
     * @return the localized (if available) error message of the package, can be empty
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Return the non localized error message of the package.
     *
     * @return the non localized error message of the package.
     */
    public String getNonLocErrorMessage() {
            return errorMessageNotLoc;
    }

    /**
     * Creates a "Map" of all entries of this archive for fast access.
     *
     * @throws IOException If the package or entries access error occurs
     */
    private void createEntriesMap() throws IOException {
        try {
            entriesMap.clear();
            entryCount = 0;
            final Enumeration e = location.getEntries();
            while (e.hasMoreElements()) {
                final PackageEntry entry = (PackageEntry) e.nextElement();
                final String name = entry.getName();
                // Keys are lower-cased with the English locale, so isEntry and getEntry ignore
                // case. Two entries whose names differ only in case share one key, and the later
                // one replaces the earlier.
                entriesMap.put(name.toLowerCase(Locale.ENGLISH), entry);
                // This test is case-sensitive on the original name: only names that begin exactly
                // with "META-INF" are left out of entryCount. They still go into the map.
                if (!entry.getName().startsWith("META-INF")) {
                    entryCount++;
                } //META-INF is not a product
            }
        } catch (final IOException io) {
            // A failed listing leaves the map empty rather than half filled, so a later getEntry
            // fails with FileNotFoundException instead of seeing a partial package.
            entriesMap.clear();
            throw io;
        }
    }

    /**
     * Returns whether the entry contains in this package.
     *
     * @param name the full path from this Package entry except "META-INF"
     * @return true if the entry exists
     */
    boolean isEntry(final String name) {
        return entriesMap.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns the amount of entries in this package, excluding PackageEntry entries in META-INF directory.
     *
     * @return the amount of entries
     */
    int getEntryCount() {
        return entryCount;
    }

    /**
     * Returns the digest of the package entries.
     *
     * @param dir The path to a package directory, e.g. "myProduct/dir"
     * @return The digest value
     * @throws IOException            if the package or entry access error occurs
     * @throws JarVerificationException if this package is invalid
     */
    public byte[] getDirDigest(final String dir) throws IOException, JarVerificationException {
        final List<String> names = new ArrayList<>();
        for (String entryName : entriesMap.keySet()) {
            // Keys are lower case, so dir must be given in lower case to match. The test is a
            // plain prefix match: "myproduct/dir" also matches "myproduct/directory/x".
            if (entryName.indexOf(dir) == 0) {
                names.add(entryName);
            }
        }
        final String [] entriesToDigesting = new String[names.size()];
        names.toArray(entriesToDigesting);
        // Sorting makes the digest independent of HashMap iteration order. The same set of entries
        // always gives the same value.
        Arrays.sort(entriesToDigesting);
        // This uses its own digest instead of getMessageDigest(), because getBytes below resets
        // the shared instance for each entry and would wipe the running value.
        final MessageDigest mDigest = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);
        mDigest.reset();
        for (final String digestEntryName : entriesToDigesting) {
            final PackageEntry entry = getEntry(digestEntryName);
            // When the package is signed, getBytes checks each entry against the signature. A
            // mismatch marks the package invalid and ends this method with
            // JarVerificationException. With no matching entries, the result is the digest of
            // empty input.
            mDigest.update(getBytes(entry, null));
        }
        return mDigest.digest();
    }

    /**
     * Gets an entry in package.
     *
     * @param name the name of entry in package
     * @return the PackageEntry object
     * @throws FileNotFoundException if the entry don't present in package
     */
    public PackageEntry getEntry(final String name) throws FileNotFoundException {
        final String lowerName = name.toLowerCase(Locale.ENGLISH);
        final PackageEntry entry = entriesMap.get(lowerName);
        if (entry == null) {
            // The message uses the name as given, not the lower-cased key.
            throw new FileNotFoundException(ResourceUtils.getResourceString("fileNotFoundInJar", new Object[]{name, location.getName()}));
        }
        return entry;
    }

    /**
     * Return all names of entries in package.
     * @return Collection of names of entries in package
     */
    public Collection<String> getEntryNames() {
        // This is the live key set of the map, lower-cased. It changes whenever the map is
        // rebuilt.
        return entriesMap.keySet();
    }


    /**
     * Verifies the package, i.e. checks package signature and authenticity and integrity of all entries of the package.
     */
    void verifyPackage() {
        // Clears what the previous verification cached (description, platforms, messages), so
        // nothing from an older state of the location survives.
        pckDetail = null;
        productPlatforms = null;
        errorMessage = "";
        errorMessageNotLoc = "";
        // The verifier is created on first use and then reused for every later verification of
        // this package.
        if (jarVerifier == null) {
            jarVerifier = new JarVerifier(this);
        }

        final Object progressID = fsa.getGUIManagerPrv().startInfiniteProgress(ResourceUtils.getResourceString("installationPacketsVerification", new Object[]{getName()}), -1);
        try {
            // The steps run in this order because the entry map must exist before the verifier and
            // loadHeaderFile look entries up. The header goes last: it is read through
            // getPackageEntryInputStream, which checks its digest only when the status is already
            // SIGNED_STATUS.
            createEntriesMap();
            fsa.getGUIManagerPrv().incProgress(progressID, 1);
            jarVerifier.verifyPackage(fsa.getSessionManagerPrv().getFSPublicKey());
            fsa.getGUIManagerPrv().incProgress(progressID, 1);
            // loadHeaderFile catches its own failures and records them with setInvalidStatus, so
            // only failures from the first two steps reach the catch below.
            loadHeaderFile();
            fsa.getGUIManagerPrv().incProgress(progressID, 1);
        } catch (final IOException io) {
            setInvalidStatus(io.getLocalizedMessage(), io.getMessage());
            // After a failure the progress is cancelled here and then also finished by the finally
            // block. The return does not skip the finally.
            fsa.getGUIManagerPrv().cancelProgress(progressID);
            return;
        } finally {
            fsa.getGUIManagerPrv().finishProgress(progressID);
        }
    }



   /**
     * Returns the content of "entry" under "RemoteManagement" section or if this entry not present there under "RemoteManagement"
     * from productVersions collection the exception is catching else if the entry ia empty the method checks the next "RemoteManagement"
     * section. If all sections will be checked with no successful result then method will returns null.
     *
     * @param productVersions list of the product to check
     * @param entry the entry of section
     * @return The file content of "entry"
     */
    private String getRemoteManagementInfo(final Collection<ProductVersionImpl> productVersions, final String entry) {
        // The "RemoteManagement" section wins. Only when its value is missing, blank or unreadable
        // are the product sections tried, in the order of the collection. A blank value counts as
        // missing.
        try {
            String str = headerFile.getUTF8String("RemoteManagement", entry);
            if (str != null) {
                str = str.trim();
                if (str.length() > 0) {
                    return str;
                }
            }
        } catch (final IOException ex) {
            //catch & ignore
        }
        // A null collection skips the product sections and gives null. headerFile must already
        // have been loaded by verifyPackage.
        if (productVersions != null) {
            for (ProductVersionImpl productVersion : productVersions) {
                final String codeName = productVersion.getCodeName();
                try {
                    String str = headerFile.getUTF8String(codeName, entry);
                    if (str != null) {
                        str = str.trim();
                        if (str.length() > 0) {
                            return str;
                        }
                    } else {
                        continue;
                    }
                } catch (final IOException ex) {
                    //catch & ignore
                }
            }
        }
        return null;
    }

    /**
     * Returns the content of "AnonymousPolicyFileFSPMC" under "RemoteManagement" section or if this entry not present there under "RemoteManagement"
     * from productVersions collection the exception is catching else if the entry ia empty the method checks the next "RemoteManagement"
     * section. If all sections will be checked with no successful result then method will returns null.
     *
     * @param productVersions list of the product to check
     * @return The File content of "AnonymousPolicyFileFSPMC"
     */
    public String getAnonymousPolicyFileEntry(final Collection<ProductVersionImpl> productVersions) {
        return getRemoteManagementInfo(productVersions, "AnonymousPolicyFileFSPMC");
    }

    /**
     * Returns the content of "AnonymousPolicyFile" under "RemoteManagement" section or if this entry not present there under "RemoteManagement"
     * from productVersions collection the exception is catching else if the entry ia empty the method checks the next "RemoteManagement"
     * section. If all sections will be checked with no successful result then method will returns null.
     *
     * @param productVersions list of the product to check
     * @return The File content of "AnonymousPolicyFile"
     */
    public String getAnonymousPolicyFileEntryRIW(final Collection<ProductVersionImpl> productVersions) {
        return getRemoteManagementInfo(productVersions, "AnonymousPolicyFile");
    }

    /**
     * Returns the content of "AdminPublicKey" under "RemoteManagement" section or if this entry not present there under codeName
     * the exception is catching else if the entry ia empty the method return null.
     *
     * @param codeName the product code name
     * @return The content of "AdminPublicKey" under "RemoteManagement"
     */
    String getAdminPublicKey(final String codeName) {
        try {
            // Same lookup order as getRemoteManagementInfo, but only the single section codeName
            // is tried as the fallback.
            String str = headerFile.getUTF8String("RemoteManagement", "AdminPublicKey");
            if  (str != null) {
                str = str.trim();
                if (str.length() > 0) {
                    return str;
                }
            }
        } catch (final IOException ex) {
            //catch & ignore
        }
        if (codeName != null) {
            try {
                final String str = headerFile.getUTF8String(codeName, "AdminPublicKey");
                if  (str != null) {
                    final String normStr = str.trim();
                    if (normStr.length() > 0) {
                        return normStr;
                    }
                } else {
                    // A key missing from the codeName section ends the lookup with null. A blank
                    // value also ends in null, through the final return.
                    return null;
                }
            } catch (final IOException ex) {
                //catch & ignore
            }
        }
        return null;
    }


    /**
     * Sets description in a detail format.
     */
    private void setInvalidDescription() {
        // This is the short form used for invalid packages: only path and size, ending with a
        // blank line like the full description.
        final StringBuilder buffer = new StringBuilder();
        buffer.append(ResourceUtils.getResourceString("path", new Object[]{getPath()})).append('\n');
        try {
            // The size line is left out when the location cannot be read, so the description can
            // still be built for a broken file.
            buffer.append(ResourceUtils.getResourceString("size", new Object[]{new Long(getSize())}));
        } catch (final IOException io) {
            //can't access a file
        }
        buffer.append("\n\n");
        pckDetail = buffer.toString();
    }

    /**
     * Returns description in a detail format.
     *
     * @return the detail description of the package
     * @throws IOException if the package access error occurs
     */
    public String getDescription() throws IOException {
        // The result is cached in pckDetail. verifyPackage clears it, and setInvalidDescription
        // replaces it with the short form.
        if (pckDetail == null) {
            final StringBuilder buffer = new StringBuilder();
            // The full form needs a loaded header and a status other than INVALID_STATUS. Any
            // other case falls through to the path and size form below.
            if (currentStatus != INVALID_STATUS && headerFile != null) {
                buffer.append(ResourceUtils.getResourceString("id", new Object[]{getHeaderUTF8Entry("General", "ID")})).append('\n');
                buffer.append(ResourceUtils.getResourceString("name", new Object[]{getHeaderUTF8Entry("General", "PacketName")})).append('\n');
                buffer.append(ResourceUtils.getResourceString("version", new Object[]{getHeaderUTF8Entry("General", "PacketVersion")})).append('\n');
                buffer.append(ResourceUtils.getResourceString("languages", new Object[]{getHeaderUTF8Entry("General", "Languages")})).append('\n');
                buffer.append(ResourceUtils.getResourceString("fsaMinVersion", new Object[]{getHeaderUTF8Entry("General", "FSAMinVersion")})).append('\n');
                buffer.append(ResourceUtils.getResourceString("fsmsMinVersion", new Object[]{getHeaderUTF8Entry("General", "FSMSMinVersion")})).append('\n');
                buffer.append(ResourceUtils.getResourceString("path", new Object[]{getPath()})).append('\n');
                buffer.append(ResourceUtils.getResourceString("size", new Object[]{new Long(getSize())})).append('\n');
                final String formatVersion = headerFile.getString("General", "FormatVersion");
                if (formatVersion != null) {
                    buffer.append(ResourceUtils.getResourceString("formatVersion", new Object[]{formatVersion.trim()})).append('\n');
                }

                for (final Iterator iterator = headerFile.getEntrySet("General").iterator(); iterator.hasNext(); ) {
                    final IniFile.ByteString byteString = (IniFile.ByteString) iterator.next();
                    final String key = byteString.toString();
                    // Keys already printed above are skipped, compared without case. "Platforms"
                    // is skipped because platforms are printed per product below. Every other key
                    // goes through getInformation, as a known or custom field.
                    if (!key.equalsIgnoreCase("ID") &&
                        !key.equalsIgnoreCase("PacketName") &&
                        !key.equalsIgnoreCase("PacketVersion") &&
                        !key.equalsIgnoreCase("Languages") &&
                        !key.equalsIgnoreCase("FSAMinVersion") &&
                        !key.equalsIgnoreCase("FSMSMinVersion") &&
                        !key.equalsIgnoreCase("Platforms") &&
                        !key.equalsIgnoreCase("FormatVersion")) {
                        buffer.append(getInformation(key, headerFile.getString("General", key)) + '\n');
                    }
                }
                buffer.append("\n\n");

                final List productCodeNames = getProductCodeNames();
                for (int i = 0; i < productCodeNames.size(); i++) {
                    final String newProduct = (String) productCodeNames.get(i);
                    buffer.append(ResourceUtils.getResourceString("productName", new Object[]{getHeaderUTF8Entry(newProduct, "Name")})).append('\n');
                    buffer.append(ResourceUtils.getResourceString("productVersion", new Object[]{getHeaderUTF8Entry(newProduct, "Version")})).append('\n');
                    buffer.append(ResourceUtils.getResourceString("productOID", new Object[]{getHeaderUTF8Entry(newProduct, "OID")})).append('\n');
                    buffer.append(ResourceUtils.getResourceString("platforms")).append('\n');
                    final Set plat = getPlatformsAsString(newProduct);
                    for (Object platformObject : plat) {
                        final String platform = (String) platformObject;
                        buffer.append(' ').append(platform).append('\n');
                    }
                    if (headerFile != null) {
                        for (final Iterator iterator = headerFile.getEntrySet(newProduct).iterator(); iterator.hasNext(); ) {
                            final IniFile.ByteString byteString = (IniFile.ByteString) iterator.next();
                            final String key = byteString.toString();
                            // Name, Version, OID and the platform keys were printed just above, so
                            // they are skipped here to avoid listing them twice.
                            if (!key.equalsIgnoreCase("Platforms") &&
                                !key.equalsIgnoreCase("PlatformVersions") &&
                                !key.equalsIgnoreCase("Name") &&
                                !key.equalsIgnoreCase("Version") &&
                                !key.equalsIgnoreCase("OID") ) {
                                buffer.append(getInformation(key, headerFile.getString(newProduct, key)) + '\n');
                            }
                        }
                    }
                    buffer.append("\n\n");
                }
            } else {
                buffer.append(ResourceUtils.getResourceString("path", new Object[]{getPath()})).append('\n');
                buffer.append(ResourceUtils.getResourceString("size", new Object[]{new Long(getSize())})).append("\n\n");
            }
            pckDetail = buffer.toString();
        }
        return pckDetail;
    }

    /**
     * Returns the name of this package.
     *
     * @return the name of this package
     */
    public String getPackageName() {
        try {
            // If the value is not valid UTF-8, the raw string is returned instead of failing.
            return headerFile.getUTF8String("General", "PacketName");
        } catch (final UTFDataFormatException e) {
            return headerFile.getString("General", "PacketName");
        }
    }

    /**
     * Returns the version of this package.
     *
     * @return the version of this package
     */
    public String getPackageVersion() {
        return headerFile.getString("General", "PacketVersion");
    }

    /**
     * Deletes the location of this package.
     *
     * @throws IOException if the location access error occurs
     */
    public void delete() throws IOException {
        location.delete();
    }

    /**
     * Returns the {@link InstallationLocation} of this package.
     *
     * @return the InstallationLocation of this package
     */
    public InstallationLocation getPackageLocation() {
        return location;
    }

    /**
     * Moves the location into the newInstallationLocation.
     *
     * @param newInstallationLocation the new target location
     * @param l ProgressLoadingStreamListener
     * @throws IOException if the location access error occurs
     */
    void moveTo(final InstallationLocation newInstallationLocation, final ProgressLoadingStreamListener l) throws IOException {
        // The location is moved first. If the move throws, this package still points at the old
        // location and the entries are left untouched.
        location.moveTo(newInstallationLocation, l);
        setPackageLocation(newInstallationLocation);
}

    /**
     * Replaces the old ArchiveLocation with new in all PackageEntries.
     *
     * @param location a new InstallationLocation
     */
    private void setPackageLocation(final InstallationLocation location) {
        // Only an InstallationPackageLocation gives entries a new location to point at. For any
        // other type the entries are kept as they are, and only the location field changes.
        if (location instanceof InstallationPackageLocation) {
            final InstallationPackageLocation installationLocation = (InstallationPackageLocation)location;
            for (final Map.Entry<String, PackageEntry> entry : entriesMap.entrySet()) {
                final PackageEntry packageEntry = entry.getValue();
                packageEntry.setPackageLocation(installationLocation.getPackageLocation());
            }
        }
        this.location = location;
    }

    /**
     * Copies the location into the newInstallationLocation.
     *
     * @param newInstallationLocation the target location
     * @param l ProgressLoadingStreamListener
     * @throws IOException if the location access error occurs
     */
    void copyTo(final InstallationLocation newInstallationLocation, final ProgressLoadingStreamListener l) throws IOException {
        // Unlike moveTo, the entries are read again from the copy rather than repointed. From here
        // on this package refers to the copy, not the source.
        location.copyTo(newInstallationLocation, l);
        location = newInstallationLocation;
        // If reading the copy fails, location already points at the copy while the entry map is
        // left empty.
        createEntriesMap();
    }

    /**
     * Returns the name of the package location.
     *
     * @return the name of the package location
     */
    public String getName() {
        return location.getName();
    }

    /**
     * Returns the uncompressed size of all entries in the package.
     *
     * @return the uncompressed size of all entries in the package
     */
    int getUncompressedSize() {
        int size = 0;
        for (final Iterator iterator = entriesMap.values().iterator(); iterator.hasNext(); ) {
            final PackageEntry entry = (PackageEntry) iterator.next();
            size += entry.getSize();
        }
        return size;
    }

    /**
     * Returns the size of this package's location.
     *
     * @return the size of this package's location
     * @throws IOException if the location access error occurs
     */
    long getSize() throws IOException {
        // Every call reads the location again and refreshes the value cached for getTempSize.
        tempSize = location.getSize();
        return tempSize;
    }

    /**
     * Returns the temporary size of this package.
     * @return the temporary size of this package
     */
    long getTempSize() {
        // Only a positive size counts as cached. A size of 0 or -1 makes the next call read the
        // location again. -1 is returned when the location cannot be read.
        if (tempSize > 0) {
            return tempSize;
        } else {
            try {
                tempSize = getSize();
                return tempSize;
            } catch (final IOException ioEx) {
                return -1;
            }
        }
    }

    /**
     * Analyzes "DeletableFiles" section of package and returns map with key=product code name and value=mask for file names
     * to delete when uninstall the product.
     *
     * @return Map with the deletable files per product
     */
    Map getDeletableFiles() {
        final List productCodeNames = getProductCodeNames();
        final Map deletableFiles = new HashMap();
        for (final Object productCodeName : productCodeNames) {
            final String product = (String) productCodeName;
            // Products without a "DeletableFiles" entry are left out of the map rather than mapped
            // to null.
            final String deletableFile = headerFile.getString(product, "DeletableFiles");
            if (deletableFile != null) {
                deletableFiles.put(product, deletableFile);
            }
        }
        return deletableFiles;
    }

    /**
     * Returns (from section "General", entry "Products") code names for all Products supported by the package.
     *
     * @return List of codeName of the Products. Returned List is unmodifiable.
     */
    List<String> getProductCodeNames() {
        // Tokens are trimmed, and empty tokens between commas are skipped by StringTokenizer: "a,
        // b,,c" gives [a, b, c]. The list is rebuilt on every call.
        final String products = headerFile.getString("General", "Products");
        final StringTokenizer st = new StringTokenizer(products, ",");
        final List<String> productCodeNames = new ArrayList<>();
        while (st.hasMoreTokens()) {
            productCodeNames.add(st.nextToken().trim());
        }
        return Collections.unmodifiableList(productCodeNames);
    }

    /**
     * Analyzes "DeletableFiles" section of package and returns map with key=product code name and value=mask for file names
     * to delete when uninstall the product's components.
     *
     * @return Map with the deletable files per component-product
     */
    Map getDeletableComponentFiles() {
        // Component code names come from each product's "Components" list, and their
        // "DeletableFiles" are looked up in the component's own section. A component listed under
        // several products appears once.
        final List productCodeNames = getProductCodeNames();
        final Map deletableFiles = new HashMap();
        for (int i = 0; i < productCodeNames.size(); i++) {
            final String product = (String) productCodeNames.get(i);
            final String components = headerFile.getString(product, "Components");
            if (components != null) {
                final StringTokenizer stComponents = new StringTokenizer(components, ",");
                while (stComponents.hasMoreTokens()) {
                    final String componentProduct = stComponents.nextToken().trim();
                    final String deletableFile = headerFile.getString(componentProduct, "DeletableFiles");
                    if (deletableFile != null) {
                        deletableFiles.put(componentProduct, deletableFile);
                    }
                }
            }
        }
        return deletableFiles;
    }

    /**
     * Returns the last modification date, formated to the string with a local format.
     *
     * @return modification date string
     * @throws IOException if an I/O error occurs
     */
    String lastFormatedModified() throws IOException {
        // The date is formatted once and cached. A later change of the location's modification
        // time is not reflected.
        if (lastFormatedModified == null) {
            lastFormatedModified = dateTimeFormat.format(new Date(location.lastModified()));
        }
        return lastFormatedModified;
    }

    /**
     * Maps to the well-known keys of the package's header file their localized form - e.g. "Name" ==> "Product name".
     *
     * @param key   key of the header file
     * @param value value of this key
     * @return localized description of this key
     */
    String getInformation(final String key, final String value) {
        final String str;
        // Key matching ignores case. Any unknown key is shown as a custom field, with both key and
        // value.
        if (key.equalsIgnoreCase("Name")) {
            str = ResourceUtils.getResourceString("productName", new Object[]{value});
        } else if (key.equalsIgnoreCase("Version")) {
            str = ResourceUtils.getResourceString("productVersion", new Object[]{value});
        } else if (key.equalsIgnoreCase("OID")) {
            str = ResourceUtils.getResourceString("productOID", new Object[]{value});
        } else if (key.equalsIgnoreCase("InstallationFiles")) {
            str = ResourceUtils.getResourceString("installationFiles", new Object[]{value});
        } else if (key.equalsIgnoreCase("UninstallationFiles")) {
            str = ResourceUtils.getResourceString("uninstallationFiles", new Object[]{value});
        } else if (key.equalsIgnoreCase("DeletableFiles")) {
            str = ResourceUtils.getResourceString("deletableFiles", new Object[]{value});
        } else if (key.equalsIgnoreCase("RequiredProducts")) {
            str = ResourceUtils.getResourceString("requiredProducts", new Object[]{value});
        } else if (key.equalsIgnoreCase("AdminPublicKey")) {
            str = ResourceUtils.getResourceString("adminPublicKey", new Object[]{value});
        } else {
            str = ResourceUtils.getResourceString("customField", new Object[]{key, value});
        }
        return str;
    }

    /**
     * Repackaging function.
     * Used internal when repackaging the package and for write file to jar archive.
     *
     * @param packageEntry     the PackageEntry to add in archive
     * @param out              an output stream for writing the contents of the archive
     * @param monitor          a progress monitor for monitor reading from installation jar file and writing to repackaged jar file. If null, progress is not reported.
     * @return manifest entry to add to the manifest
     * @exception IOException  if an I/O error occurs
     * @exception JarVerificationException in case of package was deflowered
     */
    String writeFileToJar(final PackageEntry packageEntry, final ZipOutputStream out, final RepackingProgressMonitor monitor) throws JarVerificationException, IOException {
        return writeFileToJar(packageEntry.openInputStream(), packageEntry.getName(), out, monitor);
    }

    /**
     * Repackaging function.
     * Used internal when repackaging the package and for write file to jar archive.
     *
     * @param packageInputStream PackageEntry input stream to add in archive.
     * @param entryFileName      the file name
     * @param out                an output stream for writing the contents of the archive
     * @param monitor            a progress monitor for monitor reading from installation jar file and writing to repackaged jar file. If null, progress is not reported.
     * @return Manifest Entry or null if a directory entry
     * @exception IOException  if an I/O error occurs
     * @exception JarVerificationException in case of package was deflowered
     */
    String writeFileToJar(final InputStream packageInputStream, final String entryFileName, final ZipOutputStream out, final RepackingProgressMonitor monitor) throws JarVerificationException, IOException {
        try {
            final ZipEntry zipentry;
            // package.ini and package.hdr are always written in lower case
            if(entryFileName.equalsIgnoreCase("package.ini") || entryFileName.equalsIgnoreCase("package.hdr")) {
                zipentry = new ZipEntry(entryFileName.toLowerCase(Locale.ENGLISH));
            } else {
                zipentry = new ZipEntry(entryFileName);
            }

            // A name ending in '/' is a directory: nothing is written and null is returned. The
            // input stream is still closed by the finally block.
            if (zipentry.isDirectory()) {
                return null;
            }
            // With out == null nothing is written. The entry is only digested and, when the
            // package is signed, verified.
            if (out != null) {
                out.putNextEntry(zipentry);
            }

            if (monitor != null) {
                monitor.setFileStatus(entryFileName);
            }
            // Read in each packet entry and write it to the output file
            int count;
            // The shared digest is reset here, so no other digest computation may run on this
            // package while the loop reads.
            final MessageDigest md = getMessageDigest();
            final byte[] buffer = new byte[2048];
            while ((count = packageInputStream.read(buffer, 0, buffer.length)) != -1) {
                md.update(buffer, 0, count);
                if (out != null) {
                    out.write(buffer, 0, count);
                }
                if (monitor != null) {
                    monitor.setProgress(monitor.getProgress() + count);
                }
            }

            if (out != null) {
                // The zip entry is left open; ZipOutputStream closes it on the next putNextEntry
                // or on finish.
                out.flush();
            }
            final byte[] digest = md.digest();
            // The digest is checked against the signature only for a signed package. It always
            // goes into the returned manifest entry, encoded in Base64.
            if (currentStatus == SIGNED_STATUS) {
                jarVerifier.verify(entryFileName, digest);
            }

            return ManifestGenerator.createEntry(entryFileName, Base64Encoder.encodeToBase64(digest));
        } catch (final JarVerificationException j) {
            // A failed check marks the whole package invalid and notifies the manager before the
            // exception is passed on.
            packageWasDeflowered(j);
            throw j;
        } finally {
            // The input stream is always closed here, even though the caller opened it.
            IOUtils.closeQuietly(packageInputStream);
        }
    }

    /**
     * Repackaging function.
     * Used internal when repackaging the package and for write anonymous policy file to jar archive.
     *
     * @param packageInputStream PackageEntry input stream to add in archive.
     * @param entryFileName      the file name
     * @param out                an output stream for writing the contents of the archive
     * @param monitor            a progress monitor for monitor reading from installation jar file and writing to repackaged jar file. If null, progress is not reported.
     * @return Manifest Entry or null if a directory entry
     * @exception IOException  if an I/O error occurs
     */
    String writeAnonymousPolicy(final InputStream packageInputStream, final String entryFileName, final ZipOutputStream out, final RepackingProgressMonitor monitor) throws IOException {
        // Same as writeFileToJar, but the digest is never checked against the signature and a
        // failure never marks the package invalid.
        try {
            final ZipEntry zipentry;
            // package.ini and package.hdr are always written in lower case
            if(entryFileName.equalsIgnoreCase("package.ini") || entryFileName.equalsIgnoreCase("package.hdr")) {
                zipentry = new ZipEntry(entryFileName.toLowerCase(Locale.ENGLISH));
            } else {
                zipentry = new ZipEntry(entryFileName);
            }
            if (zipentry.isDirectory()) {
                return null;
            }
            if (out != null) {
                out.putNextEntry(zipentry);
            }

            if (monitor != null) {
                monitor.setFileStatus(entryFileName);
            }
            // Read in each packet entry and write it to the output file
            int count;
            final MessageDigest md = getMessageDigest();
            final byte[] buffer = new byte[2048];
            while ((count = packageInputStream.read(buffer, 0, buffer.length)) != -1) {
                md.update(buffer, 0, count);
                if (out != null) {
                    out.write(buffer, 0, count);
                }
                if (monitor != null) {
                    monitor.setProgress(monitor.getProgress() + count);
                }
            }

            if (out != null) {
                out.flush();
            }
            final byte[] digest = md.digest();

            return ManifestGenerator.createEntry(entryFileName, Base64Encoder.encodeToBase64(digest));
        } finally {
            IOUtils.closeQuietly(packageInputStream);
        }
    }

    /**
     * Reads the whole PackageEntry into a byte array.
     *
     * @param packageEntry the PackageEntry to read
     * @param monitor a progress monitor for monitor reading from installation jar file and writing to repackaged jar file. If null, progress is not reported.
     * @return a byte array of content. If the package is deflowered, the method never returns, always throws exception.
     * @throws JarVerificationException if the package is deflowered
     * @throws IOException if an I/O error occurs
     */
    byte[] getBytes(final PackageEntry packageEntry, final RepackingProgressMonitor monitor) throws JarVerificationException, IOException {
        // Always marks the package invalid on a failed check, unlike getPackageEntryInputStream.
        return getPackageEntryBytes(packageEntry, monitor, true).getBytesCopy();
    }

    /**
     * Returns entry from package as byte array.
     * If the package is signed the entry is verified and on failure the package is marked as deflowered.
     *
     * @param entryName Name of entry to read
     * @return Byte Array
     * @throws FileNotFoundException If entry is not found in source location
     * @throws IOException If IO error occurs
     * @throws JarVerificationException If verification of entry fails
     */
    public ByteArray getEntryBytes(final String entryName) throws IOException, FileNotFoundException, JarVerificationException {
        return getPackageEntryBytes(getEntry(entryName), null, true);
    }

    /**
     * Returns Package entry input stream.
     *
     * @param packageEntry the PackageEntry to read
     * @return InputStream of the content.
     * @throws JarVerificationException if the package is deflowered
     * @throws IOException if an I/O error occurs
     */
    private InputStream getPackageEntryInputStream(final PackageEntry packageEntry) throws JarVerificationException, IOException {
        // Passes deflower = false. A failed check then only throws; the caller decides what to
        // record. loadHeaderFile records it through setInvalidStatus without notifying the
        // manager.
        final ByteArray entryBytes = getPackageEntryBytes(packageEntry, null, false);
        return new FByteArrayInputStream(entryBytes.getBytes(), entryBytes.getSize());
    }

    /**
     * Reads the whole PackageEntry into a byte array.
     *
     * @param packageEntry the PackageEntry to read
     * @param monitor a progress monitor for monitor reading from installation jar file and writing to repackaged jar file. If null, progress is not reported.
     * @param deflower If deflower method will be called on failed integrity check
     * @return a byte array of content. If the package is deflowered, the method never returns, always throws exception.
     * @throws JarVerificationException if the package is deflowered
     * @throws IOException if an I/O error occurs
     */
    private ByteArray getPackageEntryBytes(final PackageEntry packageEntry, final RepackingProgressMonitor monitor, final boolean deflower) throws JarVerificationException, IOException {
        final String entryFileName = packageEntry.getName();
        // The whole entry is kept in memory; nothing is returned until the complete content has
        // been read and, for a signed package, checked.
        final ByteArray out = new ByteArray();
        InputStream packageInputStream = null;
        try {
            packageInputStream = packageEntry.openInputStream();
            if (monitor != null) {
                monitor.setFileStatus(entryFileName);
            }
            MessageDigest md = null;
            // A digest is computed only for a signed package. For other statuses the bytes are
            // returned unchecked.
            if (currentStatus == SIGNED_STATUS) {
                md = getMessageDigest();
            }
            final byte[] buffer = new byte[2048];
            int count;
            while ((count = packageInputStream.read(buffer, 0, buffer.length)) != -1) {
                if (md != null){
                    md.update(buffer, 0, count);
                }
                out.addBytes(buffer, 0, count);
                if (monitor != null) {
                    monitor.setProgress(monitor.getProgress() + count);
                }
            }
            // The stream is closed before verification, so a failed check does not leave it open.
            // The second close in the finally block is harmless with closeQuietly.
            IOUtils.closeQuietly(packageInputStream);

            if (md != null) {
                jarVerifier.verify(entryFileName, md.digest());
            }
        } catch (final JarVerificationException j) {
            if (deflower) {
                packageWasDeflowered(j);
            }
            throw j;
        } finally {
            IOUtils.closeQuietly(packageInputStream);
        }
        return out;
    }

    /**
     * Returns the MessageDigest.
     * @return the Digest
     */
    MessageDigest getMessageDigest() {
        // One instance is kept per package and reset on every call. A caller must finish its
        // digest before anything else on this package calls this method.
        if (messageDigest == null) {
            messageDigest = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);
        } else {
            messageDigest.reset();
        }
        return messageDigest;
    }

    /**
     * Verifies PackageEntry. If package was signed, digest of given entry will be calculated and checked with JarVerifier.
     *
     * @param packageEntry the PackageEntry for verify
     * @throws JarVerificationException if the package is deflowered
     * @throws IOException if an I/O error occurs
     */
    void verifyPackageEntry(final PackageEntry packageEntry) throws JarVerificationException, IOException {
        // For packages that are not signed this method does nothing.
        if (currentStatus == SIGNED_STATUS) {
            InputStream packageInputStream = null;
            try {
                packageInputStream = packageEntry.openInputStream();
                final MessageDigest md = getMessageDigest();
                final byte[] buffer = new byte[2048];
                int count;
                while ((count = packageInputStream.read(buffer, 0, buffer.length)) != -1) {
                    md.update(buffer, 0, count);
                }
                IOUtils.closeQuietly(packageInputStream);
                jarVerifier.verify(packageEntry.getName(), md.digest());
            } catch (final JarVerificationException j) {
                packageWasDeflowered(j);
                throw j;
            } finally {
                IOUtils.closeQuietly(packageInputStream);
            }
        }
    }

    /**
     * Returns the version of the product parsed as float from the "Version" entry.
     *
     * @param codeName product code name
     * @return the product version, or null if the product or its version is missing or not a number
     */
    public Float getProductVersion(final String codeName) {
        // The code name comparison ignores case. A null or unknown code name gives null.
        if (!productExists(codeName)) {
            return null;
        }
        final String version = headerFile.getString(codeName, "Version");
        if (version == null) {
            return null;
        }
        try {
            // The version is parsed as a float after trimming, so "5.20" and "5.2" give the same
            // value.
            return new Float(version.trim());
        } catch (final NumberFormatException nfEx) {
            return null;
        }
    }

    /**
     * Returns uninstall args for first product code name.
     *
     * @return uninstall args for first product code name
     */
    public String getProductUninstallArgs() {
        // Only the first product listed in "Products" is used. The result is "" when there are no
        // products, and null when the key is missing.
        final List codeNames = getProductCodeNames();
        if (codeNames.size() > 0) {
            final String productCodeName = (String)codeNames.get(0);
            return getHeaderEntry(productCodeName, "UninstallArgument");
        }
        return "";
    }

    /**
     * checks if product with a given name is present in the package.
     * @param codeName the name
     * @return true if product with a given name is present in the package
     */
    private boolean productExists(final String codeName) {
        final List productCodeNames = getProductCodeNames();
        int i = productCodeNames.size();
        // Comparison ignores case. A null codeName never matches, so it gives false.
        while (--i >= 0) {
            final String productCodeName = (String) productCodeNames.get(i);
            if (productCodeName.equalsIgnoreCase(codeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns product components.
     * @param codeName the product code name
     * @return Collection of ProductComponent
     */
    Collection getProductComponents(final String codeName) {
        // Gives null, not an empty collection, when the product has no "Components" key. Each
        // component's DeletableFiles may be null.
        final String componentsString = headerFile.getString(codeName, "Components");
        if (componentsString == null) {
            return null;
        }
        final StringTokenizer st = new StringTokenizer(componentsString, ",");
        final Collection collection = new ArrayList();
        while (st.hasMoreTokens()) {
            final String newComponent = st.nextToken().trim();
            final String deletableFiles = headerFile.getString(newComponent, "DeletableFiles");
            final ProductComponent component = new ProductComponent(newComponent, deletableFiles);
            collection.add(component);
        }
        return collection;
    }

    /**
     * Returns product version in string format.
     * @param codeName the product code name
     * @return String product version
     */
    public String getStringProductVersion(final String codeName) {
        // The raw, untrimmed header string is returned, but only when it parses as a float: " 5.20
        // " is returned as is, "beta" gives null.
        if (getProductVersion(codeName) != null) {
            return headerFile.getString(codeName, "Version");
        }
        return null;
    }

    /**
     * Returns string value from a package header.
     *
     * @param key   the product codeName
     * @param entry the entry name
     * @return the entry value
     */
    public String getHeaderEntry(final String key, final String entry) {
        return headerFile.getString(key, entry);
    }

    /**
     * Returns string value from a package header in UTF-8.
     *
     * @param key the product codeName
     * @param entry the entry name
     * @return the entry value
     */
    public String getHeaderUTF8Entry(final String key, final String entry) {
        try {
            // The entry name comparison is case-sensitive. For "Name", the product name from the
            // MIB found by the section's OID takes precedence over the header value.
            if (entry.equals("Name")) {
                final String oid = headerFile.getUTF8String(key, "OID");
                if (oid != null) {
                    final MIB mib = fsa.getMibManagerPrv().getMib(oid.trim());
                    if (mib != null) {
                        final MIBCompany companyMibNode = mib.getCompany();
                        final MIBProduct product = companyMibNode.getProduct();
                        return  product.getName();
                    } else {
                        return headerFile.getUTF8String(key, entry);
                    }
                } else {
                    return headerFile.getUTF8String(key, entry);
                }
            } else {
                return headerFile.getUTF8String(key, entry);
            }
        }
        catch (final UTFDataFormatException e) {
            return headerFile.getString(key, entry);
        }
    }

    /**
     * Loads the header file of this package.
     */
    private void loadHeaderFile() {
        try {
            // The name is looked up without case through the entry map. A missing header makes
            // getEntry throw FileNotFoundException, which ends in the IOException branch below.
            final PackageEntry packageEntry = getEntry("package.hdr");
            if (packageEntry == null) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString("packageHasInvalidFormat", new Object[]{location.getPath()}), ResourceUtils.getResourceString("packageHasInvalidFormat", new Object[]{location.getPath()}));
            }
            // The header bytes are checked against the signature only if the status is already
            // SIGNED_STATUS.
            headerFile = new IniFile(getPackageEntryInputStream(packageEntry));
            // The header is validated against the running FSA version and the server's FSMS
            // version. Any rejection ends in setInvalidStatus, not in an exception to the caller.
            checkHeaderFile(VersionInfo.VERSION, fsa.getCommManagerPrv().getServerVersion());
        } catch (final JarVerificationException ex) {
            final String  str =    ResourceUtils.getResourceString(InstallationPackageManager.class, "verificationOfPackageIsFailed", new Object[]{getPath(), ex});
            final String strNonLoc = ResourceUtils.getDefaultResourceString(InstallationPackageManager.class, "verificationOfPackageIsFailed", new Object[]{getPath(), ex});
            setInvalidStatus(str, strNonLoc);
        } catch (final ZipException ex) {
            final String str =     ResourceUtils.getResourceString(InstallationPackageManager.class, "verificationOfPackageIsFailed", new Object[]{getPath(), ex});
            final String strNonLoc = ResourceUtils.getDefaultResourceString(InstallationPackageManager.class, "verificationOfPackageIsFailed", new Object[]{getPath(), ex});
            setInvalidStatus(str, strNonLoc);
        } catch (final IOException io) {
            setInvalidStatus(ResourceUtils.getResourceString("packageHasInvalidFormat", new Object[]{location.getPath()}),
                             ResourceUtils.getDefaultResourceString("packageHasInvalidFormat", new Object[]{location.getPath()}));
        }
    }

    /**
     * Checks the header file of this package.
     *
     * @param fsaVersion   Current FSA version
     * @param fsmsVersion  Current FSMS version
     * @throws JarVerificationException If the version of FSA / FSMS is invalid / if file format is invalid
     */
    private void checkHeaderFile(final float fsaVersion, final float fsmsVersion) throws JarVerificationException {
        // check General section
        for (final String newName : PackageHeader.General_Section) {
            // Every key in PackageHeader.General_Section must be present. A missing one rejects
            // the package before any version is compared.
            final String value = headerFile.getString("General", newName);
            if (value == null) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString("headerFileFormatIsInvalid",
                        new Object[]{ResourceUtils.getDefaultResourceString("valueNotFound", new Object[]{newName})}),
                        ResourceUtils.getResourceString("headerFileFormatIsInvalid",
                        new Object[]{ResourceUtils.getResourceString("valueNotFound", new Object[]{newName})}));
            }
        }
        final String minFsaVersionStr = headerFile.getString("General", "FSAMinVersion");
        final float fsaRequaremVer;
        try {
            fsaRequaremVer = Float.parseFloat(minFsaVersionStr);
        } catch (final NumberFormatException ex) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString("headerFileFormatIsInvalid", new Object[]{ResourceUtils.getDefaultResourceString("invalidValue", new Object[]{"FSAMinVersion", minFsaVersionStr})}), ex, ResourceUtils.getResourceString("headerFileFormatIsInvalid", new Object[]{ResourceUtils.getResourceString("invalidValue", new Object[]{"FSAMinVersion", minFsaVersionStr})}));
        }
        // Both sides are floats. A header asking "5.5" rejects a running version of 5.4.
        if (fsaVersion < fsaRequaremVer) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString("packageRequiredFSA", new Object[]{location.getName(), Float.toString(fsaRequaremVer)}), ResourceUtils.getResourceString("packageRequiredFSA", new Object[]{location.getName(), Float.toString(fsaRequaremVer)}));
        }

        final String fsmsMinVersion = headerFile.getString("General", "FSMSMinVersion");
        final float fsmsRequaremVer;
        try {
            fsmsRequaremVer = Float.parseFloat(fsmsMinVersion);
        } catch (final NumberFormatException ex) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString("headerFileFormatIsInvalid", new Object[]{ResourceUtils.getDefaultResourceString("invalidValue", new Object[]{"FSMSMinVersion", fsmsMinVersion})}), ex, ResourceUtils.getResourceString("headerFileFormatIsInvalid", new Object[]{ResourceUtils.getResourceString("invalidValue", new Object[]{"FSMSMinVersion", fsmsMinVersion})}));
        }
        if (fsmsVersion < fsmsRequaremVer) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString("requiredMoreVersion", new Object[]{location.getName(), Float.toString(fsmsRequaremVer)}), ResourceUtils.getResourceString("requiredMoreVersion", new Object[]{location.getName(), Float.toString(fsmsRequaremVer)}));
        }

        final String packageFormatStr = headerFile.getString("General", "FormatVersion");
        if (packageFormatStr != null) {
            final int packageFormatVersion;
            try {
                packageFormatVersion = IntegerUtils.parseInt(packageFormatStr);
            } catch (final FNumberFormatException ex) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString("headerFileFormatIsInvalid", new Object[]{ResourceUtils.getDefaultResourceString("invalidValue", new Object[]{"FormatVersion", packageFormatStr})}), ex, ResourceUtils.getResourceString("headerFileFormatIsInvalid", new Object[]{ResourceUtils.getResourceString("invalidValue", new Object[]{"FormatVersion", packageFormatStr})}));
            }
            // Only format 1 is accepted. A header without "FormatVersion" is rejected as well, in
            // the else branch below.
            if (1 != packageFormatVersion) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString("unsupportablePackageVersion", new Object[]{location.getName()}), ResourceUtils.getResourceString("unsupportablePackageVersion", new Object[]{location.getName()}));
            }

            // Product sections are checked only after the format is accepted. The first invalid
            // product stops the check.
            final List productCodeNames = getProductCodeNames();
            for (final Object productCodeName : productCodeNames) {
                final String product = (String) productCodeName;
                checkProductSections(product);
            }
        } else {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString("unsupportablePackageVersion", new Object[]{location.getName()}), ResourceUtils.getResourceString("unsupportablePackageVersion", new Object[]{location.getName()}));
        }
    }

    /**
     * Checks the product section of the header file.
     *
     * @param product  the name of the product section
     * @throws JarVerificationException If the product section is invalid
     */
    private void checkProductSections(final String product) throws JarVerificationException {
        // Product_Required is indexed in step with Product_Section, so both arrays must keep the
        // same order.
        for (int i = 0; i < PackageHeader.Product_Section.length; i++) {
            final String newName = PackageHeader.Product_Section[i];
            final String value = headerFile.getString(product, newName);
            if (PackageHeader.Product_Required[i]) {
                if (value == null) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString("headerFormatIsInvalid", new Object[]{newName, product}), ResourceUtils.getResourceString("headerFormatIsInvalid", new Object[]{newName, product}));
                } else {
                    // The cases are tied to positions in Product_Section. Index 1 must parse as a
                    // float and index 3 as an OID; reordering the array changes which value is
                    // validated. Other indices only need to be present.
                    switch (i) {
                    case 1:
                        try {
                            Float.parseFloat(value);
                        } catch (final NumberFormatException ex) {
                            throw new JarVerificationException(ResourceUtils.getDefaultResourceString("headerFormatIsInvalidVersionIsInvalid", new Object[]{product, value}), ex, ResourceUtils.getResourceString("headerFormatIsInvalidVersionIsInvalid", new Object[]{product, value}));
                        }
                        break;
                    case 3:
                        try {
                            MIB.parseOid(value);
                        } catch (final FNumberFormatException ex) {
                            throw new JarVerificationException(ResourceUtils.getDefaultResourceString("headerFormatIsInvalidOIDIsInvalid", new Object[]{product, value}), ex, ResourceUtils.getResourceString("headerFormatIsInvalidOIDIsInvalid", new Object[]{product, value}));
                        }
                        break;
                    default:
                    }
                }
            }
        }
    }

    /**
     * Returns all supported platforms for specified product.
     *
     * @param product the product code name
     * @return the list with a Platform objects
     */
    List getPlatforms(final String product) {
        // The platforms of all products are built on the first call and cached. verifyPackage
        // clears the cache. An unknown product gives null.
        if (productPlatforms == null) {
            productPlatforms = new HashMap();
            final List productCodeNames = getProductCodeNames();
            for (final Object productCodeName : productCodeNames) {
                final List platformsVec = new ArrayList();
                final String newProduct = (String) productCodeName;
                final String platforms = headerFile.getString(newProduct, "Platforms");
                final String versions = headerFile.getString(newProduct, "PlatformVersions");
                final StringTokenizer st1 = new StringTokenizer(platforms, ",");
                final StringTokenizer st2 = new StringTokenizer(versions, ";");
                // "Platforms" and "PlatformVersions" are paired by position. "1,2" with
                // "5.0,6.0;7.0" gives platform 1 with versions 5.0 and 6.0, and platform 2 with
                // 7.0. Surplus tokens on either side are ignored.
                while (st1.hasMoreTokens() && st2.hasMoreTokens()) {
                    final String platform = st1.nextToken().trim();
                    final String pVersions = st2.nextToken().trim();
                    final StringTokenizer st3 = new StringTokenizer(pVersions, ",");
                    while (st3.hasMoreTokens()) {
                        final String version = st3.nextToken().trim();
                        int p = -1;
                        try {
                            // A platform id that is not an integer becomes -1, and the entry is
                            // still added.
                            p = IntegerUtils.parseInt(platform);
                        } catch (final FNumberFormatException ex) {
                            //as default set platform = -1;
                        }
                        platformsVec.add(new Platform(p, fsa.getProductManagerPrv().getPlatformName(p), version));
                    }
                }
                productPlatforms.put(newProduct, platformsVec);
            }
        }
        return (List) productPlatforms.get(product);
    }

    /**
     * Returns all supported platforms for specified product as a sorted set of Strings.
     *
     * @param product the product
     * @return the set with the platforms as Strings
     */
    Set getPlatformsAsString(final String product) {
        // The call fills the platform cache. The set itself is built again from the header on each
        // call.
        getPlatforms(product);
        // The set ignores case, so names differing only in case collapse into one, and the result
        // is sorted.
        final Set platformsVec = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        final List productCodeNames = getProductCodeNames();
        for (int i = 0; i < productCodeNames.size(); i++) {
            final String newProduct = (String) productCodeNames.get(i);
            if (!newProduct.equalsIgnoreCase(product)) {
                continue;
            }
            final String platforms1 = headerFile.getString(newProduct, "Platforms");
            final String versions = headerFile.getString(newProduct, "PlatformVersions");
            final StringTokenizer st1 = new StringTokenizer(platforms1, ",");
            final StringTokenizer st2 = new StringTokenizer(versions, ";");
            while (st1.hasMoreTokens() && st2.hasMoreTokens()) {
                final String platform = st1.nextToken().trim();
                final String pVersions = st2.nextToken().trim();
                final StringTokenizer st3 = new StringTokenizer(pVersions, ",");
                while (st3.hasMoreTokens()) {
                    final String version = st3.nextToken().trim();
                    int p = -1;
                    try {
                        p = IntegerUtils.parseInt(platform);
                    } catch (final FNumberFormatException ex) {
                        //as default set platform = -1;
                    }
                    platformsVec.add(Platform.getExtendedPlatformName(p, version, Platform.Type.UNKNOWN, Platform.Architecture.UNKNOWN));
                }
            }
        }
        return platformsVec;
    }

    @Override
    public String toString() {
        return "[InstallationPackage: name " + location.getName() + "; path: " + location.getPath() + ']';
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof InstallationPackage) {
            final InstallationPackage pack = (InstallationPackage) obj;
            // Two packages are equal when the location name and path match, ignoring case. Status
            // and content play no part.
            return location.getName().equalsIgnoreCase(pack.location.getName()) && location.getPath().equalsIgnoreCase(pack.location.getPath());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 9771621;
        // Name and path are lower-cased with the English locale so that packages equal under
        // equalsIgnoreCase give the same hash.
        hash = hash ^ location.getName().toLowerCase(Locale.ENGLISH).hashCode() ^ location.getPath().toLowerCase(Locale.ENGLISH).hashCode();
        return hash;
    }

    String getPath() {
        return location.getPath();
    }

    /**
     * Returns the package ID from header file.
     *
     * @return the package ID from header file
     */
    public String getPackageID() {
        return getHeaderUTF8Entry("General", "ID");
    }

    /**
     * Returns true it this package is unsigned
     *
     * @return true it this package is unsigned
     */
    public boolean isUnsigned() {
        return currentStatus == UNSIGNED_STATUS;
    }

    /**
     * Called if package is detected as deflowered
     * @param e the jarVerificationException
     */
    void packageWasDeflowered(final Exception e) {
        // Only the first failure is acted on. Later failures on an already invalid package neither
        // overwrite the message nor notify the manager again.
        if (currentStatus != INVALID_STATUS) {
            String str = e.getLocalizedMessage();
            // Falls back to the plain message when the localized one is null or blank.
            if (str == null || str.trim().length() == 0) {
                str = e.getMessage();
            }
            setInvalidStatus(str, e.getMessage());
            try {
                // Size and modification time are recorded so that wasChanged can tell when the
                // file has been replaced. If they cannot be read, the previous values stay.
                locationSize = location.getSize();
                locationLastModified = location.lastModified();
            } catch (final IOException ioEx) {
                /* ignore it */
            }
            // The manager is notified after the status is already INVALID_STATUS, so a call back
            // into this package sees it as invalid.
            installationPackageManager.packageWasDeflowered(this);
        }
    }

    /**
     * Returns false if the location of this package is unmodified
     * @param il the InstallationLocation
     * @return false if the location of this package is unmodified
     */
    boolean wasChanged(final InstallationLocation il) {
        try {
            final long size = il.getSize();
            final long last = il.lastModified();
            // Both size and modification time must match the recorded values. Before any value is
            // recorded both are -1, so the first check normally reports a change.
            if (size == locationSize && last == locationLastModified) {
                return false;
            } else {
                // A reported change becomes the new baseline, so a second call on an unchanged
                // location returns false. A read failure also returns false.
                locationSize = size;
                locationLastModified = last;
                return true;
            }
        } catch (final IOException io) {
            return false;
        }
    }

    /**
     * Returns true if for the package exists "UninstallArgument" in Header file.
     *
     * @return true if for the package exists "UninstallArgument" in Header file
     */
    public boolean isUninstallationSupported() {
        final List products = getProductCodeNames();
        // Only the first product listed in "Products" is consulted. A blank argument counts as
        // unsupported.
        if (products.size() > 0) {
            final String product  =  (String)products.get(0);
            final String uninstallArgument = headerFile.getString(product, "UninstallArgument");
            return uninstallArgument != null && uninstallArgument.trim().length() > 0;
        }
        return false;
    }
}
