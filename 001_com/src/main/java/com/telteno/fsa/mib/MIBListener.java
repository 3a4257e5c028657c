package com.telteno.fsa.mib;

import java.util.EventListener;

/**
 * Defines the class <code>MIBListener</code> for receiving MIB event information.
 * 
 * @see MIBEvent
 */
public interface MIBListener extends EventListener {

    /**
     * Invoked when a new MIB becomes available in a particular index.
     * 
     * @param pEvent {@link MIBEvent} encapsulating the MIB change parameters.
     */
    void newMibAvailable(MIBEvent pEvent);

    /**
     * Invoked when an MIB available in a particular index is updated.
     * 
     * @param pEvent {@link MIBEvent} encapsulating the MIB change parameters.
     */
    void mibUpdated(MIBEvent pEvent);
}
