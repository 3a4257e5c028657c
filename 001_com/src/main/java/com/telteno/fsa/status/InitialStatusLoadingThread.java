package com.telteno.fsa.status;

import com.telteno.fsa.AbstractSessionRunnable;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.service.status.StatusService;

import java.util.Collections;

/**
 * <code>InitialStatusLoadingThread</code> loads the statuses starting from the
 * root domain in bulk in the initial stage. When loading ends, a complete or
 * suspended event is fired depending on whether the initial loading is complete.
 */

final class InitialStatusLoadingThread extends AbstractSessionRunnable {
	private final FsaPrivateApi fsa;
	private final StatusHandlerImpl statusHandler;

	/**
	 * Constructs <code>InitialStatusLoadingThread</code>
	 */
	InitialStatusLoadingThread(FsaPrivateApi fsa) {
		super("Initial parsing thread", 3, false);
		this.fsa = fsa;
		StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
		// The handler is built once here so that cancel() reaches the same handler run() passes to
		// loadStatus.
		statusHandler = new StatusHandlerImpl(fsa, statusManager, statusManager.getLRU(), true);
	}

	//
	// Runnable implementation
	//

	@Override
	public void run() {
		StatusService statusService = fsa.getCommManagerPrv().getStatusService();
		// Loading starts from the root domain only.
		statusService.loadStatus(statusHandler, Collections.singletonList(fsa.getDomainManagerPrv().getRootDomain()), true);
		StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
		// This runs after loadStatus returns, and exactly one of complete or suspended is fired
		// per run.
		if (statusManager.isInitialStatusLoadingComplete()) {
			statusManager.fireInitialStatusLoadingEvent(InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_COMPLETE);
		} else {
			statusManager.fireInitialStatusLoadingEvent(InitialStatusLoadingEvent.INITIAL_STATUS_LOADING_SUSPENDED);
		}
	}

	@Override
	public void cancel() {
		// Cancels through the shared handler; this thread has no other stop path.
		statusHandler.cancel();
	}
}
