/*
 * A registry of modules keyed by ModuleID, kept in two maps. modules holds those registered and
 * initialized here. resolvedModules holds those obtained from the resolver or kept as aliases,
 * which this context never initializes. getModule checks the registered map, then the resolved
 * map, then asks the resolver and keeps its answer. Register and unregister drop every alias of a
 * replaced or removed module before disposing it, and all public methods are synchronized on the
 * context.
 */
package com.telteno.common.app.impl;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;

import java.util.HashMap;
import java.util.Map;

/**
 * Context that holds its registered modules and asks a {@link ModuleResolver} for the others.
 * A module the resolver finds elsewhere (for example in a linked context) is kept under the
 * requested ID but is not initialized again.
 */
public class SimpleContext implements Context {

    private final ModuleResolver resolver;

    /** Modules registered (and initialized) in this context. */
    private final Map<ModuleID, Module> modules;

    /** Modules found through the resolver that belong to another context. */
    private final Map<ModuleID, Module> resolvedModules;

    /**
     * @param resolver resolves the modules not registered, may be null
     * @param initialCapacity expected number of modules
     */
    public SimpleContext(ModuleResolver resolver, int initialCapacity) {
        this.resolver = resolver;
        this.modules = new HashMap<ModuleID, Module>(initialCapacity);
        this.resolvedModules = new HashMap<ModuleID, Module>(initialCapacity);
    }

    public synchronized Module getModule(ModuleID id) throws ModuleLoadingException {
        Module module = findModule(id);
        if (module == null) {
            module = resolveModule(id);
        }
        return module;
    }

    /**
     * Registers the module and initializes it with this context. A module registered before
     * under the same ID is replaced.
     */
    public synchronized void registerModule(ModuleID id, Module module) {
        if (id == null || module == null) {
            throw new IllegalArgumentException("id and module must not be null");
        }
        // Dropping any resolved entry under the same ID ensures the ID is held in one map only.
        resolvedModules.remove(id);
        Module old = modules.put(id, module);
        if (old != null && old != module) {
            // Collection.remove drops one entry per call, so the loop repeats until no alias of
            // the old module remains.
            while (resolvedModules.values().remove(old)) {
            }
            // The old module is disposed only when a different instance replaces it; registering
            // the same instance again calls init on it once more.
            old.dispose(this);
        }
        module.init(this);
    }

    public synchronized void unregisterModule(ModuleID id) {
        resolvedModules.remove(id);
        Module module = modules.remove(id);
        if (module != null) {
            while (resolvedModules.values().remove(module)) {
            }
            module.dispose(this);
        }
    }

    /**
     * @return the module registered or already resolved under the ID, or null
     */
    protected final Module findModule(ModuleID id) {
        Module module = modules.get(id);
        return module != null ? module : resolvedModules.get(id);
    }

    /**
     * Asks the resolver for the module. A module the resolver did not register here is kept
     * under the ID without being initialized.
     */
    protected final Module resolveModule(ModuleID id) throws ModuleLoadingException {
        // The ID is passed as both the raw and the requested ID, together with this context, so
        // the resolver may register the module here itself.
        Module module = resolver != null ? resolver.resolveModule(id, this, id) : null;
        if (module != null) {
            keepResolvedModule(id, module);
        }
        return module;
    }

    /**
     * Keeps a module that belongs to another ID or context under the given ID.
     */
    protected final void keepResolvedModule(ModuleID id, Module module) {
        // Nothing is kept when the same module is already registered under the ID, for example by
        // the resolver, so a module is never in both maps.
        if (modules.get(id) != module) {
            resolvedModules.put(id, module);
        }
    }

    public String toString() {
        // Only registered IDs are listed, not resolved ones.
        return getClass().getName() + modules.keySet();
    }
}
