/*
 * Listener interface notified when one or more MIB-version overrides change.
 */
package com.telteno.fsa.status;

import java.util.EventListener;

public interface MibVersionListener extends EventListener {
	/**
	 * The event's product OIDs arrive as an unmodifiable set.
	 */
	void mibVersionsChanged(MibVersionEvent event);
}
