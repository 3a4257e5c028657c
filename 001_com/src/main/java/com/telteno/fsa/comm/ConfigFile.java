/*
 * Loads and validates the communication-directory configuration, which is INI-style text read
 * through IniFile, either from the bundled commdir.cfg resource or from a caller's stream.
 * loadConfig first checks the Version section against VersionInfo and reads the Access and Dirs
 * sections into fields. It then builds the CommSubdir array from the Dir1..DirN keys, and last the
 * PackageType array from the Packages section, whose Params key sets the column order of each
 * TypeN row. Subdirectories must exist before package types are built, because each type row
 * points to a subdirectory by its one-based number. The parsed IniFile is kept so writeTo can pass
 * it back out, and the getters expose the parsed results.
 */
package com.telteno.fsa.comm;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * This class is used to parse the configuration file.
 *
 * @see ConfigFormatException
 */
public final class ConfigFile {
    /**
     * Section names looked up in the INI content; the key constants below are read from these
     * sections as noted at each use.
     */
    private static final String PackagesSection = "Packages";
    private static final String DirsSection = "Dirs";
    private static final String AccessSection = "Access";
    private static final String VersionSection = "Version";
    /**
     * Key names inside the sections; Dir is also used as a prefix followed by a one-based number,
     * giving Dir1, Dir2 and so on.
     */
    private static final String ParamsKey = "Params";
    private static final String DirKey = "Dir";
    private static final String AdminLockFileKey = "AdminLockFile";
    private static final String AdminLockTimeoutKey = "AdminLockTimeout";
    private static final String AdminLockUpdatePeriodKey = "AdminLockUpdatePeriod";
    private static final String LockFileKey = "LockFile";
    private static final String LockTimeoutKey = "LockTimeout";
    private static final String LockUpdatePeriodKey = "LockUpdatePeriod";
    private static final String LabelKey = "Label";
    private static final String TypeKey = "Type";
    private static final String AdminMajorVersionKey = "AdminMajorVersion";
    private static final String AdminMinorVersionKey = "AdminMinorVersion";
    private static final String AdminBuildNumberKey = "AdminBuildNumber";
    /**
     * Key of the explicit config version in the Version section; getConfigVersion counts package
     * types instead when this value is not a positive number.
     */
    private static final String ConfigVersion ="Version";
    /**
     * Keys of the Dirs section that name transaction and recovery files and directories; all
     * except TransactionOldDirLog must be present or loadConfig fails.
     */
    private static final String recoveryDir = "TransactionRecoveryDir";
    private static final String transactionDir = "TransactionDir";
    private static final String transactionNewFilesLog = "TransactionNewFileLog";
    private static final String recoveryOldDirsLogName = "TransactionOldDirLog";
	private static final String recoveryIgnore = "RecoveryIgnore";

    /**
     * Column names that may appear, in any order and any letter case, in the comma-separated
     * Params value of the Packages section; readPackageTypes maps each one to its position in a
     * TypeN row.
     */
    private static final String TypeIDParam = "TypeID";
    private static final String MethodParam = "Method";
    private static final String SubDirParam = "SubDir";
    private static final String ProvideNameParam = "ProvideName";
    private static final String NameParam = "Name";

    /**
     * Returns the comm dir config file contents present on the given platform.
     * @return the InputStream of the default config file contents.
     */
    public static InputStream getDefaultConfigContent() {
        // The resource lookup yields null when the file is not bundled, and that is turned into an
        // unchecked error here instead of being returned to callers.
        InputStream str = ResourceUtils.getResourceStream("commdir.cfg");
        if (str == null) {
            throw new RuntimeException("no commdir.cfg in the build");
        }
        return str;
    }

    /**
     * The content parser.
     */
    private IniFile ini = null;
    /**
     * Filled in by loadConfig and kept until overwritten, so a reload that fails part way can
     * leave a mix of old and new values.
     */
    private String adminLockFile;
    private String lockFile;
    private String accessLabel;
    /**
     * Subdirectories in config order: index i-1 holds the entry built from key Dir i.
     */
    private CommSubdir[] dirs;
    /**
     * Package types in config order: index i-1 holds the entry parsed from row Type i.
     */
    private PackageType[] types;
    private int adminLockTimeout;
    private int adminLockUpdatePeriod;
    private int lockTimeout;
    private int lockUpdatePeriod;
    /**
     * Transaction and recovery names from the Dirs section, stored exactly as read, without
     * trimming.
     */
    private String newFilesLog = null;
    private String oldDirsLogName = null;
    private String recoveryDirectoryName = null;
    private String transactionDirectoryName = null;
    private String ignoreFile = null;
    /**
     * Either the explicit Version value or the package-count fallback; see
     * getConfigVersion(IniFile).
     */
    private int configVersion;

    /**
     * Constructs the ConfigFile object and reads in the data
     * from the default config content. The configuration file loading stops on the
     * first error from readers.
     */
    public ConfigFile() {
        // The no-argument form declares no exceptions, so an IOException from reading the bundled
        // resource is rethrown unchecked; a missing resource already fails inside
        // getDefaultConfigContent.
        try {
            loadConfig(getDefaultConfigContent());
        } catch (java.io.IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Constructs the ConfigFile object and reads in the data
     * from the given stream. The configuration file loading stops on the
     * first error from readers.
     * @see #loadConfig
     * @param in the stream from which the comm dir config file configuration is read.
     */
    public ConfigFile(InputStream in) throws IOException {
        // Unlike the default constructor, read failures reach the caller as the checked exceptions
        // loadConfig declares.
        loadConfig(in);
    }


    /**
     * Configures the object with the data from the given stream.
     * The admin version read from the content is compared with the version
     * of this library and an UnsupportedVersionException is thrown if the
     * content requires a newer version.
     *
     * @param input the stream from which the config is read.
     */
    public void loadConfig(InputStream input) throws UnsupportedVersionException, ConfigFormatException, IOException {
        // Parsing happens in the IniFile constructor, so an IOException from the stream surfaces
        // here before any field of this object is changed.
        loadConfig(new IniFile(input, true));
    }

    /**
     * Loads every setting in a fixed order: version gate, Access presence checks, Dirs section,
     * numeric Access values, then subdirectories and package types. The order matters because
     * readDirs reads the trimmed lock and label fields, and readPackageTypes indexes into the dirs
     * array. Any RuntimeException raised along the way, such as one from a missing Packages Params
     * value, is rewrapped as a ConfigFormatException.
     */
    public void loadConfig(IniFile iniFile) throws UnsupportedVersionException, ConfigFormatException, IOException {
        // Assigned before any validation, so after a failed load writeTo still writes the rejected
        // content.
        ini = iniFile;
        try {
            // All three version keys are required; each missing one produces an invalidCommdirCfg
            // message wrapping undefinedField with the key and section names.
            String adminMajorVersionStr = iniFile.getString(VersionSection, AdminMajorVersionKey);
            String adminMinorVersionStr = iniFile.getString(VersionSection, AdminMinorVersionKey);
            String adminBuildNumberStr = iniFile.getString(VersionSection, AdminBuildNumberKey);
            if (adminMajorVersionStr == null) {
                // Each error carries its message twice, once from getDefaultResourceString and
                // once from getResourceString, built from the same keys and arguments; the final
                // catch passes getMessage and getLocalizedMessage in the same positions.
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {AdminMajorVersionKey, VersionSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {AdminMajorVersionKey, VersionSection})}));
            }
            if (adminMinorVersionStr == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {AdminMinorVersionKey, VersionSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {AdminMinorVersionKey, VersionSection})}));
            }
            if (adminBuildNumberStr == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {AdminBuildNumberKey, VersionSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {AdminBuildNumberKey, VersionSection})}));
            }
            // Major and minor are joined into one decimal number, so major 2 and minor 5 become
            // 2.5, which is then compared with VersionInfo.VERSION.
            float adminVersion;
            try {
                adminVersion = new Float(adminMajorVersionStr.trim() + '.'
                        + adminMinorVersionStr.trim()).floatValue();
            } catch (NumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidFSAVersion",
                        new Object[] {adminMajorVersionStr + '.' + adminMinorVersionStr})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidFSAVersion",
                        new Object[] {adminMajorVersionStr + '.' + adminMinorVersionStr})}));
            }
            int adminBuildNumber;
            try {
                // The build number only matters when the versions are equal, but it is parsed and
                // checked in every case.
                adminBuildNumber = IntegerUtils.parseInt(adminBuildNumberStr.trim());
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidField",
                        new Object[] {AdminBuildNumberKey, VersionSection, adminBuildNumberStr})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidField",
                        new Object[] {AdminBuildNumberKey, VersionSection, adminBuildNumberStr})}));
            }
            // A content version above the library's is rejected: content 2.6 against a library at
            // 2.5 throws UnsupportedVersionException, while content 2.4 is accepted whatever the
            // build numbers.
            if (VersionInfo.VERSION < adminVersion) {
                throw new UnsupportedVersionException(
                        ResourceUtils.getDefaultResourceString("versionTemplate",
                        new Object[] {adminMajorVersionStr.trim(), adminMinorVersionStr.trim(),
                        adminBuildNumberStr.trim()}),
                        ResourceUtils.getResourceString("versionTemplate",
                        new Object[] {adminMajorVersionStr.trim(), adminMinorVersionStr.trim(),
                        adminBuildNumberStr.trim()}));
            }
            // With equal versions the build number decides: content build 120 against library
            // build 100 is rejected, while build 100 or lower passes.
            if (VersionInfo.VERSION == adminVersion && VersionInfo.BUILD_NUMBER < adminBuildNumber) {
                throw new UnsupportedVersionException(
                        ResourceUtils.getDefaultResourceString("versionTemplate",
                        new Object[] {adminMajorVersionStr.trim(), adminMinorVersionStr.trim(),
                        adminBuildNumberStr.trim()}),
                        ResourceUtils.getResourceString("versionTemplate",
                        new Object[] {adminMajorVersionStr.trim(), adminMinorVersionStr.trim(),
                        adminBuildNumberStr.trim()}));
            }
            // Read only after the version gate, so content that needs a newer library never
            // reaches config-version or section parsing.
            configVersion = getConfigVersion(iniFile);
            // All seven Access values are read first, but only five get a presence check below; a
            // missing LockTimeout or LockUpdatePeriod instead fails with a NullPointerException at
            // trim, which the final catch turns into a ConfigFormatException.
            String adminLockFileStr = iniFile.getString(AccessSection, AdminLockFileKey);
            String adminLockTimeoutStr = iniFile.getString(AccessSection, AdminLockTimeoutKey);
            String adminLockUpdatePeriodStr = iniFile.getString(AccessSection, AdminLockUpdatePeriodKey);
            // This local variable hides the field of the same name; the field is set, trimmed,
            // further down.
            String accessLabel = iniFile.getString(AccessSection, LabelKey);
            String lockFileStr = iniFile.getString(AccessSection, LockFileKey);
            String lockTimeoutStr = iniFile.getString(AccessSection, LockTimeoutKey);
            String lockUpdatePeriodStr = iniFile.getString(AccessSection, LockUpdatePeriodKey);
            if (adminLockFileStr == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {AdminLockFileKey, AccessSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {AdminLockFileKey, AccessSection})}));
            }
            if (lockFileStr == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {LockFileKey, AccessSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {LockFileKey, AccessSection})}));
            }
            if (adminLockTimeoutStr == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {AdminLockTimeoutKey, AccessSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {AdminLockTimeoutKey, AccessSection})}));
            }
            if (adminLockUpdatePeriodStr == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {AdminLockUpdatePeriodKey, AccessSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {AdminLockUpdatePeriodKey, AccessSection})}));
            }
            if (accessLabel == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {LabelKey, AccessSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {LabelKey, AccessSection})}));
            }

            // Written straight into fields, so these values are updated even if a later check in
            // this method fails.
            recoveryDirectoryName = iniFile.getString(DirsSection, recoveryDir);
            transactionDirectoryName = iniFile.getString(DirsSection, transactionDir);
            newFilesLog = iniFile.getString(DirsSection, transactionNewFilesLog);
            // TransactionOldDirLog is the only value here with no presence check, so
            // getOldDirsLogName may return null.
            oldDirsLogName = iniFile.getString(DirsSection, recoveryOldDirsLogName);
			ignoreFile = iniFile.getString(DirsSection, recoveryIgnore);

            if (newFilesLog == null) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                        new Object[] {transactionNewFilesLog, DirsSection})}),
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("undefinedField",
                        new Object[] {transactionNewFilesLog, DirsSection})}));
            }

            if (recoveryDirectoryName == null) {
                throw new ConfigFormatException(
                                                ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                                                new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                                                new Object[] {recoveryDir, DirsSection})}),
                                                ResourceUtils.getResourceString("invalidCommdirCfg",
                                                new Object[] {ResourceUtils.getResourceString("undefinedField",
                                                new Object[] {recoveryDir, DirsSection})}));
            }

            if (transactionDirectoryName == null) {
                throw new ConfigFormatException(
                                                ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                                                new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                                                new Object[] {transactionDir, DirsSection})}),
                                                ResourceUtils.getResourceString("invalidCommdirCfg",
                                                new Object[] {ResourceUtils.getResourceString("undefinedField",
                                                new Object[] {transactionDir, DirsSection})}));
            }

            if (ignoreFile == null) {
                throw new ConfigFormatException(
                                                ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                                                new Object[] {ResourceUtils.getDefaultResourceString("undefinedField",
                                                new Object[] {recoveryIgnore, DirsSection})}),
                                                ResourceUtils.getResourceString("invalidCommdirCfg",
                                                new Object[] {ResourceUtils.getResourceString("undefinedField",
                                                new Object[] {recoveryIgnore, DirsSection})}));
            }
            // These trimmed fields must be set before readDirs runs, because it copies lockFile
            // and accessLabel into every CommSubdir.
            this.adminLockFile = adminLockFileStr.trim();
            this.lockFile = lockFileStr.trim();
            this.accessLabel = accessLabel.trim();
            // Each numeric Access value is trimmed and parsed by IntegerUtils; on a format failure
            // the message shows the original untrimmed text in invalidField.
            try {
                adminLockTimeout = IntegerUtils.parseInt(adminLockTimeoutStr.trim());
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidField",
                        new Object[] {AdminLockTimeoutKey, AccessSection, adminLockTimeoutStr})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidField",
                        new Object[] {AdminLockTimeoutKey, AccessSection, adminLockTimeoutStr})}));
            }
            try {
                lockTimeout = IntegerUtils.parseInt(lockTimeoutStr.trim());
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidField",
                        new Object[] {LockTimeoutKey, AccessSection, lockTimeoutStr})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidField",
                        new Object[] {LockTimeoutKey, AccessSection, lockTimeoutStr})}));
            }
            try {
                adminLockUpdatePeriod = IntegerUtils.parseInt(adminLockUpdatePeriodStr.trim());
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidField",
                        new Object[] {AdminLockUpdatePeriodKey, AccessSection, adminLockUpdatePeriodStr})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidField",
                        new Object[] {AdminLockUpdatePeriodKey, AccessSection, adminLockUpdatePeriodStr})}));
            }
            try {
                lockUpdatePeriod = IntegerUtils.parseInt(lockUpdatePeriodStr.trim());
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidField",
                        new Object[] {LockUpdatePeriodKey, AccessSection, lockUpdatePeriodStr})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidField",
                        new Object[] {LockUpdatePeriodKey, AccessSection, lockUpdatePeriodStr})}));
            }
            // The order is required: readDirs uses the lockTimeout and lockUpdatePeriod parsed
            // just above, and readPackageTypes resolves SubDir numbers against the dirs array that
            // readDirs builds.
            readDirs(iniFile);
            readPackageTypes(iniFile);
        } catch (RuntimeException ex) {
            // Turns any unchecked failure, such as a NullPointerException from a missing value or
            // an index error in a type row, into a format error that keeps the original as its
            // cause.
            throw new ConfigFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
        }
    }


    /**
     * Parses the Packages section. The Params value fixes which column of each TypeN row holds
     * which field, and then every row from Type1 on is split and turned into a PackageType. For
     * example, with Params 'TypeID, Method, SubDir, ProvideName, Name' and Type1 '7,2,1,0,Inbox',
     * the type gets id 7, method 2, the first subdirectory, provideName 0 and name Inbox.
     */
    private void readPackageTypes(IniFile iniFile) throws ConfigFormatException {
        // Column positions of the five known fields; -1 means the Params list did not name that
        // field.
        int typeIDInd = -1;
        int methodInd = -1;
        int subDirInd = -1;
        int provideNameInd = -1;
        int nameInd = -1;

        // Every column is counted, known or not, so an unknown name still takes a position and
        // shifts the ones after it; if a name repeats, the later position wins.
        int paramNum = 0;
        // A missing Params value reaches StringTokenizer as null, which throws a
        // NullPointerException that loadConfig rewraps.
        String params = iniFile.getString(PackagesSection, ParamsKey);
        StringTokenizer st = new StringTokenizer(params, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.equalsIgnoreCase(TypeIDParam)) {
                typeIDInd = paramNum;
            } else if (token.equalsIgnoreCase(MethodParam)) {
                methodInd = paramNum;
            } else if (token.equalsIgnoreCase(SubDirParam)) {
                subDirInd = paramNum;
            } else if (token.equalsIgnoreCase(ProvideNameParam)) {
                provideNameInd = paramNum;
            } else if (token.equalsIgnoreCase(NameParam)) {
                nameInd = paramNum;
            }
            paramNum++;
        }

        // All five columns must be named in Params; each missing one is reported through
        // noParameter with the column name.
        if (typeIDInd == -1) {
            throw new ConfigFormatException(
                    ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getDefaultResourceString("noParameter",
                    new Object[] {TypeIDParam})}),
                    ResourceUtils.getResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getResourceString("noParameter",
                    new Object[] {TypeIDParam})}));
        }
        if (methodInd == -1) {
            throw new ConfigFormatException(
                    ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getDefaultResourceString("noParameter",
                    new Object[] {MethodParam})}),
                    ResourceUtils.getResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getResourceString("noParameter",
                    new Object[] {MethodParam})}));
        }
        if (subDirInd == -1) {
            throw new ConfigFormatException(
                    ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getDefaultResourceString("noParameter",
                    new Object[] {SubDirParam})}),
                    ResourceUtils.getResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getResourceString("noParameter",
                    new Object[] {SubDirParam})}));
        }
        if (provideNameInd == -1) {
            throw new ConfigFormatException(
                    ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getDefaultResourceString("noParameter",
                    new Object[] {ProvideNameParam})}),
                    ResourceUtils.getResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getResourceString("noParameter",
                    new Object[] {ProvideNameParam})}));
        }
        if (nameInd == -1) {
            throw new ConfigFormatException(
                    ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getDefaultResourceString("noParameter",
                    new Object[] {NameParam})}),
                    ResourceUtils.getResourceString("invalidCommdirCfg",
                    new Object[] {ResourceUtils.getResourceString("noParameter",
                    new Object[] {NameParam})}));
        }

        // Only consecutive rows starting at Type1 are counted, so a gap ends the list.
        int typeNum = countTypeNumber(iniFile);
        types = new PackageType[typeNum];
        for (int i = 1; i <= typeNum; i++) {
            String type = iniFile.getString(PackagesSection, "Type" + Integer.toString(i));
            // Sized by the Params column count; any columns a row leaves out stay null.
            String[] typeParams = new String[paramNum];
            // Delimiters are returned as tokens so that an empty field, seen as a ',' where a
            // value is expected, can be told apart from a filled one.
            st = new StringTokenizer(type, ",", true);
            for (int j = 0; j < typeParams.length && st.hasMoreTokens(); j++) {
                try {
                    String token = st.nextToken().trim();
                    // A ',' in value position means the field was empty. For '7,2,,0,Inbox', the
                    // token at column 2 is the second ',', so column 2 becomes null and the next
                    // loop step reads '0' into column 3.
                    if (token.equals(",")) {
                        typeParams[j] = null;
                        typeParams[j + 1] = null;
                        // This "," already ended the empty field, so no separator follows it.
                        continue;
                    } else {
                        typeParams[j] = token;
                    }
                } catch (java.util.NoSuchElementException ex) {
                    // Running out of tokens is tolerated only on the last column, which is then
                    // left null; on any earlier column the exception propagates and loadConfig
                    // rewraps it.
                    if (j < typeParams.length - 1) {
                        throw ex;
                    }
                    typeParams[j] = null;
                }
                // After a value, the separator that follows it is consumed; at the end of a row
                // there is none, and that case is ignored.
                try {
                    st.nextToken(); // skip a ","
                } catch (java.util.NoSuchElementException ex) { }
            }
            int id;
            try {
                // TypeID, Method, SubDir and ProvideName must all be integers; a failure names the
                // row number and the offending text.
                id = IntegerUtils.parseInt(typeParams[typeIDInd]);
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidPackageTypeIDFormat",
                        new Object[] {Integer.toString(i), typeParams[typeIDInd]})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidPackageTypeIDFormat",
                        new Object[] {Integer.toString(i), typeParams[typeIDInd]})}));
            }
            int method;
            try {
                method = IntegerUtils.parseInt(typeParams[methodInd]);
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidMethodFormat",
                        new Object[] {Integer.toString(i), typeParams[methodInd]})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidMethodFormat",
                        new Object[] {Integer.toString(i), typeParams[methodInd]})}));
            }
            int subDirIndex;
            try {
                subDirIndex = IntegerUtils.parseInt(typeParams[subDirInd]);
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidSubdirIndexFormat",
                        new Object[] {Integer.toString(i), typeParams[subDirInd]})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidSubdirIndexFormat",
                        new Object[] {Integer.toString(i), typeParams[subDirInd]})}));
            }
            CommSubdir subdir;
            try {
                // The index given in the config file is greater by one.
                subdir = dirs[subDirIndex - 1];
            } catch (IndexOutOfBoundsException ex) {
                // A SubDir of 0, or one above the number of Dir keys, falls outside the array and
                // is reported as invalidSubdirIndex; with Dir1..Dir3 defined, only SubDir values 1
                // to 3 are valid.
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidSubdirIndex",
                        new Object[] {Integer.toString(i), typeParams[subDirInd]})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidSubdirIndex",
                        new Object[] {Integer.toString(i), typeParams[subDirInd]})}));
            }
            int provideName;
            try {
                provideName = IntegerUtils.parseInt(typeParams[provideNameInd]);
            } catch (com.telteno.common.lang.FNumberFormatException ex) {
                throw new ConfigFormatException(
                        ResourceUtils.getDefaultResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getDefaultResourceString("invalidProvideNameFormat",
                        new Object[] {Integer.toString(i), typeParams[provideNameInd]})}),
                        ex,
                        ResourceUtils.getResourceString("invalidCommdirCfg",
                        new Object[] {ResourceUtils.getResourceString("invalidProvideNameFormat",
                        new Object[] {Integer.toString(i), typeParams[provideNameInd]})}));
            }
            // The name is kept as text and is null when its field was empty.
            types[i - 1] = new PackageType(id, method, subdir, provideName, typeParams[nameInd]);
        }
    }

    /**
     * Probes Type1, Type2 and so on until a key is missing; with Type1, Type2 and Type4 defined,
     * the count is 2.
     */
    private int countTypeNumber(IniFile iniFile) {
        int typeNum = 0;
        String type = iniFile.getString(PackagesSection, "Type1");
        while (type != null) {
            typeNum++;
            type = iniFile.getString(PackagesSection, "Type" + Integer.toString(typeNum + 1));
        }
        return typeNum;
    }

    /**
     * Builds subdirectories from the last Dir key down to Dir1, giving each its one-based number
     * and the lock settings already loaded into fields.
     */
    private void readDirs(IniFile iniFile) {
        int dirsNum = countDirs(iniFile);
        dirs = new CommSubdir[dirsNum];
        for (int i = dirsNum; i > 0; i--) {
            // Both slash styles are mapped to the platform separator, so 'in\sub/x' becomes
            // 'in/sub/x' on a system that uses '/'.
            String dirName = iniFile.getString(DirsSection, DirKey+i).trim();
            dirName = dirName.replace('\\', File.separatorChar);
            dirName = dirName.replace('/', File.separatorChar);
            if (dirName.length() == 1 && equals(File.separator)) {
                dirName = File.separator;
            }
            // The one-based i is passed on, matching the SubDir numbers that package-type rows
            // refer to.
            dirs[i - 1] = new CommSubdir(dirName, accessLabel, lockFile, i, lockTimeout, lockUpdatePeriod);
        }
    }

    /**
     * Uses the same probing as countTypeNumber, over Dir1, Dir2 and onward in the Dirs section.
     */
    private int countDirs(IniFile iniFile) {
        int dirNum = 0;
        String dir = iniFile.getString(DirsSection, "Dir1");
        while (dir != null) {
            dirNum++;
            dir = iniFile.getString(DirsSection, "Dir" + Integer.toString(dirNum + 1));
        }
        return dirNum;
    }
    /**
     * Gets configVersion.
     * @return configVersion.
     */
    public int getConfigVersion() {
        return configVersion;
    }

    /**
     * configVersion of ini file.
     * @return configVersion of iniFile.
     */
    public int getConfigVersion(IniFile ini) {
        // For backward compa it fallbacks
        // to the previous method of version count using PackageTypes.

        try {
            // A positive Version value wins; zero, a negative value or a non-numeric value falls
            // back to counting package types.
            int version = ini.getInt(VersionSection, ConfigVersion);
            if (version > 0) {
                return version;
            }
        } catch (NumberFormatException nfi) {
            // ignore and jump to backward compa
        }
        // The fallback never returns less than 25 because it only counts further consecutive rows
        // from Type26: with Type26 and Type27 present and Type28 missing it gives 27, and with no
        // Type26 it gives 25.
        int maxNecessaryPackageType = 25;
        while (ini.getString(PackagesSection, "Type" + (maxNecessaryPackageType+1)) != null) {
            maxNecessaryPackageType++;
        }
        return maxNecessaryPackageType;
    }

    /**
     * configVersion of the config content in the given stream.
     * @return configVersion, or -1 if the content cannot be read.
     */
    public int getConfigVersion(InputStream in) {
        // Works on its own parser and leaves this object's fields and stored IniFile unchanged.
        int version = -1;
        IniFile defaultConfigFile;
        try {
            defaultConfigFile = new IniFile(in, true);
        } catch (java.io.IOException ex) {
            return version;
        }

        try {
            version = defaultConfigFile.getInt(VersionSection, ConfigVersion);
            if (version > 0) {
                return version;
            }
        } catch (NumberFormatException nfi) {
            // ignore and jump to backward compa
        }
        // Applies the same fallback as getConfigVersion(IniFile) to the freshly parsed content.
        int maxNecessaryPackageType = 25;
        while (defaultConfigFile.getString(PackagesSection, "Type" + (maxNecessaryPackageType+1)) != null) {
            maxNecessaryPackageType++;
        }
        return maxNecessaryPackageType;
    }

    /**
     * Gets types.
     * @return types.
     */
    public PackageType[] getTypes() {
        // Returns the internal array itself, so changes made by a caller are seen by this object
        // and by other callers.
        return types;
    }

    /**
     * Gets dirs.
     * @return dirs.
     */
    public CommSubdir[] getDirs() {
        // Also the internal array, and the same CommSubdir objects that the package types refer
        // to.
        return dirs;
    }

    /**
     * Writes the config to a file with the given file name.
     * @param fileName a complete (i.e. absolute) name of the file, in which
     * the config content will be written to.
     */
    public void writeTo(String fileName) throws java.io.IOException {
        // Writes the content of the last IniFile given to loadConfig, even one that failed
        // validation; does nothing if none has been set.
        if (ini != null) {
            ini.writeTo(fileName);
        }
    }

    /**
     * Gets the transaction directory name.
     *
     * @return the transaction directory name.
     */
    public String getTransactionDirectoryName() {
        return transactionDirectoryName;
    }

    /**
     * Gets the directory that is used as the recovery directory.
     *
     * @return the directory name for the recovery directory.
     */
    public String getRecoveryDirectoryName() {
        return recoveryDirectoryName;
    }

    /**
     * Value of TransactionNewFileLog from the Dirs section, untrimmed and never null after a
     * successful load.
     */
    public String getNewFileLogName() {
        return newFilesLog;
    }

    public String getOldDirsLogName() {
        return oldDirsLogName;
    }

	/**
	 * Gets the RecoveryIgnore value from commdir.cfg.
	 * 
	 * @return the RecoveryIgnore value.
	 */
	public String getIgnoreFile() {
		// Never null after a successful load, since loadConfig requires RecoveryIgnore.
		return ignoreFile;
	}

    /**
     * Gets the FSA administration lock filename.
     *
     * @return the FSA adminstration lock filename used.
     */
    public String getAdminLockFile() {
        // Trimmed value of AdminLockFile, which loadConfig requires.
        return adminLockFile;
    }

    /**
     * Gets the FSA administration lock timeout.
     *
     * @return the lock timeout used.
     */
    public int getAdminLockTimeout() {
        // Parsed from AdminLockTimeout with no range check, so zero or negative values pass
        // through.
        return adminLockTimeout;
    }

    /**
     * Gets the administration lock update period.
     *
     * @return the lock update period used
     */
    public int getAdminLockUpdatePeriod() {
        // Parsed from AdminLockUpdatePeriod, also without a range check.
        return adminLockUpdatePeriod;
    }
}
