/*
 * Supplies the extension-context chain for product-defined extensions, resolving extension IDs
 * through a MIB-aware resolver over the shared extensions class loader.
 */
package com.telteno.fsa.extension.context;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.Context;
import com.telteno.common.app.impl.ModuleResolver;
import com.telteno.fsa.extension.AllExtensionsClassLoader;

/**
 * @see ExtensionContextFactory#forProductExtension
 */
final class ProductExtensionContextFactory extends ExtensionContextFactory {

    private final AllExtensionsClassLoader extensionClassLoader;

    ProductExtensionContextFactory(Context coreContext, AllExtensionsClassLoader extensionClassLoader) {
        super(coreContext);
        this.extensionClassLoader = extensionClassLoader;
    }

    /**
     * A new resolver on each call, bound to the MIB passed to that createExtensionContext call.
     */
    protected ModuleResolver getExtensionResolver(MIB mib) {
        return new ProductExtensionResolver(extensionClassLoader, mib);
    }

}
