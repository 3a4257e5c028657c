/*
 * No-op MIBListener, so subclasses override only the callbacks they need.
 */
package com.telteno.fsa.mib;

public abstract class MIBAdapter implements MIBListener {
    public void newMibAvailable(final MIBEvent pEvent) {
    }

    public void mibUpdated(final MIBEvent pEvent) {
    }
}
