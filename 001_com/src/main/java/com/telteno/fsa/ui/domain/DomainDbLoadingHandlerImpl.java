/*
 * Forwards problems met while loading the domain database to the application's message manager, so
 * that warnings and errors show up in the domains message queue. Both callbacks go through one
 * helper and differ only in the message type code they pass.
 */
package com.telteno.fsa.ui.domain;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.domain.DomainDbLoadingErrorHandler;
import com.telteno.fsa.domain.DomainDbLoadingException;
import com.telteno.fsa.domain.DomainManagerPrv;

public final class DomainDbLoadingHandlerImpl
	extends AbstractCoreModule
	implements DomainDbLoadingErrorHandler
{
	public static final ModuleID moduleID = new ClassNameModuleID();

	public DomainDbLoadingHandlerImpl()
	{
	}

	public void warning(DomainDbLoadingException ex) throws DomainDbLoadingException
	{
		addMessage(2, ex); // warning message type
	}

	public void error(DomainDbLoadingException ex) throws DomainDbLoadingException
	{
		addMessage(4, ex); // error message type
	}

	private void addMessage(int type, DomainDbLoadingException ex)
	{
		// Both the localized and the raw exception text are passed, with this module given as the
		// message source.
		fsa.getMessageManager().addMessage("Policy_Domains",
			DomainManagerPrv.DomainsQueueName, DomainManagerPrv.nonLocalizedDomainsQueueName,
			this, type, ex.getLocalizedMessage(), ex.getMessage());
	}
}
