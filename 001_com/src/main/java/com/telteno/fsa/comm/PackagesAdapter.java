package com.telteno.fsa.comm;

/**
 * Adapter implementing {@link PackagesListener} interface.<p>
 *
 * All methods in the class implementation do nothing.
 *
 * @see PackagesListener
 */
public abstract class PackagesAdapter implements PackagesListener {

    /**
     * {@inheritDoc}.
     */
    public void newPackagesAvailable(PackagesEvent event) {
        // default implementation does nothing
    }

    /**
     * {@inheritDoc}.
     */
    public void packagesModified(PackagesEvent event) {
        // default implementation does nothing
    }

    /**
     * {@inheritDoc}.
     */
    public void packagesDeleted(PackagesEvent event) {
        // default implementation does nothing
    }
}
