package com.telteno.fsa.comm.http;

import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.comm.PollingSession;

/**
 * Holds identification data for a started polling session.
 * 
 *
 */
final class HttpPollingSession extends PollingSession {

    private int type;
    
/*******************************************************************************
 * Constructor
 ******************************************************************************/
    
    /**
     * The constructor for the class.
     * 
     * @param packageTypeID
     *   the ID of the type of solutions, that have to be observed
     * @param pollingListener
     *   listener for polling events, is raised during the session
     * @param type
     *   type of polling
     */
    HttpPollingSession(int packageTypeID,
            final PackagesListener pollingListener, int id, int type, boolean packageWithContent) {
        
        super(packageTypeID, pollingListener, id, packageWithContent);
        this.type = type;
    }
    
/*******************************************************************************
 * API methods
 ******************************************************************************/
    
    /**
     * Returns the type of polling.
     * 
     * @return
     *   type of polling
     */
    public int getType() {
        return type;
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof HttpPollingSession) {
            HttpPollingSession other = (HttpPollingSession)obj;
            
            // Two sessions with negative ids and the same package type are equal only if they are
            // the same instance. Non-negative ids compare by id and type.
            if (other.getID() < 0 && this.id < 0) {
                if (other.getPackageTypeID() == packageTypeID) {
                    return obj == this;
                }
                
                return false;
            }
            
            if (other.getID() == id && other.getPackageTypeID() == packageTypeID) {
                return true;
            }
        }
        
        return false;
    }

    public int hashCode() {
        // + binds tighter than ^, so this is (id + packageTypeID) XOR the constant; id 1 and type
        // 2 hash as 3 ^ 0x422E5. Equal sessions share id and type, so their hashes match.
        return id + packageTypeID ^ 0x422E5;
    }
    
}
