package com.telteno.fsa.product;

import com.telteno.common.io.ProgressLoadingStreamListener;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipException;

/**
 * This is the version 1 dependant implementatio of a package location - the class just
 * wraps a <code>PackageLocation</code> object inside.
 * @see PackageLocation
 * @see InstallationFileLocation
 */
public final class InstallationPackageLocation implements InstallationLocation {
	
	private final PackageLocation packageLocation;
	
	public InstallationPackageLocation(PackageLocation pl) {
		// pl is not checked, so a null location fails with NullPointerException on the first
		// delegated call.
		packageLocation = pl;
	}

	
	/**
	 * Tests whether the file or direcotry at specified location exists.
	 * @return <code>true</code> if the file or directory exists, <code>false</code>
	 * otherwise.
	 */
	public boolean exists() throws IOException{
		return packageLocation.exists();
	}
	
	
	
	/**
	 * Returns the size for this package location.
	 * @return Size of the package location in bytes, -1 if this is not possible
	 * @throws IOException if an I/O error occurs
	 */
	public long getSize() throws IOException {
		return packageLocation.getSize();
	}
	
	
	
	/**
	 * Returns the last modification time for this package location.
	 * @return Unix timestamp of time when this package location was last modified,
	 * -1 if this is not possible.
	 * @throws IOException if an I/O error occurs
	 */
	public long lastModified() throws IOException {
		return packageLocation.lastModified();
	}

	

	/**
	 * Opens a stream for reading the contents of this package location.
	 * @return The stream for reading data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public InputStream openInputStream() throws IOException {
		return packageLocation.openInputStream();
	}



	/**
	 * Opens a stream for reading the contents of this package location.
	 * @return The stream for reading data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public InputStream openInputStream(int bufferSize) throws IOException {
		return packageLocation.openInputStream(bufferSize);
	}
		
	
	
	/**
	 * Opens a stream for writing to package location.
	 * @return The stream for writing data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public OutputStream openOutputStream() throws IOException {
		return packageLocation.openOutputStream();
	}
	

	/**
	 * Opens a stream for writing to package location.
	 * @return The stream for writing data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public OutputStream openOutputStream(int bufferSize) throws IOException {
		return packageLocation.openOutputStream(bufferSize);			
	}
	
	
	/**
	 * Deletes files this package contains. Does nothing if packages location can not 
	 * be determined.
	 * @throws IOException if a package location can not be erased
	 */
	public void delete() throws IOException {
		packageLocation.delete();
	}
	


	/**
	 * Tries to move this package location into another one.
	 * @param newLocation The new location where package is wanted to be moved
	 * @param l The listener to monitor file copying
	 * @throws IOException if new location is directory or an I/O error occurs
	 */
	public void moveTo(InstallationLocation newLocation, ProgressLoadingStreamListener l) throws IOException {
		
		// Only a move to another package location does anything. For any other target type the
		// method returns silently, and the listener is never used.
		if (newLocation instanceof InstallationPackageLocation) {
			packageLocation.moveTo(((InstallationPackageLocation) newLocation).getPackageLocation());
		}
		
	}
	

	
	/**
	 * Copies this file to a new location. Not supported - does nothing.
	 * @param newLocation The location to where file is wanted to be copied
	 * @param l Listener to monitor copying progress
	 */
	public void copyTo(InstallationLocation newLocation, ProgressLoadingStreamListener l) {

	}
	

	
	/**
	 * Returns location name for display purposes.
	 * @return Location name, <code>null</code> if not available
	 */
	public String getName() {
		return packageLocation.getName();
	}
	

	
	/**
	 * Returns the storage path of this package in installation directory.
	 * Packages of type 22 are kept under "storage", all others under "entry".
	 * @return Storage path
	 */
	public String getPath() {
		// The result is relative and built from the name alone. For example, name "x" gives
		// "storage/x" for type 22 and "entry/x" otherwise on a system with "/" as separator.
		if(packageLocation.getPackageTypeID() == 22){
			return "storage"+File.separator+packageLocation.getName();
		}else{
			return "entry"+File.separator+packageLocation.getName();
		}
	}
	


	/**
	 * Returns the location as URL object.
	 * @return Location in URL object format, <code>null</code> if can not be built
	 */
	public URL getURL() {
		return packageLocation.getURL();
	}
	
	
	
	/**
	 * Returns jar entries (contents) this package has as {@linkplain PackageEntry} objects.
	 * @return The jar entries
	 * @throws IOException if package location can not be accessed because
	 * of file access problems
	 * @throws ZipException if an ZIP format specific error occurs
	 */
	public Enumeration<PackageEntry> getEntries() throws IOException, ZipException {
		return packageLocation.getEntries();
	}
	
	
	
	/**
	 * Returns the package entry describing file that bears the given name.
	 * @param name The name of file to describe
	 * @return Entry describing the file
	 * @throws IOException if package location can not be accessed because
	 * of file access problems
	 * @throws ZipException if an ZIP format specific error occurs
	 */
	public PackageEntry getEntry(String name) throws IOException, ZipException {
		return packageLocation.getEntry(name);
	}
	
	

	/**
	 * Returns the hash code for this object.
	 * @return Hashcode of this location
	 */
	public int hashCode() {
		// Depends only on the wrapped location, so wrappers that are equal under equals() always
		// hash equally.
		return 0x70 ^ packageLocation.hashCode();
	}
	
	
	
	/**
	 * Returns an object description of this object.
	 * @return Object description
	 */
	public String toString() {
		return getClass().getSimpleName() + " [" + packageLocation + "]";
	}

	


	/**
	 * Tests if this object represents the same location as <code>packageLocation</code>.
	 * @return <code>true</code> if the object represent the same location as <code>packageLocation</code>,
	 * <code>false</code> otherwise.
	 */
	public boolean equals(Object packageLocation) {
		// Equality is the wrapped PackageLocation's equals(). A file location is never equal to
		// this, whatever its path.
		return ((packageLocation instanceof InstallationPackageLocation) &&
			this.packageLocation.equals(((InstallationPackageLocation) packageLocation).getPackageLocation()));
	}
	
	
	/**
	 * Returns the package location object behind this object.
	 * @return The package location
	 */
	PackageLocation getPackageLocation() {
		return packageLocation;
	}
	
	
}
