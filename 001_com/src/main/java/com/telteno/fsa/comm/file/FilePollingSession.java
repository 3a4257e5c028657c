/*
 * Polling session for one package type, built from either an int or an Integer type id, which
 * passes -1 as the base class's third argument; toString shows the type id and the current number
 * of listeners.
 */
package com.telteno.fsa.comm.file;

import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.comm.PollingSession;

final class FilePollingSession extends PollingSession {
    
    FilePollingSession(int packageTypeID, PackagesListener pollingListener, 
        boolean deliverPackageEntries) {
        super(packageTypeID, pollingListener, -1, deliverPackageEntries);
    }
    
    FilePollingSession(Integer packageTypeIntegerID, PackagesListener pollingListener, 
        boolean deliverPackageEntries) {
        super(packageTypeIntegerID, pollingListener, -1, deliverPackageEntries);
    }
    
    /**
     * Returns a string representation of this object.
     *
     * @return A string representation.
     */
    public String toString() {
        return "FilePollingSession ["+this.packageTypeID+
        	"; listener count = "+pollingListeners.size()+"]";
    }
}
