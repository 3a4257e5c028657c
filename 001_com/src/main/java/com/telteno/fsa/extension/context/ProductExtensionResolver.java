/*
 * Resolves extension modules through the extensions class loader, but only for class-name module
 * IDs whose class that loader reports as loadable under the given MIB. Every other ID resolves to
 * null without the loader being asked.
 */
package com.telteno.fsa.extension.context;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.fsa.extension.AllExtensionsClassLoader;

final class ProductExtensionResolver extends ClassLoaderModuleResolver {

    private final AllExtensionsClassLoader extensionClassLoader;
    private final MIB mib;

    ProductExtensionResolver(AllExtensionsClassLoader extensionClassLoader, MIB mib) {
        super(extensionClassLoader);
        this.extensionClassLoader = extensionClassLoader;
        this.mib = mib;
    }

    public Module resolveModule(ModuleID id, Context context, ModuleID requestedID)
        throws ModuleLoadingException {
        Module module = null;

        // Non-class-name IDs skip this block and yield null.
        if (id instanceof ClassNameModuleID) {
            ClassNameModuleID classNameModuleID = (ClassNameModuleID) id;
            // The MIB check runs first, so the superclass is asked to load only classes that
            // canLoadClass accepts.
            if (extensionClassLoader.canLoadClass(classNameModuleID.getClassName(), mib)) {
                module = super.resolveModule(id, context, requestedID);
            }
        }

        return module;
    }

}
