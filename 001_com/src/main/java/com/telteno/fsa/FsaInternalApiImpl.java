/*
 * Gives lazy, cached access to the FSA manager modules held by a Context. Each getter looks its
 * module up in the context by a fixed ModuleID on its first call, casts it to the expected
 * interface and keeps it in a field, so later calls skip the lookup. The static
 * getFsaPublicInterfaceIds builds the set of the nine public IDs once and returns it unmodifiable.
 * The context can be replaced through setContext, but managers already cached are not cleared and
 * keep coming from the earlier context.
 */
package com.telteno.fsa;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.comm.CommManager;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.message.MessageManagerInt;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.ui.GUIManagerInt;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FsaInternalApiImpl implements FsaInternalApi {

	/**
	 * Null until getFsaPublicInterfaceIds first runs; after that it holds the same unmodifiable
	 * set for every caller.
	 */
	private static Set<ModuleID> publicInterfaceIds = null;
	
	/**
	 * The getters pass these IDs to Context.getModule, so each string is the key for its lookup.
	 * MESSAGE_MANAGER_ID and GUI_MANAGER_ID name MessageManager and GUIManager, while their
	 * getters cast to MessageManagerInt and GUIManagerInt, so the registered modules must
	 * implement those interfaces or the cast throws ClassCastException.
	 */
	public static final ModuleID SESSION_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.SessionManager");
	public static final ModuleID COMM_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.comm.CommManager");
	public static final ModuleID DOMAIN_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.domain.DomainManager");
	public static final ModuleID MESSAGE_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.message.MessageManager");
	public static final ModuleID MIB_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.mib.MIBManager");
	public static final ModuleID POLICY_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.policy.PolicyManager");
	public static final ModuleID STATUS_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.status.StatusManager");
	public static final ModuleID GUI_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.ui.GUIManager");
	public static final ModuleID EXTENSION_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.extension.ExtensionManager");
	
	public static Set<ModuleID> getFsaPublicInterfaceIds() {
		// Only the first call fills the set; later calls return the stored instance.
		if (publicInterfaceIds == null) {
			Set<ModuleID> ids = new HashSet<ModuleID>();
			ids.add(SESSION_MANAGER_ID);
			ids.add(COMM_MANAGER_ID);
			ids.add(DOMAIN_MANAGER_ID);
			ids.add(MESSAGE_MANAGER_ID);
			ids.add(MIB_MANAGER_ID);
			ids.add(POLICY_MANAGER_ID);
			ids.add(STATUS_MANAGER_ID);
			ids.add(GUI_MANAGER_ID);
			ids.add(EXTENSION_MANAGER_ID);
			// Wrapped unmodifiable because the one static set is shared by all callers, and none
			// of them can then change it for the others.
			publicInterfaceIds = Collections.unmodifiableSet(ids);
		}
		return publicInterfaceIds;
	}

	/**
	 * Volatile, so a context replaced by setContext on one thread is seen by getters running on
	 * another.
	 */
	private volatile Context context;
	
	/**
	 * Each cache field stays null until its getter first runs, and is never reset afterwards.
	 */
	private SessionManagerInt sessionManager = null;
	private CommManager commManager = null;
	private DomainManager domainManager = null;
	private MessageManagerInt messageManager = null;
	private MIBManager mibManager = null;
	private PolicyManager policyManager = null;
	private StatusManager statusManager = null;
	private GUIManagerInt guiManager = null;
	private ExtensionManager extensionManager = null;

	public FsaInternalApiImpl(Context context) {
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getSessionManager()
	 */
	public final SessionManagerInt getSessionManager() {
		// If getModule returns null, the field stays null and the lookup is repeated on the next
		// call rather than cached.
		if (sessionManager == null)
			sessionManager = (SessionManagerInt)context.getModule(SESSION_MANAGER_ID);
		return sessionManager;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getCommManager()
	 */
	public final CommManager getCommManager() {
		if (commManager == null)
			commManager = (CommManager)context.getModule(COMM_MANAGER_ID);
		return commManager;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getDomainManager()
	 */
	public final DomainManager getDomainManager() {
		if (domainManager == null)
			domainManager = (DomainManager)context.getModule(DOMAIN_MANAGER_ID);
		return domainManager;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getMessageManager()
	 */
	public final MessageManagerInt getMessageManager() {
		if (messageManager == null)
			messageManager = (MessageManagerInt)context.getModule(MESSAGE_MANAGER_ID);
		return messageManager;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getMIBManager()
	 */
	public final MIBManager getMIBManager() {
		if (mibManager == null)
			mibManager = (MIBManager)context.getModule(MIB_MANAGER_ID);
		return mibManager;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getPolicyManager()
	 */
	public final PolicyManager getPolicyManager() {
		if (policyManager == null)
			policyManager = (PolicyManager)context.getModule(POLICY_MANAGER_ID);
		return policyManager;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getStatusManager()
	 */
	public final StatusManager getStatusManager() {
		if (statusManager == null)
			statusManager = (StatusManager)context.getModule(STATUS_MANAGER_ID);
		return statusManager;
	}

	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getGUIManager()
	 */
	public final GUIManagerInt getGUIManager() {
		if (guiManager == null)
			guiManager = (GUIManagerInt)context.getModule(GUI_MANAGER_ID);
		return guiManager;
	}

	/**
	 * Unlike the other getters this one is not final, so a subclass may override how the extension
	 * manager is obtained.
	 */
	public ExtensionManager getExtensionManager() {
		if (extensionManager == null) 
			extensionManager = (ExtensionManager)context.getModule(EXTENSION_MANAGER_ID);
		return extensionManager;
	}
	
	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#getContext()
	 */
	public final Context getContext() {
		return context;
	}
	
	/* (non-Javadoc)
	 * @see com.telteno.fsa.FsaInternalApi#setContext(com.telteno.common.app.Context)
	 */
	public final void setContext(Context context) {
		// Only the context reference changes; managers already cached keep being returned, and
		// only getters not yet called will look up in the new context.
		this.context = context;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [context = " + context + ']';
	}
}
