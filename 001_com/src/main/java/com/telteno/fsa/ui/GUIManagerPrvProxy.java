package com.telteno.fsa.ui;

/**
 * {@link GUIManagerPrv} proxy implementation.
 */
public class GUIManagerPrvProxy extends GUIManagerProxy implements GUIManagerPrv {
    
    /** Creates a new instance of GUIManagerPrvProxy */
    public GUIManagerPrvProxy() {
    }

    public void distributePolicies() {
        // Uses getGUIManagerPrv() rather than getGUIManager(), because distributePolicies exists
        // only on the private interface.
        this.fsa.getGUIManagerPrv().distributePolicies();
    }
}
