package com.telteno.fsa;

interface SessionThreadManager
{
	// -- Public methods --------------------------------------------------------

	void enableSessionThreads();

	/**
	 * The shown implementation returns null while starting is disabled.
	 */
	Thread startSessionThread(SessionRunnable sessionRunnable);

	void sessionThreadFinished(SessionThread sessionThread);

	void stopSessionThreads();

} // end of interface

// end of SessionThreadManager.java
