/*
 * Supplies the extension-context chain for internal FSA extensions. Core interface IDs are not
 * rewritten to proxy IDs, the FSA private interface IDs are allowed alongside the public ones, and
 * extension modules load through a class-loader resolver given null.
 */
package com.telteno.fsa.extension.context;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleResolver;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.fsa.FsaPrivateApiImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @see ExtensionContextFactory#forCoreExtension
 */
final class CoreExtensionContextFactory extends ExtensionContextFactory {

    CoreExtensionContextFactory(Context coreContext) {
        super(coreContext);
    }

    /**
     * An empty map means no interface ID is rewritten to a proxy ID before lookup in the core
     * context.
     */
    protected Map<ModuleID, ModuleID> getIfaceToProxyMapping() {
        return Collections.emptyMap();
    }

    /**
     * Copies into a new set so the set returned by the superclass is never modified.
     */
    protected Set<ModuleID> getAllowedInterfaceIds() {
        Set<ModuleID> allowedInterfaceIDs = new HashSet<ModuleID>();
        allowedInterfaceIDs.addAll(super.getAllowedInterfaceIds());
        allowedInterfaceIDs.addAll(FsaPrivateApiImpl.getFsaPrivateInterfaceIDs());
        return allowedInterfaceIDs;
    }

    protected ModuleResolver getExtensionResolver(MIB mib) {
        return new ClassLoaderModuleResolver(null);
    }

}
