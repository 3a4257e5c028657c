/*
 * Module through which the domain loader reports recoverable loading problems. handle() may throw
 * to stop the load.
 */
package com.telteno.fsa.domain;

import static com.telteno.common.app.impl.ModuleIdUtils.getMyModuleId;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;

public interface DomainDbLoadingErrorHandler extends Module {
    
    ModuleID MODULE_ID = getMyModuleId();
    
    public void handle(DomainDbLoadingException ex) throws DomainDbLoadingException;
}
