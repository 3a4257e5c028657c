package com.telteno.fsa.domain;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

/**
 * The default domain db loading error handler. Its handle method rethrows
 * the {@link DomainDbLoadingException}.
 * 
 * @see DomainDbLoadingErrorHandler
 */
public final class DefaultDomainDbLoadingErrorHandler
            extends AbstractCoreModule
            implements DomainDbLoadingErrorHandler {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Throws the exception immediately.
     * 
     * @throws DomainDbLoadingException always
     */
    public void handle(DomainDbLoadingException ex)
            throws DomainDbLoadingException {
        // No recovery is attempted: the same exception object is thrown back to the caller
        // unchanged.
        throw ex;
    }

}
