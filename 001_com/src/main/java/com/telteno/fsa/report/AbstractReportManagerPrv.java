package com.telteno.fsa.report;

import NortaZo.TelteNo.mib.MIB;

import java.util.Map;
import java.util.Set;

public interface AbstractReportManagerPrv {

    /**
     * Associates the given view with this manager.
     */
    void setView(
            AbstractReportView view);

    /**
     * Reloads the reports. It is called on the event thread when domains move into the current
     * domain.
     */
    void refresh();

    void increaseLoaderPriority();

    void decreaseLoaderPriority();

    void stopLoading();

    void delete(int[] rows);

    /**
     * Sets the state of the alerts in given row indexes
     * to the same state as <code>ack</code>
     */
    void setAck(int[] rows, boolean ack);

    /**
     * Returns the name of the class of the editor that should be displayed
     * when editing/displaying alerts
     */
    String getCurrentEditorClassName();

    String getCurrentEditorDescription();

    //Returns the MIB of the editor
    MIB getCurrentEditorMIB();

    String getMessageQueueName();

    String getMessageNonLocalizedQueueName();

    String getMessageLogName();

    /**
     * Sets the per-host counts of unacknowledged alerts by severity.
     */
    void setSummaryInfo(Map summaryInfo);

    /**
     * Clears the summary info of the given hosts.
     */
    void clearSummaryInfo(Set summaryInfo);
}
