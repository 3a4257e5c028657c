package com.telteno.fsa.comm.http;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.util.EmptyEnumeration;
import com.telteno.fsa.comm.CommManager;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageType;
import com.telteno.fsa.comm.PackagesEvent;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The <code>PackagesEvent</code> provides extended possibilities for managing
 * of packages related to the event.</p>
 *
 */
final class HttpPackagesEvent extends PackagesEvent {
    
    private final boolean content;
    private final MultiplePackageInputStream in;
    private final boolean getHost;
    
    /**
     * Creates a new instance of <code>PackagesEvent</code> class without
     * package(s) inputstream, uses PackageLocation list instead.
     * This class provide open* (e.g. openInputStream()) method for each returned package location.
     */
    HttpPackagesEvent(Object source, final HttpManager manager, final PackageType packageType, 
            final int type, final List packageLocations) {
        
        super(source, manager, packageType.getTypeID(), packageLocations, type);
        
        this.content = false;
        this.getHost = packageType.getProvideName() == 2;
        this.in = null;
    }
    
    /**
     * Creates a new instance of <code>PackagesEvent</code> class with 
     * MultiplePackageInputStream.
     */
    HttpPackagesEvent(Object source, final HttpManager commManager, int packageTypeID,
            int type, final MultiplePackageInputStream in) {
        
        super(source, commManager, packageTypeID, null, type);
        
        this.content = true;
        this.in = in;
        this.getHost = false;
    }
    
    /**
     * Returns the package locations related to this event.
     *
     * @return Package locations related to this event.
     */
    public Enumeration getPackageLocations() {
        // Locations are returned when bit 4 of the event ID is set or the event carries no
        // content. A content event without that bit returns null, not an empty enumeration.
        if ((getID() & PackagesEvent.DELETED) > 0 || !content) {
            return packageLocations != null 
                    ? Collections.enumeration(packageLocations) 
                    : EmptyEnumeration.emptyEnumeration();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the total count of packages related to this event.
     * 
     * @return the count of packages related to this event.
     * @see #getPackagesContent() 
     * @see #getPackageLocations() 
     */
    public int getPackagesCount() {
        // For content events the count comes from the stream and is approximate.
        if (content && in != null) {
            return in.getApproxPackagesCount();
        } else {
            return packageLocations != null ? packageLocations.size() : 0;
        }
    }
    
    /**
     * Returns HostData{@link MultiplePackageInputStream}, get all new host data, if
     * event was originated from "provide host" -rule. Otherwise, returns content of paskages related to this event. 
     * Events that were originated when connection to server is lost are always
     * returned with null value.
     *
     * @return content of packages related to this event.
     */
    public MultiplePackageInputStream getPackagesContent() {
        // With bit 4 set, the result is always null, before any host lookup.
        if ((getID() & PackagesEvent.DELETED) > 0) {
            return null;
        }
        
        if (getHost) {
            if (packageLocations == null) {
                return null;
            }
            
            final int size = packageLocations.size();
            final Domain[] domains = new Domain[size];
            
            for (int i = 0; i < size; i++) {
                final PackageLocation loc = (PackageLocation)packageLocations.get(i);
                // Each location's first identity must be a Domain; otherwise the cast throws
                // ClassCastException.
                domains[i] = (Domain)loc.getIdentities()[0];
            }
            
            try {
                return (MultiplePackageInputStream) AccessController.doPrivileged( new PrivilegedExceptionAction() {
                    public Object run() throws IOException {
                        return commManager.getHostDataServicePrv().getHostData(domains, getPackageTypeID());
                    }
                } );
            } catch (PrivilegedActionException e) {
                // An IOException from the host lookup yields null. Another checked exception falls
                // through to the last line, which returns null because host events never carry
                // content.
                Exception ex = e.getException();
                if( ex instanceof IOException )
                    return null;
                
                if( ex instanceof RuntimeException )
                    throw (RuntimeException)ex;
            }
        }
        
        return content ? in : null;
    }
    
    CommManager getCommManager() {
        return commManager;
    }
    
    List getVectorOfPackageLocations() {
        return packageLocations;
    }
    
}
