/*
 * Builds a module context for the FSA by mapping each interface ModuleID to the implementation
 * ModuleID that serves it, then wraps that context in a new FsaPrivateApiImpl. Built-in manager
 * and handler implementations are registered first, and the caller's map is applied last so that
 * its entries win. The constructor only stores that map, and each createFsa call rebuilds the
 * mapping and returns a fresh API object.
 */
package com.telteno.fsa;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.MappingContext;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.fsa.comm.ConnectionAuthenticator;
import com.telteno.fsa.comm.DefaultConnectionAuthenticator;
import com.telteno.fsa.comm.DefaultTransactionErrorHandler;
import com.telteno.fsa.comm.TransactionErrorHandler;
import com.telteno.fsa.domain.DefaultDomainDbLoadingErrorHandler;
import com.telteno.fsa.domain.DefaultUniqueDomainPropertyConflictHandler;
import com.telteno.fsa.domain.DomainDbLoadingErrorHandler;
import com.telteno.fsa.domain.UniqueDomainPropertyConflictHandler;
import com.telteno.fsa.extension.AppExtensionHandler;
import com.telteno.fsa.extension.NullAppExtensionHandler;
import com.telteno.fsa.mib.DefaultMibLoadingErrorHandler;
import com.telteno.fsa.mib.MibLoadingErrorHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a default FSA Context that uses the FSA's base classes
 * for the implementations of each module.
 *
 */
public final class FsaFactory
{
    /**
     * Held by reference and not copied, so changes the caller makes to this map after construction
     * show up in later createFsa calls.
     */
    private final Map<ModuleID, ModuleID> customImpls;

    /**
     * @param customImpls A Map of ModuleID-ModuleID pairs.  The keys are Interface ModuleIDs,
     * the values are Implementation ModuleIDs. Such a Map is used to have parts of the FSA
     * replaced with custom versions. Can be null to indicate that there are no custom
     * implementations.
     *
     */
    public FsaFactory(Map<ModuleID, ModuleID> customImpls)
    {
        this.customImpls = customImpls;
    }

    /**
     * Creates a new FsaPrivateApi object from this factory's definitions.
     *
     * @return a new FsaPrivateApi object
     */
    public FsaPrivateApi createFsa()
    {
        ClassLoaderModuleResolver clResolver = new ClassLoaderModuleResolver(null);

        // Implementations are named by fully qualified class-name strings, so the compiler cannot
        // check that these classes exist or are spelled correctly.
        ModuleID sessionManagerImplID   = new ClassNameModuleID("com.telteno.fsa.SessionManagerImpl");
        ModuleID autoregManagerImplID   = new ClassNameModuleID("com.telteno.fsa.autoreg.AutoregManagerImpl");
        ModuleID commManagerImplID      = new ClassNameModuleID("com.telteno.fsa.comm.CommManagerImpl");
        ModuleID domainManagerImplID    = new ClassNameModuleID("com.telteno.fsa.domain.DomainManagerImpl");
        ModuleID extensionManagerImplID = new ClassNameModuleID("com.telteno.fsa.extension.ExtensionManagerImpl");
        ModuleID messageManagerImplID   = new ClassNameModuleID("com.telteno.fsa.message.MessageManagerImpl");
        ModuleID mibManagerImplID       = new ClassNameModuleID("com.telteno.fsa.mib.MIBManagerImpl");
        ModuleID policyManagerImplID    = new ClassNameModuleID("com.telteno.fsa.policy.PolicyManagerImpl");
        ModuleID productManagerImplID   = new ClassNameModuleID("com.telteno.fsa.product.ProductManagerImpl");
        ModuleID statusManagerImplID    = new ClassNameModuleID("com.telteno.fsa.status.StatusManagerImpl");
        ModuleID nullGUIManagerID       = new ClassNameModuleID("com.telteno.fsa.ui.NullGUIManager");
        ModuleID hostMessageManagerImplID = new ClassNameModuleID("com.telteno.fsa.hostmessage.HostMessageManagerImpl");

        Map<ModuleID, ModuleID> implMap = new HashMap<ModuleID, ModuleID>(32);

        // Each internal ID is mapped to the same implementation ModuleID as its private
        // counterpart below; for example, both SESSION_MANAGER_ID and SESSION_MANAGER_PRV_ID point
        // to SessionManagerImpl.
        implMap.put(FsaInternalApiImpl.SESSION_MANAGER_ID,   sessionManagerImplID);
        implMap.put(FsaInternalApiImpl.COMM_MANAGER_ID,      commManagerImplID);
        implMap.put(FsaInternalApiImpl.DOMAIN_MANAGER_ID,    domainManagerImplID);
        implMap.put(FsaInternalApiImpl.MESSAGE_MANAGER_ID,   messageManagerImplID);
        implMap.put(FsaInternalApiImpl.MIB_MANAGER_ID,       mibManagerImplID);
        implMap.put(FsaInternalApiImpl.POLICY_MANAGER_ID,    policyManagerImplID);
        implMap.put(FsaInternalApiImpl.STATUS_MANAGER_ID,    statusManagerImplID);
        // NullGUIManager is the default under both the internal and the private GUI ID. Replacing
        // it therefore needs a customImpls entry for each of the two IDs, because an override of
        // one does not change the other.
        implMap.put(FsaInternalApiImpl.GUI_MANAGER_ID,       nullGUIManagerID);
        implMap.put(FsaInternalApiImpl.EXTENSION_MANAGER_ID, extensionManagerImplID);

        // The autoreg, product and host message managers are registered only under private IDs,
        // with no internal counterpart.
        implMap.put(FsaPrivateApiImpl.SESSION_MANAGER_PRV_ID,   sessionManagerImplID);
        implMap.put(FsaPrivateApiImpl.AUTOREG_MANAGER_PRV_ID,   autoregManagerImplID);
        implMap.put(FsaPrivateApiImpl.COMM_MANAGER_PRV_ID,      commManagerImplID);
        implMap.put(FsaPrivateApiImpl.DOMAIN_MANAGER_PRV_ID,    domainManagerImplID);
        implMap.put(FsaPrivateApiImpl.EXTENSION_MANAGER_PRV_ID, extensionManagerImplID);
        implMap.put(FsaPrivateApiImpl.MESSAGE_MANAGER_PRV_ID,   messageManagerImplID);
        implMap.put(FsaPrivateApiImpl.MIB_MANAGER_PRV_ID,       mibManagerImplID);
        implMap.put(FsaPrivateApiImpl.POLICY_MANAGER_PRV_ID,    policyManagerImplID);
        implMap.put(FsaPrivateApiImpl.PRODUCT_MANAGER_PRV_ID,   productManagerImplID);
        implMap.put(FsaPrivateApiImpl.STATUS_MANAGER_PRV_ID,    statusManagerImplID);
        implMap.put(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID,       nullGUIManagerID);
        implMap.put(FsaPrivateApiImpl.HOST_MESSAGE_MANAGER_PRV_ID,   hostMessageManagerImplID);

        // default implementations of handler modules
        implMap.put(AppSessionPropertiesHandler.MODULE_ID, NullAppSessionPropertiesHandler.MODULE_ID);
        // The handler modules default to Null or Default implementations. For example,
        // InvalidDomainDbFormatHandler maps to DefaultInvalidDomainDbFormatHandler, which rethrows
        // every exception it receives.
        implMap.put(AppInfo.MODULE_ID,                               NullAppInfo.MODULE_ID);
        implMap.put(AppExtensionHandler.MODULE_ID,                   NullAppExtensionHandler.MODULE_ID);
        implMap.put(UniqueDomainPropertyConflictHandler.MODULE_ID,   DefaultUniqueDomainPropertyConflictHandler.MODULE_ID);
        implMap.put(TransactionErrorHandler.MODULE_ID,               DefaultTransactionErrorHandler.MODULE_ID);
        implMap.put(ConnectionAuthenticator.MODULE_ID,               DefaultConnectionAuthenticator.MODULE_ID);
        implMap.put(InvalidDomainDbFormatHandler.MODULE_ID,          DefaultInvalidDomainDbFormatHandler.MODULE_ID);
        implMap.put(MibLoadingErrorHandler.MODULE_ID,                DefaultMibLoadingErrorHandler.MODULE_ID);
        implMap.put(DomainDbLoadingErrorHandler.MODULE_ID,           DefaultDomainDbLoadingErrorHandler.MODULE_ID);

        // custom implementations override the default mappings above
        if(customImpls != null)
        {
            // putAll replaces any default that has the same key and adds keys not listed above.
            // For example, an entry from AppInfo.MODULE_ID to an application's own ModuleID
            // displaces NullAppInfo.
            implMap.putAll(customImpls);
        }

        // A new context and API object are created on every call, so two FsaPrivateApiImpl objects
        // from the same factory never share a context.
        Context coreContext = new MappingContext(clResolver, 32, implMap);
        return new FsaPrivateApiImpl(coreContext);
    }
}
