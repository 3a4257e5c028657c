/*
 * Decides whether a failed transaction step should be retried. The operation type picks a message
 * resource, and the user is then asked through the GUI manager of the inherited API object to
 * retry or cancel. A non-critical step is never retried and the user is not asked.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.TransactionErrorHandler;
import com.telteno.fsa.comm.TransactionOperationType;
import com.telteno.fspmc.AbstractFspmcModule;

import java.io.IOException;

import javax.swing.JOptionPane;

public final class FspmcTransactionErrorHandler extends AbstractFspmcModule
        implements TransactionErrorHandler {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    public FspmcTransactionErrorHandler() {
        super();
    }

    @Override
    public boolean shouldRetry(final TransactionOperationType operationType, final IOException ex) {
        final String resourceName;

        // Three types lead to the dialog. The non-critical step returns false without asking, and
        // any other value, null included, throws.
        if (operationType == TransactionOperationType.POLICY_DISTRIBUTION_CRITICAL_STEP) {
            resourceName = "cannotDistribute";
        } else if (operationType == TransactionOperationType.TRANSACTION_COMMIT) {
            resourceName = "cannotCommit";
        } else if (operationType == TransactionOperationType.TRANSACTION_START) {
            resourceName = "cannotStart";
        } else {
            if (operationType == TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP) {
                return false;
            }
            throw new RuntimeException("unknown operation type: " + operationType);
        }

        final String retryOption = ResourceUtils.getResourceString("retry");
        // The exception is passed as the message argument. The options are given in the order
        // Retry then Cancel, and Retry is the preselected button.
        final int answer = fspmc.getGUIManagerPrv().showOptionDialog(
                ResourceUtils.getResourceString(resourceName, new Object[] {ex}),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new Object[] {retryOption, ResourceUtils.getResourceString("cancel")}, retryOption);
        // The answer is the index of the chosen option, so only 0 (Retry) gives true; 1 for
        // Cancel, or any other value, gives false.
        return answer == 0;
    }
}
