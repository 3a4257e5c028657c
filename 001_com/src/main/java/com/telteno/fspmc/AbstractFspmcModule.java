package com.telteno.fspmc;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.app.impl.AbstractModule;

/**
 * Abstract ancestor for FSPMC modules. For more details see {@link AbstractModule}.
 */
public abstract class AbstractFspmcModule extends AbstractModule {
    /**
     * {@link FspmcApi} instance.
     */
    protected final FspmcApi fspmc = new FspmcApiImpl(null);

    /**
     * Creates the module.
     */
    protected AbstractFspmcModule() {
    }

    /**
     * Initialize module
     *
     * @param context context of this module
     * @throws com.telteno.common.app.ModuleAlreadyInitializedException
     */
    public void init(Context context) throws ModuleAlreadyInitializedException {
        // super.init runs first. fspmc was created with a null context, so none of its getters may
        // be used until setContext has run.
        super.init(context);
        fspmc.setContext(context);
    }
}
