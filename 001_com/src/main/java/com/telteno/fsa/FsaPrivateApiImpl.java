/*
 * Adds cached lookup of twelve private manager modules on top of FsaInternalApiImpl. Each getter
 * fetches its module from getContext() on its first call using a fixed Prv ModuleID, casts it to
 * the Prv interface and keeps it in its own field. These caches are separate from the superclass's
 * public ones, so the public and private views of one manager are looked up and held
 * independently. getFsaPrivateInterfaceIDs builds the set of all twelve private IDs once and
 * returns it unmodifiable.
 */
package com.telteno.fsa;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.extension.ExtensionManagerPrv;
import com.telteno.fsa.hostmessage.HostMessageManagerPrv;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FsaPrivateApiImpl extends FsaInternalApiImpl implements FsaPrivateApi {

	/**
	 * Null until getFsaPrivateInterfaceIDs first runs, then the shared unmodifiable set of private
	 * IDs.
	 */
	private static Set<ModuleID> privateInterfaceIDs = null;
	
	/**
	 * Private getters look modules up by these Prv names, never by the superclass's public IDs, so
	 * a module reached through both views must be found under both keys.
	 */
	public static final ModuleID SESSION_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.SessionManagerPrv");
    public static final ModuleID AUTOREG_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.autoreg.AutoregManagerPrv");
	public static final ModuleID COMM_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.comm.CommManagerPrv");
	public static final ModuleID DOMAIN_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.domain.DomainManagerPrv");
	public static final ModuleID EXTENSION_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.extension.ExtensionManagerPrv");
	public static final ModuleID MESSAGE_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.message.MessageManagerPrv");
	public static final ModuleID MIB_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.mib.MIBManagerPrv");
	public static final ModuleID POLICY_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.policy.PolicyManagerPrv");
	public static final ModuleID PRODUCT_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.product.ProductManagerPrv");
    public static final ModuleID STATUS_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.status.StatusManagerPrv");
    public static final ModuleID GUI_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.ui.GUIManagerPrv");
	public static final ModuleID HOST_MESSAGE_MANAGER_PRV_ID = new ClassNameModuleID("com.telteno.fsa.hostmessage.HostMessageManagerPrv");

	
	/**
	 * Holds only the private IDs; a caller that needs every FSA interface ID must combine this set
	 * with getFsaPublicInterfaceIds.
	 */
	public static Set<ModuleID> getFsaPrivateInterfaceIDs() {
		if (privateInterfaceIDs == null) {
			Set<ModuleID> ids = new HashSet<ModuleID>();
			ids.add(SESSION_MANAGER_PRV_ID);
			ids.add(AUTOREG_MANAGER_PRV_ID);
			ids.add(COMM_MANAGER_PRV_ID);
			ids.add(DOMAIN_MANAGER_PRV_ID);
			ids.add(EXTENSION_MANAGER_PRV_ID);
			ids.add(MESSAGE_MANAGER_PRV_ID);
			ids.add(MIB_MANAGER_PRV_ID);
			ids.add(POLICY_MANAGER_PRV_ID);
			ids.add(PRODUCT_MANAGER_PRV_ID);
			ids.add(STATUS_MANAGER_PRV_ID);
			ids.add(GUI_MANAGER_PRV_ID);
			ids.add(HOST_MESSAGE_MANAGER_PRV_ID);
			// Made unmodifiable because the one static set is handed to every caller.
			privateInterfaceIDs = Collections.unmodifiableSet(ids);
		}
		return privateInterfaceIDs;
	}
	
	/**
	 * Each field is null until its getter first runs and is never cleared, so a later setContext
	 * does not affect managers already fetched.
	 */
	private SessionManagerPrv sessionManagerPrv = null;
	private CommManagerPrv commManagerPrv = null;
	private DomainManagerPrv domainManagerPrv = null;
	private ExtensionManagerPrv extensionManagerPrv = null;
	private MessageManagerPrv messageManagerPrv = null;
	private MIBManagerPrv mibManagerPrv = null;
	private PolicyManagerPrv policyManagerPrv = null;
	private AutoregManagerPrv autoregManagerPrv = null;
	private ProductManagerPrv productManagerPrv = null;
	private StatusManagerPrv statusManagerPrv = null;
    private GUIManagerPrv guiManagerPrv = null;
	private HostMessageManagerPrv hostMessageManagerPrv = null;
	
	/**
	 * The context is stored by the superclass; every getter here reads it through getContext().
	 */
	public FsaPrivateApiImpl(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaPrivateApi#getSessionManagerPrv()
	 */
	public final SessionManagerPrv getSessionManagerPrv() {
		// Uses getContext() because the context field is private to FsaInternalApiImpl. A null
		// result is not cached, so the lookup runs again on the next call.
		if (sessionManagerPrv == null)
			sessionManagerPrv = (SessionManagerPrv)getContext().getModule(SESSION_MANAGER_PRV_ID);
		return sessionManagerPrv;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaPrivateApi#getCommManagerPrv()
	 */
	public final CommManagerPrv getCommManagerPrv() {
		if (commManagerPrv == null)
			commManagerPrv = (CommManagerPrv)getContext().getModule(COMM_MANAGER_PRV_ID);
		return commManagerPrv;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaPrivateApi#getDomainManagerPrv()
	 */
	public final DomainManagerPrv getDomainManagerPrv() {
		if (domainManagerPrv == null)
			domainManagerPrv = (DomainManagerPrv)getContext().getModule(DOMAIN_MANAGER_PRV_ID);
		return domainManagerPrv;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaPrivateApi#getMessageManagerPrv()
	 */
	public final MessageManagerPrv getMessageManagerPrv() {
		if (messageManagerPrv == null)
			messageManagerPrv = (MessageManagerPrv)getContext().getModule(MESSAGE_MANAGER_PRV_ID);
		return messageManagerPrv;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaPrivateApi#getMibManagerPrv()
	 */
	public final MIBManagerPrv getMibManagerPrv() {
		if (mibManagerPrv == null)
			mibManagerPrv = (MIBManagerPrv)getContext().getModule(MIB_MANAGER_PRV_ID);
		return mibManagerPrv;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaPrivateApi#getPolicyManagerPrv()
	 */
	public final PolicyManagerPrv getPolicyManagerPrv() {
		if (policyManagerPrv == null)
			policyManagerPrv = (PolicyManagerPrv)getContext().getModule(POLICY_MANAGER_PRV_ID);
		return policyManagerPrv;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaPrivateApi#getProductManagerPrv()
	 */
	public final ProductManagerPrv getProductManagerPrv() {
		if (productManagerPrv == null)
			productManagerPrv = (ProductManagerPrv)getContext().getModule(PRODUCT_MANAGER_PRV_ID);
		return productManagerPrv;
	}

	/**
	 * Autoreg, product and host-message managers have only private IDs here; FsaInternalApiImpl
	 * has no matching public getter.
	 */
	public final AutoregManagerPrv getAutoregManagerPrv() {
		if (autoregManagerPrv == null)
			autoregManagerPrv = (AutoregManagerPrv)getContext().getModule(AUTOREG_MANAGER_PRV_ID);
		return autoregManagerPrv;
	}
	
	public final StatusManagerPrv getStatusManagerPrv() {
	    if (statusManagerPrv == null)
	        statusManagerPrv = (StatusManagerPrv)getContext().getModule(STATUS_MANAGER_PRV_ID);
	    return statusManagerPrv;
	}
    
    public final GUIManagerPrv getGUIManagerPrv() {
        if (guiManagerPrv == null)
            guiManagerPrv = (GUIManagerPrv)getContext().getModule(GUI_MANAGER_PRV_ID);
        return guiManagerPrv;
    }
    
    public final ExtensionManagerPrv getExtensionManagerPrv() {
	    if (extensionManagerPrv == null) 
	        extensionManagerPrv = (ExtensionManagerPrv)getContext().getModule(EXTENSION_MANAGER_PRV_ID);
	    return extensionManagerPrv;
	}
    
	/**
	 * Same lazy pattern as the other getters; the braces change nothing.
	 */
	public final HostMessageManagerPrv getHostMessageManagerPrv() {
		if (hostMessageManagerPrv == null) {
			hostMessageManagerPrv = (HostMessageManagerPrv)getContext().getModule(HOST_MESSAGE_MANAGER_PRV_ID);
		}
		return hostMessageManagerPrv;
	}
}
