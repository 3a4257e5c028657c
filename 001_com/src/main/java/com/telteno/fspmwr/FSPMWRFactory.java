package com.telteno.fspmwr;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.common.app.impl.resolver.MappingModuleResolver;
import com.telteno.fsa.AppInfo;
import com.telteno.fsa.FSPMWRSessionManager;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.SignedObjectSignerImpl;
import com.telteno.fsa.SignedObjectVerifierImpl;
import com.telteno.fsa.alert.AlertManagerImpl;
import com.telteno.fsa.alert.AlertManagerPrv;
import com.telteno.fsa.autoreg.AutoregManagerImpl;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.comm.CommManagerImpl;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.domain.DomainDbLoadingErrorHandler;
import com.telteno.fsa.domain.DomainManagerImpl;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.SignedObjectSigner;
import com.telteno.fsa.domain.SignedObjectVerifier;
import com.telteno.fsa.extension.ExtensionManagerImpl;
import com.telteno.fsa.extension.ExtensionManagerPrv;
import com.telteno.fsa.message.MessageManagerImpl;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MIBManagerImpl;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyManagerImpl;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.policydata.PolicyDataManagerImpl;
import com.telteno.fsa.policydata.PolicyDataManagerPrv;
import com.telteno.fsa.product.ProductManagerImpl;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.fsa.report.AVReportManagerImpl;
import com.telteno.fsa.report.AVReportManagerPrv;
import com.telteno.fsa.status.StatusManagerImpl;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.ui.EmptyGUIManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsa.ui.domain.DomainDbLoadingHandlerImpl;

import java.util.HashMap;
import java.util.Map;

public final class FSPMWRFactory {

    /**
     * It is static and protected in a final class, so only code in this package can call it. Every
     * call builds a new map and a new FsaPrivateApi; nothing is cached.
     */
    protected static FsaPrivateApi createFSPMWR() {
        // The capacity of 18 matches the 18 mappings below. HashMap rounds it up to a table of 32
        // with a resize threshold of 24, so filling the map causes no rehash.
        Map<ModuleID, ModuleID> moduleMappings = new HashMap<ModuleID, ModuleID>(18);
        // Keys are the requested module ids and values are the ids they map to. Putting the same
        // key twice silently replaces the earlier value.
        moduleMappings.put(AppInfo.moduleID, FSPMWRAppInfo.moduleID);
        moduleMappings.put(SessionManagerPrv.moduleID,
                FSPMWRSessionManager.moduleID);
        // GUIManagerPrv is mapped to EmptyGUIManager here.
        moduleMappings.put(GUIManagerPrv.moduleID, EmptyGUIManager.moduleID);
        moduleMappings.put(AlertManagerPrv.moduleID,
                AlertManagerImpl.moduleID);
        moduleMappings.put(AutoregManagerPrv.moduleID,
                AutoregManagerImpl.moduleID);
        moduleMappings.put(CommManagerPrv.moduleID, CommManagerImpl.moduleID);
        moduleMappings.put(DomainManagerPrv.moduleID,
                DomainManagerImpl.moduleID);
        moduleMappings.put(ExtensionManagerPrv.moduleID,
                ExtensionManagerImpl.moduleID);
        moduleMappings.put(MessageManagerPrv.moduleID,
                MessageManagerImpl.moduleID);
        moduleMappings.put(MIBManagerPrv.moduleID, MIBManagerImpl.moduleID);
        moduleMappings.put(PolicyManagerPrv.moduleID,
                PolicyManagerImpl.moduleID);
        moduleMappings.put(PolicyDataManagerPrv.moduleID,
                PolicyDataManagerImpl.moduleID);
        moduleMappings.put(ProductManagerPrv.moduleID,
                ProductManagerImpl.moduleID);
        moduleMappings.put(AVReportManagerPrv.moduleID,
                AVReportManagerImpl.moduleID);
        moduleMappings.put(StatusManagerPrv.moduleID,
                StatusManagerImpl.moduleID);
        moduleMappings.put(DomainDbLoadingErrorHandler.moduleID, DomainDbLoadingHandlerImpl.moduleID);
        moduleMappings.put(SignedObjectVerifier.moduleID, SignedObjectVerifierImpl.moduleID);
        moduleMappings.put(SignedObjectSigner.moduleID, SignedObjectSignerImpl.moduleID);
        // The mapping resolver is built from the map and a ClassLoaderModuleResolver, and the
        // context is given 32 as its second argument.
        return new FsaPrivateApi(new SimpleContext(new MappingModuleResolver(
                moduleMappings, new ClassLoaderModuleResolver(null)),
                32));
    }


}
