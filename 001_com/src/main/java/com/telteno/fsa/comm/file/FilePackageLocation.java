package com.telteno.fsa.comm.file;

import com.telteno.common.io.FIOException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.AbstractPackageLocation;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * A FilePackageLocation memory representation of a package file on disk.
 */
public final class FilePackageLocation extends AbstractPackageLocation {
	
	/**
	 * The type of package location.
	 */
	private final PackageType type;
	
    /**
     * The file.
     */
    private final File file;

    /**
     * The commManager.
     */
    private final CommDirectory manager;

    /**
     * The file in a transaction.
     */
    private File transactionFile;

    /**
     * Contruct FilePackageLocation from a file name.
     */
    FilePackageLocation(CommDirectory manager, String name, 
    		String filename, Object[] identities, PackageType type) {
        // The package type is kept as well as its id, because the transaction checks take the
        // type.
        super(name, type.getTypeID(), identities);
        this.manager = manager;
        this.file = new File(filename);
        this.transactionFile = null;
        this.type = type;
    }

    /**
     * Contruct FilePackageLocation from a File.
     */
    FilePackageLocation(CommDirectory manager, String name, 
    		File file, Object[] identities, PackageType type) {
        super(name, type.getTypeID(), identities);
        this.manager = manager;
        this.file = file;
        this.transactionFile = null;
        this.type = type;
    }

    /**
     * Get the File that this object represents.
     */
    File getFile() {
        return file;
    }

    /**
     * Takes the file representing this object and instantiates a new File
     * object containing the transaction path to this file.
     */
    void toTransactionName() {
        // Mirrors the absolute file path under the transaction path by swapping the commDirRoot
        // prefix. For example, root "/comm", file "/comm/out/p.jar" and transaction path "/tx"
        // give "/tx/out/p.jar". The path must start with commDirRoot. The result is computed once
        // and reused.
        if (transactionFile == null) {
            String str = file.getAbsolutePath();
            StringBuilder buf = new StringBuilder();
            buf.append(manager.getTransactionPath()); // the transaction tmp path
            buf.append(str.substring(manager.commDirRoot.length()));

            this.transactionFile = new File(buf.toString());
        }
    }

    /**
     * Returns the path of this package.
     *
     * @return The package path.
     * 
     * @see PackageLocation#getPath
     */
    public String getPath() {
        return this.file.getAbsolutePath();
    }

    /**
     * Returns the URL of this package.
     *
     * @return The package URL.
     * 
     * @see PackageLocation#getURL
     */
    public URL getURL() {
        try {
            // A malformed URL is reported as null rather than as an exception.
            return new URL("file:"+this.file.getAbsolutePath());
        }
        catch(MalformedURLException e) {
            return null;
        }
    }
    
    /**
     * Check if this package exist.
     *
     * @return true if the package exist.
     * @exception IOException If an error occures when check the connection.
     * @exception ConnectionException Thrown if the connection check fails.
     **/
    public boolean exists() throws IOException, ConnectionException {
        // The connection is checked before the disk is touched; a failed check throws instead of
        // answering false.
        manager.checkConnection();
        return this.file.exists();
    }
    
    /**
     * Returns the size in bytes of this comm file. This is the same as calling
     * getPackageSize on the inputstream returned by openInputStream.
     *
     * @return The number of bytes of this communication file.
     * @exception IOException Thrown if an error occured.
     * 
     * @see PackageLocation#getSize
     */
    public long getSize() throws IOException {
        manager.checkConnection();
        
        long length = file.length();
        // File.length() is 0 for a missing file, so exists() is consulted only in that case. An
        // empty file returns 0; a missing one returns -1.
        if(length == 0 && !file.exists()) {
            return -1;
        }
        else {
            return length;
        }
    }

    /**
     * Returns the date when this comm package was last modified. This is the same
     * as calling getPackageLastModified on the inputstream returned by openInputStream.
     *
     * @return The date this comm package was last modified
     * @exception IOException Thrown if an error occured.
     * @exception ConnectionException Thrown if the connection check fails.
     *            
     * @see PackageLocation#lastModified
     */
    public long lastModified() throws IOException, ConnectionException {
        manager.checkConnection();
        
        long modified = file.lastModified();
        // File.lastModified() is 0 for a missing file, so a missing file returns -1 while an
        // existing file keeps its timestamp.
        if(modified == 0 && !file.exists()) {
            return -1;
        }
        else {
            return modified;
        }
    }

    /**
     * Returns an output stream that can be used to write the actual binary
     * data of this package. Note that the returned output stream must be
     * closed when all data has been written.
     *
     * @return A bufferred output stream.
     * @exception IOException Thrown if an error occured.
     * @exception ReadOnlyModeException Thrown if the package location is in read only mode.
     * 
     * @see PackageLocation#openOutputStream()
     */
    public OutputStream openOutputStream() throws IOException, ReadOnlyModeException {
        // -1 selects BufferedOutputStream's default buffer size.
        return openBufferedOutputStream(-1);
    }
    
    /**
     * Returns an output stream that can be used to write the actual binary
     * data of this package. Note that the returned output stream must be
     * closed when all data has been written.
     *
     * @param bufferedSize The size of buffer.
     * @return A bufferred output stream.
     * @exception IOException Thrown if an error occured.
     * @exception ReadOnlyModeException Thrown if the package location is in read only mode.
     * 
     * @see PackageLocation#openOutputStream()
     */
    public OutputStream openOutputStream(int bufferedSize) throws IOException, ReadOnlyModeException {
        return openBufferedOutputStream(bufferedSize);
    }
    
    /**
     * Returns an bufferred output stream that can be used to write the actual 
     * binary data of this package. Note that the returned output stream must 
     * be closed when all data has been written.
     *
     * @param bufferedSize The size of buffer.
     * @return A bufferred output stream.
     * @exception IOException Thrown if an error occured.
     * @exception ReadOnlyModeException Thrown if package location is in read only mode.
     * 
     * @see PackageLocation#openOutputStream()
     */
    private OutputStream openBufferedOutputStream(final int bufferedSize) throws IOException, ReadOnlyModeException {
        // Checks run in order: connection first, then admin mode, and only then is any file
        // opened.
        manager.checkConnection();
        
        manager.assertAdminMode();
        
        // In a transaction directory, writes go to the transaction copy and the live file is left
        // untouched.
        if(manager.isTransactionDirectory(type, getIdentities())) {
            toTransactionName();
            try {
                return AccessController.doPrivileged(
                    new PrivilegedExceptionAction<OutputStream>() {
	                    public OutputStream run() throws IOException {
	                        // If the file already exsist, delete it.
	                        if (transactionFile.exists()) {
	                        	transactionFile.delete();
	                        } 
	                        else {
	                        	// Parent directories are created only when the file is absent, so
	                        	// FileOutputStream can open the path.
	                        	transactionFile.getParentFile().mkdirs();
	                        }
	                        
	                        // Any negative size uses the default buffer. A size of 0 reaches
	                        // BufferedOutputStream, which rejects sizes of 0 or less with
	                        // IllegalArgumentException.
	                        if (bufferedSize < 0) {
	                        	return new BufferedOutputStream(
	                        			new FileOutputStream(transactionFile));
	                        }
	                        else {
	                        	return new BufferedOutputStream(
	                        			new FileOutputStream(transactionFile), bufferedSize);
	                        }
	                    }
                    });
            } 
            catch (PrivilegedActionException e) {
                Exception ex = e.getException();
                if (ex instanceof IOException) {
                    throw (IOException) ex;
                } 
                else if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
            }
        }
        else {
            try {
                return AccessController.doPrivileged(
                    new PrivilegedExceptionAction<OutputStream>() {
	                    public OutputStream run() throws IOException {
	                        // If the file already exsist, delete it.
	                        if (file.exists()) {
	                            file.delete();
	                        } 
	                        else {
	                            file.getParentFile().mkdirs();
	                        }
	
	                        if (bufferedSize < 0) {
	                        	return new BufferedOutputStream(
	                        			new FileOutputStream(file));
	                        }
	                        else {
	                        	return new BufferedOutputStream(
	                        			new FileOutputStream(file), bufferedSize);
	                        }
	                    }
                });
            } 
            catch (PrivilegedActionException e) {
                Exception ex = e.getException();
                if (ex instanceof IOException) {
                    throw (IOException) ex;
                } 
                else if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
            }
        }
        // Reached only when the privileged action fails with an exception that is neither
        // IOException nor RuntimeException.
        return null;
    }

    /**
     * Returns an input stream that can be used to read the actual binary
     * data of this package. Note that the returned input stream must be
     * closed when all data has been read.
     *
     * @return An input stream.
     * @exception IOException Thrown if an error occured.
     * @exception ConnectionException Thrown if the connection check fails.
     * 
     * @see PackageLocation#openInputStream
     */
    public InputStream openInputStream() throws IOException, ConnectionException {
        // -1 maps to an 8192-byte buffer.
        return openInputStreamImpl(-1);
    }
    
    /**
     * Returns an input stream that can be used to read the actual binary
     * data of this package. Note that the returned input stream must be
     * closed when all data has been read.
     *
     * @return An input stream.
     * @exception IOException Thrown if an error occured.
     * @exception ConnectionException Thrown if the connection check fails.
     * 
     * @see PackageLocation#openInputStream
     */
    public InputStream openInputStream(int bufferSize) throws IOException, ConnectionException {
        return openInputStreamImpl(bufferSize);
    }
    
    private InputStream openInputStreamImpl(int bufferSize) throws IOException {
        manager.checkConnection();
        // Reads always come from the live file, never from the transaction copy. Only exactly -1
        // maps to 8192; 0 or other negatives go to BufferedInputStream, which throws
        // IllegalArgumentException.
        return new BufferedInputStream(new FileInputStream(file), bufferSize == -1 ? 8192 : bufferSize);
    }

    /**
     * Delete this package from the communication directory.
     *
     * @exception IOException Thrown if an error occured.
     * @exception ReadOnlyModeException Thrown if the package location is in read only mode.
     * 
     * @see PackageLocation#delete
     */
    public void delete() throws IOException, ReadOnlyModeException {
        manager.checkConnection();
        
        manager.assertAdminMode();
        
        // For a transaction package the live file is not deleted here; its path is registered with
        // the manager for deletion in the transaction.
        if(manager.isTransactionPackage(this.type, getIdentities())) {
            toTransactionName();
            manager.addDeleteFileInTransaction(file.getAbsolutePath());
        }
        else {
            try {
                AccessController.doPrivileged(
                    new PrivilegedExceptionAction<Object>() {
	                    public Object run() throws IOException {
	                        // An already missing file counts as deleted. An existing file that
	                        // cannot be deleted throws FIOException carrying both the default and
	                        // the localized message.
	                        if (file.exists() && !file.delete() ) {
	                            throw new FIOException(
	                                ResourceUtils.getDefaultResourceString(
	                                    "couldNotDeleteFile", 
	                                    new Object[]{file.getAbsolutePath()}),
	                                ResourceUtils.getResourceString(
	                                    "couldNotDeleteFile", 
	                                    new Object[]{file.getAbsolutePath()})
	                            );
	                        }
	                        return null;
	                    };
                });
            } catch (PrivilegedActionException e) {
                Exception ex = e.getException();
                if (ex instanceof IOException) {
                    throw (IOException) ex;
                } 
                else if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
            }
        }
    }

    /**
     * Moves the package to the specified location.
     *
     * @param moveToLocation The location to which to move this package.
     * @exception IOException Thrown if an error occured.
     * @exception ReadOnlyModeException Thrown if the package location is in read only mode.
     * 
     * @see PackageLocation#moveTo
     */
    public void moveTo(final PackageLocation moveToLocation) 
    		throws IOException, 
    				ReadOnlyModeException {
        manager.checkConnection();

        manager.assertAdminMode();
        
        // Only FilePackageLocation targets are accepted, because the move works on their File
        // objects directly.
        if(!(moveToLocation instanceof FilePackageLocation)) {
            throw new IllegalStateException("Invalid PackageLocation");
        }
        final FilePackageLocation moveToFileLocation = (FilePackageLocation)moveToLocation;
        // Both transaction states are read before entering the privileged block and must agree; a
        // mismatch throws IllegalStateException before any file is changed.
        final boolean lockLocation = 
            manager.isTransactionPackage(this.type, getIdentities());
        final boolean lockMoveToLocation = 
            manager.isTransactionPackage(moveToFileLocation.getType(), moveToFileLocation.getIdentities());
        try {
            AccessController.doPrivileged(
                new PrivilegedExceptionAction<Object>() {
                    public Object run() throws IOException {
 						if (lockLocation) {
                            if(!lockMoveToLocation) {
                                throw new IllegalStateException("Invalid PackageLocation");
                            }

 	                        // Create the target dir and copy the file
                            moveToFileLocation.toTransactionName();
                            // The target's parent directories are created first so copyFile can
                            // create the transaction copy.
                            moveToFileLocation.transactionFile.getParentFile().mkdirs();
                            IOUtils.copyFile(file, moveToFileLocation.transactionFile, 8196);

                            // Schedule the source file for deletion in the transaction.
                            manager.addDeleteFileInTransaction(file.getAbsolutePath());
 	                    }
 	                    else {
	                        if(lockMoveToLocation) {
	                            throw new IllegalStateException("Invalid PackageLocation");
	                        }
	                        // Outside transactions the file is renamed directly to the target's
	                        // live path.
	                        IOUtils.rename(file, moveToFileLocation.file, false);
 	                    }
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                Exception ex = e.getException();
                if (ex instanceof IOException) {
                    throw (IOException) ex;
                } 
                else if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
            }
    }

    /* 
     * @see PackageLocation#getEntries
     */
    public Enumeration<PackageEntry> getEntries() throws IOException, ZipException {
        manager.checkConnection();

        File zipFile;
        ZipFile jarFile;
        // In a transaction directory the transaction copy is read if it exists; otherwise the live
        // file is read.
        if(manager.isTransactionDirectory(type, getIdentities())) {
            // Prefer the transaction copy of the file if it exists.
            toTransactionName();
            if (transactionFile.exists()) {
            	zipFile = transactionFile;
                jarFile = new ZipFile(transactionFile);
            }
            else {
            	zipFile = file;
                jarFile = new ZipFile(file);
            }
        }
        else {
        	zipFile = file;
            jarFile = new ZipFile(file);
        }

        // Entries are copied into a list before the ZipFile is closed, so the returned enumeration
        // stays usable. Each entry gets the File, not the closed ZipFile.
        try {
            Enumeration entries = jarFile.entries();
            List<PackageEntry> entryList = new ArrayList<PackageEntry>();
            
            while(entries.hasMoreElements()) {
                ZipEntry tempEntry = (ZipEntry)entries.nextElement();
                // Only return non-folder entries.
                if(!tempEntry.isDirectory()) {
                    entryList.add(
                        new JarPackageEntry(
                            manager, zipFile, 
                            tempEntry.getName(), tempEntry.getSize(), 
                            tempEntry.getTime())); 
                }
            }
            return Collections.enumeration(entryList);
        }
        finally {
            jarFile.close();
        }
    }
    
    /*
     * @see PackageLocation#getEntry
     */
    public PackageEntry getEntry(String name) throws IOException, ZipException {
        manager.checkConnection();

        File zipFile;
        ZipFile jarFile;
        if(manager.isTransactionDirectory(type, getIdentities())) {
            // Prefer the transaction copy of the file if it exists.
            toTransactionName();
            if (transactionFile.exists()) {
            	zipFile = transactionFile;
                jarFile = new ZipFile(transactionFile);
            }
            else {
            	zipFile = file;
                jarFile = new ZipFile(file);
            }
        }
        else {
        	zipFile = file;
            jarFile = new ZipFile(file);
        }
            
        try {
            ZipEntry tempEntry =  jarFile.getEntry(name);
            if(tempEntry != null && !tempEntry.isDirectory()) {
                return new JarPackageEntry(
                    manager, zipFile, 
                    tempEntry.getName(), tempEntry.getSize(), 
                    tempEntry.getTime());
            }
            else {
                // A missing or directory entry still yields a non-null entry, with size and time
                // set to -1.
                return new JarPackageEntry(manager, zipFile, name, -1, -1);
            }
        }
        finally {
            jarFile.close();
        }
    }

    
    /**
     * Returns a hashcode for this FilePackageLocation,
     *
     * @return A hashcode for this package location.
     * 
     * @see java.lang.Object#hashCode
     */
    public int hashCode() {
        // The hash uses only file, matching equals. Type, name and identities do not affect it.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + file.hashCode();
        return result;
    }

    /**
     * Compares two PackageLocationImpl for equality.
     *
     * @param packageLocation The package location to compare this package 
     *    location with.
     * @return true if the two package locations points too the same file.
     * 
     * @see java.lang.Object#equals
     */
    public boolean equals(Object packageLocation) {
        if (this == packageLocation) {
            return true;
        }
        if(packageLocation instanceof FilePackageLocation) {
            FilePackageLocation src = (FilePackageLocation)packageLocation;
            // File.equals compares path names, so the same file reached through different path
            // strings is not equal.
            return src.file.equals(this.file);
        }
        return false;
    }
    
    /**
     * Returns the package type.
     * 
     * @return The PackageType of this location.
     */
    PackageType getType() {
    	return type;
    }
    
    /**
     * Returns a textual representation of this AbstractPackageLocation, the format 
     * of the resulting String is not specified.
     * 
     * @return A String describing this AbstractPackageLocation.
     * 
     * @see java.lang.Object#toString
     */
    public String toString() {
        // Stays null when there are no identities, which prints as "identities=null".
        StringBuilder ids = null;
        Object []identities = getIdentities();
        if (identities != null) {
            ids = new StringBuilder("{");
            for (int i = 0; i < identities.length; i++) {
                ids.append(identities[i]);
                if (i != (identities.length - 1))
                    ids.append(", ");
            }
            ids.append('}');
        }
        return "FilePackageLocation [type=" + getPackageTypeID() + "; name="+getName() +
               "; identities="+ids + "; file=" + file + ']';
    }
}
