package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;

import com.telteno.fsa.status.StatusManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Snapshot of the version of each given MIB for one domain, taken from the status manager at
 * construction. Equality and hash depend only on that table, which is not changed after the
 * constructor.
 */
final class MibVersionSet
{
	private final Map<MIB,Integer> mibVersionsTable;
	private int hashCode;

	@SuppressWarnings("boxing")
	MibVersionSet(Domain domain, List<MIB> mibs, StatusManager statusManager)
	{
		mibVersionsTable = new HashMap<MIB,Integer>(32);
		hashCode = 0;

		for(MIB mib : mibs)
		{
			mibVersionsTable.put(mib, statusManager.getDomainMibVersion(mib, domain));
		}
	}

	@SuppressWarnings("boxing")
	int getMIBVersion(MIB mib)
	{
		Object object = mibVersionsTable.get(mib);
		// A MIB absent from the table, or mapped to null, falls back to its latest version.
		if(object instanceof Integer)
		{
			return (Integer) object;
		}
		return mib.getLatestVersion();
	}

	public boolean equals(Object object)
	{
		if(object instanceof MibVersionSet)
		{
			MibVersionSet otherSet = (MibVersionSet) object;
			return mibVersionsTable.equals(otherSet.mibVersionsTable);
		}
		return false;
	}

	public int hashCode()
	{
		// Zero means not yet computed. Because the table never changes after construction, the
		// cached value stays valid; a hash that works out to 0 is simply recomputed on each call.
		if(hashCode == 0)
		{
			int hash = 17;
			hash = (37 * hash) + mibVersionsTable.hashCode();
			hashCode = hash;
		}
		return hashCode;
	}
}
