package com.telteno.fsa.product;

import com.telteno.common.io.FIOException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.io.ProgressLoadingStreamListener;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.file.FilePackageLocation;
import com.telteno.fsa.comm.file.JarPackageEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Represents a file or directory which is located in the local file system.
 *
 */
public class InstallationFileLocation implements InstallationLocation {


	
	private final File file;
	private ZipFile jarFile = null;
	private final String fileName;



	/**
	 * Constructs an <code>InstallationFileLocation</code> instance with the specified {@linkplain File} object.
	 * @param file The file object
	 */
	InstallationFileLocation(File file) {
		// Stored as absolute so that "a.jar" and the same file given by full path give equal
		// locations, equal hash codes and the same getPath() result.
		this.file = file.getAbsoluteFile();

		String fileName = file.getName();
		// Only one trailing ".jar" is removed, and the match is case-sensitive: "app.jar" becomes
		// "app", "app.jar.jar" becomes "app.jar", "APP.JAR" is kept unchanged.
		if (fileName.endsWith(".jar")) {
			fileName = fileName.substring(0, fileName.lastIndexOf(".jar"));
		}

		this.fileName = fileName;
	}



	/**
	 * Tests whether the file or direcotry at specified location exists.
	 * @return <code>true</code> if the file or directory exists, <code>false</code>
	 * otherwise.
	 */
	public boolean exists() throws IOException{
		return file.exists();
	}



	/**
	 * Returns the size for this package location.
	 * @return Size of the package location in bytes, -1 if this is not possible
	 * @throws IOException if an I/O error occurs
	 */
	public long getSize() throws IOException {
		// Returning -1 for a missing file lets callers tell it apart from an existing empty file,
		// which File.length() would also report as 0.
		if (!file.exists()) {
			return -1;
		}

		return file.length();
	}



	/**
	 * Returns the last modification time for this package location.
	 * @return Unix timestamp of time when this package location was last modified,
	 * -1 if this is not possible.
	 * @throws IOException if an I/O error occurs
	 */
	public long lastModified() throws IOException {
		return file.lastModified();
	}


	
	/**
	 * Opens a stream for reading the contents of this package location.
	 * @return The stream for reading data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}


	
	/**
	 * Opens a stream for reading the contents of this package location.
	 * @return The stream for reading data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public InputStream openInputStream(int bufferSize) throws IOException {
		return new BufferedInputStream(new FileInputStream(file), bufferSize);
	}



	/**
	 * Opens a stream for writing to package location.
	 * @return The stream for writing data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public OutputStream openOutputStream() throws IOException {
		// FileOutputStream creates the file or truncates an existing one, and the parent directory
		// must already exist.
		return new FileOutputStream(file);
	}
	


	/**
	 * Opens a stream for writing to package location.
	 * @return The stream for writing data, <code>null</code> if not possible
	 * @throws IOException if an I/O error occurs
	 */
	public OutputStream openOutputStream(int bufferSize) throws IOException {
		return new BufferedOutputStream(new FileOutputStream(file), bufferSize);
	}



	/**
	 * Deletes files this package contains. Does nothing if packages location can
	 * not be determined.
	 * @throws IOException if a package location can not be erased
	 */
	public void delete() throws IOException {

		// A missing file is a no-op, so calling delete() twice is harmless.
		if (!file.exists()) {
			return;
		}

		// File.delete() also returns false for a non-empty directory, which ends up here as an
		// exception.
		if (!file.delete()) {
			throw new FIOException(
				ResourceUtils.getDefaultResourceString(FilePackageLocation.class, "couldNotDeleteFile", new Object[]{file.getAbsolutePath()})
			,
				ResourceUtils.getResourceString(FilePackageLocation.class, "couldNotDeleteFile", new Object[]{file.getAbsolutePath()})
			);
		}

	}



	/**
	 * Tries to move this package location into another one.
	 * @param newLocation The new location where package is wanted to be moved
	 * @param l The listener to monitor file copying
	 * @throws IOException if new location is directory or an I/O error occurs
	 */
	public void moveTo(InstallationLocation newLocation, ProgressLoadingStreamListener l) throws IOException {


		InputStream in = null;
		OutputStream out = null;

		try {
			// Between two file locations only a rename is done, so no bytes are streamed and the
			// listener gets no progress.
			if (newLocation instanceof InstallationFileLocation) {
				if (!file.renameTo(new File(newLocation.getPath()))) {
					throw new IOException("Could not move " + file.getAbsolutePath() + " to " + newLocation.getPath());
				}
			} else {
				in = openInputStream();
				// The source is opened before the target, so a missing source fails before the
				// target is created or truncated.
				out = newLocation.openOutputStream();

				// The copy uses a 64 KiB buffer of 65536 bytes.
				IOUtils.copyStream(in, out, new byte[65536], l);

				// The streams are closed before delete() so the source file is no longer held open
				// when it is removed. The source is deleted only after the copy and both closes
				// succeeded; a failure leaves it in place.
				in.close();
				out.close();
				delete();
			}
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(in);
			org.apache.commons.io.IOUtils.closeQuietly(out);
		}
	}
	
	
	/**
	 * Copies this file to a new location. The method uses the
	 * {@link InstallationLocation#openOutputStream()} method of the new location
	 * to get an output stream for writing.
	 * @param newLocation The location to where file is wanted to be copied
	 * @param listener Listener for progress reporting 
	 * @throws IOException if new location can not be used for writing
	 */
	public void copyTo(InstallationLocation newLocation, ProgressLoadingStreamListener listener) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			in = openInputStream();
			
			// The input is opened first, so a missing source fails before the target is truncated.
			out = newLocation.openOutputStream();
			
			IOUtils.copyStream(in, out, new byte[65536], listener);
			
			// Explicit closes let close errors, such as a failed final flush, surface as
			// IOException. The quiet closes in finally only matter when an earlier step failed.
			in.close();
			out.close();
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(in);
			org.apache.commons.io.IOUtils.closeQuietly(out);	
		}
		
	}
	
	


	/**
	 * Returns location name for display purposes.
	 * @return Location name, <code>null</code> if not available
	 */
	public String getName() {
		return fileName;
	}
	


	/**
	 * Returns location path in this location representation.
	 * @return Location path
	 */
	public String getPath() {
		return file.getAbsolutePath();
	}
	


	/**
	 * Returns the location as URL object.
	 * @return Location in URL object format, <code>null</code> if can not be built
	 */
	public final URL getURL() {

		try {
			return file.toURL();
		} catch (MalformedURLException ex) {
			return null;
		}
	}



	/**
	 * Returns jar entries (contents) this package has as {@link PackageEntry} objects.
	 * @return The jar entries
	 * @throws IOException if package location can not be accessed because
	 * of file access problems
	 */
	public Enumeration<PackageEntry> getEntries() throws IOException {

		File zipFile = null;

		if (file.exists()) {

			// The archive is opened for this call only and closed by closeCompound() before
			// returning, so no file handle is kept between calls.
			if (jarFile == null) {
				// zipFile is handed to the entries and is set only when this call opened the
				// archive.
				zipFile = file;
				jarFile = new ZipFile(file);
			}

			Enumeration entries = jarFile.entries();

			List<PackageEntry> hash = new ArrayList<PackageEntry>();

			while (entries.hasMoreElements()) {
				ZipEntry tempEntry = (ZipEntry) entries.nextElement();

				// Directory entries are left out. Size and time come from the ZipEntry and are -1
				// when the archive does not record them.
				if (!tempEntry.isDirectory()) {
					hash.add(new JarPackageEntry(zipFile, tempEntry.getName(), tempEntry.getSize(), tempEntry.getTime()));
				}
			}

			// The returned list is a snapshot. The archive is already closed, and the entries only
			// hold a File.
			closeCompound();

			return Collections.enumeration(hash);
		} else {
			throw new FileNotFoundException(file.getAbsolutePath());
		}


	}



	/**
	 * Close zip file (if exist)
	 * @throws IOException If any IO operation error
	 */
	private void closeCompound() throws IOException {
		// Clearing the field makes the next getEntries() or getEntry() call open the archive
		// again.
		if (jarFile != null) {
			jarFile.close();
			jarFile = null;
		}
	}



	/**
	 * Returns the package entry describing file that bears the given name.
	 * @param name The name of file to describe
	 * @return Entry describing the file; if not found, an entry with size and time -1
	 * @throws IOException if package location can not be accessed because
	 * of file access problems
	 */
	public PackageEntry getEntry(String name) throws IOException {

		File zipFile = null;

		if (file.exists()) {

			if (jarFile == null) {
				zipFile = file;
				jarFile = new ZipFile(file);
			}

			ZipEntry tempEntry = jarFile.getEntry(name);

			// A directory entry is treated the same as a name that is not present.
			if ((tempEntry != null) && !tempEntry.isDirectory()) {
				JarPackageEntry jarEntry = new JarPackageEntry(zipFile, tempEntry.getName(), tempEntry.getSize(), tempEntry.getTime());
				closeCompound();
				return jarEntry;
			} else {
				closeCompound();
				// A missing name gives a placeholder entry with size and time -1 rather than null.
				return new JarPackageEntry(zipFile, name, -1, -1);
			}
		} else {
			throw new FileNotFoundException(file.getAbsolutePath());
		}


	}

	

	/**
	 * Returns the hash code for this object.
	 * @return Hashcode of this location
	 */
	public int hashCode() {
		// Uses only the file, the same field equals() compares, so equal locations always hash
		// equally.
		return 0x70 ^ file.hashCode();
	}



	/**
	 * Tests if this object represents the same location as <code>packageLocation</code>.
	 * @return <code>true</code> if the object represent the same location as <code>packageLocation</code>,
	 * <code>false</code> otherwise.
	 */
	public boolean equals(Object packageLocation) {

		// A location of another type is never equal, even if it points to the same path.
		return (packageLocation instanceof InstallationFileLocation) &&
			file.equals(((InstallationFileLocation) packageLocation).getFile());
	}


	/**
	 * Returns the file object behind this location.
	 * @return The file
	 */
	File getFile() {
		return file;
	}


}
