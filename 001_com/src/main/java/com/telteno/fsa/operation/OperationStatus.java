package com.telteno.fsa.operation;

import com.telteno.common.util.ResourceUtils;

/**
 * <p>	Class encapsulating operation-specific task data (translated task status
 * 		string and start and cancel button state).
 * 
 */

final class OperationStatus {
	/**
	 * The constructor is private, so these six constants are the only instances. Their status
	 * strings are resolved once, when the class is loaded, so a later locale change is not
	 * reflected.
	 */
	static final OperationStatus
	
	NOT_STARTED = new OperationStatus("NOT_STARTED", ResourceUtils.
		getResourceString("status", new Object[] {
		ResourceUtils.getResourceString("NOT_STARTED")
	}), true, false),

	STARTED = new OperationStatus("STARTED", ResourceUtils.
		getResourceString("status", new Object[] {
		ResourceUtils.getResourceString("STARTED")
	}), true, true),

	WAITING_ACK = new OperationStatus("WAITING_ACK", ResourceUtils.
		getResourceString("status", new Object[] {
		ResourceUtils.getResourceString("WAITING_ACK")
	}), true, true),

	COMPLETED = new OperationStatus("COMPLETED", ResourceUtils.
		getResourceString("status", new Object[] {
		ResourceUtils.getResourceString("COMPLETED")
	}), true, false),

	NO_HOSTS = new OperationStatus("NO_HOSTS",
									ResourceUtils.getResourceString("noHosts"),
									false, false),

	NO_SELECTION = new OperationStatus("NO_SELECTION", null, false, false);

	//
	// Constructor and data
	//	
	
	private final String name;
	/**
	 * Null for NO_SELECTION, so callers must handle a missing status string.
	 */
	private final String statusString;
	private final boolean startEnabled;
	private final boolean cancelEnabled;

	/**
	 * <p>	Constructor for enumeration.
	 */
	
	private OperationStatus(String name, String statusString,
							boolean startEnabled, boolean cancelEnabled)
	{
		this.name = name;
		this.statusString = statusString;
		this.startEnabled = startEnabled;
		this.cancelEnabled = cancelEnabled;
	}
	
	//
	// Access
	//

	/**
	 * <p>	Returns status string.
	 */
	
	String getStatusString() {
		return statusString;		
	}
	
	/**
	 * <p>	Returns true if Start task button should be enabled.
	 */
	
	boolean isStartEnabled() {
		return startEnabled;
	}

	/**
	 * <p>	Returns true if Cancel task button should be enabled.
	 */
	
	boolean isCancelEnabled() {
		return cancelEnabled;
	}

	/**
	 * <p>	Returns enumeration value as string.
	 */
	
	public String toString() {
		// Returns the constant's name, not the translated status string.
		return name;
	}
}

//
// EOF
//
