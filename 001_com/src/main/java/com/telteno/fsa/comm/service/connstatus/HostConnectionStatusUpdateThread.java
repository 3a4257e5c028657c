/*
 * Polls the host connection status service without end, calling checkConnectionStateChanges and
 * then sleeping for the service's polling period.
 */
package com.telteno.fsa.comm.service.connstatus;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

/**
 * Class <code>HostConnectionStatusUpdateThread</code> updates Host connection status
 */
final class HostConnectionStatusUpdateThread extends Thread implements Debug
{
  static final JTrace T = JTrace.CREATE_TRACE();

  /** HostConnectionStatusServiceImpl instance */
  private HostConnectionStatusServiceImpl hostConnectionStatusService;

  /**
   * Constructor
   * @param service instance of the HostConnectionStatusServiceImpl object
   */
  HostConnectionStatusUpdateThread(HostConnectionStatusServiceImpl service)
  {
    super("HostConnectionStatusUpdateThread");
    this.hostConnectionStatusService = service;
  }

  /**
   * Runnable method
   */
  public void run()
  {
    while(true)
    {
      hostConnectionStatusService.checkConnectionStateChanges();
      try
      {
        // The period is read again on each pass, so a changed value applies from the next sleep.
        this.sleep(hostConnectionStatusService.getPollingPeriod());
      }
      catch(InterruptedException ex)
      {
        // An interrupt only cuts the current sleep short; the loop runs another check, so
        // interrupting never stops this thread.
        continue;
      }
    }
  }
}
