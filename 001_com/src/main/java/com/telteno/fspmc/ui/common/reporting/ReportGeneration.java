/*
 * Contract of a report task: a cancellation check that throws ThreadDeath, and the canceled state.
 */
package com.telteno.fspmc.ui.common.reporting;

import com.telteno.fsa.SessionRunnable;

public interface ReportGeneration extends SessionRunnable {

    void checkCanceled() throws ThreadDeath;

    boolean isCanceled();
}
