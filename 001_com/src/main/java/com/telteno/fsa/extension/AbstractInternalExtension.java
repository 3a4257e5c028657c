/*
 * Base for extensions inside the application that reach its managers through one internal API
 * object. That object is created without a context. init first runs the module's own
 * initialization and only then hands the context to the object, so the context is in place only
 * after init. The manager getters are final and all delegate to this same object.
 */
package com.telteno.fsa.extension;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.app.impl.AbstractModule;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.comm.CommManager;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.message.MessageManagerInt;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.ui.GUIManagerInt;

public abstract class AbstractInternalExtension extends AbstractModule implements Extension
{
	protected final FsaInternalApi fsa = new FsaInternalApiImpl(null);

	public final SessionManagerInt getSessionManager()
	{
		return (fsa.getSessionManager());
	}

	public final MessageManagerInt getMessageManager()
	{
		return (fsa.getMessageManager());
	}

	public final GUIManagerInt getGUIManager()
	{
		return (fsa.getGUIManager());
	}

	public final CommManager getCommManager()
	{
		return (fsa.getCommManager());
	}

	public final DomainManager getDomainManager()
	{
		return (fsa.getDomainManager());
	}

	public final MIBManager getMIBManager()
	{
		return (fsa.getMIBManager());
	}

	public final PolicyManager getPolicyManager()
	{
		return (fsa.getPolicyManager());
	}

	public final StatusManager getStatusManager()
	{
		return (fsa.getStatusManager());
	}

	public void init(final Context context) throws ModuleAlreadyInitializedException
	{
		super.init(context);
		// This runs after super.init, so if the module was already initialized, the exception
		// leaves the existing context untouched.
		fsa.setContext(context);
	}
}
