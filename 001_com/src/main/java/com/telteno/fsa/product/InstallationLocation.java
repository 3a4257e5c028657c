package com.telteno.fsa.product;

import com.telteno.common.io.ProgressLoadingStreamListener;
import com.telteno.fsa.comm.PackageEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipException;

/**
 * Represents a file or directory which is somewhere in the system, either in a V1 package
 * or a file system. This interface mirrors the V1 package location interface.
 * 
 * @see InstallationPackageLocation
 * @see InstallationFileLocation
 */
public interface InstallationLocation {


	/**
	 * Tests whether the file or direcotry at specified location exists.
	 * @return <code>true</code> if the file or directory exists, <code>false</code>
	 * otherwise.
	 */
	public boolean exists() throws IOException;
	

	/**
	 * Returns the size for this package location.
	 * @return Size of the package location in bytes, -1 if this is not possible
	 * @throws IOException if an I/O error occurs
	 */
	public long getSize() throws IOException;
	
	
	/**
	 * Returns the last modification time for this package location.
	 * @return Unix timestamp of time when this package location was last modified,
	 * -1 if this is not possible.
	 * @throws IOException if an I/O error occurs
	 */
	public long lastModified() throws IOException;
	

	/**
	 * Opens a stream for reading the contents of this package location.
	 * @return The stream for reading data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public InputStream openInputStream() throws IOException;
	

	/**
	 * Opens a stream for reading the contents of this package location.
	 * @return The stream for reading data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public InputStream openInputStream(int bufferSize) throws IOException;
	
	
	/**
	 * Opens a stream for writing to package location.
	 * @return The stream for writing data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public OutputStream openOutputStream() throws IOException;
	
	
	/**
	 * Opens a stream for writing to package location.
	 * @return The stream for writing data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public OutputStream openOutputStream(int bufferSize) throws IOException;
	
	
	/**
	 * Deletes files this package contains. Does nothing if packages location can not 
	 * be determined.
	 * @throws IOException if a package location can not be erased
	 */
	public void delete() throws IOException;
	
	
	/**
	 * Tries to move this package location into another one.
	 * @param newLocation The location where package is wanted to be moved
	 * @param l The listener to monitor file copying
	 * @throws IOException if new location is directory or an I/O error occurs
	 */
	public void moveTo(InstallationLocation newLocation, ProgressLoadingStreamListener l) throws IOException;
	

	/**
	 * Copies this file to a new location.
	 * @param newLocation The location to where file is wanted to be copied
	 * @param l Listener to monitor copying progress
	 * @throws IOException if new location can not be used for writing
	 */
	public void copyTo(InstallationLocation newLocation, ProgressLoadingStreamListener l) throws IOException;

	
	
	/**
	 * Returns location name for display purposes.
	 * @return Location name, <code>null</code> if not available
	 */
	public String getName();
	

	/**
	 * Returns location path in this location representation.
	 * @return Location path
	 */
	public String getPath();
	

	
	/**
	 * Returns the location as URL object.
	 * @return Location in URL object format, <code>null</code> if can not be built
	 */
	public URL getURL();
	
	
	/**
	 * Returns jar entries (contents) this package has as {@linkplain PackageEntry} objects.
	 * @return The jar entries
	 * @throws IOException if package location can not be accessed because
	 * of file access problems
	 * @throws ZipException if an ZIP format specific error occurs
	 */
	public Enumeration<PackageEntry> getEntries() throws IOException, ZipException;
	
	
	/**
	 * Returns the package entry describing file that bears the given name.
	 * @param name The name of file to describe
	 * @return Entry describing the file
	 * @throws IOException if package location can not be accessed because
	 * of file access problems
	 * @throws ZipException if an ZIP format specific error occurs
	 */
	public PackageEntry getEntry(String name) throws IOException, ZipException;
	
	
	/**
	 * Returns the hash code for this object.
	 * @return Hashcode of this location
	 */
	public int hashCode();
	
	
	/**
	 * Tests if this object represents the same location as <code>packageLocation</code>.
	 * @return <code>true</code> if the object represent the same location as <code>packageLocation</code>,
	 * <code>false</code> otherwise.
	 */
	public boolean equals(Object packageLocation);
	
}
