package com.telteno.common.app;

/**
 * A part of an application that lives in a {@link Context} and finds the other modules through
 * it.
 *
 * @see Context#registerModule(ModuleID, Module)
 */
public interface Module {

    /**
     * Called by the context when the module is registered.
     *
     * @param context the context the module is registered in
     * @throws ModuleAlreadyInitializedException if the module has been initialized already
     */
    void init(Context context) throws ModuleAlreadyInitializedException;

    /**
     * Called by the context when the module is unregistered.
     *
     * @param context the context the module was registered in
     */
    void dispose(Context context);
}
