package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.util.Arrays;

/**
 * Thread that is responsible on refreshing status informaton. 
 */
final class RefreshThread extends Thread implements Debug {
  final JTrace T = JTrace.CREATE_TRACE();
  /**
   * Reference to FsaPrivateApi.
   */
  private final FsaPrivateApi fsa;
  /**
   * List of domains to be refreshed.
   */
  private final Domain[] domains;
  /**
   * Counter used to number the thread names.
   */
  private static int threadID = 0;
  
  /**
   * Thread that is responsible for refreshing status information for domains.
   * @param fsa Reference to FsaPrivateApi,
   * @param domains List of domains to be refreshed.
   */
  RefreshThread(FsaPrivateApi fsa, Domain[] domains) {
    // The static counter gives each refresh thread a distinct name.
    super("Refresh status information "+ threadID++);
    this.fsa = fsa;
    this.domains = domains;
  }

  /**
   * Refreshes status information for the domains. 
   */
  public void run() {
    // Refresh status for domains        
    fsa.getStatusManagerPrv().refreshStatusForDomains(Arrays.asList(domains));
    // Check if the view is currently displayed.
    StatusView statusView = fsa.getGUIManagerPrv().getStatusView();
    // MIB validation and the view update happen only while the status view is shown. Otherwise
    // only the status data is refreshed.
    if (statusView != null && statusView.isCurrentView()) {
      // Validate mib tree for current domain
      fsa.getMIBManagerPrv().validateMIBVersionForCurrentDomain();
      // Update status view.
      statusView.update(true);
    }
  }
}
