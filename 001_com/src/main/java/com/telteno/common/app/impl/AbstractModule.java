/*
 * Base module that stores the context it gets in init and clears it in dispose. As a result, a
 * module belongs to one context at a time and can be registered again after it has been
 * unregistered.
 */
package com.telteno.common.app.impl;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleAlreadyInitializedException;

/**
 * Base class of modules: keeps the context the module was initialized with.
 *
 * @see Module
 */
public abstract class AbstractModule implements Module {

    /** The context of this module, null until {@link #init(Context)}. */
    protected Context context;

    protected AbstractModule() {
    }

    /**
     * Keeps the context. A module is initialized once.
     *
     * @throws ModuleAlreadyInitializedException if the module has a context already
     */
    public void init(Context context) throws ModuleAlreadyInitializedException {
        // A second init without a dispose in between throws, even when it is given the same
        // context.
        if (this.context != null) {
            throw new ModuleAlreadyInitializedException(getClass().getName());
        }
        this.context = context;
    }

    /**
     * Drops the context, so the module may be registered again.
     */
    public void dispose(Context context) {
        // The argument is ignored; the context is cleared whatever is passed.
        this.context = null;
    }

    /**
     * @return the context of this module, null if it is not initialized
     */
    public Context getContext() {
        return context;
    }
}
