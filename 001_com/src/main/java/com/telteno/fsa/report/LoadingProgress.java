/*
 * Shows one progress indicator, keyed by progressID in the GUI manager, only while its report view
 * is the current view. The constructor registers this object as a view-change listener, so each
 * view switch re-evaluates visibility. Callers then set the maximum and message and advance with
 * incProgress. They must end with finishProgress or cancelProgress, the only methods that
 * unregister the listener.
 */
package com.telteno.fsa.report;

import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class LoadingProgress
    implements ChangeListener, Debug
{
    static final JTrace T = JTrace.CREATE_TRACE();

    private final Object progressID;
    private final GUIManagerPrv guiManager;
    private final AbstractReportView reportView;

    LoadingProgress(GUIManagerPrv guiManager,
                    AbstractReportView reportView,
                    Object progressID)
    {
        this.progressID = progressID;
        this.guiManager = guiManager;
        this.reportView = reportView;

        guiManager.addViewChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // On a switch to this view, showing is deferred to the event queue, but hiding on a switch
        // away happens at once.
        if (reportView.isCurrentView()) {
            EventQueueUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
        } else {
            hideProgress();
        }
    }

    final void setMaximum(int maximum) {
        guiManager.setProgressMaximum(progressID, maximum);
    }

    final void setProgressMessage(String message) {
        guiManager.setProgressMessage(progressID, message);
    }

    final void showProgress() {
        // Rechecked here because a deferred call may run after the view has changed again, and
        // incProgress calls this on every increment.
        if (reportView.isCurrentView()) {
            guiManager.setProgressVisible(progressID, true);
        }
    }

    final void hideProgress() {
        guiManager.setProgressVisible(progressID, false);
    }

    final void incProgress(int increment) {
        showProgress();
        guiManager.incProgress(progressID, increment);
    }

    final void finishProgress() {
        guiManager.finishProgress(progressID);
        guiManager.removeViewChangeListener(this);
    }

    final void cancelProgress() {
        guiManager.cancelProgress(progressID);
        guiManager.removeViewChangeListener(this);
    }
}
