/*
 * Records one polling registration: the package type to watch, a numeric session ID, whether the
 * listeners want package content, and the set of PackagesListener instances to notify. Subclasses
 * fill these protected fields through one of the constructors, which keep the int and Integer
 * forms of the type ID in step. Listeners can be added and removed later, and the HashSet ignores
 * duplicates.
 */
package com.telteno.fsa.comm;

import java.util.HashSet;
import java.util.Set;

/**
 * Entity representing the current polling session.
 *
 */
public abstract class PollingSession {

    protected int packageTypeID;
    protected Integer packageTypeIntegerID;
    /**
     * A raw, unsynchronized HashSet; getPackagesListeners returns this same set, so callers see
     * live membership and can change it.
     */
    protected Set pollingListeners = new HashSet();
    protected boolean content;
    protected int id;

    /**
     * Leaves the type ID at 0, its Integer form null and the listener set empty.
     */
    protected PollingSession() {
    }

    protected PollingSession(int packageTypeID, PackagesListener pollingListener, int id, boolean content) {
        this.packageTypeID = packageTypeID;
        this.packageTypeIntegerID = Integer.valueOf(packageTypeID);
        // A null listener is stored as a null element, since HashSet allows one.
        addPackagesListener(pollingListener);
        this.content = content;
        this.id = id;
    }

    protected PollingSession(Integer packageTypeIntegerID, PackagesListener pollingListener, int id, boolean content) {
        // Unboxing throws NullPointerException when the Integer is null.
        this.packageTypeID = (packageTypeIntegerID).intValue();
        this.packageTypeIntegerID = packageTypeIntegerID;
        addPackagesListener(pollingListener);
        this.content = content;
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    /**
     * Gets package type ID of  polled packages
     *
     * @return package type ID.
     */
    public int getPackageTypeID() {
        return packageTypeID;
    }

    /**
     * Gets package type IDs of  polled packages as <code>Integer</code>
     *
     * @return package type ID.
     */
    public Integer getPackageTypeIntegerID() {
        return packageTypeIntegerID;
    }

    /**
     * Gets the monitored packages listeners.
     */
    public Set getPackagesListeners() {
        return pollingListeners;
    }

    /**
     * Adds a package listener.
     * Method has no effect if the listener was previously added.
     *
     * @param pollingListener your packages listener.
     */
    public void addPackagesListener(PackagesListener pollingListener) {
        // Membership is decided by the listener's equals and hashCode; adding a listener already
        // present leaves the set unchanged.
        pollingListeners.add(pollingListener);
    }

    /**
     * Removes the specified listener from this poller
     *
     * @param pollingListener your packages listener.
     */
    public void removePackagesListener(PackagesListener pollingListener) {
        pollingListeners.remove(pollingListener);
    }

    /**
     * Checks if the specified event listener is registered to this poller
     *
     * @param pollingListener your packages listener.
     */
    public boolean isPackageListener(PackagesListener pollingListener) {
        return pollingListeners.contains(pollingListener);
    }

    /**
     * Gets whether polling session supports content
     */
    public boolean getContent() {
        return content;
    }
}
