/*
 * Keeps a directory's lock file present and fresh while running, and deletes it when stopped by an
 * interrupt.
 */
package com.telteno.fsa.comm.file.service;

import com.telteno.fsa.comm.CommSubdir;

import java.io.File;
import java.io.IOException;

final class LockingThread extends Thread
{

    private final File lockFile;
    private final CommSubdir dir;

    LockingThread(CommSubdir dir, String commDirRoot)
    {
        super("Locking thread for directory " + dir);
        this.dir = dir;
        // The lock file is located at root plus directory name plus the directory's configured
        // lock file name.
        this.lockFile = new File(commDirRoot + dir.getName() + File.separatorChar + dir.getLockFile());
        setPriority(MAX_PRIORITY);
    }

    @Override
    public void run()
    {
        try
        {
            long timeToSleep;
            long t0, t1;
            while (true)
            {
                t0 = System.currentTimeMillis();
                try
                {
                    // An I/O failure here is ignored, and the touch is simply tried again next
                    // cycle.
                    lockFile.createNewFile();
                    lockFile.setLastModified(System.currentTimeMillis());
                }
                catch (IOException ex)
                {
                }
                t1 = System.currentTimeMillis();
                try
                {
                    // The sleep is the update period minus the time the touch took, but at least
                    // 100 ms: with a period of 1000, a 30 ms touch gives 970.
                    timeToSleep = Math.max(dir.getLockUpdatePeriod() - (t1 - t0),
                                           100);
                    sleep(timeToSleep);
                }
                catch (InterruptedException ex)
                {
                    break;
                }
            }
        }
        finally
        {
            // This runs after an interrupt or any exception, so the lock file is removed when the
            // thread ends.
            lockFile.delete();
        }
    }

}
