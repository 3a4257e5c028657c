package com.telteno.fsa.comm;

/**
 * 
 * Transaction state exception
 *  
 */
public final class TransactionStateException extends IllegalStateException {
	/**
	 * Creates a <code>TransactionStateException</code> object with given
	 * message.
	 * 
	 * @param message
	 */
	public TransactionStateException(String message) {
		// Unchecked, so callers need not declare it; it can be caught as IllegalStateException.
		super(message);
	}
}
