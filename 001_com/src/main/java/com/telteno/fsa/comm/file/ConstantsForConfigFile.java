/*
 * Names the INI sections and keys that ConfigFile reads, and the column names that may appear in
 * the Packages Params header. Implementing classes use these constants without qualification. Keys
 * with a numeric suffix, Dir and Type, are combined with 1-based numbers such as Dir1 or Type3.
 */
package com.telteno.fsa.comm.file;

public interface ConstantsForConfigFile {

	String PackagesSection = "Packages";
	String DirsSection = "Dirs";
	String AccessSection = "Access";
	/**
	 * A pattern with a {0} placeholder for a directory-specific section name.
	 */
	String DirAccessSection = "AccessDir{0}";
	String VersionSection = "Version";

	/**
	 * Its value is a comma-separated list of column names giving the field order of every Type
	 * line.
	 */
	String ParamsKey = "Params";
	String DirKey = "Dir";
	String AdminLockFileKey = "AdminLockFile";
	String AdminLockTimeoutKey = "AdminLockTimeout";
	String AdminLockUpdatePeriodKey = "AdminLockUpdatePeriod";
	String LockFileKey = "LockFile";
	String LockTimeoutKey = "LockTimeout";
	String LockUpdatePeriodKey = "LockUpdatePeriod";
	String LabelKey = "Label";
	String TypeKey = "Type";
	String AdminMajorVersionKey = "AdminMajorVersion";
	String AdminMinorVersionKey = "AdminMinorVersion";
	String AdminBuildNumberKey = "AdminBuildNumber";
	/**
	 * Read from the Version section; a positive value overrides the version inferred from Type
	 * keys.
	 */
	String ConfigVersion = "Version";

	String recoveryDir = "TransactionRecoveryDir";
	String transactionDir = "TransactionDir";
	String transactionNewFilesLog = "TransactionNewFileLog";
	String recoveryOldDirsLogName ="TransactionOldDirLog";
	String recoveryIgnore = "RecoveryIgnore";
	
	String TypeIDParam = "TypeID";
	String MethodParam = "Method";
	String SubDirParam = "SubDir";
	String ProvideNameParam = "ProvideName";
	String NameParam = "Name";
	/**
	 * ConfigFile does not look up this column by name, but it still takes a position when listed
	 * in Params.
	 */
	String CopyNameParam = "CopyName";
	String TempNameParam = "TempName";

	/**
	 * ConfigFile adds 18 to this count to get the base for the inferred config version.
	 */
	int NecessaryParamsCount = 7; // TypeID, Method, SubDir, ProvideName, Name, CopyName, TempName

}
