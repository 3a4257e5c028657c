package com.telteno.fsa;

import com.telteno.common.app.Context;
import com.telteno.common.app.impl.AbstractModule;

/**
 * Provides basic access to the private FSA Manager API
 * to core FSA modules.
 *
 */
public abstract class AbstractCoreModule extends AbstractModule
{
    /**
     * Built with a null context; init() hands over the module's own context, so the private API
     * has a context only after init has run.
     */
    protected final FsaPrivateApi fsa = new FsaPrivateApiImpl(null);

    protected AbstractCoreModule()
    { }

    /**
     * Initializes the module and passes the context on to the private API.
     */
    public void init(Context resolver)
    {
        super.init(resolver);

        fsa.setContext(resolver);
    }

    /**
     * Ensures that admin operations are allowed
     *
     * @throws ReadOnlyModeException
     */
    public final void assertAdminMode() throws ReadOnlyModeException
    {
        // Admin-only operations call this first; whether the session is read-only is decided by
        // the session manager.
        if(fsa.getSessionManagerPrv().isReadOnlyMode())
        {
            throw new ReadOnlyModeException();
        }
    }
}
