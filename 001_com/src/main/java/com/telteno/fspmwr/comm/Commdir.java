package com.telteno.fspmwr.comm;

import com.telteno.common.util.ResourceUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A communication directory whose status, domain and MIB subdirectories are checked to exist and
 * be readable. Identity, hashing and ordering use the creation index, not the path or alias.
 */
public class Commdir implements Serializable, Comparable {
    // directory paths below commdir base path
    public static final String FSMS_MIBDIR = "fsa/mib/";
    public static final String FSMS_DOMAINDIR = "fsa/domains/0/0/";
    public static final String FSMS_STATUSDIR = "status/";
    public static final String MASTERIDX_FILE = "master.idx";
    public static final String DOMAINSER_FILE = "domain.ser";
    public static final String IPF_FILE = ".ipf";
    public static final String ORIGIPF_FILE = "orig.ipf";
    public static final String COPYIPF_FILE = "copy.ipf";
    public static final String MIBSER_FILE = ".mib.ser";
    public static final String TRP_FILE = ".trp";

    // commdir's path, with trailing separator
    protected String commdirPath;

    // commdir's alias
    protected String commdirAlias;

    // commdir's index, helps to compare by index
    protected int commdirIndex = commdirCount++;

    // number of created commdir-objects
    private static int commdirCount = 0;

    /**
     * Leaves path and alias null and skips the directory checks.
     */
    protected Commdir() {
    }

    /**
     * this() takes a creation index from the static counter, even when the checks below throw.
     */
    public Commdir(String alias, String path) throws IOException {
        this();
	commdirPath = checkPath(path);
	commdirAlias = alias;
	okFSMSCommdir(); // throws exception
    }

    // commdir's path, with trailing separator
    public String getCommdirPath() {
	return commdirPath;
    }
    // commdir's alias
    public String getCommdirAlias() {
	return commdirAlias;
    }
    // commdir's index
    public int getCommdirIndex() {
	// Deserialization does not run the field initializer, so a restored object keeps its stored
	// index and the counter does not advance.
	return commdirIndex;
    }
    // number of commdir objects
    public int getCommdirCount() {
	// The counter is shared by all instances, not a property of this one.
	return commdirCount;
    }

    // returns mib directory - FSMS_MIBDIR
    public String getFSMSMIBDir() {
	return getFSMSMIBDir(commdirPath);
    }

    // get List of .mib.ser files in the mib directory
    public List<File> listFSMSMIBFiles() {
	return listFSMSMIBFiles(commdirPath);
    }

    // returns status directory - FSMS_STATUSDIR
    public String getFSMSStatusDir() {
	return getFSMSStatusDir(commdirPath);
    }

    // returns domain directory - FSMS_DOMAINDIR
    public String getFSMSDomainDir() {
	return getFSMSDomainDir(commdirPath);
    }

    // returns master.idx file path
    public String getFSMSMasteridxFile() {
	return getFSMSStatusDir(commdirPath) + MASTERIDX_FILE;
    }

    // alias is the name of commdir. If path is not good for fsms commdir
    //	IOException is thrown.
    private void okFSMSCommdir() throws IOException {
	okFSMSCommdir(commdirAlias, commdirPath);
    }

    public static String getFSMSMIBDir(String path) {
	return checkPath(path) + FSMS_MIBDIR;
    }

    /**
     * Empty when the MIB directory is missing or unreadable. The returned list has a fixed size.
     */
    public List<File> listFSMSMIBFiles(String path) {
	File[] files = new File(
		getFSMSMIBDir(path)
	    ).listFiles(
		MIBSER_FILEFILTER
	    );
	return Arrays.asList(null != files ? files : new File[0]);
    }

    public static String getFSMSStatusDir(String path) {
	return checkPath(path) + FSMS_STATUSDIR;
    }

    public static String getFSMSDomainDir(String path) {
	return checkPath(path) + FSMS_DOMAINDIR;
    }

    /**
     * Returns the bare file name, not a path, or null if no master.idx exists. If the status
     * directory is missing, list returns null and a NullPointerException escapes.
     */
    public static String getFSMSMasteridxFile(String path) {
	try {
	    return new File(
			getFSMSStatusDir(path)
		).list(MASTERIDX_FILENAMEFILTER)[0];
	} catch(ArrayIndexOutOfBoundsException ex) {
	    return null;
	}
    }

    public String resolve(String path) {
	return resolve(commdirPath, path);
    }

    /**
     * Absolute paths pass through unchanged; relative ones are joined to the base, e.g.
     * "/data/comm" and "status/a" give "/data/comm/status/a".
     */
    public static String resolve(String path, String resolvepath) {
	if(!new File(resolvepath).isAbsolute()) {
	    resolvepath = checkPath(path) + resolvepath;
	}
	return resolvepath;
    }

    // alias is the name of commdir. If path is not good for fsms commdir
    //	IOException is thrown.
    private static void okFSMSCommdir(String alias, String path) throws IOException {
	// After checkPath, an empty or blank path already ends in a separator, so only null reaches
	// the undefined branch. Checks run on the base, status, domain, then MIB directory. The first
	// missing one throws FileNotFoundException and the first unreadable one throws IOException.
	path = checkPath(path);

	if(path == null || path.trim().length() == 0) {
	    throw new FileNotFoundException(ResourceUtils.getResourceString(
		"CommdirUndefined",
		new Object[] {path}));
	} else {
	    File file = new File(path);

	    if(!file.exists()) {
		throw new FileNotFoundException(ResourceUtils.getResourceString(
		    "CommdirNotFound",
		    new Object[] {file.getPath(), alias}));
	    } else {
		if(!file.canRead()) {
		    throw new IOException(ResourceUtils.getResourceString(
			"CommdirCanNotRead",
			new Object[] {file.getPath(), alias}));
		}
	    }

	    file = new File(getFSMSStatusDir(path));

	    if(!file.exists()) {
		throw new FileNotFoundException(ResourceUtils.getResourceString(
		    "StatusdirNotFound",
		    new Object[] {file.getPath(), alias}));
	    } else {
		if(!file.canRead()) {
		    throw new IOException(ResourceUtils.getResourceString(
			"StatusdirCanNotRead",
			new Object[] {file.getPath(), alias}));
		}
	    }

	    file = new File(getFSMSDomainDir(path));

	    if(!file.exists()) {
		throw new FileNotFoundException(ResourceUtils.getResourceString(
		    "DomaindirNotFound",
		    new Object[] {file.getPath(), alias}));
	    } else {
		if(!file.canRead()) {
		    throw new IOException(ResourceUtils.getResourceString(
			"DomaindirCanNotRead",
			new Object[] {file.getPath(), alias}));
		}
	    }

	    file = new File(getFSMSMIBDir(path));

	    if(!file.exists()) {
		throw new FileNotFoundException(ResourceUtils.getResourceString(
		    "MibdirNotFound",
		    new Object[] {file.getPath(), alias}));
	    } else {
		if(!file.canRead()) {
		    throw new IOException(ResourceUtils.getResourceString(
			"MibdirCanNotRead",
			new Object[] {file.getPath(), alias}));
		}
	    }
	}
    }

    /**
     * Null stays null; "/a" becomes "/a/" and "/a/" is unchanged.
     */
    protected static String checkPath(String path) {
	return null != path && !path.endsWith(File.separator) ?
	    path + File.separatorChar:
	    path;
    }

    // returns commdir's index
    public int hashCode() {
	return commdirIndex;
    }
    // returns (index of this) - (index of obj)
    // compares commdirs by creation index
    public int compareTo(Object obj) {
	return compareTo((Commdir)obj);
    }
    // returns (index of this) - (index of obj)
    // compares commdirs by creation index
    public int compareTo(Commdir obj) {
	// Negative, zero or positive by creation order, e.g. index 3 against 5 gives -2.
	return commdirIndex - obj.getCommdirIndex();
    }
    // returns true if obj is a commdir with the same index
    public boolean equals(Object obj) {
	return obj instanceof Commdir && equals((Commdir)obj);
    }
    // returns true if same commdir object or same index
    public boolean equals(Commdir obj) {
	// same commdir object
	return this == obj || 
	    // same index
	    compareTo(obj) == 0;
    }
    public String toString() {
	return new StringBuilder(64)
	    .append(commdirAlias)
	    .append(';')
	    .append(commdirPath)
	    .toString();
    }

// filters

    // returns true if file has .mib.ser postfix
    public static final FileFilter MIBSER_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    return path.isFile() && path.getName().endsWith(MIBSER_FILE);}};
    /**
     * Each FilenameFilter delegates to its FileFilter through new File(dir, name), so both forms
     * run the same checks, including the filesystem isFile test.
     */
    public static final FilenameFilter MIBSER_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return MIBSER_FILEFILTER.accept(new File(dir, name));}};

    // returns true if file has .trp postfix
    public static final FileFilter TRP_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    return path.isFile() && path.getName().endsWith(TRP_FILE);}};
    public static final FilenameFilter TRP_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return TRP_FILEFILTER.accept(new File(dir, name));}};

    // returns true if file is a directory
    public static final FileFilter DIRECTORY_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    return path.isDirectory();}};
    public static final FilenameFilter DIRECTORY_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return DIRECTORY_FILEFILTER.accept(new File(dir, name));}};

    // returns true if file is a domain.ser file
    public static final FileFilter DOMAINSER_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    return path.isFile() && path.getName().equals(DOMAINSER_FILE);}};
    public static final FilenameFilter DOMAINSER_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return DOMAINSER_FILEFILTER.accept(new File(dir, name));}};

    // returns true if file has .ipf postfix
    public static final FileFilter IPF_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    // The suffix test also accepts orig.ipf and copy.ipf.
	    return path.isFile() && path.getName().endsWith(IPF_FILE);}};
    public static final FilenameFilter IPF_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return IPF_FILEFILTER.accept(new File(dir, name));}};

    // returns true if file is an orig.ipf file
    public static final FileFilter ORIGIPF_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    return path.isFile() && path.getName().equals(ORIGIPF_FILE);}};
    public static final FilenameFilter ORIGIPF_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return ORIGIPF_FILEFILTER.accept(new File(dir, name));}};

    // returns true if file is a copy.ipf file
    public static final FileFilter COPYIPF_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    return path.isFile() && path.getName().equals(COPYIPF_FILE);}};
    public static final FilenameFilter COPYIPF_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return COPYIPF_FILEFILTER.accept(new File(dir, name));}};

    // returns true if file is a master.idx file
    public static final FileFilter MASTERIDX_FILEFILTER = new FileFilter() {
	public boolean accept(File path) {
	    return path.isFile() && path.getName().equals(MASTERIDX_FILE);}};
    public static final FilenameFilter MASTERIDX_FILENAMEFILTER = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    return MASTERIDX_FILEFILTER.accept(new File(dir, name));}};
}
