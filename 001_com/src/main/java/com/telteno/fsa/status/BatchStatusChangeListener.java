package com.telteno.fsa.status;

import java.util.EventListener;

/**
 * <code>BatchStatusChangeListener</code> listens to status changes of multiple
 * domains. Typical implementation is user interface, that outputs status changes in
 * a table, or a logger.
 * @see BatchStatusChangeEvent
 */
public interface BatchStatusChangeListener extends EventListener {
	/**
	 * Called once per batch, which may cover several hosts and OIDs.
	 */
	void batchStatusChanged(BatchStatusChangeEvent e);
}
