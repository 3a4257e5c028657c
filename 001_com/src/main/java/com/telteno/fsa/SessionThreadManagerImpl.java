package com.telteno.fsa;

import com.telteno.common.lang.AssertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and tracks SessionThreads. Starting is refused until enableSessionThreads and again after
 * stopSessionThreads.
 */
final class SessionThreadManagerImpl implements SessionThreadManager
{
	// -- SessionThreadManager implemenation ------------------------------------

	public synchronized void enableSessionThreads()
	{
		this.threadRegistrationEnabled= true;
	} // end of enableSessionThreads()

	public synchronized Thread startSessionThread(SessionRunnable sessionRunnable)
	{
		if (threadRegistrationEnabled) {
			final SessionThread sessionThread= new SessionThread(this, sessionRunnable);

			// Started before being added, but the lock is still held. sessionThreadFinished is
			// synchronized, so a thread that ends at once cannot remove itself before it is added.
			sessionThread.start();

			sessionThreads.add(sessionThread);

			return sessionThread;
		}
		else {
			return null;
		} // end if - else
	} // end of startSessionThread()

	public synchronized void sessionThreadFinished(SessionThread sessionThread)
	{
		sessionThreads.remove(sessionThread);
	} // end of sessionThreadFinished()


	/**
	 * The method as a whole is not synchronized: a thread being joined needs this lock in
	 * sessionThreadFinished. The flag is cleared first so no new thread is added while draining.
	 */
	public void stopSessionThreads()
	{
		synchronized (this) {
			this.threadRegistrationEnabled= false;
		}

		SessionThread firstThread;

		// The list head is fetched again each pass because each ended thread removes itself.
		while ((firstThread= getFirstThread()) != null) {
			firstThread.cancelAndWait();

			AssertUtils.assertTrue(!sessionThreads.contains(firstThread));
		} // end while
	} // end of stopSessionThreads()

	// -- Private methods -------------------------------------------------------

	private synchronized SessionThread getFirstThread()
	{
		if (!sessionThreads.isEmpty()) {
			return (SessionThread)sessionThreads.get(0);
		}
		else {
			return null;
		}
	} // end of getFirstThread()

	// -- Private variables -----------------------------------------------------

	private boolean threadRegistrationEnabled= false;

	private final List sessionThreads= new ArrayList(); // List<SessionThread>

} // end of class

// end of SessionThreadManagerImpl.java
