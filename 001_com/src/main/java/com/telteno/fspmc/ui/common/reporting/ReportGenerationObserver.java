/*
 * Callbacks a report task uses to announce its start, progress messages and stop.
 */
package com.telteno.fspmc.ui.common.reporting;

public interface ReportGenerationObserver {

    void reportGenerationStarted(int progressMaximum, String message);
    void reportGenerationProgressed(String statusMessage);
    void reportGenerationStopped();
}
