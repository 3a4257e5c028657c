/*
 * Turns the domain tree into domain and property items. work numbers every domain depth-first with
 * left and right counters and its depth, and keeps the numbers in indexes sorted by domain. It
 * then parses one domain task and one property task per entry and hands both lists to their
 * listeners. Polling here means listening for domain structure changes, each of which restarts the
 * worker. getHosts is shared with the alert and status loaders to collect the host leaves.
 */
package com.telteno.fspmwr.comm.http;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.util.AbstractWorker;
import com.telteno.fsa.FSPMWRSessionManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fspmwr.FSPMWRPropertiesStore;
import com.telteno.fspmwr.FSPMWRRuntimeInfo;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;
import com.telteno.fspmwr.comm.item.CommdirItemListener;
import com.telteno.fspmwr.comm.item.domain.DomainItem;
import com.telteno.fspmwr.comm.item.domain.DomainItemListener;
import com.telteno.fspmwr.comm.item.domain.DomainItemParser;
import com.telteno.fspmwr.comm.item.property.PropertyItemListener;
import com.telteno.fspmwr.comm.item.property.PropertyItemParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DomainManager extends AbstractWorker {

	// common
	protected HttpCommdir commdir;
	protected CommdirItemListener domainItemListener;
	protected CommdirItemListener propertyItemListener;

	//  tasks
	private final DomainStructureListener domainChangeListener;
	/**
	 * The comparator breaks compareTo ties by ID and never returns 0, so each put adds a new entry
	 * and iteration follows compareTo order.
	 */
	private final Map<Domain, int[]> indexes;
	/**
	 * Both task lists are filled in one pass, delivered together and cleared in the finally block
	 * of work.
	 */
	private final List domainTasks;
	private final List propertyTasks;

	private volatile boolean initialized  = false;

	private volatile long        initInfoStartTime = -1;
	private volatile int         initInfoTotal = 0;
	private volatile int         initInfoDone  = 0;

	private final FSPMWRRuntimeInfo.InitInfo initInfo = new FSPMWRRuntimeInfo.InitInfo()
	{
		public boolean initDone()      { return initialized;  }
		public long    getStartTime()  { return initInfoStartTime; }
		public int     getTotal()      { return initInfoTotal; }
		public int     getDone()       { return initInfoDone; }
	};

	public DomainManager(HttpCommdir commdir)
	{
		this.commdir = commdir;

		// Any structure change restarts the worker, so a full reload follows each change while the
		// listener is registered.
		domainChangeListener = new DomainStructureAdapter()
		{
			public void domainStructureChanged(DomainStructureEvent e)
			{
				restart();
			}
		};

		indexes = new TreeMap<Domain, int[]>(new Comparator<Domain>()
		{
			public int compare(Domain d1, Domain d2)
			{
				int ret = d1.compareTo(d2);
				return (0 != ret) ? ret : (d1.getID() < d2.getID() ? -1 : 1);
			}
		});
		domainTasks = new ArrayList(512);
		propertyTasks = new ArrayList(512);
	}

	public FSPMWRRuntimeInfo.InitInfo getInitInfo()
	{
		return initInfo;
	}

	/**
	 * Routes the listener by type; a listener of neither type is ignored. work needs both set,
	 * since it calls each one.
	 */
	public void setCommdirItemListener(CommdirItemListener listener)
	{
		if(listener instanceof DomainItemListener)
		{
			domainItemListener = listener;
		}
		else if(listener instanceof PropertyItemListener)
		{
			propertyItemListener = listener;
		}
	}

	public void removeCommdirItemListener()
	{
		finishPolling();
		domainItemListener = null;
		propertyItemListener = null;
	}

	/**
	 * Next number to hand out in loadInternal; reset to 1 at the start of each work run.
	 */
	private int counter;

	public void work()
	{
		com.telteno.fsa.domain.DomainManager domainManager = commdir.getDomainManager();
		Domain root = domainManager.getRootDomain();
		// Seconds since the epoch; the start time below is this value times 1000, so it is cut to
		// whole seconds.
		long time = System.currentTimeMillis() / 1000;

		// first call since init, initialize initinfo
		int total = domainManager.getTotalDomainCount();
		if(! initialized)
		{
			initInfoStartTime = time * 1000;
			initInfoTotal = total;
			initInfoDone = 0;
		}

		domainItemListener.loadingStarted(total);
		propertyItemListener.loadingStarted(total);
		try
		{
			counter = 1;
			loadInternal(root, 0);
			
			// An interruption during numbering skips delivery but still runs the finally block.
			if(isInterrupted()) return;

			DomainItem.setReload();
			DomainItemParser diParser = (DomainItemParser) domainItemListener.getParser();
			PropertyItemParser piParser = (PropertyItemParser) propertyItemListener.getParser();
			Domain tmpDomain = null;
			long tmpID;
			Map.Entry entry;
			// Position of the entry in sorted order; it also advances after a format error, so a
			// failed domain leaves a gap.
			int order = 0;
			for(Iterator i = indexes.entrySet().iterator(); i.hasNext(); ) {
				try {
					entry = (Map.Entry)i.next();
					tmpDomain = (Domain)entry.getKey();
					tmpID = tmpDomain.getID();
					domainTasks.add(diParser.parseInternal(commdir, tmpID, tmpDomain, (int[])entry.getValue(), order, time));
					propertyTasks.add(piParser.parseInternal(commdir, tmpID, tmpDomain, time));
					if(!initialized)
					{
						++initInfoDone;
					}
					// Breaking out of the loop still delivers the tasks gathered so far.
					if(isInterrupted()) break;
				} catch(CommdirItemFormatException e) {
					domainItemListener.loadingError(tmpDomain, e);
					propertyItemListener.loadingError(tmpDomain, e);
				}
				++order;
			}
			
			domainItemListener.commdirItemsAvailable(domainTasks);
			propertyItemListener.commdirItemsAvailable(propertyTasks);
		}
		finally
		{
			indexes.clear();
			domainTasks.clear();
			propertyTasks.clear();
			// set init progress to 100%
			if(! initialized)
			{
				initialized = true;
				initInfoDone = initInfoTotal;
			}

			domainItemListener.loadingFinished();
			propertyItemListener.loadingFinished();
			
			// Checked after every domain load, finished or not; the flag is cleared once the
			// refresh is requested.
			if (FSPMWRPropertiesStore.getInstance().getBooleanProperty(AlertManager.ALERT_REFRESH, false)) {
				((FSPMWRSessionManager)commdir.getSessionManager()).refresh(false, false, true, false);
				FSPMWRPropertiesStore.getInstance().setTempBooleanProperty(AlertManager.ALERT_REFRESH, false);
			}
		}
	}

	// numbers the domain tree depth-first: {left, right, depth} per domain
	private void loadInternal(Domain domain, int depth)
	{
		// Example: a root with children A (index 0) and B (index 1) visits B first, giving root
		// {1,6,0}, B {2,3,1}, A {4,5,1}, so a domain's descendants lie strictly between its left
		// and right values.
		int left = counter++;

		// Any non-Host domain is cast to SuperDomain.
		if (! (domain instanceof Host)) {
			Domain tmpDomain;
			SuperDomain tmpSuperDomain = (SuperDomain)domain;
			for (int i = tmpSuperDomain.getChildCount(); --i >= 0; ) {
				tmpDomain = tmpSuperDomain.getChildAt(i);
				loadInternal(tmpDomain, depth + 1);
			}
		}
		indexes.put(domain, new int[] { left, counter++, depth });
	}

	public void startPolling()
	{
		commdir.getDomainManager().addDomainStructureListener(domainChangeListener);
	}

	/**
	 * Finishing and suspending both just unregister the structure listener; resuming registers it
	 * again.
	 */
	public void finishPolling()
	{
		suspendPolling();
	}
	
	public void suspendPolling()
	{
		commdir.getDomainManager().removeDomainStructureListener(domainChangeListener);
	}

	public void resumePolling()
	{
		startPolling();
	}

	/**
	 * Appends host leaves in depth-first order, visiting each domain's children from last index to
	 * first.
	 */
	protected static void getHosts(Domain domain, List<Host> hosts) {
		if(domain instanceof Host) {
			// host found add leaf
			hosts.add((Host) domain);
		} else {
			// other domains have children!
			SuperDomain tmpSuperDomain = (SuperDomain) domain;
			for(int i = tmpSuperDomain.getChildCount(); --i >= 0;) {
				DomainManager.getHosts(tmpSuperDomain.getChildAt(i), hosts);
			}
		}
	}
}
