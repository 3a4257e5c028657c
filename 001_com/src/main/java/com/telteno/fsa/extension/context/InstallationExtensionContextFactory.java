/*
 * Supplies the extension-context chain for installation-provided extensions, changing only how
 * extension module IDs resolve: through the class loader given at construction.
 */
package com.telteno.fsa.extension.context;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.Context;
import com.telteno.common.app.impl.ModuleResolver;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;

/**
 * @see ExtensionContextFactory#forInstallationExtension
 */
final class InstallationExtensionContextFactory extends ExtensionContextFactory {

    /**
     * Never null; forInstallationExtension checks it before construction.
     */
    private final ClassLoader classLoader;

    InstallationExtensionContextFactory(Context coreContext, ClassLoader classLoader) {
        super(coreContext);
        this.classLoader = classLoader;
    }

    protected ModuleResolver getExtensionResolver(MIB mib) {
        return new ClassLoaderModuleResolver(classLoader);
    }

}
