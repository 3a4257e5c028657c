package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * A ModuleResolver implementations which maps predefined identifiers.
 */
public final class MappingModuleResolver implements ModuleResolver {

    private final ModuleResolver delegate;
    private final Map idToId;

    /**
     * Constructs MappingModuleResolver instance with Map of identifiers
     * supplied as identifier to identifier mapping.
     *
     * @param idToId mapping of identifiers to identifiers.
     * @param delegate ModuleResolver instance that resolves the (mapped) identifier
     */
    public MappingModuleResolver(final Map idToId, final ModuleResolver delegate) {
        this.delegate = delegate;
        // The map is copied, so later changes to the caller's map do not affect resolution.
        this.idToId = new HashMap(idToId);
    }

    public Module resolveModule(ModuleID id, Context ctx, ModuleID requestedID)
        throws ModuleLoadingException {

        if(id == null) throw new IllegalArgumentException("id must not be null");
        if(ctx == null) throw new IllegalArgumentException("context must not be null");

        // Only one mapping step is applied, and a mapped ID is not looked up again. Unmapped IDs
        // pass through unchanged, and requestedID is always forwarded as received.
        ModuleID mappedID = (ModuleID)idToId.get(id);
        if(mappedID != null) {
            id = mappedID;
        }
        return delegate.resolveModule(id, ctx, requestedID);
    }
}
