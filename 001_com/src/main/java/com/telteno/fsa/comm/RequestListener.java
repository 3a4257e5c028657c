/*
 * Receives a Request when it starts and again when it finishes.
 */
package com.telteno.fsa.comm;

import java.util.EventListener;

public interface RequestListener extends EventListener {

	void requestStarted(Request e);

	void requestFinished(Request e);
}
