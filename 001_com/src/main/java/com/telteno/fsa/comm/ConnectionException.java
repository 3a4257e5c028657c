/*
 * Connection failure carrying a detail text and a message label; its public constructors let other
 * packages throw it.
 */
package com.telteno.fsa.comm;

import com.telteno.common.io.FIOException;

public final class ConnectionException extends FIOException {

	
	
	public ConnectionException(String detail, String msgLabel) {
		super(detail, msgLabel);
	}
	
	public ConnectionException(String detail, Throwable cause, String msgLabel) {
		super(detail, cause, msgLabel);
	}

}
