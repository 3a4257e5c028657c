/*
 * Defines a stream over a group of packages that share one type. A reader calls nextPackage to
 * move to each package in turn, then reads that package's bytes through the InputStream methods or
 * getPackageBytes. Size and last-modified time always refer to the package currently open. The
 * package type ID and the identities are fixed at construction and shared by every package in the
 * group. closeAll ends the whole group at once. getApproxPackagesCount is only an estimate and may
 * be negative when no count is available.
 */
package com.telteno.fsa.comm;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream, that is used to read packets, that are packed in a group. Contains set of methods to
 * advance to the {@link #nextPackage() next} package in the group.
 *
 */
public abstract class MultiplePackageInputStream extends InputStream {

    private int packageTypeID;
    private Object[] identities;


    protected MultiplePackageInputStream(int packageTypeID, Object[] identities) {
        super();
        this.packageTypeID = packageTypeID;
        // The array is stored and returned as given, so later changes by the caller show through
        // getIdentities; null is accepted.
        this.identities = identities;
    }

    /**
     * Get {@link PackageType package type ID} of all packages, that exists in this stream.
     */
    public int getPackageTypeID() {
        return packageTypeID;
    }

    /**
     * Get identities, that defines all packages in this stream.
     */
    public Object[] getIdentities() {
        return identities;
    }

    /**
     * Advance stream to next package.
     *
     * @return {@code PackageLocation} of the next package. If no
     *         more packages exists, returns {@code null}.
     */
    public abstract PackageLocation nextPackage() throws IOException;

    /**
     * Return the size of the currently open package.
     *
     * @return size of the currently open package in bytes.
     */
    public abstract long getPackageSize();

    /**
     * Return the last modified time of the package. If current package does not exists, returns
     * {@code -1}
     */
    public abstract long getPackageLastModified();

    /**
     * Return the contents of the package as byte array. If current package does not exists, this method returns
     * {@code null}.
     */
    public abstract byte[] getPackageBytes();

    /**
     * Close all {@link PackageLocation} objects in this stream and close this input stream.
     */
    public abstract void closeAll() throws IOException;

    /**
     * Return the approximate number of packages in this input stream.
     *
     * @return the approximate number of packages in this input stream, or a value
     *         &lt; 0 (for example {@code -1}) if it cannot be calculated.
     */
    public abstract int getApproxPackagesCount();
}
