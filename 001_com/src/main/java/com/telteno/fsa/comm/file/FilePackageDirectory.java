/*
 * Deletes or moves a package directory on disk, either directly or, when the manager reports the
 * directory as under transaction, by staging work under the transaction path and registering the
 * original paths for deletion with the manager. Both operations first require admin mode, then do
 * their file work inside AccessController.doPrivileged and unwrap a PrivilegedActionException into
 * the IOException or RuntimeException it carries. The staged location is worked out lazily by
 * toTransactionFile and cached in transactionFile, so the first call fixes it for the object's
 * lifetime. A move requires source and target to agree on transaction status.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.IOUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.PackageDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * A package directory implementation based on file.
 */
final class FilePackageDirectory extends PackageDirectory {

    /**
     * Source of admin-mode checks, transaction status, the transaction path and the comm root
     * prefix, and the place where deferred deletions are registered.
     */
    private CommDirectory manager;
    private String dirPath;
    /**
     * Stays null until toTransactionFile runs; moveTo reads the target's copy of this field
     * directly, so it must be filled first.
     */
    private File transactionFile = null;

    FilePackageDirectory(
        CommDirectory manager,
        int packageDirectoryID,
        Object[] identities,
        String dirPath) {
        super(packageDirectoryID, identities);
        this.manager = manager;
        this.dirPath = dirPath;
    }

    /**
     * Delete this object.
     *
     * @exception IOException Thrown if an error occured.
     */
    public void delete() throws IOException, ReadOnlyModeException {
        // Checked before any disk access, so a read-only caller changes nothing.
        manager.assertAdminMode();

        // Evaluated outside the privileged block and held in a final local so the anonymous action
        // can capture it.
        final boolean underTrans = 
            manager.isTransactionDirectory(getPackageDirectoryID(), getIdentities());
        try {
            AccessController.doPrivileged(
                new PrivilegedExceptionAction() {
                    public Object run() throws IOException {
                        if (underTrans) {
                            toTransactionFile();
                            File dirFile = new File(dirPath);
                            // In a transaction, nothing is removed now; the absolute directory
                            // path is handed to the manager for later deletion.
                            manager.addDeleteFileInTransaction(dirFile.getAbsolutePath());
                        }
                        else {
                            File dirFile = new File(dirPath);
                            // A missing path or a plain file is left alone without error.
                            if (IOUtils.isDirectory(dirFile)) {
                                IOUtils.deleteDir(dirFile);
                            }
                        }
                        return null;
                    }
                }
            );
        } catch (PrivilegedActionException e) {
            // Unwraps the exception thrown inside run so callers see the original IOException or
            // RuntimeException.
            Exception ex = e.getException();
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
            else if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
        }
    }

    /**
     * Replaces the comm root prefix of dirPath with the transaction path, e.g. root "/comm",
     * transaction path "/tx", dirPath "/comm/a/b" gives "/tx/a/b". It assumes dirPath starts with
     * commDirRoot; a shorter dirPath makes substring throw. The result is computed once and
     * reused.
     */
    private void toTransactionFile() {
        if (transactionFile == null) {
            StringBuilder buf = new StringBuilder();
            buf.append(manager.getTransactionPath());
            buf.append(dirPath.substring(manager.commDirRoot.length()));

            transactionFile = new File(buf.toString());
        }
    }

    /**
     * Moves all packages to a another location.
     *
     * @param targetPackageDirectory The package directory to which the
     *    packages should be moved.
     * @exception IOException Thrown if an error occured.
     */
    public void moveTo(PackageDirectory targetPackageDirectory)
        throws IOException, ReadOnlyModeException {
        manager.assertAdminMode();

        // Only file-based directories are accepted; any other PackageDirectory fails this cast
        // with ClassCastException.
        final FilePackageDirectory target = (FilePackageDirectory)targetPackageDirectory;
        // Moving a directory onto one equal to itself is a no-op.
        if (!this.equals(target)) {

            final boolean thisUnderTrans = 
                manager.isTransactionDirectory(getPackageDirectoryID(), getIdentities());
            final boolean targetUnderTrans =
                manager.isTransactionDirectory(
                    target.getPackageDirectoryID(),
                    target.getIdentities());

            try {
                AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                        public Object run() throws IOException {
                            if (thisUnderTrans) {
                                if (!targetUnderTrans) {
                                    throw new IllegalStateException("both directories must be either under "
                                                                   + "transaction or not");
                                }
                                // Both staged paths are needed: this one so the field is set, the
                                // target's because the copy goes there.
                                toTransactionFile();
                                target.toTransactionFile();

                                // Copy this directory to the target's
                                // transaction location.
                                if (target.transactionFile.exists()) {
                                    // Any earlier staged copy for the target is removed so the new
                                    // copy starts from an empty location.
                                    IOUtils.deleteDir(target.transactionFile);
                                }
                                IOUtils.copyDir(dirPath, target.transactionFile.getAbsolutePath());

                                // Schedule this directory and the
                                // existing target for deletion in the
                                // transaction.
                                manager.addDeleteFileInTransaction(dirPath);
                                // The live target is only scheduled for deletion when it exists,
                                // so no deletion is registered for a path that was never there.
                                if (IOUtils.exists(target.dirPath)) {
                                    manager.addDeleteFileInTransaction(target.dirPath);
                                }
                            }
                            else {
                                if (targetUnderTrans) {
                                    throw new IllegalStateException("both directories must be either under "
                                                                   + "transaction or not");
                                }

                                File dirFile = new File(dirPath);
                                File targetFile = new File(target.dirPath);
                                if (dirFile.exists()  && IOUtils.isDirectory(dirFile)) {
                                    // The target is removed first so the rename has a free
                                    // destination.
                                    IOUtils.deleteDir(targetFile);
                                    // renameTo can fail, for example across file systems; the
                                    // fallback copies the tree and then deletes the source, giving
                                    // the same end state.
                                    if (!dirFile.renameTo(targetFile)) {
                                        IOUtils.copyDir(dirPath, target.dirPath);
                                        IOUtils.deleteDir(dirFile);
                                    }
                                } else {
                                    // A missing or non-directory source is reported with the
                                    // localized "dirNotFound" message carrying the source path.
                                    throw new FileNotFoundException(
                                            ResourceUtils.getResourceString("dirNotFound",
                                                    new Object[] {dirPath}));
                                }
                            }
                            return null;
                        }
                    }
                );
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
}
