package com.telteno.fsa.comm;

import java.util.EventListener;

/**
 * Interface to monitor groups of packages.<p>
 *
 * This interface uses {@link PackagesEvent}, that informs about packages.
 *
 */
public interface PackagesListener extends EventListener {

    /**
     * New packages has been detected
     *
     * @param event the packages event that has caused this action
     */
    public void newPackagesAvailable(PackagesEvent event);

    /**
     * Packages have been modified
     *
     * @param event the packages event that has caused this action
     */
    public void packagesModified(PackagesEvent event);

    /**
     * Packages have been deleted
     *
     * @param event the packages event that has caused this action
     */
    public void packagesDeleted(PackagesEvent event);

}
