package com.telteno.fsa.status;

/**
 * Adapter for {@link InitialStatusLoadingListener}.
 * @see InitialStatusLoadingListener  
 */
public class InitialStatusLoadingAdapter implements InitialStatusLoadingListener {

	/**
	 * Receives {@link InitialStatusLoadingEvent#INITIAL_STATUS_LOADING_STARTED}.
	 *
	 * @param e the event
	 */
	public void initialStatusLoadingStarted(InitialStatusLoadingEvent e) {
	}

	/**
	 * Receives {@link InitialStatusLoadingEvent#INITIAL_STATUS_LOADING_COMPLETE}.
	 *
	 * @param e the event
	 */
	public void initialStatusLoadingComplete(InitialStatusLoadingEvent e) {
	}

	/**
	 * Receives {@link InitialStatusLoadingEvent#INITIAL_STATUS_LOADING_SUSPENDED}.
	 *
	 * @param e the event
	 */
	public void initialStatusLoadingSuspended(InitialStatusLoadingEvent e) {
	}

	/**
	 *  Receives {@link InitialStatusLoadingEvent#INITIAL_STATUS_LOADING_RESUMED}.
	 *
	 * @param e the event
	 */
	public void initialStatusLoadingResumed(InitialStatusLoadingEvent e) {
	}
	
}
