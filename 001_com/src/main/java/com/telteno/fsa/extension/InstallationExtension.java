package com.telteno.fsa.extension;

import com.telteno.fsa.product.InstallationOperation;

/**
 * Returning false cancels the operation; throwing StartException fails it.
 */
public interface InstallationExtension extends Extension {

    /**
     * Notifies an interested {@link Module} that installation operation
     * has been started and related to this {@link Module}. The implementations
     * can initiate some checks before an installation operation.
     *
     * @param operation reference to {@link InstallationOperation} object.
     * @return false if the {@link Module} cancels the operation, no checks,
     * otherwise; true
     * @throws StartException if a {@link Module} fails the operation.
     */
    public boolean installationOperationStarted(InstallationOperation operation)
        throws StartException;
}
