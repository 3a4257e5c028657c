/*
 * Identifies a package directory by a directory ID plus an identities array, and leaves moving and
 * deleting to subclasses. The constructor passes the identities to
 * AbstractPackageLocation.checkIdentities. equals and hashCode are final, so every subclass
 * compares the same way: two directories are equal when their IDs match and their identity arrays
 * match element by element, whatever their concrete classes.
 */
package com.telteno.fsa.comm;

import com.telteno.fsa.ReadOnlyModeException;

import java.io.IOException;

/**
 * Reference to package directory, that contains packages.
 */
public abstract class PackageDirectory {

    private final int packageDirectoryID;
    private final Object[] identities;

    protected PackageDirectory(int packageDirectoryID, Object[] identities) {
        super();
        this.packageDirectoryID = packageDirectoryID;
        this.identities = identities;
        // Runs after both fields are assigned, on the array exactly as passed in.
        AbstractPackageLocation.checkIdentities(identities);
    }

    /**
     * Move the package directory to new location.
     *
     * @param destination destination directory where to move this one.
     */
    public abstract void moveTo(PackageDirectory destination) throws IOException, ReadOnlyModeException;

    /**
     * Delete the whole package directory.
     */
    public abstract void delete() throws IOException, ReadOnlyModeException;

    /**
     * Returns an array of values identifying this package directory.
     */
    public Object[] getIdentities() {
        return identities;
    }

    /**
     * Returns the ID of package directory.
     */
    public int getPackageDirectoryID() {
        return this.packageDirectoryID;
    }

    // hashCode()
    public final int hashCode() {
        /* Non-null identities are XORed together with the directory ID. */
        int res = 0;
        final Object[] identities = this.identities;
        if (identities != null) {
            int i = identities.length;
            while (--i >= 0) {
                Object identity = identities[i];
                if (identity != null) {
                    // Null elements are skipped. XOR ignores order, so identities {A, B} and {B,
                    // A} with the same ID hash alike even though equals, which compares by
                    // position, finds them unequal.
                    res ^= identity.hashCode();
                }
            }
        }
        // Mixing in the ID separates directories that have equal identities but different IDs, for
        // example IDs 6 and 7 over the same array.
        res ^= packageDirectoryID;
        return res;
    }

    // equals(Object)
    public final boolean equals(Object obj) {
        try {
            if (obj == null) {
                return false;
            }
            // An argument that is not a PackageDirectory throws ClassCastException here, and the
            // catch below turns that into false.
            PackageDirectory p = (PackageDirectory) obj;
            if (this.packageDirectoryID != p.packageDirectoryID) {
                return false;
            }
            final Object[] identities = this.identities;
            final Object[] pids = p.identities;
            // A null identities array equals only another null array.
            if ((identities != null && pids == null) || (identities == null && pids != null)) {
                return false;
            }
            if (identities != null && pids != null) {
                if (identities.length != pids.length) {
                    return false;
                }
                int i = identities.length;
                while ((--i) >= 0) {
                    if (!identities[i].equals(pids[i])) {
                        return false;
                    }
                }
            }
            return true;
        } catch (ClassCastException cce) {
            return false;
        }
    }
}
