package com.telteno.common.app.impl;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;

/**
 * A strategy class responsible to resolve ModuleID value to Module instance.
 *
 * Module (impl) loading process is responsibility of the Context so
 * the resolver gets the context passed in resolveModule method.
 *
 * @see Module
 */
public interface ModuleResolver {

    /**
     * Resolve ModuleID to Module instance.
     *
     * @param id ID of the Module to be resolved
     * @param ctx context of the caller
     * @param requestedID id requested by the caller
     * @return the resolved module
     */
    Module resolveModule(ModuleID id, Context ctx, ModuleID requestedID)
        throws IllegalArgumentException, ModuleLoadingException;
}
