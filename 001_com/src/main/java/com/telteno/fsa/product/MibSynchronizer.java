/*
 * Copies MIB files and their companion resources from an installation package into local
 * directories and into remote package locations obtained from the comm manager. synchronizeFolders
 * walks the package entries and picks out serialized MIBs. For each one, isNeededUpdate compares
 * the packaged header with the remote and local copies. When the packaged MIB is newer, it is
 * written out, and updateComponent scans the package again for the images, XML editor files, jars
 * and string tables tied to that MIB's product OID. checkApiVersion is a separate static pass that
 * rejects MIBs needing a newer FSA version or build. Every copy sends one input to an array of
 * output streams, and a null slot in that array is skipped.
 */
package com.telteno.fsa.product;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBHeader;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.io.DataRetainingInputStream;
import com.telteno.common.io.FIOException;
import com.telteno.common.util.Pattern;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.VersionInfo;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.message.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.ZipException;

import org.apache.commons.io.IOUtils;

public final class MibSynchronizer {
    private static final String JAR_MIB_FOLDER = "fsa/extensions/mib/";
    private static final String JAR_MIB_IMAGE_FOLDER = JAR_MIB_FOLDER + "images/";
    private static final String MIB_EXT = ".mib.ser";
    private static final String SPLASH_SCREEN = "SplashScreen_";

    private final FsaPrivateApi fsa;
    /**
     * When true, each MIB written by synchronizeFolders is also loaded into the running MIB
     * manager.
     */
    private final boolean loadMIBs;

    private final String mibDir;
    private final String libDir;
    private final String mibXMLDir;
    private final String mibImageDir;

    /**
     * Each directory path gets a trailing File.separator so a file name can be appended directly;
     * libDir is the lib folder under the FSA home.
     */
    public MibSynchronizer(FsaPrivateApi fsa, boolean loadMIBs) {
	this.fsa = fsa;
	this.loadMIBs = loadMIBs;
	mibDir = fsa.getSessionManagerPrv().getProperty("fsa.mib.dir") + File.separator;
	mibImageDir = fsa.getSessionManagerPrv().getProperty("fsa.mib.dir.images") + File.separator;
	mibXMLDir = fsa.getSessionManagerPrv().getProperty("fsa.mib.dir.xmleditor") + File.separator;
	libDir = fsa.getSessionManagerPrv().getFSAHome() + "lib" + File.separator;
    }

    /**
     * IO failures propagate to the caller and end the loop, while a ClassNotFoundException while
     * reading the written MIB's header is only reported as a message, so the remaining entries are
     * still processed.
     */
    void synchronizeFolders(InstallationLocation pl, RepackingProgressMonitor monitor) throws ZipException, IOException {

	Enumeration files = pl.getEntries();

	while (files.hasMoreElements()) {
	    InputStream packagelocMibStream = null;
	    InputStream fileMibStream = null;
	    DataRetainingInputStream mibInputStream = null;
	    try {
		PackageEntry packageEntry = (PackageEntry) files.nextElement();
		String filePath = packageEntry.getName();
                // Takes the text after the last slash, so "a/b/x.mib.ser" gives "x.mib.ser"; a
                // name with no slash gives lastIndexOf -1 and is used whole.
                String fileName = filePath.substring(packageEntry.getName().lastIndexOf("/") + 1);

		// Only entries under the MIB folder whose lower-cased names end in .mib.ser, and which are
		// not under its images subfolder, are treated as MIBs.
		if (Pattern.matches(filePath, JAR_MIB_FOLDER + "*", false)
			&& fileName.toLowerCase(Locale.ENGLISH).endsWith(MIB_EXT)
			&& !Pattern.matches(filePath, JAR_MIB_IMAGE_FOLDER + "*", false)) {

		    if (monitor != null) {
			monitor.setFileStatus(fileName);
		    }

		    // The local and remote copies are both optional; a missing one leaves its stream null,
		    // which isNeededUpdate treats as absent.
		    if (new File(mibDir + fileName).exists()) {
			fileMibStream = new FileInputStream(mibDir + fileName);
		    }
                    // Strips the .mib.ser suffix by length, so "x.mib.ser" becomes the remote name
                    // "x".
                    String remoteName = fileName.substring(0, fileName.length() - MIB_EXT.length());
                    PackageLocation rpl = fsa.getCommManagerPrv().getPackageLocation(15, null, remoteName);

                    if (rpl.exists()) {
                        packagelocMibStream = rpl.openInputStream(160);
                    }

		    // read the original stream into a DataRetainingInputStream
		    //    so that it can be re-read in case copying
		    //    is required
		    mibInputStream = new DataRetainingInputStream(packageEntry.openInputStream());

		    // Compare versions

		    boolean update = isNeededUpdate(mibInputStream, packagelocMibStream, fileMibStream);

		    // Only the headers were needed from the old copies, so they are closed before any
		    // writing starts; the finally block closes them again quietly.
		    if (fileMibStream != null) {
			fileMibStream.close();
		    }
                    if (packagelocMibStream != null) {
                        packagelocMibStream.close();
                    }

		    if (update) {
			try {
			    // The local MIB file is only written if it doesn't exist yet.
			    FileOutputStream outputStream;

			    File file = new File(mibDir + fileName);
			    if (!file.exists()) {
                                file.getParentFile().mkdirs();
				outputStream = new FileOutputStream(mibDir + fileName);
			    } else {
				outputStream = null;
			    }

			    // copyMIBComponent first replays the bytes already consumed by the header read and
			    // then copies the rest, so the new local file (when one was created) and the
			    // remote location both receive the whole MIB; it closes every stream it is given.
			    copyMIBComponent(mibInputStream, new OutputStream[]{outputStream, fsa.getCommManagerPrv().getPackageLocation(15, null, remoteName).openOutputStream()});

			    // The header is read back from the local file, so when a local file already
			    // existed and was left untouched, this is that existing file's header.
			    MIBHeader mibHeader = MIB.loadHeader(new ObjectInputStream(new FileInputStream(mibDir + fileName)));

			    // The product OID from this header decides which companion files updateComponent
			    // copies.
			    updateComponent(getOIDExtensionName(mibHeader.getProductOIDString()), getSplashScreen(mibHeader.getProductOIDString()), mibHeader.getProductOIDString(), pl);

			    if (loadMIBs) {
				fsa.getMibManagerPrv().dynamicLoadMIB(mibDir + fileName);
			    }
			} catch (ClassNotFoundException ex) {
			    fsa.getMessageManagerPrv().addMessage("ProductRepacker", InstallationPackageManager.originalInstallationPackets, InstallationPackageManager.nonLocalizedOriginalInstallationPackets, ProductRepacker.class,
				    ResourceUtils.getResourceString(ProductRepacker.class, "internalErrorWithReason", new Object[]{ex}),
				    ResourceUtils.getDefaultResourceString(ProductRepacker.class, "internalErrorWithReason", new Object[]{ex}));
			}
		    }
		}
	    } finally {
		if (monitor != null) {
		    monitor.setFileStatus("");
		}
		IOUtils.closeQuietly(fileMibStream);
                IOUtils.closeQuietly(packagelocMibStream);
		IOUtils.closeQuietly(mibInputStream);
	    }
	}
    }

    /**
     * Determines whether or not a MIB file should be copied. The version
     * number is checked first; if it is equal, the revision number
     * is checked.
     * @param source
     * @param oldRemoteSource
     * @param oldSource
     * @return true if the package source needs to be copied, false otherwise.
     */
    private boolean isNeededUpdate(InputStream source, InputStream oldRemoteSource, InputStream oldSource) {

	try {

	    MIBHeader jarHeader = null;
            MIBHeader oldRemoteHeader = null;
	    MIBHeader oldMibHeader = null;

	    if (source != null) {
		jarHeader = MIB.loadHeader(new ObjectInputStream(source));
	    }
	    
	    if (oldRemoteSource != null) {
		oldRemoteHeader = MIB.loadHeader(new ObjectInputStream(oldRemoteSource));
	    }

	    if (oldSource != null) {
		oldMibHeader = MIB.loadHeader(new ObjectInputStream(oldSource));
	    }

	    // Without a packaged header there is nothing to copy.
	    if (jarHeader == null) {
		return false;
	    }

	    // Compared first against the remote MIB, then against the local one.

	    int jarMibVer = jarHeader.getVersionNumber();

	    // When either the remote or the local copy is missing, the result is true.
	    if (oldRemoteHeader == null || oldMibHeader == null) {
		return true;
	    }

            int oldRemoteVer = oldRemoteHeader.getVersionNumber();
            int oldMibVer = oldMibHeader.getVersionNumber();

	    // When the packaged version equals the remote version, only the revisions decide and the
	    // local copy is not consulted; packaged version 3 revision 2 against remote 3 revision 1
	    // gives true, and against remote 3 revision 2 gives false.
	    if (jarMibVer == oldRemoteVer) {
		if (jarHeader.getRevision() > oldRemoteHeader.getRevision()) {
		    return true;
		} else {
		    return false;
		}
	    }

	    if (jarMibVer > oldRemoteVer) {
		return true;
	    }
	    else if (jarMibVer == oldMibVer) {
		if (jarHeader.getRevision() > oldMibHeader.getRevision()) {
		    return true;
		} else {
		    return false;
		}
	    }
	    else if (jarMibVer > oldMibVer) {
		return true;
	    }
	    
	    return false;
	} catch (ClassNotFoundException ex) {
	    // Header load failures are reported to the installation packages message group and count
	    // as no update, so synchronizeFolders copies nothing for that entry.
	    fsa.getMessageManagerPrv().addMessage(ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP, new Message(Message.ERROR, ResourceUtils.getResourceString(ProductRepacker.class, "cannotLoadMIBStringTableError", new Object[]{ex}),
		    ResourceUtils.getDefaultResourceString(ProductRepacker.class, "cannotLoadMIBStringTableError", new Object[]{ex})));
	    return false;
	} catch (IOException ex) {
	    fsa.getMessageManagerPrv().addMessage(ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP, new Message(Message.ERROR, ResourceUtils.getResourceString(ProductRepacker.class, "cannotLoadMIB", new Object[]{ex}),
		    ResourceUtils.getDefaultResourceString(ProductRepacker.class, "cannotLoadMIB", new Object[]{ex})));
	    return false;
	}



    }

    /**
     * Expects productOID to start with MIBNode.ENTERPRISES_OID and drops that prefix plus the
     * separator character after it; the remainder gets the SplashScreen_ prefix and is
     * lower-cased, so a remainder "7.8" gives "splashscreen_7.8". An OID shorter than the prefix
     * throws StringIndexOutOfBoundsException.
     */
    public String getSplashScreen(String productOID) {

	String oidProduct = productOID.substring(MIBNode.ENTERPRISES_OID.length() + 1);
        StringBuilder sb = new StringBuilder(SPLASH_SCREEN.length()+oidProduct.length());
        sb.append(SPLASH_SCREEN).append(oidProduct);
	return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Uses the same prefix stripping as getSplashScreen, lower-cased but with no prefix added;
     * synchronizeFolders passes the result to updateComponent as companyName.
     */
    public String getOIDExtensionName(String productOID) {

	return productOID.substring(MIBNode.ENTERPRISES_OID.length() + 1).toLowerCase(
		Locale.ENGLISH);
    }

    /**
     * Scans every package entry by its last path segment and copies the ones tied to the product,
     * both locally and to a remote location: splash screens and images, XML editor files, jars
     * ending in companyName.jar, and string tables starting with companyName. An existing local
     * file is deleted first so that the packaged copy replaces it.
     */
    void updateComponent(String companyName, String splashScr, String productOID, InstallationLocation pl) throws ZipException, IOException {

	// Keeps everything up to and including the last dot, so "1.2.3.4.5.6.7.8" gives
	// "1.2.3.4.5.6.7.", which is then used as a file name prefix for images.
	String imageName = productOID.substring(0, productOID.lastIndexOf('.') + 1);
	String xmlExt = null;
	try {
	    // Skips six dot-separated parts and joins the next two, so "1.2.3.4.5.6.7.8" gives "7.8";
	    // an OID with fewer than eight parts leaves xmlExt null, which turns off the XML editor
	    // branch below.
	    StringTokenizer tok = new StringTokenizer(productOID, ".");
	    for (int i = 0; i < 6; i++) {
		tok.nextToken();
	    }
	    xmlExt = tok.nextToken() + "." + tok.nextToken();
	} catch (NoSuchElementException e) {
	}

	Enumeration files = pl.getEntries();
	while (files.hasMoreElements()) {
	    PackageEntry packageEntry = (PackageEntry) files.nextElement();
	    String fileName = packageEntry.getName().substring(packageEntry.getName().lastIndexOf("/") + 1);

	    // This check stands apart from the if/else-if chain below, so one entry can be copied here
	    // and also by one of the later branches.
	    if (Pattern.matches(fileName, splashScr + "*", false)
		    || Pattern.matches(fileName, imageName + "*", false)) {
		FileOutputStream outputStream;

                File file = new File(mibImageDir + fileName);
		// The delete clears the way for a new file; if the file still exists after it, the local
		// slot is null and only the remote location is written.
		file.delete();
                
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
		    outputStream = new FileOutputStream(file);
		} else {
		    outputStream = null;
		}
		
		copyMIBComponent(packageEntry, new OutputStream[]{outputStream, fsa.getCommManagerPrv().getPackageLocation(23, null, fileName).openOutputStream()});

	    }
	    // This branch tests the full entry path with a case-sensitive startsWith, while the other
	    // branches test only the file name.
	    if (packageEntry.getName().startsWith("FSA/Extensions/mib/xmleditor/") && xmlExt != null && fileName.startsWith(xmlExt)) {
		FileOutputStream outputStream;

		File file = new File(mibXMLDir + fileName);
		file.delete();

		if (!file.exists()) {
                    file.getParentFile().mkdirs();
		    outputStream = new FileOutputStream(file);
		} else {
		    outputStream = null;
		}
		
		copyMIBComponent(packageEntry, new OutputStream[]{outputStream, fsa.getCommManagerPrv().getPackageLocation(48, null, fileName).openOutputStream()});

	    } else if (Pattern.matches(fileName, "*" + companyName + ".jar", false)) {
		new File(libDir + fileName).delete();
		// The local jar is written only when no file remains after the delete; the remote copy is
		// written either way.
		copyMIBComponent(packageEntry, new OutputStream[]{!com.telteno.common.io.IOUtils.exists(libDir + fileName) ? new FileOutputStream(libDir + fileName) : null, fsa.getCommManagerPrv().getPackageLocation(14, null, fileName).openOutputStream()});

	    } else if (Pattern.matches(fileName, companyName + "*", false)
		    && fileName.toLowerCase(Locale.ENGLISH).endsWith(".stringtable")) {
		File file = new File(mibDir + fileName);
		file.delete();
		// Strips the .stringtable suffix by length, so "x1.stringtable" gives the remote name
		// "x1".
		String remoteName = fileName.substring(0, fileName.length() - ".stringtable".length());

		OutputStream[] outs = new OutputStream[2];
		if (!file.exists()) {

		    file.getParentFile().mkdirs();
		    outs[0] = new FileOutputStream(file);
		} else {
		    outs[0] = null;
		}

		PackageLocation location = fsa.getCommManagerPrv().getPackageLocation(37, null, remoteName);

		outs[1] = location.openOutputStream();


		copyMIBComponent(packageEntry, outs);
	    }
	}
    }

    /**
     * Sizes the buffer from the entry size: a size of 2000 gives a 2000-byte buffer, 100000 gives
     * the 65536 cap, and a size of zero or less gives 512; copyStream closes all outputs.
     */
    private void copyMIBComponent(PackageEntry packageEntry, OutputStream[] out) throws IOException {
	InputStream in = null;

	try {
	    in = packageEntry.openInputStream();
	    long len = packageEntry.getSize();
	    copyStream(in, out, new byte[(len > 0) ? (len < 65536 ? (int) len : 65536) : 512]);

	    in.close();
	} finally {
	    IOUtils.closeQuietly(in);
	}

    }

    /**
     * The header read in isNeededUpdate already consumed the start of the stream, so those
     * retained bytes go to every non-null output first. copyStreams then appends the rest, reusing
     * the same array as its read buffer, so each output gets the complete file. All streams are
     * closed quietly at the end.
     */
    private void copyMIBComponent(DataRetainingInputStream mibInputStream, OutputStream[] out) throws IOException {
	try {
	    byte[] bps = mibInputStream.getReadBytesBuffer();
	    for (OutputStream outputStream : out) {
		if (outputStream != null) {
		    outputStream.write(bps, 0, mibInputStream.getReadBytesCount());
		}
	    }
	    copyStreams(mibInputStream, out, bps);

	    mibInputStream.close();
	} finally {
	    IOUtils.closeQuietly(mibInputStream);
	    for (OutputStream anOut : out) {
		IOUtils.closeQuietly(anOut);
	    }
	}
    }

    /**
     * Writes each chunk to the outputs from last to first, skipping null slots, and then closes
     * them; the finally block closes them again quietly, so an exception partway through still
     * releases them.
     */
    private static void copyStreams(InputStream in, OutputStream[] out, byte[] buffer)
            throws IOException {

	try {
	    int bytesRead;
	    while ((bytesRead = in.read(buffer)) != -1) {
		int i = out.length;
		while (--i >= 0) {
		    OutputStream outputStream = out[i];
		    if (outputStream != null) {
			outputStream.write(buffer, 0, bytesRead);
		    }
		}

	    }
	    int i = out.length;
	    while (--i >= 0) {
		OutputStream outputStream = out[i];
		if (outputStream != null) {
		    outputStream.close();
		    
		}
	    }
	} finally {
	    int i = out.length;
	    while (--i >= 0) {
		IOUtils.closeQuietly(out[i]);
	    }
	}

    }

    /**
     * Does the same fan-out as copyStreams but in array order, and the read chunk size is the
     * length of the caller's buffer; close failures in the finally block are swallowed.
     */
    public void copyStream(InputStream in, OutputStream[] out, byte[] buffer)
            throws IOException {

	try {
	    int bytesRead;
	    while ((bytesRead = in.read(buffer)) != -1) {
		for (int i = 0; i < out.length; i++) {
		    if (out[i] != null) {
			out[i].write(buffer, 0, bytesRead);
		    }
		}

	    }
	    for (int i = 0; i < out.length; i++) {
		if (out[i] != null) {
		    out[i].close();
		}
	    }
	} finally {
	    for (int i = 0; i < out.length; i++) {
		if (out[i] != null) {
		    try {
			out[i].close();
		    } catch (IOException ex) {
		    }
		}
	    }
	}

    }

    /**
     * Checks the API version of all the provided mibs
     */
    static void checkApiVersion(InstallationLocation pl) throws IOException, MibSyncException {
	// Applies the same MIB entry filter as synchronizeFolders but reads only each header. An
	// unreadable header stops the whole check with an FIOException that names the entry path, and
	// an unknown class stops it with a MibSyncException.
	for (Enumeration files = pl.getEntries(); files.hasMoreElements();) {
	    InputStream mibInputStream = null;
	    try {
		PackageEntry packageEntry = (PackageEntry) files.nextElement();
		String filePath = packageEntry.getName();
		String fileName = filePath.substring(packageEntry.getName().lastIndexOf("/") + 1);

		if (Pattern.matches(filePath, JAR_MIB_FOLDER + "*", false)
			&& fileName.toLowerCase(Locale.ENGLISH).endsWith(MIB_EXT)
			&& !Pattern.matches(filePath, JAR_MIB_IMAGE_FOLDER + "*", false)) {

		    mibInputStream = packageEntry.openInputStream();
		    try {
			MIBHeader jarHeader = MIB.loadHeader(new ObjectInputStream(mibInputStream));
			mibInputStream.close();
			checkApiVersion(packageEntry, jarHeader);
		    } catch (ClassNotFoundException ex) {
			throw new MibSyncException(ResourceUtils.getDefaultResourceString(ProductRepacker.class, "cannotLoadMIBStringTableError", new Object[]{ex}),
                                ex,
				ResourceUtils.getResourceString(ProductRepacker.class, "cannotLoadMIBStringTableError", new Object[]{ex}));
		    } catch (IOException ex) {
			throw new FIOException(ResourceUtils.getDefaultResourceString("mibIsInvalid", new Object[]{filePath, ex}), ex,
				ResourceUtils.getResourceString("mibIsInvalid", new Object[]{filePath, ex}));
		    }
		}
	    } finally {
		IOUtils.closeQuietly(mibInputStream);
	    }
	}
    }

    /**
     * Loads the full MIB rather than only its header and returns its company's product as a
     * string; a read or class failure gives null, which callers turn into the generic extension
     * messages.
     */
    private static String getMIBName(PackageEntry packageEntry) {

	ObjectInputStream in = null;

	String name = null;

	try {
	    in = new ObjectInputStream(new BufferedInputStream(
		    packageEntry.openInputStream(), 8096));
	    MIB mib = MIB.loadMIB(in);
	    in.close();

	    name = mib.getName();
	    name = mib.getCompany().getProduct().toString();

	} catch (IOException io) {
	    return name;
	} catch (ClassNotFoundException cls) {
	    return name;
	} finally {
	    IOUtils.closeQuietly(in);
	}


	return name;
    }

    /**
     * A positive API version is compared with VersionInfo, and a higher version, or the same
     * version with a higher build, throws MibSyncException. A version of zero or less passes,
     * except for the two product OIDs listed below.
     */
    private static void checkApiVersion(PackageEntry packageEntry, MIBHeader header) throws MibSyncException {
	int fsaBuild = header.getFSABuild();
	float fsaVersion = header.getFSAVersion();

	if (fsaVersion > 0) {
	    if (fsaVersion > VersionInfo.VERSION) {
		String productName = getMIBName(packageEntry);
		// Float.toString of 2.1f is "2.1", which has length 3, so it becomes "2.10"; "2.25" is
		// left as it is.
		String version = Float.toString(fsaVersion);
		if (version.length() == 3) { // pad to two decimals
		    version += "0";
		}
		if (productName == null) {
		    throw new MibSyncException(ResourceUtils.getDefaultResourceString("requiredHigherVersionFSPMCExtensions", new Object[]{version}),
			    ResourceUtils.getResourceString("requiredHigherVersionFSPMCExtensions", new Object[]{version}));
		} else {
		    throw new MibSyncException(ResourceUtils.getDefaultResourceString("requiredHigherVersion", new Object[]{productName, version}),
			    ResourceUtils.getResourceString("requiredHigherVersion", new Object[]{productName, version}));
		}
	    } else if (fsaVersion == VersionInfo.VERSION && fsaBuild > VersionInfo.BUILD_NUMBER) {
		String productName = getMIBName(packageEntry);
		String version = Float.toString(fsaVersion);
		if (version.length() == 3) { // pad to two decimals
		    version += "0";
		}
		if (productName == null) {
		    throw new MibSyncException(ResourceUtils.getDefaultResourceString("requiredHigherBuildFSPMCExtensions", new Object[]{version, Integer.toString(fsaBuild)}),
			    ResourceUtils.getResourceString("requiredHigherBuildFSPMCExtensions", new Object[]{version, Integer.toString(fsaBuild)}));
		} else {
		    throw new MibSyncException(ResourceUtils.getDefaultResourceString("requiredHigherBuild", new Object[]{productName, version, Integer.toString(fsaBuild)}),
			    ResourceUtils.getResourceString("requiredHigherBuild", new Object[]{productName, version, Integer.toString(fsaBuild)}));
		}

	    }
	} else {
            String productOID = header.getProductOIDString();
            // MIBs without an API version are rejected for these product OIDs
            if (productOID.equals("1.3.6.1.4.1.6790.100") || productOID.equals("1.3.6.1.4.1.2213.30")) {
                String productName = getMIBName(packageEntry);
                if (productName == null) {
                    throw new MibSyncException(ResourceUtils.getDefaultResourceString("unsupportedVersionFSPMCExtensions"),
                            ResourceUtils.getResourceString("unsupportedVersionFSPMCExtensions"));
                } else {
                    throw new MibSyncException(ResourceUtils.getDefaultResourceString("unsupportedVersion", new Object[]{productName}),
                            ResourceUtils.getResourceString("unsupportedVersion", new Object[]{productName}));
                }
            }
        }
    }
}
