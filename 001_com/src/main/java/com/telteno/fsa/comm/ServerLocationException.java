/*
 * Signals a server location problem and carries whether the location may be created, which callers
 * read through canCreateLocation.
 */
package com.telteno.fsa.comm;

import com.telteno.common.io.FIOException;

public final class ServerLocationException extends FIOException {
	private final boolean canCreate;
	
	public ServerLocationException(boolean canCreate, String message, String localizedMessage) {
		// Same as the full constructor with no cause.
		this(canCreate, message, null, localizedMessage);
	}
	
	public ServerLocationException(boolean canCreate, String message, Throwable cause, String localizedMessage) {
		super(message, cause, localizedMessage);
		this.canCreate = canCreate;
	}
		
	public boolean canCreateLocation() {
		return canCreate;
	}
	
}
