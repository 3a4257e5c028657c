package com.telteno.fsa.comm;

/**
 * All polling threads need to implement this interface
 *
 */
public interface PollingThread {

    /**
     * Gets the polling period of this polling thread
     */
    public int getPollingPeriod();
}
