package com.telteno.fsa.mib;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

/**
 * Default implementation of MIB loading error handler that will just rethrow the error.
 */
public final class DefaultMibLoadingErrorHandler extends AbstractCoreModule implements MibLoadingErrorHandler {

    /**
     * ModuleID
     */
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * {@inheritDoc}
     */
    public ApiVersionErrorAction handle(final MibApiVersionException pError) throws MibApiVersionException {
        // No action is ever returned; the caller always gets back the same exception object it
        // passed in.
        throw pError;
    }

}
