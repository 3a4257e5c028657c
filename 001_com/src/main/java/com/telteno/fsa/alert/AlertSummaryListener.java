package com.telteno.fsa.alert;

import java.util.EventListener;

/**
 * Listener notified when the
 * {@link AlertSummaryInfo alert summary info}
 * changes.
 *
 * @see AlertSummaryInfo
 */
public interface AlertSummaryListener extends EventListener {

	/**
	 * Called when the alert summary info has been updated.
	 */
	public void alertSummaryInfoUpdated();
}
