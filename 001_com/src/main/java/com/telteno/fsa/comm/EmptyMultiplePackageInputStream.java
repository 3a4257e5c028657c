/*
 * Represents a package stream that holds no packages. Every accessor returns its "no package"
 * answer: a null location, size 0, last-modified -1 and null bytes. closeAll has nothing to
 * release.
 */
package com.telteno.fsa.comm;

import java.io.EOFException;

/**
 * Empty {@link MultiplePackageInputStream} implementation, that does not contain data.
 */
public final class EmptyMultiplePackageInputStream extends MultiplePackageInputStream {

    /**
     * Keeps the caller's type and identities, so getPackageTypeID and getIdentities still describe
     * what was requested.
     */
    public EmptyMultiplePackageInputStream(int packageTypeId, Object[] identities) {
        super(packageTypeId, identities);
    }

    public EmptyMultiplePackageInputStream(int packageTypeId) {
        super(packageTypeId, null);
    }

    public EmptyMultiplePackageInputStream() {
        // With no arguments, getPackageTypeID returns -1 and getIdentities returns null.
        super(-1, null);
    }

    /**
     * <p>Returns {@code null}.</p>
     */
    public PackageLocation nextPackage() {
        return null;
    }

    /**
     * <p>Returns {@code -1}</p>
     */
    public long getPackageLastModified() {
        return -1;
    }

    /**
     * <p>Returns {@code 0}.</p>
     */
    public long getPackageSize() {
        return 0;
    }

    /**
     * <p>Does nothing.</p>
     */
    public void closeAll() {
        // do nothing
    }

    /**
     * <p>Returns {@code -1}.</p>
     */
    public int getApproxPackagesCount() {
        return -1;
    }

    /**
     * Throws {@link EOFException}.
     */
    public int read() throws EOFException {
        // The InputStream contract reports end of data by returning -1; this method throws
        // instead, so a read loop that tests for -1 must also catch EOFException.
        throw new EOFException();
    }

    /**
     * <p>Returns {@code null}</p>
     */
    public byte[] getPackageBytes() {
        return null;
    }
}
