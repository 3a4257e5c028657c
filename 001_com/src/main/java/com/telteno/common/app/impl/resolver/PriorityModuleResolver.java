package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

import java.util.List;

/**
 * Meta-resolver that tries to resolve modules using collection of other resolvers. Resolvers are queried in the order
 * of the given list. Returns first {@link Module} instance that is non-null.
 */
public final class PriorityModuleResolver implements ModuleResolver
{
    private final ModuleResolver[] resolvers;


    /**
     * Creates resolver.
     *
     * @param resolvers resolvers
     */
    public PriorityModuleResolver (List resolvers)
    {
        // The list is copied, so later changes to it have no effect; every element must be a
        // ModuleResolver or toArray throws.
        this.resolvers = new ModuleResolver[resolvers.size()];
        resolvers.toArray(this.resolvers);
    }


    /**
     * @inheritDoc
     */
    public Module resolveModule (ModuleID rawModuleID, Context context, ModuleID requestedModuleID) throws ModuleLoadingException
    {
        Module module = null;
        do {
            // Nulls fail here even when no resolvers are configured.
            if (rawModuleID == null) {
                throw new NullPointerException();
            }
            if (context == null) {
                throw new NullPointerException();
            }
            int resolversCount = resolvers.length;
            for (int i=0; i<resolversCount; i++) {
                ModuleResolver resolver = resolvers[i];
                // An exception from any resolver ends the search at once.
                module = resolver.resolveModule(rawModuleID, context, requestedModuleID);
                // The first non-null module wins; an empty array or no match returns null.
                if (module != null) {
                    break;
                }
            }
        } while (false);

        return module;
    }

}
