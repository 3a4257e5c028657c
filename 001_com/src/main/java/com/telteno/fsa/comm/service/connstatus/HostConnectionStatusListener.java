/*
 * Receives HostConnectionStatusEvent notifications through one method per event kind:
 * disconnected, connected and newly found hosts.
 */
package com.telteno.fsa.comm.service.connstatus;

import java.util.EventListener;

public interface HostConnectionStatusListener extends EventListener 
{

	void hostsDisconnected( HostConnectionStatusEvent event );
	
	void hostsConnected( HostConnectionStatusEvent event );
	
	void hostsNew( HostConnectionStatusEvent event );
}
