/*
 * Fixed set of four operation kinds passed to TransactionErrorHandler; the private constructor
 * means only these constants exist, so they can be compared by reference.
 */
package com.telteno.fsa.comm;

/**
 * Types of transaction operations, see TransactionErrorHandler for details.
 * 
 */
public final class TransactionOperationType {

	public static final TransactionOperationType TRANSACTION_START = new TransactionOperationType(
			"TRANSACTION_START");

	public static final TransactionOperationType TRANSACTION_NON_CRITICAL_STEP = new TransactionOperationType(
			"TRANSACTION_NON_CRITICAL_STEP");

	public static final TransactionOperationType POLICY_DISTRIBUTION_CRITICAL_STEP = new TransactionOperationType(
			"POLICY_DISTRIBUTION_CRITICAL_STEP");

	public static final TransactionOperationType TRANSACTION_COMMIT = new TransactionOperationType(
			"TRANSACTION_COMMIT");

	private final String name;

	private TransactionOperationType(String name) {
		this.name = name;
	}

	/**
	 * Returns the name given at construction, which matches the constant's field name.
	 */
	public String toString() {
		return name;
	}
}
