/*
 * A SimpleContext that, on a miss, follows a fixed map from an ID to an implementation ID before
 * falling back to the resolver.
 */
package com.telteno.common.app.impl;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;

import java.util.HashMap;
import java.util.Map;

/**
 * Context that maps module IDs (typically interface IDs) to the IDs of their implementations.
 * All IDs mapped to one implementation ID get the same module instance, which is initialized
 * once, when it is registered under the implementation ID.
 */
public class MappingContext extends SimpleContext {

    private final Map<ModuleID, ModuleID> idToImplId;

    /**
     * @param resolver resolves the implementation IDs
     * @param initialCapacity expected number of modules
     * @param idToImplId mapping of IDs to implementation IDs; it is copied
     */
    public MappingContext(ModuleResolver resolver, int initialCapacity,
                          Map<ModuleID, ModuleID> idToImplId) {
        super(resolver, initialCapacity);
        this.idToImplId = new HashMap<ModuleID, ModuleID>(idToImplId);
    }

    public synchronized Module getModule(ModuleID id) throws ModuleLoadingException {
        Module module = findModule(id);
        if (module == null) {
            ModuleID implId = idToImplId.get(id);
            // The implementation ID is looked up through getModule again, so it may be found,
            // mapped further or resolved, and the result is then kept under the requested ID as
            // well. For example, with Iface mapped to Impl, getModule(Iface) resolves Impl once
            // and keeps it under both IDs, so both return one instance. The lock is reentrant, so
            // the recursive call does not block.
            if (implId != null && !implId.equals(id)) {
                module = getModule(implId);
                if (module != null) {
                    keepResolvedModule(id, module);
                }
            } else {
                // IDs that are unmapped or mapped to themselves go straight to the resolver; the
                // equality check stops the method from recursing on the same ID.
                module = resolveModule(id);
            }
        }
        return module;
    }
}
