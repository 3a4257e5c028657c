/*
 * Hides messages older than the maximum age, as its parent does, and also queues their package
 * locations for deletion through the host data service. The queue is flushed whenever it grows
 * past deletionChunkSize, and once more on close, after the wrapped loader has been closed.
 */
package com.telteno.fsa.hostmessage;

import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.service.HostDataService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OldHostMessagesCleanUpLoader extends LimitedAgeHostMessageLoader {
    
    private final int deletionChunkSize;
    private final HostDataService hostDataService;
    private final List<PackageLocation> packagesToBeDeleted = new ArrayList<PackageLocation>();
    
    OldHostMessagesCleanUpLoader(HostMessageLoader loader, long maxAge,
            int deletionChunkSize, HostDataService hostDataService)
    {
        super(loader, maxAge);
        this.deletionChunkSize = deletionChunkSize;
        this.hostDataService = hostDataService;
    }
    
    protected boolean messageIsFilteredOut(HostMessage message) {
        if (super.messageIsFilteredOut(message)) {
            packagesToBeDeleted.add(message.getPackageLocation());
            // The test is strictly greater, so with a chunk size of 100, deletion runs when the
            // 101st location is queued.
            if (packagesToBeDeleted.size() > deletionChunkSize) {
                deletePackages();
            }
            return true;
        } else {
            return false;
        }
    }
    
    private void deletePackages() {
        try {
            hostDataService.deleteHostData(packagesToBeDeleted, getMessageType().getPackageType());
        } catch (IOException ex) {
            // deletion failures are ignored
        }
        // The queue is cleared even when deletion failed, so this loader does not try those
        // packages again.
        packagesToBeDeleted.clear();
    }
    
    public void close() {
        super.close();
        if (packagesToBeDeleted.size() > 0) {
            deletePackages();
        }
    }
    
}
