/*
 * Tracks whether each host is NEW, CONNECTED or DISCONNECTED by comparing its last status arrival
 * time with a timeout, and tells listeners about changes in batched events. Setup is deferred
 * until initial status loading completes. init then reads the timeout and polling period,
 * registers listeners and starts HostConnectionStatusUpdater, which calls refresh over the whole
 * domain tree each period. Status arrival events recheck only the affected hosts, and domain
 * structure events re-key, add or drop map entries. All state lives in hostStates, which is
 * guarded by its own monitor.
 */
package com.telteno.fsa.comm.service.connstatus;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.status.InitialStatusLoadingAdapter;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fsa.status.StatusArrivalTimeEvent;
import com.telteno.fsa.status.StatusArrivalTimeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostConnectionStatusServiceImpl
	implements HostConnectionStatusService, StatusArrivalTimeListener 
{
	// PRECONDITION:
	// Client application should not change host structure fields, which defined
	// hashCode and equals methods, or change structure. The idea that Domain
	// structure is updated so rare compared to polling period.
	// And if client application changes host structure it should call domainStructureChanged
	// method.
	private static enum State { NEW, CONNECTED, DISCONNECTED };

	/**
	 * Milliseconds, as passed to Thread.sleep by the updater: 600000 ms is ten minutes. Used when
	 * the configured period is below 100.
	 */
	public static final int DEFAULT_POLLING_PERIOD = 600000;
	/**
	 * Applied only when the configured period is at least 100 ms and the timeout is under one day
	 * (86400000 ms).
	 */
	public static final int MINIMUM_DEFAULT_POLLING_PERIOD = 5000;
	
	private final FsaPrivateApi fsa;
	
	/**
	 * Assigned in init; setTimeout interrupts it to cut the updater's sleep short.
	 */
	private Thread hostConnectionStatusUpdateThread;

	/**
	 * Copy-on-write, so fireHostConnectionStatusEvent can iterate while other threads add or
	 * remove listeners, without locking.
	 */
	private final List<HostConnectionStatusListener> hostConnectionStatusListeners =
			new CopyOnWriteArrayList<HostConnectionStatusListener>();

	private int pollingPeriod;
	
	/**
	 * One week in milliseconds (604800000), kept in long arithmetic by the 1L. A host whose last
	 * status arrival is older than this counts as disconnected.
	 */
	private long timeout = 1L * 7 * 24 * 60 * 60 * 1000;
	
	/**
	 * Holds only NEW and DISCONNECTED hosts: setConnectedState removes CONNECTED ones, and
	 * getConnectedState reads a missing entry as CONNECTED. Every access synchronizes on this map.
	 */
	private final Map<Host, State> hostStates = new HashMap<Host, State>();
	
	public HostConnectionStatusServiceImpl( FsaPrivateApi fsa )
	{
		this.fsa = fsa;
		// init runs only from this callback, after the status manager reports that initial status
		// loading is complete.
		fsa.getStatusManagerPrv().addInitialParsingListener( new InitialStatusLoadingAdapter() {
			@Override
			public void initialStatusLoadingComplete( InitialStatusLoadingEvent event )
			{
			    init();
			}
		} );
	}
	
	void init()
	{
		String str = fsa.getSessionManagerPrv().getProperty(
				"fsa.comm.service.hostConnectionStatus.timeout" );
		// A missing property keeps the one-week default. An unparsable one falls back to the
		// property's default value. If that also fails to parse, or is null, which Long.parseLong
		// rejects with NumberFormatException, the current timeout stays.
		if( str != null ) 
		{
			try
			{
				timeout = Long.parseLong( str );
			}
			catch( NumberFormatException ex )
			{
				str = fsa.getSessionManagerPrv().getDefaultPropertyValue(
						"fsa.comm.service.hostConnectionStatus.timeout" );
				try
				{
					timeout = Long.parseLong( str );
				}
				catch( NumberFormatException ex1 )
				{
				}
			}
		}
		pollingPeriod = fsa.getSessionManagerPrv().getIntProperty( 
				"fsa.comm.service.hostConnectionStatus.pollingPeriod" );
		// A period below 100 ms becomes the ten-minute default whatever the timeout. Otherwise a
		// timeout under one day forces 5000 ms. Example: period 30000 with timeout 3600000 becomes
		// 5000; period 50 becomes 600000.
		if( pollingPeriod < 100 ) 
		{
			pollingPeriod = DEFAULT_POLLING_PERIOD;
		}
		else if( timeout < 24 * 60 * 60 * 1000 )
		{
			pollingPeriod = MINIMUM_DEFAULT_POLLING_PERIOD;
		}
		addListeners();
		// The updater calls refresh right away and then once per pollingPeriod until it is
		// canceled.
		hostConnectionStatusUpdateThread = fsa.getSessionManagerPrv().startSessionThread(
				new HostConnectionStatusUpdater( this ) );		
	}

	private void addListeners()
	{
		fsa.getStatusManagerPrv().addStatusArrivalTimeListener( this );
		// A new timeout value that cannot be parsed is ignored, and the current timeout stays.
		fsa.getSessionManagerPrv().addPropertyChangeListener(
				"fsa.comm.service.hostConnectionStatus.timeout",
				new PropertyChangeListener() {
					public void propertyChange( PropertyChangeEvent event )
					{
						try 
						{
                            setTimeout( Long.parseLong( (String) event.getNewValue() ) );
                        }
                        catch ( NumberFormatException ex )
                        {
                        }
					}
				} );
		fsa.getDomainManagerPrv().addDomainStructureListener( new DomainStructureAdapter()
		{
			// Re-keys hostStates for the new structure. Each tracked host is looked up by its ID
			// string, and its state moves to the Host object now found. Entries whose ID no longer
			// resolves to a Host are dropped.
			public void domainStructureChanged( DomainStructureEvent event )
			{
                DomainManager domainManager = fsa.getDomainManager();
                Map<Host, State> newHostStates = new HashMap<Host, State>();
				synchronized( hostStates )
				{
					for ( Map.Entry<Host, State> entry : hostStates.entrySet() )
					{
						Host oldHost = entry.getKey();
						Domain newDomain = domainManager.findDomain( oldHost.getIDString() );
						if ( newDomain instanceof Host )
						{
							newHostStates.put( (Host) newDomain, entry.getValue() );
						}
					}
                    // The map is cleared and refilled while the lock is held, so synchronized
                    // readers never see it half rebuilt.
                    hostStates.clear();
					hostStates.putAll( newHostStates );
				}
			}
			
			// Every descendant host of each inserted domain starts as NEW. One NEW_HOSTS_FOUND
			// event then carries all of them, fired after the lock is released so listener code
			// never runs while holding hostStates.
			public void domainsInserted(DomainStructureEvent event)
			{
			    List<Domain> domains = event.getChildren();
			    List<Host> allInsertedHosts = new ArrayList<Host>( domains.size() );
				synchronized( hostStates )
				{
					for ( Domain domain : domains )
					{
                        for ( Host host : domain.getDescendantHosts( null ) )
                        {
                            hostStates.put( host, State.NEW );
                            allInsertedHosts.add( host );
                        }
					}
				}
				if ( allInsertedHosts.size() > 0 ) 
	            	fireHostConnectionStatusEvent( allInsertedHosts, HostConnectionStatusEvent.NEW_HOSTS_FOUND );
			}
			
			// Only removed domains that are themselves Hosts lose their entry; the loop does not
			// descend into removed non-host domains.
			public void domainsRemoved(DomainStructureEvent event)
			{
			    List<Domain> domains = event.getChildren();
				synchronized( hostStates )
				{
					for ( Domain domain : domains )
					{
						if( domain instanceof Host )
						{
							Host host = (Host) domain;
							hostStates.remove( host );
						}
					}
				}
			}
		} );
	}
	
	/**
	 * Rechecks only the domains named by the event and their subtrees, rather than the whole tree.
	 */
	public void arrivalTimeChanged( StatusArrivalTimeEvent event )
	{
		checkConnectionStateChanges( event.getHosts() );
	}
	
	/**
	 * Called from updater thread
	 */
	void refresh()
	{
		// Walks the entire tree from the root domain.
		checkConnectionStateChanges( Collections.singleton( fsa.getDomainManagerPrv().getRootDomain() ) );
	}
	
	/**
	 * Collects changes across all the given subtrees first, then fires at most one sorted event
	 * per kind, in the order connected, disconnected, new. Lists that stay empty fire nothing.
	 */
	private void checkConnectionStateChanges( Collection<? extends Domain> domains )
	{
        List<Host> becomeConnectedList = new ArrayList<Host>();
		List<Host> becomeDisconnectedList = new ArrayList<Host>();
		List<Host> becomeNewList = new ArrayList<Host>();
		for( Domain domain : domains )
		{
			updateConnectionState( domain, becomeConnectedList, 
                    becomeDisconnectedList, becomeNewList );
		}
		if( !becomeConnectedList.isEmpty() )
		{
            Collections.sort( becomeConnectedList );
            fireHostConnectionStatusEvent( becomeConnectedList, HostConnectionStatusEvent.HOSTS_CONNECTED );
		}
        if( !becomeDisconnectedList.isEmpty() )
        {
            Collections.sort( becomeDisconnectedList );
            fireHostConnectionStatusEvent( becomeDisconnectedList, HostConnectionStatusEvent.HOSTS_DISCONNECTED );
        }
        if( !becomeNewList.isEmpty() )
        {
            Collections.sort( becomeNewList );
            fireHostConnectionStatusEvent( becomeNewList, HostConnectionStatusEvent.NEW_HOSTS_FOUND );
        }
	}

	/**
	 * Recursive algorithm
	 */
	private void updateConnectionState( Domain domain,
		List<Host> becomeConnectedList,
		List<Host> becomeDisconnectedList,
		List<Host> becomeNewList )
	{
		// No arrival time means NEW. Otherwise the host is CONNECTED only if its last arrival is
		// strictly later than now minus timeout. Example: with timeout 3600000, an arrival 30
		// minutes ago gives CONNECTED, and one exactly 60 minutes ago gives DISCONNECTED.
		if( domain instanceof Host )
		{
			Date time = getLastConnectionTime( (Host)domain );
			if( time != null )
			{
				long lastModified = time.getTime();
				long expirationTime = new Date().getTime() - timeout;
				if ( lastModified > expirationTime ) 
				{
					chageStateIfNeeded( (Host)domain, becomeConnectedList, State.CONNECTED  );
				}
				else
				{
					chageStateIfNeeded( (Host)domain, becomeDisconnectedList, State.DISCONNECTED );
				}
			}
			else
			{
				chageStateIfNeeded( (Host) domain, becomeNewList, State.NEW );
			}
		}
		// Recurses into every child, whether or not this domain is a host.
		for( int i = 0; i < domain.getChildCount(); i++ )
		{
			updateConnectionState(
				domain.getChildAt( i ), 
				becomeConnectedList, becomeDisconnectedList, becomeNewList );
		}
	}

	/**
	 * Reports a host only when its stored state differs, but always writes the new state. Example:
	 * a host missing from hostStates reads as CONNECTED, so staying connected reports nothing,
	 * while turning DISCONNECTED adds it to the list.
	 */
	private void chageStateIfNeeded( Host host, List<Host> changedStateHosts, State state)
	{
		if ( getConnectedState( host ) != state ) 
		{
			changedStateHosts.add( host  );
		}
		setConnectedState( host, state );
	}
	
	/**
	 * Called from updater thread.
	 */
	int getPollingPeriod()
	{
		return pollingPeriod;
	}
	
	/**
	 * Applies the same period rule as init, tested against the new timeout. The interrupt wakes
	 * the updater from its sleep, so it refreshes at once with the new values. An equal timeout
	 * changes nothing.
	 */
	void setTimeout( long newTimeout )
	{
		if( timeout != newTimeout )
		{
			pollingPeriod = fsa.getSessionManagerPrv().getIntProperty( 
					"fsa.comm.service.hostConnectionStatus.pollingPeriod" );
			if( pollingPeriod < 100 ) 
			{
				pollingPeriod = DEFAULT_POLLING_PERIOD;
			}
			else if( newTimeout < 24 * 60 * 60 * 1000 )
			{
				pollingPeriod = MINIMUM_DEFAULT_POLLING_PERIOD;
			}
			timeout = newTimeout;
			hostConnectionStatusUpdateThread.interrupt();
		}
	}

	public void addHostConnectionStatusListener(HostConnectionStatusListener listener)
	{
		hostConnectionStatusListeners.add( listener );
	}

	public void removeHostConnectionStatusListener(HostConnectionStatusListener listener)
	{
		hostConnectionStatusListeners.remove( listener );
	}
	
    /**
     * Every listener receives the same event object and host list. A RuntimeException from one
     * listener is logged, and the remaining listeners are still called. An unknown id throws
     * inside the try, so it is logged once per listener instead of reaching the caller.
     */
    private void fireHostConnectionStatusEvent( List<Host> hosts, int eventId )
    {
        HostConnectionStatusEvent event = new HostConnectionStatusEvent( this, hosts, eventId );
        for ( HostConnectionStatusListener hostConnectionStatusListener : hostConnectionStatusListeners )
        {
            try
            {
                switch (eventId)
                {
                case HostConnectionStatusEvent.NEW_HOSTS_FOUND:
                    hostConnectionStatusListener.hostsNew( event );
                    break;

                case HostConnectionStatusEvent.HOSTS_DISCONNECTED:
                    hostConnectionStatusListener.hostsDisconnected( event );
                    break;

                case HostConnectionStatusEvent.HOSTS_CONNECTED:
                    hostConnectionStatusListener.hostsConnected( event );
                    break;

                default:
                    throw new IllegalArgumentException( "unknown event ID: " + eventId );
                }
            }
            catch ( RuntimeException ex )
            {
                ErrorLog.log( ex );
            }
        }
    }
    
	/**
	 * Returns a new list in depth-first preorder: each domain comes before its children, and
	 * domains keep their collection order.
	 */
	public List<Host> getDisconnectedHosts(Collection<? extends Domain> domains)
	{
		List<Host> disconnectedHosts = new ArrayList<Host>();
		for( Domain domain : domains )
		{
			addDisconnectedHosts( domain, disconnectedHosts );
		}
		return disconnectedHosts;
	}
	
	/**
	 * Recursive algorithm
	 */
	private void addDisconnectedHosts( Domain domain,
			List<Host> disconnectedHosts )
	{
		if( domain instanceof Host )
		{
			Host host = (Host)domain;
			if( isHostDisconnected( host  ) )
				disconnectedHosts.add( host );
		}
		for( int i = 0; i < domain.getChildCount(); i++ )
		{
			addDisconnectedHosts( domain.getChildAt( i ), disconnectedHosts );
		}
	}

	/**
	 * A null array counts 0. Elements are summed from last to first, which does not change the
	 * total.
	 */
	public int getDisconnectedHostsCount(Domain[] domains)
	{
		int count = 0;
		if( domains != null )
		{
			int i = domains.length;
			while( --i >= 0 )
			{
				count += getDisconnectedHostsCount( domains[ i ] );
			}
		}
		return count;
	}

	/**
	 * Recursive algorithm
	 */
	private int getDisconnectedHostsCount( Domain domain )
	{
		int count = 0;
		if( domain instanceof Host && isHostDisconnected( (Host) domain ) )
		{
			count++;
		}
		for( int i = 0; i < domain.getChildCount(); i++ )
		{
			count += getDisconnectedHostsCount( domain.getChildAt( i ) );
		}
		return count;
	}

	public int getNewHostsCount( Collection<? extends Domain> domains )
	{
        int count = 0;
        for( Domain d : domains )
        {
            count += getNewHostsCount( d );
        }
		return count;
	}

	private int getNewHostsCount( Domain domain )
	{
		int count = 0;
		if( domain instanceof Host && isHostNew( (Host) domain ) )
		{
			count++;
		}
		for( int i = 0; i < domain.getChildCount(); i++ )
		{
			count += getNewHostsCount( domain.getChildAt( i ) );
		}
		return count;
	}
	
	public boolean isHostDisconnected(Host host)
	{
		// Before initial status loading completes, no host is reported as disconnected, whatever
		// the map holds; isHostNew has the same guard.
		if ( !fsa.getStatusManagerPrv().isInitialStatusLoadingComplete() )
		{
			return false;
		}
		return getConnectedState( host ) == State.DISCONNECTED;
	}

	public boolean isHostNew( Host host )
	{
		if ( !fsa.getStatusManagerPrv().isInitialStatusLoadingComplete() )
		{
			return false;
		}
		return getConnectedState( host ) == State.NEW;
	}

	/**
	 * Null means no status has arrived yet; updateConnectionState treats that as NEW.
	 */
	public Date getLastConnectionTime( Host host )
	{
		return fsa.getStatusManagerPrv().getStatusArrivalTime( host );
	}

	private State getConnectedState( Host host ) 
	{
		State state;
		synchronized( hostStates )
		{
			state = hostStates.get( host );
		}
		// A host with no entry, including one never seen, reads as CONNECTED.
		if( state == null ) 
			state = State.CONNECTED;
		return state;
	}
	
	private void setConnectedState( Host host, State state )
	{
		synchronized( hostStates )
		{
			// CONNECTED is stored as the absence of an entry, which keeps the map limited to
			// non-connected hosts.
			if( state == State.CONNECTED )
			{
				hostStates.remove( host );
			}
			else
			{
				hostStates.put( host, state );
			}
		}
	}
}
