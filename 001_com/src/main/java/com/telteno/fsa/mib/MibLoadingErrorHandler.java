package com.telteno.fsa.mib;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

/**
 * Interface for communicating mib loading errors.
 *
 */
public interface MibLoadingErrorHandler extends Module {
    /**
     * Resolved once, when the interface is initialized, and shared by every implementation.
     */
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Handles the MibApiVersionException.
     *
     * @param ex the exception.
     * @return action to execute
     * @throws MibApiVersionException in some cases
     */
    public ApiVersionErrorAction handle(MibApiVersionException ex) throws MibApiVersionException;
}
