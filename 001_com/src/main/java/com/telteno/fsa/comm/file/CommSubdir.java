/*
 * Holds one communication subdirectory's name, label, lock file, directory ID and lock timing in
 * final fields, with the name stored using the platform's path separator.
 */
package com.telteno.fsa.comm.file;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.io.File;

/**
 * holds parameters of a communication subdirectory
 */
public final class CommSubdir implements Debug {
	/** trace utility */
	static final JTrace T = JTrace.CREATE_TRACE();

	/**
	 * Fields are package-private, so classes in this package read them directly.
	 */
	final String name;
	final String label;
	final String lockFile;
	final int lockTimeout;
	final int lockUpdatePeriod;
	final int directoryID;

	/**
	 * Both separators are rewritten, so in\out/x becomes in/out/x on Unix and in\out\x on Windows;
	 * a null name throws NullPointerException.
	 */
	CommSubdir(String name, String label, String lockFile, int directoryID,
			int lockTimeout, int lockUpdatePeriod) {
		// normalize path separators to the platform's separator
		name = name.replace('\\', File.separatorChar).replace('/',
				File.separatorChar);
		this.name = name;
		this.label = label;
		this.lockFile = lockFile;
		this.directoryID = directoryID;
		this.lockTimeout = lockTimeout;
		this.lockUpdatePeriod = lockUpdatePeriod;
	}

	/** Name of the sub directory, with platform path separators. */
	public String getName() {
		return name;
	}

	public int getDirectoryID() {
		return directoryID;
	}

	public final String toString() {
		return "CommSubdir [name=" + name + "; label=" + label + "; lockFile="
				+ lockFile + "; lockTimeout=" + lockTimeout
				+ "; lockUpdatePeriod=" + lockUpdatePeriod + ']';
	}

	public String getLockFile() {
		return lockFile;
	}

	public int getLockUpdatePeriod() {
		return lockUpdatePeriod;
	}
}
