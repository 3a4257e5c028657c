/*
 * Runs the status manager's initial parsing on a background thread, with the "Refresh.Status" menu
 * item disabled until it returns. If parsing finished, it enables "Refresh.All" and fires
 * INITIAL_PARSING_COMPLETE; otherwise it fires INITIAL_PARSING_SUSPEND.
 */
package com.telteno.fsa.status;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

final class InitialParsingThread extends Thread implements Debug {
  final JTrace T = JTrace.CREATE_TRACE();
  /**
   * Incremented by each constructor call so every thread gets a distinct name suffix.
   */
  private static int threadID = 0;

  private FsaPrivateApi fsa;
  
  public InitialParsingThread(FsaPrivateApi fsa) {
    super("Initial parsing thread " + threadID++);
    this.fsa = fsa;
    // Priority 3 is below Thread.NORM_PRIORITY (5).
    setPriority(3);
  }

  public void run() {
    GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
    StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
    
    // Initial parsing is beginning
    guiManager.getMenuItem("Refresh.Status").setEnabled(false);
    
    // Do the initial parsing
    statusManager.runInitialStatusParsing();
    
    // Initial parsing has ended
    guiManager.getMenuItem("Refresh.Status").setEnabled(true);
    // Parsing can return without being complete, so this flag decides which event listeners
    // receive.
    if (statusManager.isInitialStatusParsingComplete()) {
      guiManager.getMenuItem("Refresh.All").setEnabled(true);
      statusManager.setRefreshMenuItem();
      statusManager.fireInitialParsingComplete(StatusConstants.INITIAL_PARSING_COMPLETE);
    } else
      statusManager.fireInitialParsingComplete(StatusConstants.INITIAL_PARSING_SUSPEND);      
  }
}
