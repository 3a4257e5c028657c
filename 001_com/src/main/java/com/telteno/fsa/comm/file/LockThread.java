/*
 * Keeps a lock file for a comm directory alive on a daemon thread and reports connection health by
 * whether the file can be rewritten. The constructor claims the lock by creating the file and
 * fails with LockedException if it already exists. run rewrites the file every
 * adminLockUpdatePeriod ms, moves the directory's connection state between stable and unstable,
 * and marks it broken once failures have lasted adminLockTimeout. cancelAndWait stops the loop,
 * and run deletes the lock file in a finally block on every exit.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.lang.ThreadUtils;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.LockedException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

final class LockThread extends Thread {
        
    private File lockFile = null;
    
    private CommDirectory commDirectory;
    private long adminLockUpdatePeriod;
    private long adminLockTimeout;
    private String userName;
    private String hostName;

    /**
     * Written by the thread that calls cancelAndWait and read by the locking thread, so it must be
     * volatile.
     */
    private volatile boolean canceled = false;
        
    LockThread(CommDirectory commDirectory, 
            String userName, 
            String hostName, 
            File lockFile, 
            long adminLockUpdatePeriod, 
            long adminLockTimeout) throws LockedException, IOException {
        
        super("Comm Dir Locking Thread");
        
        this.userName = userName;
        this.hostName = hostName;
        this.commDirectory = commDirectory;
        this.lockFile = lockFile;
        this.adminLockUpdatePeriod = adminLockUpdatePeriod;
        this.adminLockTimeout = adminLockTimeout;
        
        setPriority(MAX_PRIORITY);
        // As a daemon, this thread does not keep the JVM running.
        setDaemon(true);
        
        createLockFile();
    }
    
    @Override
    public void run() {
        
        try {
            
            // Failure time is counted in whole update periods, not measured.
            long sinceLastFailedLockAttempt = 0; // millis
        
            while(! canceled) {
                try {
                    sleep(adminLockUpdatePeriod);
                } catch(InterruptedException e) {}
            
                if(canceled) return; // <== interrupted, return
                            
                try {
                    modifyLockFile();
                
                    // success
                    sinceLastFailedLockAttempt = 0;
                
                    if (commDirectory.getConnectionState() == ConnectionState.CONNECTED_UNSTABLE) {
                        commDirectory.setConnectionState(ConnectionState.CONNECTED_STABLE);
                    }
                } catch (IOException e) {
                    // fail
                    if (sinceLastFailedLockAttempt >= adminLockTimeout) {
                        commDirectory.setConnectionBroken();
                        return;                                     // <== return
                    } else {
                        sinceLastFailedLockAttempt += adminLockUpdatePeriod;
                    
                        if (commDirectory.getConnectionState() == ConnectionState.CONNECTED_STABLE) {
                            commDirectory.setConnectionState(ConnectionState.CONNECTED_UNSTABLE);
                        }
                    }
                }
            }
        } finally {
            if(lockFile != null) {
                lockFile.delete();
            }
        }
    }
    
    private void createLockFile() throws LockedException, IOException {
        // createNewFile creates the file only if it is absent and returns false otherwise, so two
        // holders cannot both succeed.
        if( ! lockFile.createNewFile() ) {
            throw new LockedException(userName, hostName);
        }
    }
        
    private void modifyLockFile() throws IOException {
        
        // With a user name, the file is rewritten with lock info from
        // LockedException.createLockInfo; without one, the file is recreated if missing and its
        // timestamp is refreshed.
        if (userName != null) {
            DataOutputStream out = null;
            
            try {

                out = new DataOutputStream(new FileOutputStream(lockFile));
                LockedException.createLockInfo(out, userName, hostName, 1);
                out.close();
            } finally {
                IOUtils.closeQuietly(out);
            }
        } else {
            lockFile.createNewFile();
            lockFile.setLastModified(System.currentTimeMillis());
        }
    }
        
    void cancelAndWait() {
        // The flag is set before the interrupt, so a sleep it wakes sees the cancellation and
        // returns; the join then waits until run has finished and removed the lock file.
        canceled = true;
        
        interrupt();
        
        ThreadUtils.joinWithoutInterruption(this);
    }
        
}
