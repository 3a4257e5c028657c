package com.telteno.fsa.autoreg;

import java.util.EventListener;

/**
 * The manager logs any runtime exception from a listener and still calls the remaining listeners.
 */
public interface AutoregListener extends EventListener
{
	/**
	 * Notifies listeners that autoregistrations count has changed
	 */
	public void autoregCountChanged(AutoregEvent event);
}
