/*
 * Integer codes for connection events and failures. Most failure kinds come as pairs with a BROKEN
 * and an UNSTABLE variant. The values are not contiguous: 13 and 14 are not assigned, so the codes
 * cannot be treated as a dense range.
 */
package com.telteno.fsa.comm;

public final class ConnectionConsts {

	public static final int ESTABLISHED = 1;
	public static final int CANNOT_ESTABLISHED = 15;

	public static final int RECONNECT = 2;
	public static final int CANNOT_RECONNECT = 16;
	
	public static final int SERVER_ERROR_BROKEN = 3;
	public static final int SERVER_ERROR_UNSTABLE = 4;
	
	public static final int SERVER_BUSY_BROKEN = 5;
	public static final int SERVER_BUSY_UNSTABLE = 6;

	public static final int CONFLICT_BROKEN = 7;
	public static final int CONFLICT_UNSTABLE = 8;
	
	public static final int CANNOT_LOCK_BROKEN = 9;
	public static final int CANNOT_LOCK_UNSTABLE = 10;
	
	public static final int DISCONNECTED = 11;
	public static final int DISCONNECTING = 12;
	
	public static final int RECOVERY_FROM_UNSTABLE = 17;

	public static final int CANNOT_RECONNECT_CONFLICT = 18;
	
	public static final int FSMS_ADM_SESSION_NOT_VALID = 19;

	public static final int IO_ERROR = 20;

	
	// prohibits instantiation
	private ConnectionConsts() {
	}

}
