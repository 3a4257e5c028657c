/*
 * Ties one progress indicator, known to the GUI manager by progressID, to a host message view so
 * the indicator shows only while that view is current. The constructor registers this object as a
 * view listener. View changes either show the indicator later on the event queue or hide it at
 * once, and each increment shows it again if the view is current. finishProgress or cancelProgress
 * ends the lifecycle, and both also unregister the listener.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.ViewAdapter;

final class LoadingProgress extends ViewAdapter {
  private final Object progressID;
  private final FspmcGUIManager guiManager;
  private final HostMessageView reportView;

  LoadingProgress(final FspmcGUIManager guiManager,
                  final HostMessageView reportView,
                  final Object progressID) {
    this.progressID = progressID;
    this.guiManager = guiManager;
    this.reportView = reportView;

    guiManager.addViewListener(this);
  }

  public void currentViewChanged() {
    if (reportView.isCurrentView()) {
      // Showing is deferred to the event queue, and showProgress checks isCurrentView again when
      // it runs, so a view switch that happens in between leaves the indicator hidden.
      EventQueueUtilities.invokeLater(new Runnable() {
        public void run() {
          showProgress();
        }
      });
    } else {
      hideProgress();
    }
  }

  void setMaximum(final int maximum) {
    guiManager.setProgressMaximum(progressID, maximum);
  }

  void setProgressMessage(final String message) {
    guiManager.setProgressMessage(progressID, message);
  }

  void showProgress() {
    if (reportView.isCurrentView()) {
      guiManager.setProgressVisible(progressID, true);
    }
  }

  void hideProgress() {
    guiManager.setProgressVisible(progressID, false);
  }

  void incProgress(final int numberOfBytesRead) {
    showProgress(); // show progress if its view is current

    guiManager.incProgress(progressID, numberOfBytesRead);
  }

  void finishProgress() {
    guiManager.finishProgress(progressID);
    // Only finishProgress and cancelProgress remove the listener added in the constructor; without
    // this, later view changes would keep toggling a finished indicator.
    guiManager.removeViewListener(this);
  }

  void cancelProgress() {
    guiManager.cancelProgress(progressID);
    guiManager.removeViewListener(this);
  }
}
