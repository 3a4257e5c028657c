/*
 * Event that carries a MIB and its index to MIBListener callbacks; both fields are final and set
 * only here.
 */
package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;

import java.util.EventObject;

/**
 * Defines a class for MIB change events.
 */
public final class MIBEvent extends EventObject {

    private final int mibIndex;

    private final MIB mib;

    /**
     * Package-private, so events are built only within this package.
     */
    MIBEvent(final Object pSource, final int pMibIndex, final MIB pMib) {
        super(pSource);

        this.mibIndex = pMibIndex;
        this.mib = pMib;
    }

    public int getMibIndex() {
        return mibIndex;
    }

    public MIB getMib() {
        return mib;
    }

}
