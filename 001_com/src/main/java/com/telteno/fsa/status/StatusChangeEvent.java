package com.telteno.fsa.status;

import java.util.EventObject;

/**
 * <code>StatusChangeEvent</code> indicates, that certain status value registered
 * for a host has changed.
 */
public final class StatusChangeEvent extends EventObject {

    private final String oid;
    private boolean isChangedOnHost = true;

    /**
     * Package-private, so code outside this package can receive these events but cannot create
     * them.
     */
    StatusChangeEvent(Object source, String oid) {
        this(source, oid, true);
    }

    // isChangedOnHost is stored as given
    StatusChangeEvent(Object source, String oid, boolean isChangedOnHost) {
        super(source);
        // The oid is not checked for null, and getNumberedOIDString returns it unchanged.
        this.oid = oid;
        this.isChangedOnHost = isChangedOnHost;
    }

    /**
     * Get changed status OID in numbered form.
     *
     * @return changed status OID
     */
    public String getNumberedOIDString() {
        return oid;
    }

    public boolean isChangedOnHost() {
        return isChangedOnHost;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[source=" + getSource() + "; oid=" + oid + ']';
    }
}
