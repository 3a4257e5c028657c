package com.telteno.fsa;

import com.telteno.common.lang.ThreadUtils;

final class SessionThread extends Thread
{
	// -- Thread overrides ------------------------------------------------------

	public void run()
	{
		try {
			sessionRunnable.run();
		} finally {
			// Runs in finally so the manager drops this thread even if run throws. Otherwise
			// stopSessionThreads would keep getting this thread back from getFirstThread.
			sessionThreadManager.sessionThreadFinished(this);
		}
	} // end of run()

	// -- Package private methods -----------------------------------------------

	SessionThread(SessionThreadManager sessionThreadManager, SessionRunnable sessionRunnable)
	{
		super(sessionRunnable.getInitialName());

		super.setPriority(sessionRunnable.getInitialPriority());

		super.setDaemon(sessionRunnable.getInitialDaemon());

		this.sessionThreadManager= sessionThreadManager;
		this.sessionRunnable= sessionRunnable;

		// Called before start, so the runnable has its thread before run begins.
		sessionRunnable.setThread(this);
	} // end of constructor()

	/**
	 * Asks the runnable to stop, then blocks until run, including the deregistration in finally,
	 * has ended.
	 */
	void cancelAndWait()
	{
		sessionRunnable.cancel();

		ThreadUtils.joinWithoutInterruption(this);
	} // end of cancelAndWait()

	// -- Private variables -----------------------------------------------------

	private final SessionThreadManager sessionThreadManager;

	private final SessionRunnable sessionRunnable;

} // end of class

// end of SessionThread.java
