/*
 * Immutable description of one communication subdirectory: its name, label, directory ID, and the
 * lock file, timeout and update period used to lock it. The package-private constructor normalizes
 * the name, and every field is then exposed through a getter.
 */
package com.telteno.fsa.comm;

import java.io.File;

/**
 * Describes a single subdirectory of communication directory.
 * Subdirectory is used to store package of single type only e.g.
 * incoming settings packages or outgoing topic packages.
 * Directory has a name and lock status.
 *
 */
public final class CommSubdir {

	private final String name;

	private final String label;

	/**
	 * Kept as the path string given, without the separator normalization applied to name.
	 */
	private final String lockFile;

	private final int lockTimeout;

	private final int lockUpdatePeriod;

	private final int directoryID;

	CommSubdir(String name, String label, String lockFilePath, int directoryID, int lockTimeout, int lockUpdatePeriod) {		
		// Both slash styles become the platform separator, so in\data/new reads in/data/new on
		// Unix and in\data\new on Windows.
		name = name.replace('\\', File.separatorChar).replace('/', File.separatorChar);

		this.name = name;
		this.label = label;
		this.lockFile = lockFilePath;
		this.directoryID = directoryID;
		this.lockTimeout = lockTimeout;
		this.lockUpdatePeriod = lockUpdatePeriod;
	}		

	/**
	 * Returns comm directory name
	 * @return directory name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns comm directory ID
	 * @return directory ID
	 */
	public int getDirectoryID() {
		return directoryID;
	}
	
	/**
	 * Return name of lock file used to lock directory
	 * @return lock file name
	 */
	public String getLockFile() {
		return lockFile;		
	}
	
	/**
	 * Returns the lock update period
	 * @return lock update period
	 */
	public int getLockUpdatePeriod() {		
		return lockUpdatePeriod;
	}

	/**
	 * Returns label for comm directory
	 * @return directory label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Returns the lock timeout
	 * @return lock timeout
	 */
	public int getLockTimeout() {		
		return lockTimeout;
	}

	public String toString() {
		// directoryID is not included in the text form.
		return "CommSubdir [" +
				 "name=" + name +
				"; label=" + label +
				"; lockFile=" + lockFile +				
				"; lockTimeout=" + lockTimeout +
				"; lockUpdatePeriod=" + lockUpdatePeriod +
				']';
	}
	
}
