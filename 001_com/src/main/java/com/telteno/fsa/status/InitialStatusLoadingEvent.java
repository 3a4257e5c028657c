package com.telteno.fsa.status;

import java.util.EventObject;

/**
 * The <code>InitialStatusLoadingEvent</code> indicates the status loading
 * event of FSA.
 */
public final class InitialStatusLoadingEvent extends EventObject {

    /**
     * The status loading was just started.
     */
    public static final int INITIAL_STATUS_LOADING_STARTED = 1;

    /**
     * The status loading is suspended.
     */
    public static final int INITIAL_STATUS_LOADING_SUSPENDED = 2;

    /**
     * The status loading is resumed.
     */
    public static final int INITIAL_STATUS_LOADING_RESUMED = 3;

    /**
     * The initial status loading is complete.
     */
    public static final int INITIAL_STATUS_LOADING_COMPLETE = 4;


    /**
     * Constructs an <code>InitialStatusLoadingEvent</code>.
     *
     * @param source the source
     */
	public InitialStatusLoadingEvent(Object source) {
		// The event holds only its source. Which of the four states applies is given by the
		// listener method called, not by a field.
		super(source);
	}
}
