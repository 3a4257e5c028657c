package com.telteno.fsa.comm;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

import java.io.IOException;

/**
 * Decides how to react to errors on transaction operations, i.e. whether a
 * failed operation should be retried.
 * 
 */
public interface TransactionErrorHandler extends Module {
	/**
	 * Module identifier for this handler. shouldRetry returns true when the failed operation of
	 * the given type should be attempted again.
	 */
	public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

	/**
	 * failedOperation - type of operation (see TransactionOperationType for the
	 * list) problem - exception thrown by the operation.
	 */
	boolean shouldRetry(TransactionOperationType failedOperation,
			IOException problem);

}
