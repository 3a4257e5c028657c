/*
 * Session runnable that calls refresh on the status service, then sleeps for the current polling
 * period, until it is canceled. The period is reread on each pass.
 */
package com.telteno.fsa.comm.service.connstatus;

import com.telteno.fsa.AbstractSessionRunnable;

final class HostConnectionStatusUpdater extends AbstractSessionRunnable
{
	private final HostConnectionStatusServiceImpl hostConnectionStatusService;
	
	HostConnectionStatusUpdater( HostConnectionStatusServiceImpl hostConnectionStatusService )
	{
		super( "HostConnectionStatusUpdater" );
		this.hostConnectionStatusService = hostConnectionStatusService;
	}
	
	public void run()
	{
		while ( !isCanceled() ) 
		{
			hostConnectionStatusService.refresh();
			try 
			{
				// An interrupt only ends the sleep early and starts the next refresh; the loop
				// stops only through isCanceled.
				Thread.sleep( hostConnectionStatusService.getPollingPeriod() );
            } 
			catch ( InterruptedException ex ) 
			{
            }
		}
	}
}
