package com.telteno.fsa;

/**
 * SessionThread reads the three initial values once in its constructor and calls setThread before
 * the thread starts.
 */
public interface SessionRunnable extends Runnable
{
	// -- Public methods --------------------------------------------------------

	public String getInitialName();

	public int getInitialPriority();

	public boolean getInitialDaemon();

	public void setThread(Thread session);

	public void cancel();

} // end of interface

// end of SessionRunnable.java
