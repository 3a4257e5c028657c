/*
 * Progress callbacks from ReportModule: started once per run, one call per step, and stopped when
 * the run ends.
 */
package com.telteno.fsa.reporting;

import java.util.EventListener;

/**
 * Interface of ReportProgress listener.
 *
 */
public interface ReportProgressListener extends EventListener {
    public void reportProgressStarted(ReportProgressEvent event);

    public void reportProgress(ReportProgressEvent event);

    public void reportProgressStopped(ReportProgressEvent event);
}
