/*
 * Base for package location implementations that holds the name, package type ID and identity
 * array shared by every location, and validates the identities on construction. Subclasses supply
 * storage access (existence, size, streams, moving, deleting, zip entries) and their own equality.
 * checkIdentities walks the array and skips entries that are null or not Strings. It passes each
 * String to nameIsAllowed, which checks every character with isCharAllowed. identitiesToString
 * only builds the exception message.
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
 * FSA comm package addressing
 */
public abstract class AbstractPackageLocation implements PackageLocation {

	/**
	 * The name of this package, basically a file name without path.
	 */
	protected final String name;

	/**
	 * The ID for a package type.
	 * @see PackageType Package type
	 */
	protected final int packageTypeID;

	/**
	 * The package's identities list.
	 */
	protected final Object[] identities;
	
	/**
	 * Fields are assigned before validation, but a rejected identity throws
	 * IllegalArgumentException out of the constructor, so the instance is never returned. The
	 * array reference is stored as given.
	 */
	protected AbstractPackageLocation(String name, int packageTypeID, Object[] identities) {
		this.name = name;
		this.packageTypeID = packageTypeID;
		this.identities = identities;
        checkIdentities(identities);
	}

	/**
	 * @inheritDoc
	 */
	public abstract boolean exists() throws IOException;
	
	/**
	 * @inheritDoc
	 */
	public abstract long getSize() throws IOException;
	
	/**
	 * @inheritDoc
	 */
	public abstract long lastModified() throws IOException;
	
	/**
	 * @inheritDoc
	 */
	public abstract InputStream openInputStream() throws IOException;

    /**
     * @inheritDoc
     */
    public abstract InputStream openInputStream(int buffSize) throws IOException;

	/**
	 * @inheritDoc
	 */
	public abstract OutputStream openOutputStream(int lastModified) throws IOException, ReadOnlyModeException;

    /**
     * @inheritDoc
     */
    public abstract OutputStream openOutputStream() throws IOException, ReadOnlyModeException;

	/**
	 * @inheritDoc
	 */
	public abstract void delete() throws IOException, ReadOnlyModeException;

	/**
	 * @inheritDoc
	 */
	public abstract void moveTo(PackageLocation destination) throws IOException, ReadOnlyModeException;

	/**
	 * @inheritDoc
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @inheritDoc
	 */
    public final int getPackageTypeID() {
    	return packageTypeID;
    }

    /**
    * @inheritDoc
    */
    public final Object[] getIdentities() {
		// Returns the same array reference the constructor received.
		return identities;
	}

	/**
	 * @inheritDoc
	 */
	public abstract String getPath();

	/**
	 * @inheritDoc
	 */
	public abstract URL getURL();
	
	/**
     * @inheritDoc
	 */
	public abstract Enumeration<PackageEntry> getEntries() throws IOException, ZipException;
	
	/**
     * @inheritDoc
	 */
	public abstract PackageEntry getEntry(String name) throws IOException, ZipException;

	/**
	 * Declared abstract together with equals so that each subclass must define its own equality
	 * instead of inheriting Object's identity comparison.
	 */
	@Override
	public abstract int hashCode();

	public abstract boolean equals(Object other);

	/**
	 * Checks that identities are valid.
	 *
	 * @param identities all package identities
	 */
	static void checkIdentities(Object[] identities) {
		if (identities != null) {
			// Scans from the last element down; a null array is accepted without checks, and the
			// first invalid String ends the scan with the exception.
			for (int i = identities.length; --i >= 0;) {
				if(identities[i] == null || !(identities[i] instanceof String)) {
					continue;
				}
				final String identity = (String)identities[i];
				if(!nameIsAllowed(identity)) {
					throw new IllegalArgumentException("identities are invalid: " + identitiesToString(identities));
				}
			}
		}
	}
	/**
	 * Checks that the name consists of allowed characters.
	 *
	 * @param identity a single identity
	 * @return true if the identity is valid
	 */
	private static boolean nameIsAllowed(String identity) {
		final int len = identity.length();
		// A leading ".." is rejected even though '.' alone is allowed, so "..x" fails while ".x"
		// and "x.." pass.
		if(len > 1) {
			if(identity.charAt(0) == '.' && identity.charAt(1) == '.') {
				return false;
			}
		}
		// An empty string skips this loop and is accepted; any character outside the set in
		// isCharAllowed, such as a space or '/', rejects the whole identity.
		for (int i = len; --i >= 0;) {
			final char ch = identity.charAt(i);
			if(!isCharAllowed(ch)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Checks that the character is allowed.
	 *
	 * @param ch a single character from an identity
	 * @return true if the character is allowed
	 */
	private static boolean isCharAllowed(char ch) {
		return		(ch >= 'a' && ch <= 'z')
				||	(ch >= 'A' && ch <= 'Z')
				||	(ch >= '0' && ch <= '9')
				||	ch == '.'
				||	ch == '@'
				||	ch == '-'
				||	ch == '_';
	}
	/**
	 * A helper method that represents the identities in a human readable format.
	 *
	 * @param identities all package identities
	 * @return the representation
	 */
	private static String identitiesToString(Object[] identities) {
		final StringBuilder buffer = new StringBuilder();
		if (identities != null) {
			int identitiesCount = identities.length;
			// The separator depends on the index, not on whether anything was written before, so
			// {"a", null, "b"} gives "a/b" but {null, "a"} gives "/a".
			for (int i = 0; i < identitiesCount; i++) {
				if (identities[i] != null) {
					if (i > 0) {
						buffer.append('/');
					}
					buffer.append(identities[i]);
				}
			}
		}
		return buffer.toString();
	}
	
}
