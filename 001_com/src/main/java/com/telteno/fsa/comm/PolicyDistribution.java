package com.telteno.fsa.comm;

/** Policy Distribution constant-values */
public interface PolicyDistribution {
	/** Master index file name */
	String masterIndexFileName = "master.idx";

	/** Name of the directory for current policy data */
	String currentPolicyDirName = "current";

	/** Newline character */
	char newline = '\n';
	
	/**
	 * Implicitly public static final, like every field of this interface.
	 */
	int MaxFileNameLen = 8;		
}
