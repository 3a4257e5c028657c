/*
 * Defines the module contract for reacting to a domain database that fails a version check or
 * signature verification.
 */
package com.telteno.fsa;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.domain.DomainDbSignatureVerificationException;
import com.telteno.fsa.domain.DomainDbVersionException;

public interface InvalidDomainDbFormatHandler extends Module {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();
    
    /**
     * Declared to throw the exception it receives, so an implementation can pass it back to the
     * caller instead of recovering.
     */
    public void handle(DomainDbVersionException versionException) throws DomainDbVersionException;
    
    public void handle(DomainDbSignatureVerificationException signatureException) throws DomainDbSignatureVerificationException;
}
