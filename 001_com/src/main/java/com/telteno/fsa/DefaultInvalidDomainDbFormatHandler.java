/*
 * The default handler for invalid domain database formats rethrows both the signature-verification
 * and the version exception unchanged, so each propagates to the caller of handle. FsaFactory maps
 * InvalidDomainDbFormatHandler to this class unless it is overridden.
 */
package com.telteno.fsa;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.domain.DomainDbSignatureVerificationException;
import com.telteno.fsa.domain.DomainDbVersionException;

public final class DefaultInvalidDomainDbFormatHandler
    extends AbstractCoreModule
    implements InvalidDomainDbFormatHandler
{
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    public void handle(DomainDbSignatureVerificationException e) throws DomainDbSignatureVerificationException
    {
        throw e;
    }

    public void handle(DomainDbVersionException e) throws DomainDbVersionException
    {
        throw e;
    }
}
