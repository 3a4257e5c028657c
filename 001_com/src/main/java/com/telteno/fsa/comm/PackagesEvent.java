/*
 * Carries a change notification for a group of packages of one type to PackagesListener instances.
 * The source, the sending communications manager, the package type ID, the list of affected
 * package locations and the event type are all fixed at construction. Subclasses decide how the
 * locations are exposed through getPackageLocations, getPackagesContent and getPackagesCount. The
 * type is meant to be NEW, MODIFIED or DELETED, whose values 1, 2 and 4 each occupy a separate
 * bit.
 */
package com.telteno.fsa.comm;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

/**
 * Base class for events related to packages.<p>
 * <p/>
 * Corresponding listener is {@link PackagesListener}.
 *
 * @see #getID()
 */

public abstract class PackagesEvent extends EventObject {

    /**
     * PackagesEvent to indicate that a package is new.
     *
     * @see #getID()
     */
    public static final byte NEW = 0x01;

    /**
     * PackagesEvent to indicate that a package has been modified.
     *
     * @see #getID()
     */
    public static final byte MODIFIED = 0x02;

    /**
     * PackagesEvent to indicate that a package has been deleted
     *
     * @see #getID()
     */
    public static final byte DELETED = 0x04;

    /**
     * Communications manager that has sent this event
     */
    protected final CommManagerPrv commManager;

    /**
     * Defines {@link PackageType package type}, that caused this event.
     *
     * @see #getPackageTypeID()
     */
    protected final int packageTypeID;

    /**
     * The packages that caused this event.
     *
     * @see PackagesEvent#getPackagesContent()
     * @see PackagesEvent#getPackagesCount()
     */
    protected final List packageLocations;

    /**
     * The type of this PackagesEvent
     */
    protected final int type;

    /**
     * Creates the event. Do NOT set {@code packageLocations} to {@code null}.
     */
    protected PackagesEvent(
            Object source,
            CommManagerPrv commManager,
            int packageTypeID,
            List packageLocations,
            int type) {
        // EventObject's constructor throws IllegalArgumentException for a null source.
        super(source);
        this.commManager = commManager;
        this.packageTypeID = packageTypeID;
        // The list is kept as given, not copied; toString prints it and subclasses read it, hence
        // the rule against null.
        this.packageLocations = packageLocations;
        this.type = type;
    }

    /**
     * Get enumeration of all package locations of this event.
     */
    public abstract Enumeration getPackageLocations();

    /**
     * Get the package contents.
     */
    public abstract MultiplePackageInputStream getPackagesContent();

    /**
     * Returns an ID which defines the type of this event:
     *
     * <ul>
     * <li>{@link PackagesEvent#NEW}</li>
     * <li>{@link PackagesEvent#MODIFIED}</li>
     * <li>{@link PackagesEvent#DELETED}</li>
     * </ul>
     *
     * @return the id of this event.
     */
    public int getID() {
        // Returns the int passed to the constructor; nothing checks that it is one of the three
        // constants.
        return type;
    }

    /**
     * {@link PackageType Package type} of packages that caused this event.
     *
     * @return package type ID.
     * @see #getPackagesContent()
     */
    public final int getPackageTypeID() {
        return packageTypeID;
    }

    /**
     * Number of packages in this event.
     */
    public abstract int getPackagesCount();

    /**
     * Returns a string representation of this event.
     */
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        // Needs a non-null commManager, or this call throws NullPointerException; the event type
        // is not part of the output.
        buf.append(" commManager = ").append(commManager.toString());
        buf.append(" packageTypeID = ").append(packageTypeID);
        // Relies on the list's own toString, which prints each location in order.
        buf.append(" packageLocations = ").append(packageLocations);
        return buf.toString();
    }
}
