/*
 * Reconciles the serialized MIB files on local storage with the MIB packages in the communication
 * directory, along with each product's splash images, extension jar, XML view files and string
 * tables. update() lists both sides and loads the remote listings of the component types into
 * fields. It then sends each MIB to one of three resolvers: present on both sides, present only
 * locally, or present only remotely. Each MIB header's FSA API version is checked first; the error
 * handler module may answer delete or ignore, and ignored names are collected into the returned
 * set. Copies and deletes of a MIB always carry its components, matched by product OID, nothing is
 * written to the communication directory in read-only mode, and I/O failures are posted as
 * messages in the MIB message group rather than thrown.
 */
package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBHeader;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.io.DataRetainingInputStream;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Pattern;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.VersionInfo;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageManagerPrv;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Class that solves conflicts between MIBs when FSA goes into admin mode.
 * Solved conflicts are:
 * <ul>
 *  <li>MIB is newer on local storage (agent side) and its remote version
 *      must be replaced;
 *  <li>MIB is newer on remote storage (inside communication directory) and it must
 *      be updated in local storage;
 *  <li>MIB is absent on remote storage and must be uploaded;
 *  <li>MIB is absent on local storage and must be downloaded;
 * </ul>
 */
public final class MIBUpdater {
    /**
     * Suffix of serialized MIB files: local file names carry it and remote package names lack it,
     * so it is appended or stripped whenever a name crosses between the two sides.
     */
    private static final String MIB_EXTENSION = ".mib.ser";
    private static final String JAR_EXTENSION = ".jar";
    /**
     * String tables are stored locally as <name>.StringTable in the MIB folder but are uploaded
     * under the name without this suffix.
     */
    private static final String STRING_TABLE_EXTENSION = ".StringTable";
    private static final String XML_PRODUCT_VIEW_EXTENSION = ".xml";
    private static final String XML_PRODUCT_VIEW_STRINGS_EXTENSION = ".properties";
    private static final String SPLASH_SCREEN_NAME_PREFIX = "SplashScreen_";
    /**
     * Component type codes; each one indexes both localPaths and remoteTypes, so the two arrays
     * must keep this order.
     */
    private static final int MIB_TYPE = 0;
    private static final int MIB_IMAGE_TYPE = 1;
    private static final int JAR_TYPE = 2;
    private static final int STRING_TABLE_TYPE = 3;
    private static final int XML_GUI_DEF_TYPE = 4;
    /**
     * Results of isNeedUpdate, naming which side holds the older copy that must be overwritten.
     */
    private static final int NO_UPDATE_NEEDED = 0;
    private static final int NEED_LOCAL_UPDATE = 1;
    private static final int NEED_REMOTE_UPDATE = 2;

    /**
     * Product OIDs read once, when the class loads, from a resource list; a MIB whose header has
     * no API version and whose product OID is in this set is reported as using unsupported
     * extensions.
     */
    private static final Set<String> UNSUPPORTED_PRODUCT_OIDS =
                    ResourceUtils.getResourceAsSet("unsupported-product-oids.lst");

    private final FsaPrivateApi fsa;
    private final SessionManagerPrv sessionManager;
    private final CommManagerPrv commManager;
    private final MessageManagerPrv messageManager;
    /**
     * Local MIB folder path, always ending with the platform separator so that file names can be
     * appended directly.
     */
    private final String mibDir;
    /**
     * Product splash screens location on local storage.
     */
    public String mibImageDir;
    /**
     * Jar libraries location on local storage.
     */
    public String libDir;
    /**
     * XML product view definitions location on local storage.
     */
    public String xmlDefsDir;
    /**
     * Local folder for each component type, indexed by the type constants and filled in the
     * constructor; the copy and delete helpers build paths as localPaths[type] + name.
     */
    private final String[] localPaths = new String[5];
    /**
     * Remote directory types for: MIBs, splash screens, jars, string tables, product views.
     */
    private final int[] remoteTypes = {PackageTypes.MIB_FILE, PackageTypes.PRODUCT_IMAGE, PackageTypes.PRODUCT_EXTENSION_JAR, PackageTypes.MIB_STRING_TABLE, PackageTypes.PRODUCT_XML_VIEW_FILES};
    /**
     * Remote listings of the component types, null until updateAdminMode fills them; the download
     * and remote-delete helpers iterate these lists, so they must be set before any MIB is
     * resolved.
     */
    private List<PackageLocation> commdirImages = null;
    private List<PackageLocation> commdirXmlDefs = null;
    private List<PackageLocation> commdirStringTable = null;
    private List<PackageLocation> commdirJars = null;

    /**
     * Creates MIBUpdater.
     */
    public MIBUpdater (FsaPrivateApi fsa) {
        this.fsa = fsa;

        // The managers are fetched once and reused: the session manager supplies paths and
        // read-only mode, the comm manager supplies remote packages, and the message manager
        // receives error reports.
        sessionManager = fsa.getSessionManagerPrv();
        commManager = fsa.getCommManagerPrv();
        messageManager = fsa.getMessageManagerPrv();

        // The MIB folder comes from the fsa.mib.dir property; MIBs and string tables share it, so
        // both type slots get the same path.
        mibDir =  sessionManager.getProperty("fsa.mib.dir") + File.separator;
        localPaths[MIB_TYPE] = mibDir;
        localPaths[STRING_TABLE_TYPE] = mibDir;
        // The assignment inside the expression stores the path in the public field and in
        // localPaths at once; the field keeps the separators as read from the property, while the
        // localPaths slot is converted below.
        localPaths[MIB_IMAGE_TYPE] =
            (mibImageDir = sessionManager.getProperty("fsa.mib.dir.images") 
                         + File.separator);
        // Jars are kept in the lib folder under the FSA home returned by the session manager.
        localPaths[JAR_TYPE] =
            (libDir = sessionManager.getFSAHome() + "lib" + File.separator);
        localPaths[XML_GUI_DEF_TYPE] =
            (xmlDefsDir = sessionManager.getProperty("fsa.mib.dir.xmleditor")
                          + File.separator);
        // Convert '/' to the platform separator in these paths.
        localPaths[XML_GUI_DEF_TYPE] =
            localPaths[XML_GUI_DEF_TYPE].replace('/',File.separatorChar);
        // Only the image and XML slots are converted; the fields mibImageDir and xmlDefsDir keep
        // the unconverted text, and those fields are what is used when listing the two folders.
        localPaths[MIB_IMAGE_TYPE] =
            localPaths[MIB_IMAGE_TYPE].replace('/',File.separatorChar);

        // Each local folder is created if missing; File.mkdir creates only the last level and its
        // false result is ignored, so a missing parent leaves that folder absent and later
        // listings of it return null.
        for( String localPath : localPaths ) {
            File localPathFile = new File(localPath);
            localPathFile.mkdir();
        }
    }

    /**
     * Do the synchronizing between remote and local MIB.
     */
    Set<String> update() throws MibApiVersionException {
        // Collects the local file names, with the .mib.ser suffix, that the error handler asked to
        // ignore or that could not be deleted; only updateAdminMode and the resolvers it calls add
        // to it.
        Set<String> ignoreSet = new HashSet<String>();

        updateAdminMode(ignoreSet);

        // The set is returned even when the pass stopped early on an I/O error; in that case it
        // holds only the names added before the failure.
        return ignoreSet;
    }

    /**
     * Update MIBs and some additional files at administration mode.
     */
    private void updateAdminMode(Set<String> ignoreSet) throws MibApiVersionException {
        try {
            // localSet holds local file names, and remoteMap keys use the same .mib.ser form, so
            // the two sides can be compared by plain string equality.
            Set<String> localSet = new HashSet<String>();
            Map<String, PackageLocation> remoteMap = new HashMap<String, PackageLocation>();

            // File.list returns null when the folder is missing or unreadable; in that case no
            // local MIBs are considered.
            String[] files = new File(mibDir).list();
            if (files != null) {
                // The array is walked from its last entry down; the order does not affect the set
                // that is built.
                for (int i = files.length; --i >= 0; ) {
                    if (!files[i].endsWith(MIB_EXTENSION)) {
                        continue;
                    }
                    // A directory whose name ends with the suffix is skipped, so only
                    // non-directory entries are compared.
                    if (new File(mibDir + files[i]).isDirectory()) {
                        continue;
                    }
                    localSet.add(files[i]);
                }
            }

            // An IOException while listing remote MIBs aborts the whole pass and is reported at
            // the end of this method, whereas the component listings below fall back to empty
            // lists.
            Enumeration<PackageLocation> enumeration = commManager.enumeratePackages(remoteTypes[MIB_TYPE], null);
            while ( enumeration.hasMoreElements() ) {
                PackageLocation pl = enumeration.nextElement();
                // Remote package names lack the suffix, so it is appended: remote package A
                // matches local file A.mib.ser.
                String name = pl.getName() + MIB_EXTENSION;
                remoteMap.put(name, pl);
            }

            // let's read content to JAR, MIB images, etc.
            commdirImages = enumeratePackages(remoteTypes[MIB_IMAGE_TYPE]);
            commdirJars   = enumeratePackages(remoteTypes[JAR_TYPE]);
            commdirXmlDefs= enumeratePackages(remoteTypes[XML_GUI_DEF_TYPE]);
            commdirStringTable = enumeratePackages(remoteTypes[STRING_TABLE_TYPE]);

            // MIBs present on both sides are resolved by comparing headers; local-only MIBs go
            // through the upload path, and remote-only MIBs are downloaded in the second loop.
            for (String str : localSet) {
                if (remoteMap.get(str) != null) {
                    updateCrossingMIB(ignoreSet, str, remoteMap.get(str));
                } else {
                    checkMIBOnlyLocal(ignoreSet, str, null);
                }
            }

            for (Map.Entry<String, PackageLocation> entry : remoteMap.entrySet()) {
                String str = entry.getKey();
                PackageLocation pl = entry.getValue();
                // Names that also exist locally were already handled in the first loop, so they
                // are skipped here.
                if (!localSet.contains(str)) {
                    checkMIBOnlyRemote(pl, null);
                }
            }
        } catch (IOException ex) {
            // Only IOException reaches this handler; a MibApiVersionException thrown by the error
            // handler propagates to the caller of update.
            ErrorLog.log(ex);
            messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                new Message(Message.ERROR,
                            ex.getLocalizedMessage(), ex.getMessage()));
        }
    }

    /**
     * @return the action taken on an API version error, or null if none.
     */
    private ApiVersionErrorAction checkMIBOnlyLocal(Set<String> ignoreSet,
                                                    String name,
                                                    MIBHeader localHeader) throws MibApiVersionException {
        try {
            // The remote name drops the suffix, so local X.mib.ser is published as X.
            File localFile = new File(mibDir + name);
            String remoteName = name.substring(0,
                                               name.length() - MIB_EXTENSION.length() );
            // A header is passed in when the caller has already read it, which avoids reading the
            // file a second time.
            if (localHeader == null) {
                localHeader = loadMibHeader(localFile);
            }

            // The local copy is checked with remote=false, so any error is raised with a LOCAL_
            // kind.
            ApiVersionErrorAction result = checkApiVersion(localFile, null, localHeader,
                                                           remoteName, false);
            // The short OID is the product OID with the enterprises prefix and its following
            // separator removed, so <enterprises>.N.M becomes N.M; an OID shorter than that throws
            // StringIndexOutOfBoundsException.
            if (result == ApiVersionErrorAction.DELETE_MIB) {
                try {
                    String prodOID = localHeader.getProductOIDString();
                    String shortProdOID =
                        prodOID.substring( MIBNode.ENTERPRISES_OID.length() + 1 );

                    deleteLocalMIB(localFile, prodOID, shortProdOID);
                    return ApiVersionErrorAction.DELETE_MIB;
                } catch (IOException io) {
                    // A failed delete marks the name as ignored before rethrowing; this method's
                    // own IOException handler catches the rethrow, so the caller receives null
                    // rather than DELETE_MIB.
                    ignoreSet.add(name);
                    throw io;
                }
            } else if (result == ApiVersionErrorAction.IGNORE_MIB) {
                // An ignored MIB is added to the set and returned without being uploaded.
                ignoreSet.add(name);
                return ApiVersionErrorAction.IGNORE_MIB;
            }

            // In read-only mode nothing is uploaded and the method returns null, so the MIB stays
            // local only.
            if (!sessionManager.isReadOnlyMode()) {
                copyMIBFileToCommdir(name, remoteName);

                // The header is read again from the file after the upload, to get the product OID
                // for the component uploads.
                MIBHeader mibHeader = loadMibHeader(localFile);
                String prodOID = mibHeader.getProductOIDString();
                String shortProdOID =
                        prodOID.substring(MIBNode.ENTERPRISES_OID.length() + 1);

                // Images are matched by the full product OID, while jar, XML and string table
                // uploads use the short form.
                updateRemoteImages(prodOID);
                updateRemoteJAR(shortProdOID);
                updateRemoteXmlDefs(shortProdOID);
                updateRemoteStringTables(shortProdOID);
            }
            // null means the API check raised no error and the MIB was either uploaded or left
            // alone in read-only mode.
            return null;
        } catch (ClassNotFoundException ex) {
            // A ClassNotFoundException while deserializing the header is reported as an internal
            // error; the MIB is neither ignored nor deleted.
            ErrorLog.log(ex);
            messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                new Message( Message.ERROR,
                             ResourceUtils.getResourceString("internalError"),
                             ResourceUtils.getDefaultResourceString("internalError")));
            return null;
        } catch (IOException ex) {
            ErrorLog.log(ex);
            messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                      new Message(Message.ERROR, ex.getLocalizedMessage(), ex.getMessage()));
            return null;
        }
    }

    /**
     * Reads only the header of a serialized MIB file; the explicit close lets a close error
     * surface as IOException on success, and the finally closes quietly when reading failed.
     */
    private MIBHeader loadMibHeader(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            MIBHeader mibHeader = MIB.loadHeader(in);
            in.close();
            return mibHeader;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * @return the action taken on an API version error, or null if none.
     */
    private ApiVersionErrorAction checkMIBOnlyRemote(PackageLocation pl, MIBHeader remoteHeader) throws MibApiVersionException {
        // The DataRetainingInputStream keeps the bytes read through it, and the copy below writes
        // those bytes before the rest of the stream.
        DataRetainingInputStream remoteIn = null;
        OutputStream localOs = null;

        try {
            // The header is read only when the caller did not supply one; that stream is closed
            // and set to null, so the copy below opens a fresh stream from the start of the
            // package.
            if (remoteHeader == null) {
                remoteIn = new DataRetainingInputStream(pl.openInputStream(160));
                remoteHeader = MIB.loadHeader(new ObjectInputStream(remoteIn));
                IOUtils.closeQuietly(remoteIn);
                remoteIn = null;
            }

            // The remote copy is checked with remote=true, so any error is raised with a SERVER_
            // kind and the product name is read from the package.
            ApiVersionErrorAction result = checkApiVersion(null, pl, remoteHeader,
                                                           pl.getName(), true);
            // Outside read-only mode a remote MIB marked for deletion is removed together with its
            // components; DELETE_MIB is returned either way.
            if (result == ApiVersionErrorAction.DELETE_MIB) {
                if (!sessionManager.isReadOnlyMode()) {
                    String prodOID = remoteHeader.getProductOIDString();
                    String shortProdOID =
                        prodOID.substring(MIBNode.ENTERPRISES_OID.length() + 1);

                    deleteRemoteMIB(pl, prodOID, shortProdOID);
                }

                return ApiVersionErrorAction.DELETE_MIB;
            } else if (result == ApiVersionErrorAction.IGNORE_MIB) {
                return ApiVersionErrorAction.IGNORE_MIB;
            }

            // mkdirs creates missing parent folders here, unlike the single-level mkdir in the
            // constructor.
            new File(mibDir).mkdirs();
            new File(mibImageDir).mkdirs();

            if (remoteIn == null) {
                remoteIn = new DataRetainingInputStream(pl.openInputStream(160));
            }

            // The local file name is the package name with .mib.ser appended, the same form as the
            // keys built in updateAdminMode.
            String mibName = pl.getName() + MIB_EXTENSION;
            File mibFile = new File(mibDir + mibName);

            // Any old local copy is removed before the new file is written.
            com.telteno.common.io.IOUtils.deleteFile(mibFile);
            localOs = new FileOutputStream(mibFile);

            // Bytes already consumed by the retaining stream are written first; copyStream then
            // continues from the stream's current position, reusing the same buffer, so the file
            // receives the package content in order.
            byte[] bps = remoteIn.getReadBytesBuffer();
            localOs.write(bps, 0, remoteIn.getReadBytesCount());
            com.telteno.common.io.IOUtils.copyStream(remoteIn, localOs, bps);
            localOs.close();
            remoteIn.close();

            // Components are fetched only after the MIB file itself has been written; each helper
            // reports its own copy failures and moves on.
            String prodOID = remoteHeader.getProductOIDString();
            String shortProdOID =
                    prodOID.substring( MIBNode.ENTERPRISES_OID.length() + 1 );

            updateLocalImages(commdirImages, prodOID);
            updateLocalJAR(commdirJars, shortProdOID);
            updateLocalXmlDefs(commdirXmlDefs, shortProdOID);
            updateLocalStringTables(commdirStringTable, shortProdOID);
            // null means the MIB was downloaded together with its components.
            return null;
        } catch (ClassNotFoundException ex) {
            ErrorLog.log(ex);
            messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                      new Message( Message.ERROR,
                                                   ResourceUtils.getResourceString("internalError"),
                                                   ResourceUtils.getDefaultResourceString("internalError")));
            return null;
        } catch (IOException ex) {
            // This I/O failure is reported only as a message; the finally below closes both
            // streams whether or not the copy finished.
            messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                      new Message( Message.ERROR,
                                                   ResourceUtils.getResourceString("ioErrorWhileUpdatingMIBs",new Object[]{ex}),
                                                   ResourceUtils.getDefaultResourceString("ioErrorWhileUpdatingMIBs",new Object[]{ex})));
            return null;
        } finally {
            // closeQuietly accepts streams that are null or already closed above.
            IOUtils.closeQuietly(remoteIn);
            IOUtils.closeQuietly(localOs);
        }
    }

    /**
     * Resolves a MIB present both locally and remotely.
     */
    private void updateCrossingMIB(Set<String> ignoreSet,
                                   String name,
                                   PackageLocation pl) throws MibApiVersionException {
        MIBHeader remoteHeader;
        MIBHeader localHeader;
        File mibFile = new File(mibDir + name);
        int update;

        // Both headers are read first; if either cannot be read, the MIB is reported and skipped,
        // and its name is not added to the ignore set.
        try {
            remoteHeader = getMIBHeader(pl);
            localHeader = getMIBHeader(mibFile);
        } catch (ClassNotFoundException ex) {
            ErrorLog.log(ex);
            messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                      new Message(Message.ERROR,
                                                  ResourceUtils.getResourceString("internalError"),
                                                  ResourceUtils.getDefaultResourceString("internalError")));
            return;
        } catch (IOException ex) {
            messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                      new Message(Message.ERROR,
                                                  ResourceUtils.getResourceString("ioErrorWhileUpdatingMIBs",new Object[]{ex}),
                                                  ResourceUtils.getDefaultResourceString("ioErrorWhileUpdatingMIBs",new Object[]{ex})));
            return;
        }

        // isNeedUpdate names the side that holds the older copy.
        update = isNeedUpdate(remoteHeader, localHeader);

        // The remote copy is newer, so it is downloaded. If the handler ignores the remote copy,
        // the local copy stays in use and is checked too: it is deleted if the handler says so,
        // and it is added to the ignore set if ignored or if its deletion fails.
        if (update == NEED_LOCAL_UPDATE) {
            ApiVersionErrorAction result = checkMIBOnlyRemote(pl, remoteHeader);
            if (result == ApiVersionErrorAction.IGNORE_MIB) {
                ApiVersionErrorAction localResult = checkApiVersion(mibFile, null, 
                                                                  localHeader, name,
                                                                  false);
                if (localResult == ApiVersionErrorAction.DELETE_MIB) {
                    try {
                        String prodOID = localHeader.getProductOIDString();
                        String shortProdOID =
                            prodOID.substring(MIBNode.ENTERPRISES_OID.length() + 1);

                        deleteLocalMIB(mibFile, prodOID, shortProdOID);
                    } catch (IOException io) {
                        ignoreSet.add(name);
                    }
                } else if (localResult == ApiVersionErrorAction.IGNORE_MIB) {
                    ignoreSet.add(name);
                }
            } else if (result == ApiVersionErrorAction.DELETE_MIB) {
                if (!sessionManager.isReadOnlyMode()) {
                    try {
                        String prodOID = remoteHeader.getProductOIDString();
                        String shortProdOID =
                            prodOID.substring(MIBNode.ENTERPRISES_OID.length() + 1);

                        deleteRemoteMIB(pl, prodOID, shortProdOID);
                    } catch (IOException ignored) {}

                    checkMIBOnlyLocal(ignoreSet, name, localHeader);
                }
            }
        } else if (update == NEED_REMOTE_UPDATE) {
            if (!sessionManager.isReadOnlyMode()) {
                ApiVersionErrorAction result = checkMIBOnlyLocal(ignoreSet, name, 
                                                                 localHeader);
                // The local copy is ignored, so the remote copy is checked as well and deleted if
                // the handler says so, with any failed delete swallowed; the local file name, not
                // the package name, is passed for the error report.
                if (result == ApiVersionErrorAction.IGNORE_MIB) {
                    ApiVersionErrorAction remoteResult = checkApiVersion(null, pl,
                                                                         remoteHeader,
                                                                         name, true);
                    if (remoteResult == ApiVersionErrorAction.DELETE_MIB) {
                        try {
                            String prodOID = remoteHeader.getProductOIDString();
                            String shortProdOID =
                                prodOID.substring(MIBNode.ENTERPRISES_OID.length() + 1);

                            deleteRemoteMIB(pl, prodOID, shortProdOID);
                        } catch (IOException ignored) {}
                    }
                } else if (result == ApiVersionErrorAction.DELETE_MIB) {
                    checkMIBOnlyRemote(pl, remoteHeader);
                }
            }
        } else if (update == NO_UPDATE_NEEDED) {
            // Version and revision match, so no copy is made; only the local copy is checked,
            // because it is the one in use.
            ApiVersionErrorAction localResult = checkApiVersion(mibFile, null, 
                                                                localHeader, name,
                                                                false);
            if (localResult == ApiVersionErrorAction.IGNORE_MIB) {
                ignoreSet.add(name);
                return;
            } else if (localResult == ApiVersionErrorAction.DELETE_MIB) {
                try {
                    String prodOID = localHeader.getProductOIDString();
                    String shortProdOID =
                        prodOID.substring(MIBNode.ENTERPRISES_OID.length() + 1);

                    deleteLocalMIB(mibFile, prodOID, shortProdOID);
                    checkMIBOnlyRemote(pl, remoteHeader);
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Checks whether the MIB needs a newer FSA API or uses unsupported extensions.
     */
    private ApiVersionErrorAction checkApiVersion(File file, PackageLocation pl,
                                                  MIBHeader header, String name,
                                                  boolean remote) throws MibApiVersionException {
        // A positive FSA version in the header means the MIB declares the API it needs; zero or
        // less means it declares none.
        int fsaBuild = header.getFSABuild();
        float fsaVersion = header.getFSAVersion();
        // The MIB is too new when its version is above VersionInfo.VERSION, or equal to it with a
        // higher build, where equality is tested on the float bit patterns. Example: when running
        // 2.1 build 50, a MIB for 2.1 build 57 fails and a MIB for 2.0 build 90 passes.
        if (fsaVersion > 0.0f) {
            // check API build only if MIB API version equals to FSA API version.
            if (fsaVersion > VersionInfo.VERSION ||
                (Float.floatToIntBits(fsaVersion) ==
                 Float.floatToIntBits(VersionInfo.VERSION) && fsaBuild > VersionInfo.BUILD_NUMBER)) {
                // Builds the required version text: Float.toString(2.1f) gives 2.1, which is
                // padded to 2.10, and then the build is appended, so version 2.1 with build 57
                // gives 2.10.57; a build of 0 or less is left off.
                String needVersion = Float.toString(fsaVersion);
                // extend with zero: 2.1 => 2.10
                if (needVersion.length() == 3) {
                    needVersion += "0";
                }

                if (fsaBuild > 0) {
                    needVersion += '.' + Integer.toString(fsaBuild);
                }

                // The product name is read by loading the whole MIB from the file or the package;
                // it is null if that load fails.
                String productName;
                if (file == null) {
                    productName = getMIBName(pl);
                } else {
                    productName = getMIBName(file);
                }

                // remote selects the SERVER_ error kinds and otherwise the LOCAL_ kinds; the
                // handler's answer is returned as the action.
                if (remote) {
                    return updatingMIBError(new MibApiVersionException(MibApiVersionException.SERVER_MIB_NEWER_API_VERSION,
                        name, productName, needVersion));
                } else {
                    return updatingMIBError(new MibApiVersionException(MibApiVersionException.LOCAL_MIB_NEWER_API_VERSION,
                        name, productName, needVersion));
                }
            }
        } else {
            /* In this case, the MIB has no API version. */
            String productOID = header.getProductOIDString();
            // Only MIBs without an API version are checked against the unsupported list; versioned
            // MIBs never reach this test.
            if (UNSUPPORTED_PRODUCT_OIDS.contains(productOID)) {
                String productName;
                if (file == null) {
                    productName = getMIBName(pl);
                } else {
                    productName = getMIBName(file);
                }

                if (remote) {
                    // No required version is passed for this error kind.
                    return updatingMIBError(new MibApiVersionException(MibApiVersionException.SERVER_MIB_UNSUPPORTED_EXTENSIONS,
                        name, productName, null));
                } else {
                    return updatingMIBError(new MibApiVersionException(MibApiVersionException.LOCAL_MIB_UNSUPPORTED_EXTENSIONS,
                        name, productName, null));
                }
            }
        }

        // null means the MIB passed both checks and no handler decision was needed.
        return null;
    }

    /**
     * Reads the product name of the MIB in the given file.
     */
    private String getMIBName(File file) {
        // The entire MIB is loaded, not only its header, to reach the company's product name; any
        // I/O or class error is swallowed and null is returned.
        ObjectInputStream in = null;
        String name = null;

        try {
            in = new ObjectInputStream(
                            new BufferedInputStream(
                                new FileInputStream(file),
                                8096));
            MIB mib = MIB.loadMIB(in);
            in.close();

            name = mib.getCompany().getProduct().toString();
        } catch (IOException ignored) {
        } catch (ClassNotFoundException ignored) {
        } finally {
            IOUtils.closeQuietly(in);
        }

        return name;
    }

    /**
     * Reads the product name of the MIB at the given remote location.
     */
    private String getMIBName(PackageLocation pl) {
        // Works like the file overload but reads the package stream; an I/O or class error yields
        // null.
        ObjectInputStream in = null;
        String name = null;

        try {
            in = new ObjectInputStream(
                        new BufferedInputStream(pl.openInputStream(),
                                                8096));
            MIB mib = MIB.loadMIB(in);
            in.close();

            name = mib.getName();
            // The returned value is the company's product name, the same value the file overload
            // returns.
            name = mib.getCompany().getProduct().toString();
        } catch (IOException ignored) {
        } catch (ClassNotFoundException ignored) {
        } finally {
            IOUtils.closeQuietly(in);
        }

        return name;
    }

    /**
     * Passes the error to the MIB loading error handler module.
     */
    private ApiVersionErrorAction updatingMIBError(MibApiVersionException ex) throws MibApiVersionException {
        // The handler is a context module looked up by its id on every call, and the assertion
        // requires it to be registered. Callers act only on DELETE_MIB and IGNORE_MIB; any other
        // answer lets processing continue as if there were no error. The handler may throw
        // MibApiVersionException, which propagates out of update.
        MibLoadingErrorHandler mibLoadingErrorHandler =
            (MibLoadingErrorHandler) fsa.getContext().getModule(MibLoadingErrorHandler.MODULE_ID);
        AssertUtils.assertTrue(mibLoadingErrorHandler != null);

        return mibLoadingErrorHandler.handle(ex);
    }

    /**
     * Get MIB header for the given file.
     */
    private MIBHeader getMIBHeader(File mibFile) throws IOException, ClassNotFoundException {
        // The file stream is closed when the shared overload closes its ObjectInputStream.
        return getMIBHeader(new BufferedInputStream(new FileInputStream(mibFile), 160));
    }

    /**
     * Get MIB header for the given remote location.
     */
    private MIBHeader getMIBHeader(PackageLocation pl) throws IOException, ClassNotFoundException {
        return getMIBHeader(pl.openInputStream(160));
    }

    /**
     * Get MIB header from the given stream.
     */
    private MIBHeader getMIBHeader(InputStream input) throws IOException, ClassNotFoundException {
        // Closing the ObjectInputStream also closes the stream it wraps, so callers do not close
        // the source themselves.
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(input);
            return MIB.loadHeader(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The version number decides first and the revision only breaks ties. Example: remote version
     * 3 against local 2 gives NEED_LOCAL_UPDATE; both at version 3 with remote revision 10 and
     * local 12 gives NEED_REMOTE_UPDATE; equal versions and revisions give NO_UPDATE_NEEDED.
     */
    private int isNeedUpdate(MIBHeader remoteHeader, MIBHeader localHeader) {
        int remoteVersion = remoteHeader.getVersionNumber();
        int localVersion = localHeader.getVersionNumber();
        if (remoteVersion == localVersion) {
            long remoteRevision = remoteHeader.getRevision();
            long localRevision = localHeader.getRevision();
            if (remoteRevision > localRevision) {
                return NEED_LOCAL_UPDATE;
            } else if (remoteRevision < localRevision) {
                return NEED_REMOTE_UPDATE;
            } else {
                return NO_UPDATE_NEEDED;
            }
        } else if (remoteVersion > localVersion) {
            return NEED_LOCAL_UPDATE;
        } else {
            return NEED_REMOTE_UPDATE;
        }
    }

    /**
     * Get the splash screen for given product OID.
     * @param productOID String
     * @return String
     */
    public String getSplashScreen(String productOID) {
        // Expects a full product OID and strips the enterprises prefix and the separator after it,
        // so <enterprises>.7.2 yields splashscreen_7.2; an OID shorter than that throws
        // StringIndexOutOfBoundsException.
        String oidProduct = productOID.substring( MIBNode.ENTERPRISES_OID.length() + 1 );

        // prepare to creating of the new StringBuilder from:
        // SPLASH_SCREEN_NAME_PREFIX + oidProduct tokens
        StringBuilder sb = new StringBuilder(SPLASH_SCREEN_NAME_PREFIX.length() + oidProduct.length());
        sb.append(SPLASH_SCREEN_NAME_PREFIX).append(oidProduct);

        // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale.
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get packages of the given type from comm manager; empty list on I/O error.
     */
    private List<PackageLocation> enumeratePackages(int type) {
        try {
            // Collections.list copies the enumeration into a list so it can be iterated once per
            // MIB; any IOException yields an empty list, and that component type is then skipped
            // without a message.
            return Collections.list(commManager.enumeratePackages(type, null));
        } catch (IOException ignored) {
        }
        return Collections.emptyList();
    }

    /**
     * Downloads the product's images from the communication directory.
     */
    private void updateLocalImages(List<PackageLocation> commdirImages, String productOID) {
        // Remote names are lowercased before matching, so case is ignored against the lowercased
        // splash name; an image is taken if its name matches the splash name followed by '*' or
        // the full product OID followed by '*'.
        String splashScr = getSplashScreen(productOID).toLowerCase(Locale.ENGLISH);

        for (PackageLocation pl : commdirImages) {
            String remoteImageName = pl.getName().toLowerCase(Locale.ENGLISH);

            if (Pattern.matches(remoteImageName, splashScr + '*', false) ||
                Pattern.matches(remoteImageName, productOID + '*', false)) {
                try {
                    // The local file keeps the remote name in its original case; a failed copy is
                    // reported and the next image is still tried.
                    copyMIBImageToLocal(pl, pl.getName());
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateImage",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateImage",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Downloads the product's XML view definitions from the communication directory.
     */
    private void updateLocalXmlDefs(List<PackageLocation> commdirXMLDefs,
                                    String productOID) {
        // The view file must equal <short OID>.xml, ignoring case; string files are matched
        // against <short OID>*.properties.
        String xmlFileName = productOID + XML_PRODUCT_VIEW_EXTENSION;
        String propPattern = productOID + '*' + XML_PRODUCT_VIEW_STRINGS_EXTENSION;

        for (PackageLocation pl : commdirXMLDefs) {
            if (pl.getName().equalsIgnoreCase(xmlFileName) ||
                    Pattern.matches(pl.getName(), propPattern, false)) {
                try {
                    copyXMLDefToLocal(pl, pl.getName());
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateXMLDef",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateXMLDef",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * String tables are selected by a plain, case-sensitive prefix test on the short OID, and each
     * one is saved locally with .StringTable appended to the package name.
     */
    private void updateLocalStringTables(List<PackageLocation> commdirStringTable, String productOID) {
        for (PackageLocation pl : commdirStringTable) {
            if (pl.getName().startsWith(productOID)) {
                try {
                    copyStringTableToLocal(pl, pl.getName());
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateStringTable",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateStringTable",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Only a package named <short OID>.jar, ignoring case, is downloaded into the lib folder.
     */
    private void updateLocalJAR(List<PackageLocation> commdirJars,
                                String productOID) {
        String fileName = productOID + JAR_EXTENSION;

        for ( PackageLocation pl : commdirJars ) {
            if (pl.getName().equalsIgnoreCase(fileName)) {
                try {
                    copyJARToLocal(pl, pl.getName());
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateJar",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateJar",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Uploads local images of similar product OID or default images having
     * "SplashScreen_" prefix with similar product OID to the communication directory.
     */
    private void updateRemoteImages(String productOID) {
        // Unlike the download side, local image names are matched as listed, without lowercasing,
        // against the splash name and the product OID; a missing image folder means nothing is
        // uploaded.
        String splashScr = getSplashScreen(productOID).toLowerCase(Locale.ENGLISH);
        String[] flist = new File(mibImageDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (Pattern.matches(name, splashScr + '*', false) ||
                Pattern.matches(name, productOID + '*', false)) {
                try {
                    // Each upload keeps the local file name as the package name.
                    copyMIBImageToCommdir(name);
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateImage",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateImage",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Uploads the lib folder's <short OID>.jar, matched ignoring case; a missing folder means
     * nothing is uploaded.
     */
    private void updateRemoteJAR(String productOID) {
        String fileName = productOID + JAR_EXTENSION;
        String[] flist = new File(libDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (name.equalsIgnoreCase(fileName)) {
                try {
                    copyJARToCommdir(name);
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateJar",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateJar",new Object[]{ex})));
                }
            }
        }
    }

    private void updateRemoteStringTables(String productOID) {
        // Local string tables are <short OID>*.StringTable files in the MIB folder; the suffix is
        // cut off before upload, so 7.2_en.StringTable is published as 7.2_en.
        String stringTablePattern = productOID + '*' + STRING_TABLE_EXTENSION;
        String[] flist = new File(mibDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (Pattern.matches(name, stringTablePattern, false)) {
                try {
                    copyStringTableToCommdir(name.substring(0,
                                                            name.length() - STRING_TABLE_EXTENSION.length()));
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateStringTable",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateStringTable",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Uploads <short OID>.xml, matched ignoring case, and <short OID>*.properties from the XML
     * folder.
     */
    private void updateRemoteXmlDefs(String productOID) {
        String xmlFileName = productOID + XML_PRODUCT_VIEW_EXTENSION;
        String propPattern = productOID + '*' + XML_PRODUCT_VIEW_STRINGS_EXTENSION;
        String flist[] = new File(xmlDefsDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (name.equalsIgnoreCase(xmlFileName) ||
                    Pattern.matches(name, propPattern, false)) {
                try {
                    copyXMLDefToCommdir(name);
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotUpdateXMLDef",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotUpdateXMLDef",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Publishes the local file under the suffix-less name passed in by the caller.
     */
    private void copyMIBFileToCommdir(String mibName, String remoteName) throws IOException {
        copyMIBComponentToCommdir(MIB_TYPE, mibName, remoteName);
    }

    private void copyMIBImageToCommdir(String mibImageName) throws IOException {
        copyMIBComponentToCommdir(MIB_IMAGE_TYPE, mibImageName, mibImageName);
    }

    private void copyXMLDefToCommdir(String xmlDefName) throws IOException {
        copyMIBComponentToCommdir(XML_GUI_DEF_TYPE, xmlDefName, xmlDefName);
    }

    private void copyJARToCommdir(String jarName) throws IOException {
        copyMIBComponentToCommdir(JAR_TYPE, jarName, jarName);
    }

    /**
     * The local source name carries the .StringTable suffix, while the remote package name does
     * not.
     */
    private void copyStringTableToCommdir(String stName) throws IOException {
        copyMIBComponentToCommdir(STRING_TABLE_TYPE, stName + STRING_TABLE_EXTENSION, stName);
    }

    /**
     * Copy MIB component to remote communication directory.
     */
    private void copyMIBComponentToCommdir(int type, String src, String dstName) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // The remote target is taken from this type's remote directory and the destination
            // name; the local source is localPaths[type] + src, so callers pass names relative to
            // that folder.
            PackageLocation loc = commManager.getPackageLocation(remoteTypes[type], null, dstName);

            File file = new File(localPaths[type] + src);
            in = new FileInputStream(file);
            out = loc.openOutputStream();

            // The buffer size comes from getBufferLength for this file; the explicit closes let
            // close errors surface as IOException, and the finally closes quietly after any
            // earlier failure.
            com.telteno.common.io.IOUtils.copyStream(in, out, com.telteno.common.io.IOUtils.getBufferLength(file));
            in.close();
            out.close();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private void copyMIBImageToLocal(PackageLocation src, String mibImageName) throws IOException {
        copyMIBComponentToLocal(MIB_IMAGE_TYPE, src, mibImageName);
    }

    private void copyXMLDefToLocal(PackageLocation src, String xmlDefName) throws IOException {
        copyMIBComponentToLocal(XML_GUI_DEF_TYPE, src, xmlDefName);
    }

    private void copyJARToLocal(PackageLocation src, String jarName) throws IOException {
        copyMIBComponentToLocal(JAR_TYPE, src, jarName);
    }

    /**
     * The local file name gets .StringTable appended, the reverse of the upload naming.
     */
    private void copyStringTableToLocal(PackageLocation src, String stName) throws IOException {
        copyMIBComponentToLocal(STRING_TABLE_TYPE, src, stName + STRING_TABLE_EXTENSION);
    }

    /**
     * Copy MIB component to local storage.
     */
    private void copyMIBComponentToLocal(int type, PackageLocation loc, String dstName) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // The target is localPaths[type] + dstName; any old file is deleted first with its
            // boolean result ignored, and FileOutputStream then creates or truncates the file in
            // any case.
            File f = new File(localPaths[type] + dstName);
            f.delete();

            in = loc.openInputStream();
            out = new FileOutputStream(f);

            // Downloads use a fixed 65536-byte copy buffer.
            com.telteno.common.io.IOUtils.copyStream(in, out, 65536);
            in.close();
            out.close();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Delete remote MIB and all its components in the communication directory.
     */
    private void deleteRemoteMIB(PackageLocation pl, String prodOID, String shortProdOID) throws IOException {
        // The MIB package is deleted first, and an IOException there aborts before any component
        // is touched; component deletions work from the cached listings and report each failure
        // without stopping.
        pl.delete();

        deleteRemoteImages(commdirImages, prodOID);
        deleteRemoteJar(commdirJars, shortProdOID);
        deleteRemoteXmlDefs(commdirXmlDefs, shortProdOID);
        deleteRemoteStringTables(commdirStringTable, shortProdOID);
    }

    /**
     * Uses the same image matching as the download side: lowercased remote names against the
     * splash name plus '*' and the full OID plus '*'.
     */
    private void deleteRemoteImages(List<PackageLocation> commdirImages, String productOID) {
        String splashScr = getSplashScreen(productOID).toLowerCase(Locale.ENGLISH);

        for (PackageLocation pl : commdirImages) {
            String remoteImageName = pl.getName().toLowerCase(Locale.ENGLISH);

            if (Pattern.matches(remoteImageName, splashScr + '*', false) ||
                Pattern.matches(remoteImageName, productOID + '*', false)) {
                try {
                    pl.delete();
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotDeleteRemoteImage",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotDeleteRemoteImage",new Object[]{ex})));
                }
            }
        }
    }

    private void deleteRemoteXmlDefs(List<PackageLocation> commdirXmlDefs, String productOID) {
        String xmlFileName = productOID + XML_PRODUCT_VIEW_EXTENSION;
        String propPattern = productOID + '*' + XML_PRODUCT_VIEW_STRINGS_EXTENSION;

        for ( PackageLocation pl : commdirXmlDefs ) {
            String name = pl.getName();
            if (name.equalsIgnoreCase(xmlFileName) ||
                Pattern.matches(name, propPattern, false)) {
                try {
                    pl.delete();
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message( Message.ERROR,
                                                           ResourceUtils.getResourceString("cannotDeleteRemoteXMLDef",new Object[]{ex}),
                                                           ResourceUtils.getDefaultResourceString("cannotDeleteRemoteXMLDef",new Object[]{ex})));
                }
            }
        }
    }

    private void deleteRemoteStringTables(List<PackageLocation> commdirStringTable, String productOID) {
        // The pattern is <short OID>* with no suffix, because remote string tables are stored
        // without .StringTable.
        String stringTablePattern = productOID + '*';

        for ( PackageLocation pl : commdirStringTable ) {
            String name = pl.getName();
            if (Pattern.matches(name, stringTablePattern, false)) {
                try {
                    pl.delete();
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR, 
                                                          ResourceUtils.getResourceString("cannotDeleteRemoteStringTable",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotDeleteRemoteStringTable",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Deletes the remote <short OID>.jar, matched ignoring case.
     */
    private void deleteRemoteJar(List<PackageLocation> commdirJars, String productOID) {
        String fileName = productOID + JAR_EXTENSION;

        for ( PackageLocation pl : commdirJars) {
            if (pl.getName().equalsIgnoreCase(fileName)) {
                try {
                    pl.delete();
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                                              new Message(Message.ERROR,
                                                          ResourceUtils.getResourceString("cannotDeleteRemoteJar",new Object[]{ex}),
                                                          ResourceUtils.getDefaultResourceString("cannotDeleteRemoteJar",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Delete local MIB and all its components on local storage.
     */
    private void deleteLocalMIB(File localFile, String prodOID, String shortProdOID) throws IOException {
        // The MIB file is deleted first; an IOException here aborts before any component is
        // removed and reaches the caller, which then adds the name to the ignore set.
        com.telteno.common.io.IOUtils.deleteFile(localFile);

        deleteLocalImages(prodOID);
        deleteLocalJar(shortProdOID);
        deleteLocalXmlDefs(shortProdOID);
        deleteLocalStringTables(shortProdOID);
    }

    /**
     * Local names are lowercased before matching, unlike the upload side; matching files are
     * deleted through localPaths, which holds the separator-converted image path.
     */
    private void deleteLocalImages(String productOID) {
        String splashScr = getSplashScreen(productOID).toLowerCase(Locale.ENGLISH);
        String[] flist = new File(mibImageDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (Pattern.matches(name.toLowerCase(Locale.ENGLISH), splashScr + '*', false) ||
                Pattern.matches(name.toLowerCase(Locale.ENGLISH), productOID + '*', false)) {
                try {
                    com.telteno.common.io.IOUtils.deleteFile(localPaths[MIB_IMAGE_TYPE] + name);
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                        new Message(Message.ERROR,
                        ResourceUtils.getResourceString("cannotDeleteLocalImage",new Object[]{ex}),
                        ResourceUtils.getDefaultResourceString("cannotDeleteLocalImage",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Deletes lib/<short OID>.jar, matched ignoring case; a missing folder leaves nothing to
     * delete.
     */
    private void deleteLocalJar(String productOID) {
        String fileName = productOID + JAR_EXTENSION;
        String[] flist = new File(libDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (name.equalsIgnoreCase(fileName)) {
                try {
                    com.telteno.common.io.IOUtils.deleteFile(localPaths[JAR_TYPE] + name);
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                        new Message(Message.ERROR,
                        ResourceUtils.getResourceString("cannotDeleteLocalJar",new Object[]{ex}),
                        ResourceUtils.getDefaultResourceString("cannotDeleteLocalJar",new Object[]{ex})));
                }
            }
        }
    }

    /**
     * Removes <short OID>.xml and <short OID>*.properties from the XML folder; each failure is
     * reported and the loop continues.
     */
    private void deleteLocalXmlDefs(String productOID) {
        String xmlFileName = productOID + XML_PRODUCT_VIEW_EXTENSION;
        String propPattern = productOID + '*' + XML_PRODUCT_VIEW_STRINGS_EXTENSION;
        String[] flist = new File(xmlDefsDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (name.equalsIgnoreCase(xmlFileName) ||
                Pattern.matches(name, propPattern, false)) {
                try {
                    com.telteno.common.io.IOUtils.deleteFile(localPaths[XML_GUI_DEF_TYPE] + name);
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                        new Message(Message.ERROR,
                        ResourceUtils.getResourceString("cannotDeleteLocalXMLDef",new Object[]{ex}),
                        ResourceUtils.getDefaultResourceString("cannotDeleteLocalXMLDef",new Object[]{ex})));
                }
           }
        }
    }

    /**
     * Delete the product's string table files from local folder.
     */
    private void deleteLocalStringTables(String productOID) {
        // Matches only .StringTable files in the MIB folder, so the product's .mib.ser file does
        // not match this pattern.
        String stringTablePattern = productOID + '*' + STRING_TABLE_EXTENSION;
        String[] flist = new File(mibDir).list();

        if (flist == null) {
            return;
        }

        for (String name : flist) {
            if (Pattern.matches(name, stringTablePattern, false)) {
                try {
                    com.telteno.common.io.IOUtils.deleteFile(localPaths[STRING_TABLE_TYPE] + name);
                } catch (IOException ex) {
                    messageManager.addMessage(MIBManagerPrv.MIB_MESSAGE_GROUP,
                        new Message(Message.ERROR,
                        ResourceUtils.getResourceString("cannotDeleteLocalStringTable", new Object[]{ex}),
                        ResourceUtils.getDefaultResourceString("cannotDeleteLocalStringTable", new Object[]{ex})));
                }
            }
        }
    }
}
