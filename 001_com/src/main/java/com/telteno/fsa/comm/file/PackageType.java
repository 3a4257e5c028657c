package com.telteno.fsa.comm.file;

/**
 * A class to represent a package type.
 * Its parameters are set only from within the package.
 */

public final class PackageType {

	//Method constants:
	public static final int nmConcat = 1;
	public static final int nmIndex = 2;
	public static final int nmHosts = 3;

	//ProvideName constants:
	public static final int getNameFromParam = 0;
	public static final int generateName = 1;
	public static final int useConstName = 2;
	public static final int useCRCasName = 3;

	int typeID;
	int method;
	CommSubdir subDir;
	int provideName;
	String name;

	/**
	 * Values are stored as parsed from the config. Method and provideName are not checked against
	 * the constants above, and name may be null.
	 */
	PackageType(int typeID, int method, CommSubdir subDir, int provideName, String name) {
		this.typeID = typeID;
		this.method = method;
		this.subDir = subDir;
		this.provideName = provideName;
		this.name = name;
	}

	public int getTypeID() {
		return typeID;
	}
	public int getMethod() {
		return method;
	}
	public CommSubdir getCommSubdir() {
		return subDir;
	}
	public String getName() {
		return name;
	}

	public int getProvideName() {
		return provideName;
	}
}
