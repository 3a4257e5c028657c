package com.telteno.common.app;

/**
 * Holds the modules of an application and resolves the ones not registered yet.
 *
 * @see Module
 * @see ModuleResolver
 */
public interface Context {

    /**
     * Returns the module with the given ID, resolving it when it is not registered yet.
     *
     * @param id ID of the module
     * @return the module, or null when it cannot be resolved
     * @throws ModuleLoadingException if the module was found but could not be loaded
     */
    Module getModule(ModuleID id) throws ModuleLoadingException;

    /**
     * Registers the module under the given ID and {@link Module#init(Context) initializes} it
     * with this context.
     *
     * @param id ID of the module
     * @param module the module
     */
    void registerModule(ModuleID id, Module module);

    /**
     * Removes the module registered under the given ID and {@link Module#dispose(Context)
     * disposes} it. Nothing happens when no module is registered under the ID.
     *
     * @param id ID of the module
     */
    void unregisterModule(ModuleID id);
}
