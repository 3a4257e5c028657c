package com.telteno.fsa.status;

import java.util.EventListener;

/**
 * <code>StatusArrivalTimeListener</code> listens to domain's status arrival
 * time changes.
 * <p>
 * @see StatusArrivalTimeEvent
 */
public interface StatusArrivalTimeListener extends EventListener {
	/**
	 * Called when last status arrival time changes for the event's hosts.
	 */
	void arrivalTimeChanged(StatusArrivalTimeEvent e);
}
