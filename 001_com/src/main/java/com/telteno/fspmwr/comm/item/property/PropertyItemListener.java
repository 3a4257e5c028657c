/*
 * Attaches a listener to one Commdir and a CommdirItemParser through AbstractItemListener's
 * constructor; every handler overridden here, for single items, item lists and new, modified or
 * deleted packages, returns without doing anything.
 */
package com.telteno.fspmwr.comm.item.property;

import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.AbstractItemListener;
import com.telteno.fspmwr.comm.item.CommdirItemParser;

import java.util.List;

/**
 * Listener for receiving notifications about changes in domain property items in a Commdir.
 */
public class PropertyItemListener extends AbstractItemListener
{	
	public PropertyItemListener(Commdir commdir, CommdirItemParser parser)
	{
		super(commdir, parser);
	}

	@Override
	protected void handleItem(Object item)
	{
	}	


	@Override
	protected void handleItems(List items)
	{
	}
	

	@Override
	public void newPackagesAvailable(PackagesEvent event)
	{
	}
	

	@Override
	public void packagesModified(PackagesEvent event)
	{
	}
	

	@Override
	public void packagesDeleted(PackagesEvent event)
	{
	}
}
