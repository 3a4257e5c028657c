/*
 * Describes a single package by name, type ID and identities, and gives read, write, move and
 * delete access to its content whether or not the file exists yet. Both stream openers take an
 * optional size hint that need not be exact. The writing, deleting and moving operations declare
 * ReadOnlyModeException for when changes are refused. For archive packages, getEntries and
 * getEntry expose the contained files as PackageEntry objects. hashCode and equals are listed so
 * that implementations define location equality.
 */
package com.telteno.fsa.comm;

import com.telteno.fsa.ReadOnlyModeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipException;

/**
 * Location for package, that has {@link #getName() file name} and {@link #openInputStream() input stream to read content}.<p>
 *
 * Referenced files do not need to exist for a reference to be valid.
 *
 * @see MultiplePackageInputStream
 */
public interface PackageLocation {

    /**
     * Gets the name of the package (filename, not full path).
     */
    public String getName();

    /**
     * Returns package type of the package, that this link refers.
     */
    public int getPackageTypeID();

    /**
     * Returns an array of values identifying this package.
     */
    public Object[] getIdentities();


    /**
     * Return {@code true}, if package file exists, otherwise return {@code false}.
     */
    public boolean exists() throws IOException;

    /**
     * Return file size in bytes.
     */
    public long getSize() throws IOException;

    /**
     * Return the last modification time.
     */
    public long lastModified() throws IOException;

    /**
     * Returns the stream with the package content.
     */
    public InputStream openInputStream() throws IOException;

    /**
     * Returns the stream to read the package from.
     *
     * @param pkgSizeHint estimated size hint of the package.
     *                    Does not need to be exact.
     * @return the stream with the package content.
     */
    public InputStream openInputStream(int pkgSizeHint) throws IOException;

    /**
     * Opens a stream to write the package content.<p>
     * @param contentSizeHint hint of size of written content.
     * @return stream, where to write package content.
     */
    public OutputStream openOutputStream(int contentSizeHint) throws IOException, ReadOnlyModeException;

    /**
     * Opens a stream to write the package content.
     */
    public OutputStream openOutputStream() throws IOException, ReadOnlyModeException;

    /**
     * Deletes the package.
     */
    public void delete() throws IOException, ReadOnlyModeException;

    /**
     * Moves the package to another location.
     */
    public void moveTo(PackageLocation dest) throws IOException, ReadOnlyModeException;

    /**
     * Returns the package's path.
     */
    public String getPath();

    /**
     * Get package file's URL.
     */
    public URL getURL();


    /**
     * Gets an enumeration containing the zip file entries.
     */
    public Enumeration<PackageEntry> getEntries() throws IOException, ZipException;


    /**
     * Returns the zip file entry with the specified name.
     *
     * @param name the name of the entry
     */
    public PackageEntry getEntry(String name) throws IOException, ZipException;

    // These two must be implemented
    public int hashCode();

    /**
     * Redeclaring these in an interface does not force an override, since Object already supplies
     * both; implementations must override them by convention.
     */
    public boolean equals(Object some);

}
