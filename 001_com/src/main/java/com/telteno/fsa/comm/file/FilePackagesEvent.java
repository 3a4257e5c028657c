/*
 * Packages event for file-based comm packages whose location list may be null; the enumeration and
 * the count both treat null as empty. getPackagesContent wraps the same list in a
 * FilePackageContentInputStream, which walks it by index, unless the event carries the DELETED
 * flag, in which case it returns null.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.util.EmptyEnumeration;
import com.telteno.fsa.comm.CommManager;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackagesEvent;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

final class FilePackagesEvent extends PackagesEvent {
    
    FilePackagesEvent(
        Object source,
        CommManagerPrv commManager,
        int packageTypeID,
        List packageLocations,
        int type) {
        super(source, commManager, packageTypeID, packageLocations, type);
    }
    
    public Enumeration getPackageLocations() {
        if(packageLocations != null) {
            // Enumerates the event's own list, so changes to the list during enumeration are not
            // isolated.
            return Collections.enumeration(packageLocations);
        }
        else {
            return EmptyEnumeration.emptyEnumeration();
        }
    }
    
    public int getPackagesCount() {
        if(packageLocations != null) {
            return packageLocations.size();
        }
        else {
            return 0;
        }
    }
    
    CommManager getCommManager() {
        return this.commManager;
    }
    
    public MultiplePackageInputStream getPackagesContent() {
        // Flag 4 of the event id marks an event without package content.
        if((getID() & PackagesEvent.DELETED) > 0) {
            return null;
        }
        // No identities are passed, which matches the stream's getIdentities always returning
        // null.
        return new FilePackageContentInputStream(getPackageTypeID(), null, this);
    }
    
    /**
     * Returns the list itself, not a copy; the content stream indexes into it.
     */
    List getVectorOfPackageLocations() {
        return this.packageLocations;
    }
}
