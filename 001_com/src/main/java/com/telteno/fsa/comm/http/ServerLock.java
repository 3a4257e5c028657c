/*
 * Guards a server session with one lock file per server name, held through a java.nio FileLock.
 * The file lives in a directory below the FSA home, and its name and directory come from
 * session-manager properties. Within one JVM, the static map allows only one ServerLock per file.
 * Across processes, tryLock makes a second holder fail. createServerLock first clears lock files
 * that no process holds, then locks the server's file and writes the session ID into it.
 * getDeadSessionID locks the file briefly to read an ID left by a holder that is gone. release
 * deletes the file and frees every handle.
 */
package com.telteno.fsa.comm.http;

import com.telteno.common.io.FIOException;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerInt;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class ServerLock {

    /**
     * Registry of the locks this JVM holds, keyed by lock file; an entry is added before the file
     * is opened and removed only by the instance that added it.
     */
    private static final ConcurrentMap<File, ServerLock> locks = new ConcurrentHashMap<>(4, 0.75f, 1);
    private final File lockFile;
    private final FileLock lock;
    private final RandomAccessFile raFile;
    private final FileChannel channel;

    /**
     * Returns null on an IOException, either while clearing dead locks or while locking this
     * server's file.
     */
    static ServerLock createServerLock(FsaPrivateApi fsa, String serverName,
            String sessionID) {
        try {
            deleteDeadLocks(fsa.getSessionManagerPrv());
            return new ServerLock(createLockFile(fsa.getSessionManagerPrv(), serverName), sessionID);
        }
        catch (IOException ex) {
        }
        return null;
    }

    /**
     * Succeeds only when no process holds the lock. Because the trial lock is released in finally,
     * reading the ID also deletes the lock file.
     */
    static String getDeadSessionID(FsaPrivateApi fsa, String serverName) {
        ServerLock trialLock = null;
        try {
            trialLock = new ServerLock(createLockFile(fsa.getSessionManagerPrv(), serverName), null);
            String sessionID = trialLock.readSessionID();
            // A line that is empty or all whitespace counts as no session ID.
            if (sessionID != null && sessionID.trim().length() == 0) {
                sessionID = null;
            }
            return sessionID;
        }
        catch (IOException ex) {
            return null;
        }
        finally {
            if (trialLock != null) {
                trialLock.release();
            }
        }
    }

    private static File createLockFile(SessionManagerInt sessionManager, String serverName) {
        final String lockFileExtension = sessionManager.getProperty("fsa.comm.http.lock.filename");
        // Example: server name host:8080/x with a property value of lock gives the file name
        // host.8080-x_lock.
        return new File(getLockDirectory(sessionManager), serverName.replace('/', '-').replace(':', '.') + '_' + lockFileExtension);
    }

    private static void deleteDeadLocks(SessionManagerInt sessionManager) {
        final String lockFileExtension = sessionManager.getProperty("fsa.comm.http.lock.filename");
        final File lockFilesDir = getLockDirectory(sessionManager);
        final File[] files = lockFilesDir.listFiles();
        if (files != null) {
            for (int i = files.length; --i >= 0;) {
                final File file = files[i];
                // Each matching file is test-locked and released at once; a file that can be
                // locked has no live holder and is deleted by release, while an IOException from
                // the attempt leaves the file in place.
                if (file.getName().endsWith(lockFileExtension)) {
                    try {
                        new ServerLock(file, null).release();
                    }
                    catch (IOException ex) {
                    }
                }
            }
        }
    }

    private static File getLockDirectory(SessionManagerInt sessionManager) {
        return new File(sessionManager.getFSAHome(), sessionManager.getProperty("fsa.comm.http.lock.directory"));
    }

    private ServerLock(File lockFile, String sessionID) throws IOException {
        // putIfAbsent makes the claim atomic, so two threads in this JVM cannot both construct a
        // lock for the same file.
        if (locks.putIfAbsent(lockFile, this) != null) {
            throw new FIOException("already locked in this JVM");
        }
        this.lockFile = lockFile;
        // Creates the lock directory if it does not exist yet.
        this.lockFile.getParentFile().mkdirs();
        try {
            raFile = new RandomAccessFile(this.lockFile, "rw");
            channel = this.raFile.getChannel();
            lock = this.channel.tryLock();
            // tryLock returns null when another process holds the lock, and that case is turned
            // into a failure.
            if (lock == null) {
                throw new FIOException();
            }
            if (sessionID != null) {
                // Passing null for the session ID takes the lock without writing anything, as the
                // trial and dead-lock paths do.
                raFile.writeBytes(sessionID);
            }
        }
        catch (OverlappingFileLockException ex) {
            // OverlappingFileLockException means a lock on this file is already held in this JVM
            // through another channel; the handles are closed and this instance's map entry is
            // removed before the exception is rethrown as an FIOException.
            close();
            locks.remove(lockFile, this);
            throw new FIOException(ex);
        }
        catch (IOException ex) {
            close();
            locks.remove(lockFile, this);
            throw ex;
        }
    }

    String readSessionID() throws IOException {
        raFile.seek(0);
        return raFile.readLine();
    }

    void release() {
        // Deleted while still locked, so a file another process has locked since is never the one
        // removed. Where an open file can't be deleted (Windows), it is deleted after closing;
        // that fails there while another process has the file open.
        final boolean deleted = lockFile.delete();
        close();
        if (!deleted) {
            lockFile.delete();
        }
        // Removed last, so another instance for this file cannot be created in this JVM until the
        // handles are closed and the file is gone.
        locks.remove(lockFile, this);
    }

    /**
     * Releases the lock before closing the channel and the file it depends on; each step is quiet,
     * so one failure does not stop the rest.
     */
    private void close() {
        ClosingUtils.releaseQuietly(this.lock);
        ClosingUtils.closeQuietly(this.channel);
        ClosingUtils.closeQuietly(this.raFile);
    }
}
