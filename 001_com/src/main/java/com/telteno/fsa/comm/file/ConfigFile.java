/*
 * Loads a communication configuration from an INI source into the lock settings, the directory
 * names, an array of CommSubdir objects and an array of PackageType objects. loadConfig checks
 * that the admin version is supported. It then reads and validates the Access and Dirs entries,
 * and only then calls readDirs and readPackageTypes, in that order, because each step uses fields
 * set by the one before it. Any missing or malformed entry is reported as a ConfigFormatException,
 * and runtime failures are wrapped the same way. The getters return null or zero until loadConfig
 * has run.
 */
package com.telteno.fsa.comm.file;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.UnsupportedVersionException;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 *
 * A helper class to store a communication configuration file.
 *
 */

public final class ConfigFile implements Debug, PackageTypes, ConstantsForConfigFile {

	static final JTrace T = JTrace.CREATE_TRACE();

	/**
	 * Kept from the last loadConfig call so that writeTo can save the same INI content back out.
	 */
	private IniFile ini = null;

	/**
	 * Set by loadConfig from the Access section, trimmed; the lock values are then passed to every
	 * CommSubdir built by readDirs.
	 */
	String adminLockFile;
	String lockFile;
	String accessLabel;
	/**
	 * Entry i-1 holds the directory given by key Dir{i}, so package types refer to directories by
	 * 1-based number.
	 */
	CommSubdir dirs[];
	/**
	 * Entry i-1 holds the type given by key Type{i} in the Packages section.
	 */
	PackageType types[];
	int adminLockTimeout;
	int adminLockUpdatePeriod;
	int lockTimeout;
	int lockUpdatePeriod;

	private String newFilesLog = null;
	private String oldDirsLogName = null;
	private String recoveryDirectoryName = null;
	private String transactionDirectoryName = null;
	private String ignoreFile = null;
	/**
	 * Either the explicit Version entry or a value inferred from the highest Type key; see
	 * getConfigVersion(IniFile).
	 */
	private int configVersion;

	public ConfigFile(FsaPrivateApi fsa) {
	}

	public final void loadConfig(InputStream input) throws UnsupportedVersionException, ConfigFormatException,  IOException{
		// The stream is parsed into an IniFile first; read failures surface here as IOException,
		// before any validation.
		loadConfig(new IniFile(input, true));
	}

	public final void loadConfig(IniFile iniFile) throws UnsupportedVersionException, ConfigFormatException,  IOException {
		// Stored before validation, so writeTo still has content even when loading later fails.
		ini = iniFile;
		try {
			String adminMajorVersionStr = iniFile.getString(VersionSection, AdminMajorVersionKey);
			String adminMinorVersionStr = iniFile.getString(VersionSection, AdminMinorVersionKey);
			String adminBuildNumberStr = iniFile.getString(VersionSection, AdminBuildNumberKey);

			if (adminMajorVersionStr == null) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", "AdminMajorVersion", "Version")),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", "AdminMajorVersion", "Version")));
			}
			if (adminMinorVersionStr == null) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", "AdminMinorVersion", "Version")),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", "AdminMinorVersion", "Version")));
			}
			if (adminBuildNumberStr == null) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", "AdminBuildNumber", "Version")),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", "AdminBuildNumber", "Version")));
			}
			float adminVersion;
			try {
				// Joins the trimmed major and minor strings into one decimal number, e.g. "5" and
				// " 7 " give 5.7f; non-numeric parts raise the exception below.
				adminVersion = (new Float(adminMajorVersionStr.trim() + '.' + adminMinorVersionStr.trim())).floatValue();
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidFSAVersion",
							adminMajorVersionStr + '.' + adminMinorVersionStr)),
					ex,
					Resources.get("invalidCommdirCfg", Resources.get("invalidFSAVersion",
							adminMajorVersionStr + '.' + adminMinorVersionStr)));
			}
			int adminBuildNumber;
			try {
				adminBuildNumber = Integer.parseInt(adminBuildNumberStr.trim());
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidField", "AdminBuildNumber", "Version", adminBuildNumberStr)),
					ex,
					Resources.get("invalidCommdirCfg", Resources.get("invalidField", "AdminBuildNumber", "Version", adminBuildNumberStr)));
			}
			// Rejects any admin version above 5.7, and version 5.7 when its build number is above
			// 2826; for example 5.7 build 2826 passes, 5.7 build 2827 and 5.8 fail.
			if (5.7f < adminVersion)
				throw new UnsupportedVersionException(Resources.getDefaultString("versionTemplate", adminMajorVersionStr.trim(), adminMinorVersionStr.trim(), adminBuildNumberStr.trim()),
					Resources.get("versionTemplate", adminMajorVersionStr.trim(), adminMinorVersionStr.trim(), adminBuildNumberStr.trim()));
			else
				if (5.7f == adminVersion && 2826 < adminBuildNumber)
					throw new UnsupportedVersionException(Resources.getDefaultString("versionTemplate", adminMajorVersionStr.trim(), adminMinorVersionStr.trim(), adminBuildNumberStr.trim()),
						Resources.get("versionTemplate", adminMajorVersionStr.trim(), adminMinorVersionStr.trim(), adminBuildNumberStr.trim()));
			configVersion = getConfigVersion(iniFile);
			String adminLockFileStr = iniFile.getString(AccessSection, AdminLockFileKey);
			String adminLockTimeoutStr = iniFile.getString(AccessSection, AdminLockTimeoutKey);
			String adminLockUpdatePeriodStr = iniFile.getString(AccessSection, AdminLockUpdatePeriodKey);
			// This local shadows the accessLabel field; the field is set only after the null
			// check, at the trim below.
			String accessLabel = iniFile.getString(AccessSection, LabelKey);
			String lockFileStr = iniFile.getString(AccessSection, LockFileKey);
			String lockTimeoutStr = iniFile.getString(AccessSection, LockTimeoutKey);
			String lockUpdatePeriodStr = iniFile.getString(AccessSection, LockUpdatePeriodKey);
			// Only these five Access keys are checked here; a missing LockTimeout or
			// LockUpdatePeriod fails at trim instead and reaches the RuntimeException handler.
			if (adminLockFileStr == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", AdminLockFileKey, AccessSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", AdminLockFileKey, AccessSection)));
			if (lockFileStr == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", LockFileKey, AccessSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", LockFileKey, AccessSection)));
			if (adminLockTimeoutStr == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", AdminLockTimeoutKey, AccessSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", AdminLockTimeoutKey, AccessSection)));
			if (adminLockUpdatePeriodStr == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", AdminLockUpdatePeriodKey, AccessSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", AdminLockUpdatePeriodKey, AccessSection)));
			if (accessLabel == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", LabelKey, AccessSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", LabelKey, AccessSection)));

			// TransactionOldDirLog is read but not required, so getOldDirsLogName may return null.
			recoveryDirectoryName = iniFile.getString(DirsSection, recoveryDir);
			transactionDirectoryName = iniFile.getString(DirsSection, transactionDir);
			newFilesLog = iniFile.getString(DirsSection, transactionNewFilesLog);
			oldDirsLogName = iniFile.getString(DirsSection, recoveryOldDirsLogName);
			ignoreFile = iniFile.getString(DirsSection, recoveryIgnore);
			if (newFilesLog == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", transactionNewFilesLog, DirsSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", transactionNewFilesLog, DirsSection)));
			if (recoveryDirectoryName == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", recoveryDir, DirsSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", recoveryDir, DirsSection)));
			if (transactionDirectoryName == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", transactionDir, DirsSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", transactionDir, DirsSection)));
			if (ignoreFile == null)
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("undefinedField", recoveryIgnore, DirsSection)),
					Resources.get("invalidCommdirCfg", Resources.get("undefinedField", recoveryIgnore, DirsSection)));

			// The lock file names, the label and the numeric lock settings are assigned before
			// readDirs, because each CommSubdir copies them when it is built.
			adminLockFile = adminLockFileStr.trim();
			lockFile = lockFileStr.trim();
			this.accessLabel = accessLabel.trim();
			try {
				adminLockTimeout = Integer.parseInt(adminLockTimeoutStr.trim());
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
						Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidField", AdminLockTimeoutKey, AccessSection, adminLockTimeoutStr)),
						ex,
						Resources.get("invalidCommdirCfg", Resources.get("invalidField", AdminLockTimeoutKey, AccessSection, adminLockTimeoutStr)));
			}
			try {
				lockTimeout = Integer.parseInt(lockTimeoutStr.trim());
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
						Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidField", LockTimeoutKey, AccessSection, lockTimeoutStr)),
						ex, 
						Resources.get("invalidCommdirCfg", Resources.get("invalidField", LockTimeoutKey, AccessSection, lockTimeoutStr)));
			}
			try {
				adminLockUpdatePeriod = Integer.parseInt(adminLockUpdatePeriodStr.trim());
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
						Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidField", AdminLockUpdatePeriodKey, AccessSection, adminLockUpdatePeriodStr)),
						ex,
						Resources.get("invalidCommdirCfg", Resources.get("invalidField", AdminLockUpdatePeriodKey, AccessSection, adminLockUpdatePeriodStr)));
			}
			try {
				lockUpdatePeriod = Integer.parseInt(lockUpdatePeriodStr.trim());
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
						Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidField", LockUpdatePeriodKey, AccessSection, lockUpdatePeriodStr)),
						ex,
						Resources.get("invalidCommdirCfg", Resources.get("invalidField", LockUpdatePeriodKey, AccessSection, lockUpdatePeriodStr)));
			}

			// readDirs must run before readPackageTypes, which looks up each type's SubDir number
			// in dirs.
			readDirs(iniFile);
			readPackageTypes(iniFile);
		}
		catch (RuntimeException ex) {
			// Wraps unexpected runtime failures, such as a missing entry reaching trim or a
			// tokenizer, so that callers see a configuration error that keeps the original message
			// and cause.
			throw new ConfigFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	/**
	 * The Params entry names the columns of every Type line, and their order fixes where each
	 * field is found. For example "TypeID,Method,SubDir,ProvideName,Name" puts TypeID at column 0
	 * and Name at column 4. Each Type{i} line is split by those positions, and its numeric fields
	 * are parsed into a PackageType.
	 */
	private final void readPackageTypes(IniFile iniFile) throws ConfigFormatException {
		int typeIDInd = -1, methodInd = -1, subDirInd = -1, provideNameInd = -1, nameInd = -1, paramNum = 0;
		String params = iniFile.getString(PackagesSection, ParamsKey);
		String type, typeParams[];
		StringTokenizer st = new StringTokenizer(params, ",");
		while (st.hasMoreTokens()) {
			// Names are matched ignoring case; unrecognised names such as CopyName still take up a
			// column, because paramNum counts every token.
			String token = st.nextToken().trim();
			if (token.equalsIgnoreCase(TypeIDParam))
			      typeIDInd = paramNum;
			else if(token.equalsIgnoreCase(MethodParam))
			      methodInd = paramNum;
			else if(token.equalsIgnoreCase(SubDirParam))
			      subDirInd = paramNum;
			else if(token.equalsIgnoreCase(ProvideNameParam))
			      provideNameInd = paramNum;
			else if(token.equalsIgnoreCase(NameParam))
			      nameInd = paramNum;
			paramNum++;
		}
		if (typeIDInd == -1)
			throw new ConfigFormatException(
				Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("noParameter", TypeIDParam)),
				Resources.get("invalidCommdirCfg", Resources.get("noParameter", TypeIDParam)));
		if (methodInd == -1)
			throw new ConfigFormatException(
				Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("noParameter", MethodParam)),
				Resources.get("invalidCommdirCfg", Resources.get("noParameter", MethodParam)));
		if (subDirInd == -1)
			throw new ConfigFormatException(
				Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("noParameter", SubDirParam)),
				Resources.get("invalidCommdirCfg", Resources.get("noParameter", SubDirParam)));
		if (provideNameInd == -1)
			throw new ConfigFormatException(
				Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("noParameter", ProvideNameParam)),
				Resources.get("invalidCommdirCfg", Resources.get("noParameter", ProvideNameParam)));
		if (nameInd == -1)
			throw new ConfigFormatException(
				Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("noParameter", NameParam)),
				Resources.get("invalidCommdirCfg", Resources.get("noParameter", NameParam)));
		// Sized by counting consecutive Type keys, so entries after the first gap are ignored.
		int typeNum = countTypeNumber(iniFile);
		types = new PackageType[typeNum];
		for (int i = 1; i <= typeNum; i++) {
			type = iniFile.getString(PackagesSection, TypeKey + Integer.toString(i));
			typeParams = new String[paramNum];
			// Delimiters are returned as tokens so that an empty field can be told apart from a
			// missing one.
			st = new StringTokenizer(type, ",", true);
			// Delimiters are returned as tokens, so an empty value shows up as a bare ","
			for (int j = 0; j < typeParams.length && st.hasMoreTokens(); j++) {
				try {
					String token = st.nextToken().trim();
					// A bare comma where a value is expected means the field was empty, so that
					// slot stays null; e.g. in "3,1,2,,x" the fourth field is null and x lands in
					// the fifth.
					if (token.equals(",")) {
						typeParams[j] = null;
						typeParams[j + 1] = null;
						continue;
					} else
						typeParams[j] = token;
				}
				catch (NoSuchElementException ex) {
					// Running out of tokens is tolerated only for the last column, which is then
					// null.
					if (j < typeParams.length - 1)
						throw ex;
					else
						typeParams[j] = null;
				}
				try {
					// Consumes the comma that follows the value just read, so that the next token
					// is the next field.
					st.nextToken();
				}
				catch (NoSuchElementException ex) {
				}
			}
			int id;
			try {
				// An empty field leaves null here, and parseInt rejects null with a
				// NumberFormatException, so empty numeric fields are reported as format errors.
				id = Integer.parseInt(typeParams[typeIDInd]);
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
						Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidPackageTypeIDFormat", Integer.toString(i), typeParams[typeIDInd])),
						ex,
						Resources.get("invalidCommdirCfg", Resources.get("invalidPackageTypeIDFormat", Integer.toString(i), typeParams[typeIDInd])));
			}
			int method;
			try {
				method = Integer.parseInt(typeParams[methodInd]);
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
						Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidMethodFormat", Integer.toString(i), typeParams[methodInd])),
						ex,
						Resources.get("invalidCommdirCfg", Resources.get("invalidMethodFormat", Integer.toString(i), typeParams[methodInd])));
			}
			int subDirIndex;
			try {
				subDirIndex = Integer.parseInt(typeParams[subDirInd]);
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidSubdirIndexFormat", Integer.toString(i), typeParams[subDirInd])),
					ex,
					Resources.get("invalidCommdirCfg", Resources.get("invalidSubdirIndexFormat", Integer.toString(i), typeParams[subDirInd])));
			}
			CommSubdir subdir;
			try {
				// SubDir numbers are 1-based, so 1 selects dirs[0]; 0, negative numbers or numbers
				// above the count of directories become invalidSubdirIndex errors.
				subdir = dirs[subDirIndex - 1];
			}
			catch (IndexOutOfBoundsException ex) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidSubdirIndex", Integer.toString(i), typeParams[subDirInd])),
					ex,
					Resources.get("invalidCommdirCfg", Resources.get("invalidSubdirIndex", Integer.toString(i), typeParams[subDirInd])));
			}
			int provideName;
			try {
				provideName = Integer.parseInt(typeParams[provideNameInd]);
			}
			catch (NumberFormatException ex) {
				throw new ConfigFormatException(
					Resources.getDefaultString("invalidCommdirCfg", Resources.getDefaultString("invalidProvideNameFormat", Integer.toString(i), typeParams[provideNameInd])),
					ex,
					Resources.get("invalidCommdirCfg", Resources.get("invalidProvideNameFormat", Integer.toString(i), typeParams[provideNameInd])));
			}
			// The Name column is passed through as read and may be null when that field is empty.
			types[i - 1] = new PackageType(id, method, subdir, provideName, typeParams[nameInd]);
		}
	}


	/**
	 * Counts Type1, Type2, … up to the first missing key; with Type1, Type2 and Type4 present it
	 * returns 2.
	 */
	private final int countTypeNumber(IniFile iniFile) {
		int typeNum = 0;
		for (String type = iniFile.getString(PackagesSection, TypeKey + "1"); 
			 type != null; 
			 type = iniFile.getString(PackagesSection, TypeKey + Integer.toString(typeNum + 1)) 
		) { typeNum++; }
		return typeNum;
	}

	/**
	 * Builds entries from the highest number down to 1; each name is trimmed and has both slash
	 * kinds replaced by the platform separator.
	 */
	private final void readDirs(IniFile iniFile) {
		int dirsNum = countDirs(iniFile);
		dirs = new CommSubdir[dirsNum];
		for (int i = dirsNum; i > 0; i--) {
			String dirName = iniFile.getString(DirsSection, DirKey + i).trim();
			dirName = dirName.replace('\\', File.separatorChar);
			dirName = dirName.replace('/', File.separatorChar);
			if (dirName.length() == 1 && equals(File.separator))
				dirName = File.separator;
			// Each directory gets its 1-based number and the shared label, lock file and lock
			// timing read earlier in loadConfig.
			dirs[i - 1] = new CommSubdir(dirName, accessLabel, this.lockFile, i, this.lockTimeout, this.lockUpdatePeriod);
		}
	}


	/**
	 * Same counting rule as countTypeNumber, applied to Dir1, Dir2, ….
	 */
	private final int countDirs(IniFile iniFile) {
		int dirNum = 0;
		for (String dir = iniFile.getString(DirsSection, DirKey + "1"); 
			dir != null;
			dir = iniFile.getString(DirsSection, DirKey + Integer.toString(dirNum + 1)) 
		) { dirNum++; }
		return dirNum;
	}

	public int getConfigVersion() {
		return configVersion;
	}


	/**
	 * A positive Version entry wins. Otherwise the result is the highest consecutive Type number
	 * above 25, or 25 itself. For example, with Type26 to Type28 present and no Version entry, it
	 * returns 28.
	 */
	public int getConfigVersion(IniFile ini) {
		int version;
		try {
		  version = ini.getInt(VersionSection, ConfigVersion);
		  if (version > 0)
		      return version;
		}
		catch (NumberFormatException nfi) {
		}

		// The base is NecessaryParamsCount plus 18.
		int maxNecessaryPackageType = NecessaryParamsCount + 18; // 25
		while (ini.getString(PackagesSection, TypeKey + (maxNecessaryPackageType + 1)) != null)
		{
		  maxNecessaryPackageType++;
		}
		return maxNecessaryPackageType;
	}

	/**
	 * Applies the same rule as getConfigVersion(IniFile) to a freshly parsed stream; -1 is
	 * returned only when the stream cannot be read as an INI file.
	 */
	public int getConfigVersion(InputStream input) {
		int version = -1;
		IniFile defaultConfigFile;
		try {
			defaultConfigFile = new IniFile(input, true);
		}
		catch (IOException ex) {
			return version;
		}
		try {
		  version = defaultConfigFile.getInt(VersionSection, ConfigVersion);
		  if (version > 0)
		      return version;
		}
		catch (NumberFormatException nfi) {
		}

		int maxNecessaryPackageType = NecessaryParamsCount + 18; // 25
		while (defaultConfigFile.getString(PackagesSection, TypeKey + (maxNecessaryPackageType + 1)) != null)
		{
		  maxNecessaryPackageType++;
		}
		return maxNecessaryPackageType;
	}


	public PackageType[] getTypes() {
		return types;
	}

	public CommSubdir[] getDirs() {
		return dirs;
	}

	/**
	 * Does nothing if loadConfig was never called.
	 */
	void writeTo(String path) throws IOException {
		if (ini != null)
			ini.writeTo(path);
	}

	String getTransactionDirectoryName() {
		return transactionDirectoryName;
	}
	String getRecoveryDirectoryName() {
		return recoveryDirectoryName;
	}

	String getNewFileLogName() {
		return newFilesLog;
	}
	String getOldDirsLogName() {
		return oldDirsLogName;
	}
	
	String getIgnoreFile() {
		return ignoreFile;
	}
	
}
