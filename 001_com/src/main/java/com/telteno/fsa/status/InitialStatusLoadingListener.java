package com.telteno.fsa.status;

import java.util.EventListener;

/**
 * The <code>InitialStatusLoadingListener</code> listens to {@link InitialStatusLoadingEvent}
 * received from  {@link StatusManager}.
 */
public interface InitialStatusLoadingListener extends EventListener {

    /**
     * This method is called every time the initial status loading is just started.
     *
     * @param e the event
     */
    void initialStatusLoadingStarted(InitialStatusLoadingEvent e);

    /**
     * This method is called every time the initial status loading
     * has been suspended.
     *
     * @param e the event
     */
    void initialStatusLoadingSuspended(InitialStatusLoadingEvent e);

    /**
     * This method is called every time the initial status loading is resumed.
     *
     * @param e the event 
     */
    void initialStatusLoadingResumed(InitialStatusLoadingEvent e);

    /**
     * This method is called every time the initial status loading
     * has completed.
     *
     * @param e the event
     */
    void initialStatusLoadingComplete(InitialStatusLoadingEvent e);
}
