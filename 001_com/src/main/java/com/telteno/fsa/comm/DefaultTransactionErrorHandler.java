/*
 * Gives transaction error handling a fixed no-retry policy: shouldRetry ignores both the operation
 * type and the IOException and answers false, so a caller that consults it never repeats a failed
 * operation.
 */
package com.telteno.fsa.comm;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

import java.io.IOException;

/**
 * Default {@link TransactionErrorHandler} implementation.<p>
 *
 * {@link #shouldRetry(TransactionOperationType, IOException)} will always return {@code false}.
 *
 * @see AbstractCoreModule
 */
public final class DefaultTransactionErrorHandler extends AbstractCoreModule implements TransactionErrorHandler {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Create instance.
     */
    public DefaultTransactionErrorHandler() {
        super();
    }

    /**
     * Implementation will always return {@code false}.
     */
    public boolean shouldRetry(TransactionOperationType operationName, IOException e) {
        // Neither argument is read, so null values are accepted as well.
        return false;
    }
}
