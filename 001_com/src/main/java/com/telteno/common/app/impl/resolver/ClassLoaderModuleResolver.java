/*
 * Resolves a module ID naming a class by loading that class through a class loader, creating an
 * instance and registering it in the context under the requested ID. IDs of any other kind, and
 * classes the loader cannot find, give null rather than an error. A class that loads but cannot be
 * cast to Module, instantiated or accessed raises ModuleLoadingException carrying both a default
 * and a localized message.
 */
package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.ModuleResolver;
import com.telteno.common.util.ResourceUtils;

/**
 * Module resolver that resolves modules from a ClassLoader.
 *
 *
 * @see com.telteno.common.app.ModuleID
 * @see com.telteno.common.app.Module
 * @see ModuleResolver
 */
public class ClassLoaderModuleResolver implements ModuleResolver
{
    private final ClassLoader classLoader;


    /**
     * Creates a module resolver that resolves modules from the given ClassLoader.
     *
     * @param classLoader used to load classes
     */
    public ClassLoaderModuleResolver (ClassLoader classLoader)
    {
        // A null loader falls back to the loader that loaded this resolver class.
        this.classLoader = classLoader != null ? classLoader : this.getClass().getClassLoader();
    }


    /**
     * Attempts to resolves ModuleID as a ClassNameModuleID.
     */
    public Module resolveModule (ModuleID rawModuleID, Context context, ModuleID requestedModuleID) throws ModuleLoadingException
    {
        if (rawModuleID == null) {
            throw new NullPointerException();
        }
        if (context == null) {
            throw new NullPointerException();
        }

        Module module = null;
        do {
            if (rawModuleID instanceof ClassNameModuleID) {
                ClassNameModuleID cnID = (ClassNameModuleID)rawModuleID;
                String className = cnID.getClassName();
                    try {
                        // Passing true initializes the class, so its static initializers run here,
                        // and anything they throw is not caught below.
                        Class moduleClass = Class.forName(className, true, classLoader);
                        try {
                            // Needs an accessible no-argument constructor; a failed cast throws
                            // before anything is registered.
                            module = (Module)moduleClass.newInstance();
                            // Registers under requestedModuleID, not the raw ID, and only once the
                            // instance is known to be a Module.
                            context.registerModule(requestedModuleID, module);
                        } catch (ClassCastException e) {
                            throw new ModuleLoadingException(ResourceUtils.getDefaultResourceString("classIsNotAModule", new Object[] { className }), e,
                                    ResourceUtils.getResourceString("classIsNotAModule", new Object[] { className }));
                        } catch (InstantiationException e) {
                            throw new ModuleLoadingException(ResourceUtils.getDefaultResourceString("classCannotBeInstantiated", new Object[] { className }), e,
                                    ResourceUtils.getResourceString("classCannotBeInstantiated", new Object[] { className }));
                        } catch (IllegalAccessException e) {
                            throw new ModuleLoadingException(ResourceUtils.getDefaultResourceString("classCannotBeAccessed", new Object[] { className }), e,
                                    ResourceUtils.getResourceString("classCannotBeAccessed", new Object[] { className }));
                        }
                    } catch (ClassNotFoundException e) {
                        // it's okay
                    }
            }
        } while (false);

        // Still null when the ID is not a ClassNameModuleID or its class was not found.
        return module;
    }


}
