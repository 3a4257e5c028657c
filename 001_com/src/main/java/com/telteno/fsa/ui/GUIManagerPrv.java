package com.telteno.fsa.ui;

/**
 * This private interface of {@link GUIManager} should only be used by classes
 * inside the core module. To access this interface, use method
 * {@link com.telteno.fsa.FsaPrivateApi#getGUIManagerPrv()}.
 * 
 * @see GUIManagerInt for non-private interface
 * @see GUIManager for the globally accessible Interface
 */
public interface GUIManagerPrv extends GUIManagerInt {

    /**
     * Put a distribute policies command to work queue.
     */
    public void distributePolicies();
}
