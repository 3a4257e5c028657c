/*
 * Carries a batch of hosts and one of three event ids (new, disconnected, connected) to connection
 * status listeners. Only classes in this package can call the constructor. The host list is stored
 * and returned as given, not copied, so the holder of the list can still change it.
 */
package com.telteno.fsa.comm.service.connstatus;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public final class HostConnectionStatusEvent extends EventObject 
{
	public static final int NEW_HOSTS_FOUND = 0;
	public static final int HOSTS_DISCONNECTED = 1;
	public static final int HOSTS_CONNECTED = 2;
	
	private final int id;
	private final List<Host> hosts;
	
	HostConnectionStatusEvent( Object source, List<Host> hosts, int id )
	{
		super( source );
		this.hosts = hosts;
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
	
	public List<Host> getHosts()
	{
		return hosts;
	}
	
    /**
     * Keeps only those hosts of this event that are the same object as a requested domain or for
     * which that domain's isDescendant returns true. The order of the event's list is kept.
     */
    public List<Host> getHosts( List<Domain> newRequestedHostIds )
    {
        return getIntersectedHostList( newRequestedHostIds, hosts );
    }
    
    private List<Host> getIntersectedHostList( List<Domain> requestedList, List<Host> eventList )
    {
        List<Host> retList = new ArrayList<Host>();
        for (Host host : hosts) {
            if( contains( requestedList, host ) )
            {
                retList.add( host );
            }
        }
        return retList;
    }

	private boolean contains( List<Domain> domains, Host host )
    {
        for ( Domain domain : domains )
        {
            // The direct match uses reference identity (==), not equals.
            if ( domain == host  || domain.isDescendant( host ) ) 
            {
                return true;
            }
        }
        return false;
    }
}
