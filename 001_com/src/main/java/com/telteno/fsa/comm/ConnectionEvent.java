/*
 * Carries a connection status code from its source to ConnectionListener callbacks, where the code
 * picks which callback runs and whether the connection counts as up. Codes come in pairs such as
 * SERVER_BUSY_BROKEN and SERVER_BUSY_UNSTABLE: the broken one marks the connection down, and the
 * unstable one leaves that state alone.
 */
package com.telteno.fsa.comm;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {
	public static final int ESTABLISHED = 1;

	public static final int CANNOT_ESTABLISHED = 15;

	public static final int RECONNECT = 2;

	public static final int CANNOT_RECONNECT = 16;

	/* not recoverable errors */
	public static final int SERVER_ERROR_BROKEN = 3;

	/* recoverable errors */
	public static final int SERVER_ERROR_UNSTABLE = 4;

	/* not recoverable errors */
	public static final int SERVER_BUSY_BROKEN = 5;

	/* recoverable errors */
	public static final int SERVER_BUSY_UNSTABLE = 6;

	/* not recoverable errors */
	public static final int CONFLICT_BROKEN = 7;

	/* recoverable errors */
	public static final int CONFLICT_UNSTABLE = 8;

	/* not recoverable errors */
	public static final int CANNOT_LOCK_BROKEN = 9;

	/* recoverable errors */
	public static final int CANNOT_LOCK_UNSTABLE = 10;

	public static final int DISCONNECTED = 11;

	public static final int DISCONNECTING = 12;

	public static final int RECOVERY_FROM_UNSTABLE = 17;

	public static final int CANNOT_RECONNECT_CONFLICT = 18;

	/* not recoverable error */
	public static final int FSMS_ADM_SESSION_NOT_VALID = 19;

	/* connection unstable due to I/O errors */
	public static final int IO_EXCEPTION_WAS_ARISED = 20;

	/**
	 * Raw code as passed in; it is not checked against the constants, so any int is accepted and
	 * returned unchanged by getConnectionCode.
	 */
	private int nCode;

	public ConnectionEvent(Object source, int connectCode) {
		super(source);

		this.nCode = connectCode;
	}

	public int getConnectionCode() {
		return nCode;
	}

	/**
	 * Both members of each broken/unstable pair map to the same name, so the text alone cannot
	 * tell them apart; use getConnectionCode for that. ESTABLISHED prints as FIRST_ESTABLICHED and
	 * RECONNECT as CONNECTION_ESTABLICHED.
	 */
	public String toString() {
		switch (nCode) {
		case ESTABLISHED:
			return "FIRST_ESTABLICHED";

		case RECONNECT:
			return "CONNECTION_ESTABLICHED";

		case CANNOT_ESTABLISHED:
			return "CANNOT_FIRST_ESTABLICHED";

		case CANNOT_RECONNECT:
			return "CANNOT_CONNECTION_ESTABLICHED";

		case IO_EXCEPTION_WAS_ARISED:
			return "IO_EXCEPTION_WAS_ARISED";

		case FSMS_ADM_SESSION_NOT_VALID:
			return "FSMS_ADM_SESSION_NOT_VALID";
		case CANNOT_RECONNECT_CONFLICT:
			return "CANNOT_RECONNECT_CONFLICT";

		case DISCONNECTED:
			return "DISCONNECTED";

		case DISCONNECTING:
			return "DISCONNECTING";

		case SERVER_ERROR_BROKEN:
		case SERVER_ERROR_UNSTABLE:
			return "SERVER_ERROR";

		case SERVER_BUSY_BROKEN:
		case SERVER_BUSY_UNSTABLE:
			return "SERVER_BUSY";

		case CONFLICT_BROKEN:
		case CONFLICT_UNSTABLE:
			return "CONFLICT";

		case CANNOT_LOCK_BROKEN:
		case CANNOT_LOCK_UNSTABLE:
			return "CANNOT_LOCK";

		case RECOVERY_FROM_UNSTABLE:
			return "RECOVERY_FROM_UNSTABLE";

		default:
			return "";
		}
	}
}
