/*
 * Resolves a module by asking another context for it. A context that uses this resolver therefore
 * shares the linked context's modules, and the linked context may resolve them further itself.
 */
package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

/**
 * Module resolver that takes the modules from another context.
 */
public final class LinkedContextModuleResolver implements ModuleResolver
{
    private final Context linkedContext;


    /**
     * @param linkedContext the context the modules are taken from
     */
    public LinkedContextModuleResolver (Context linkedContext)
    {
        if (linkedContext == null) {
            throw new NullPointerException();
        }
        this.linkedContext = linkedContext;
    }


    /**
     * Returns the module the linked context has (or resolves) under the ID.
     */
    public Module resolveModule (ModuleID rawModuleID, Context context, ModuleID requestedModuleID) throws ModuleLoadingException
    {
        if (rawModuleID == null) {
            throw new NullPointerException();
        }
        // The asking context and the requested ID are ignored. The module stays registered in the
        // linked context, so SimpleContext keeps it without initializing it.
        return linkedContext.getModule(rawModuleID);
    }

}
