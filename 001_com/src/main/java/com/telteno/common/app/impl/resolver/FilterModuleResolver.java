/*
 * Wraps another resolver and forwards only the raw IDs found in a fixed set. With ALLOW, any other
 * ID gives null, which the calling context treats as not found.
 */
package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

import java.util.HashSet;
import java.util.Set;

/**
 * Module resolver that passes to its delegate only the IDs its strategy lets through; for the
 * others it returns null.
 */
public final class FilterModuleResolver implements ModuleResolver
{
    /**
     * How the set of IDs is used.
     */
    public enum Strategy {
        /** Only the IDs in the set are resolved. */
        ALLOW
    }

    private final Strategy strategy;
    private final Set<ModuleID> moduleIDs;
    private final ModuleResolver delegate;


    /**
     * @param strategy how the IDs are used
     * @param moduleIDs the IDs; the set is copied
     * @param delegate resolves the IDs let through
     */
    public FilterModuleResolver (Strategy strategy, Set<ModuleID> moduleIDs, ModuleResolver delegate)
    {
        // A null ID set also fails, with NullPointerException from the HashSet copy below.
        if (strategy == null || delegate == null) {
            throw new NullPointerException();
        }
        this.strategy = strategy;
        // The copy keeps later changes to the caller's set from changing which IDs are let
        // through.
        this.moduleIDs = new HashSet<ModuleID>(moduleIDs);
        this.delegate = delegate;
    }


    public Module resolveModule (ModuleID rawModuleID, Context context, ModuleID requestedModuleID) throws ModuleLoadingException
    {
        // Only the raw ID is tested; all three arguments go to the delegate unchanged.
        if (strategy == Strategy.ALLOW && moduleIDs.contains(rawModuleID)) {
            return delegate.resolveModule(rawModuleID, context, requestedModuleID);
        }
        return null;
    }

}
