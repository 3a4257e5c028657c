package com.telteno.fsa.extension.context;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleResolver;
import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.common.app.impl.resolver.FilterModuleResolver;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.common.app.impl.resolver.MappingModuleResolver;
import com.telteno.common.app.impl.resolver.PriorityModuleResolver;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerProxy;
import com.telteno.fsa.comm.CommManagerProxy;
import com.telteno.fsa.domain.DomainManagerProxy;
import com.telteno.fsa.extension.AllExtensionsClassLoader;
import com.telteno.fsa.extension.Extension;
import com.telteno.fsa.message.MessageManagerProxy;
import com.telteno.fsa.mib.MIBManagerProxy;
import com.telteno.fsa.policy.PolicyManagerProxy;
import com.telteno.fsa.status.StatusManagerProxy;
import com.telteno.fsa.ui.GUIManagerProxy;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Factory for creating contexts for extensions. Contexts created by this factory make sure that
 * extensions can access only those modules specified during initialization.
 */
public abstract class ExtensionContextFactory {

    /**
     * Every context this factory builds is linked, through filters, to this FSA core context.
     */
    private final Context coreContext;

    /**
     * @return factory for internal FSA extensions
     */
    public static ExtensionContextFactory forCoreExtension(FsaPrivateApi fsa) {
        // Fails fast, so no factory is ever built around a null core context.
        if (fsa == null || fsa.getContext() == null) {
            throw new NullPointerException();
        }
        return new CoreExtensionContextFactory(fsa.getContext());
    }

    /**
     * @return factory for product defined FSA extensions
     */
    public static ExtensionContextFactory forProductExtension(FsaPrivateApi fsa,
                                                              AllExtensionsClassLoader extensionClassLoader) {
        if (fsa == null || fsa.getContext() == null || extensionClassLoader == null) {
            throw new NullPointerException();
        }
        return new ProductExtensionContextFactory(fsa.getContext(), extensionClassLoader);
    }

    /**
     * @return factory for installation provided FSA extensions
     */
    public static ExtensionContextFactory forInstallationExtension(FsaPrivateApi fsa,
                                                                   ClassLoader classLoader) {
        if (fsa == null || fsa.getContext() == null || classLoader == null) {
            throw new NullPointerException();
        }
        return new InstallationExtensionContextFactory(fsa.getContext(), classLoader);
    }

    /**
     * Package-private, so only the factories in this package extend it. The argument is not
     * checked here; the static factory methods check it.
     */
    ExtensionContextFactory(Context coreContext) {
        this.coreContext = coreContext;
    }

    /**
     * Called to create context for extension module
     *
     * @param extensionModuleID                ID of extension module
     * @param ifaceIdToCustomImplIdMapping     mapping from FSA interface to custom implementation
     * @param customModulesIdToInstanceMapping map of module instances that will be registered on
     *                                         the custom context before the extension module is
     *                                         instantiated. They are unregistered again if no
     *                                         extension is created
     * @param mib                              MIB to be used when looking for classes
     * @return extension context or null if the resolved module is not an extension
     */
    public final Context createExtensionContext(ModuleID extensionModuleID,
                                                Map<ModuleID, ModuleID> ifaceIdToCustomImplIdMapping,
                                                Map customModulesIdToInstanceMapping,
                                                MIB mib) {
        // 1. context linked to FSA core context
        ModuleResolver coreContextLink = new LinkedContextModuleResolver(coreContext);
        // 2. mapping of FSA interface ids to FSA implementation ids
        ModuleResolver ifaceToProxyMapper = new MappingModuleResolver(getIfaceToProxyMapping(), coreContextLink);
        // 3. filtering allowed FSA modules
        ModuleResolver coreContextFilter = new FilterModuleResolver(
                FilterModuleResolver.Strategy.ALLOW, getAllowedInterfaceIds(), ifaceToProxyMapper);
        // 4. combining retrieved module with simple resolver for loading modules from default class loader
        ModuleResolver customContextModuleResolver = new PriorityModuleResolver(Arrays.asList(new ModuleResolver[]{
                coreContextFilter, new ClassLoaderModuleResolver(null)}));
        // 5. context with all previous chained resolvers linked to FSA core context
        Context customContext = new SimpleContext(customContextModuleResolver, 4);
        // 6. context linked to custom context
        ModuleResolver customContextLink = new LinkedContextModuleResolver(customContext);
        // 7. customizable mapping of FSA interface ids to custom implementation modules
        ModuleResolver ifaceToCustomImplMapper = new MappingModuleResolver(
                ifaceIdToCustomImplIdMapping, customContextLink);
        // 8. filtering allowed FSA modules
        ModuleResolver customContextFilter = new FilterModuleResolver(
                FilterModuleResolver.Strategy.ALLOW, getAllowedInterfaceIds(), ifaceToCustomImplMapper);
        // 9. combining retrieved module with module resolver for extension modules
        ModuleResolver extensionContextModuleResolver = new PriorityModuleResolver(Arrays.asList(new ModuleResolver[]{
                customContextFilter, getExtensionResolver(mib)}));
        // 10. context for extension modules
        Context extensionContext = new SimpleContext(extensionContextModuleResolver, 4);

        // Register custom modules
        for (Iterator i = customModulesIdToInstanceMapping.entrySet().iterator(); i.hasNext();) {
            // Raw map: keys must be ModuleID and values Module, or these casts throw
            // ClassCastException. A null map throws before anything is registered, and an empty
            // map registers nothing.
            Map.Entry entry = (Map.Entry) i.next();
            // Registered on the custom context, so the extension context reaches these modules
            // only through the custom mapping and allowed-id filter of steps 7 and 8. Registration
            // comes before getModule so that they exist while the extension is instantiated.
            customContext.registerModule((ModuleID) entry.getKey(), (Module) entry.getValue());
        }

        // Instantiate extension module
        Module extensionModule = extensionContext.getModule(extensionModuleID);

        // Clean up custom modules if no extension was created
        if (extensionModule instanceof Extension) {
            // Only a module that is an Extension keeps the context and its registered custom
            // modules.
            return extensionContext;
        } else {
            // Any other result, including null, undoes the registrations so the custom context
            // holds nothing from this attempt.
            unregisterCustomModules(customContext, customModulesIdToInstanceMapping.keySet());
            return null;
        }
    }

    /**
     * Called with the custom context, which is where the ids were registered, despite the
     * parameter name.
     */
    private void unregisterCustomModules(Context extensionContext, Collection customModuleIDs) {
        for (Iterator i = customModuleIDs.iterator(); i.hasNext();) {
            ModuleID moduleID = (ModuleID) i.next();
            extensionContext.unregisterModule(moduleID);
        }
    }

    /**
     * @return transparent mapping from FSA iface ids to FSA proxy ids
     */
    protected Map<ModuleID, ModuleID> getIfaceToProxyMapping() {
        // Capacity 16 holds the eight entries below without a resize, because the default 0.75
        // load factor gives a threshold of 12.
        Map<ModuleID, ModuleID> ifaceToProxyMapping = new HashMap<ModuleID, ModuleID>(16);
        // A request for an FSA interface id is resolved as the matching proxy id in the core
        // context. Each id added here must also be allowed by getAllowedInterfaceIds, or the
        // filter rejects it.
        ifaceToProxyMapping.put(FsaInternalApiImpl.SESSION_MANAGER_ID, SessionManagerProxy.MODULE_ID);
        ifaceToProxyMapping.put(FsaInternalApiImpl.COMM_MANAGER_ID, CommManagerProxy.MODULE_ID);
        ifaceToProxyMapping.put(FsaInternalApiImpl.DOMAIN_MANAGER_ID, DomainManagerProxy.MODULE_ID);
        ifaceToProxyMapping.put(FsaInternalApiImpl.MESSAGE_MANAGER_ID, MessageManagerProxy.MODULE_ID);
        ifaceToProxyMapping.put(FsaInternalApiImpl.MIB_MANAGER_ID, MIBManagerProxy.MODULE_ID);
        ifaceToProxyMapping.put(FsaInternalApiImpl.POLICY_MANAGER_ID, PolicyManagerProxy.MODULE_ID);
        ifaceToProxyMapping.put(FsaInternalApiImpl.STATUS_MANAGER_ID, StatusManagerProxy.MODULE_ID);
        ifaceToProxyMapping.put(FsaInternalApiImpl.GUI_MANAGER_ID, GUIManagerProxy.MODULE_ID);
        return ifaceToProxyMapping;
    }

    /**
     * @return set of FSA interface ids that can be obtained from extension context
     * if requested interface id is not contained in this set, module resolution for this interface id will fail
     */
    protected Set<ModuleID> getAllowedInterfaceIds() {
        // Called once for each of the two filter steps in createExtensionContext. Subclasses may
        // widen the set.
        return FsaInternalApiImpl.getFsaPublicInterfaceIds();
    }

    /**
     * @param mib MIB to be used when looking for classes
     * @return module resolver used to resolve extension module ids
     */
    protected abstract ModuleResolver getExtensionResolver(MIB mib);

}
