/*
 * Keeps two kinds of policy values for a domain and OID. Persistent values sit in a map supplied
 * by the subclass. Transient values are held only through weak references. Each weak reference is
 * registered with transientPDRefQueue and mapped back to its key in transientPDWeakRefsToKeys.
 * Once the garbage collector clears a value, the next get or set drains the queue and drops the
 * matching transient entry. The two query methods load the needed data, scan both maps with the
 * same domain test, and check the caller's PolicyPermission first.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.common.util.Pattern;
import com.telteno.fsa.PolicyPermission;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

abstract class AbstractPolicyData implements PolicyData
{
	/**
	 * Reverse index from each live weak reference to its key, so a cleared reference taken from
	 * the queue can find the transient map entry to remove. It starts null and is dereferenced by
	 * the set and poll methods, so it must be assigned before they run.
	 */
	protected Map<Reference<ExtendedVar>,PolicyDataKey> transientPDWeakRefsToKeys = null;
	/**
	 * Queue that receives the weak references created in setTransientValue once their values are
	 * collected; like the map above, it must be assigned before use.
	 */
	protected ReferenceQueue<ExtendedVar> transientPDRefQueue = null;

	protected AbstractPolicyData()
	{
	}

	public ExtendedVar getTransientValue(Domain domain, String oid)
	{
		checkPermission(oid);
		// Stale entries are purged before the lookup. A key whose value was collected but not yet
		// polled still returns null from ref.get().
		pollTransientPDRefQueue();
		PolicyDataKey policyDataKey = new PolicyDataKey(domain, oid, this);
		Reference<ExtendedVar> ref = getTransientPolicyDataMap().get(policyDataKey);
		if(ref == null)
		{
			return null;
		}
		return ref.get();
	}

	public void setTransientValue(Domain domain, String oid, ExtendedVar value)
	{
		checkPermission(oid);
		pollTransientPDRefQueue();
		// A null value means removal: the map entry and its reverse-index entry are both dropped.
		if(value == null)
		{
			PolicyDataKey policyDataKey = new PolicyDataKey(domain, oid, this);
			Reference<ExtendedVar> ref = getTransientPolicyDataMap().remove(policyDataKey);
			if(ref != null)
			{
				transientPDWeakRefsToKeys.remove(ref);
			}
		}
		else
		{
			Reference<ExtendedVar> ref = new WeakReference<ExtendedVar>(value, transientPDRefQueue);
			PolicyDataKey key = new PolicyDataKey(domain, oid, this);
			Reference<ExtendedVar> oldRef = getTransientPolicyDataMap().get(key);
			if(oldRef != null)
			{
				// The replaced reference must leave the reverse index. Otherwise, when its old
				// value is collected, polling would map it to the same key and remove the new
				// entry.
				transientPDWeakRefsToKeys.remove(oldRef);
			}
			getTransientPolicyDataMap().put(key, ref);
			transientPDWeakRefsToKeys.put(ref, key);
		}
	}

	/**
	 * Removes each transient entry whose weak reference has been cleared and enqueued. References
	 * missing from the reverse index, such as ones already replaced or removed, are ignored.
	 */
	protected void pollTransientPDRefQueue()
	{
		Reference<ExtendedVar> clearedRef;
		while((clearedRef = (Reference<ExtendedVar>) transientPDRefQueue.poll()) != null)
		{
			PolicyDataKey key = transientPDWeakRefsToKeys.remove(clearedRef);
			if(key != null)
			{
				getTransientPolicyDataMap().remove(key);
			}
		}
	}

	@SuppressWarnings("boxing")
	public Map<Domain,ExtendedVar> getAllValues(Domain domain, String oid, boolean recursion, boolean includeTransient)
	{
		checkPermission(oid);
		Map<Domain,ExtendedVar> domainsToValues = null;

		// ALL_DOMAINS always loads recursively, whatever the recursion flag says.
		if(domain == PolicyManagerImpl.ALL_DOMAINS)
		{
			ensurePolicyDataLoaded(PolicyManagerImpl.ALL_DOMAINS, true);
		}
		else
		{
			ensurePolicyDataLoaded(domain, recursion);
		}

		Iterator<Entry<PolicyDataKey,ExtendedVar>> iterator = getPolicyDataMap().entrySet().iterator();
		while(iterator.hasNext())
		{
			Entry<PolicyDataKey,ExtendedVar> entry = iterator.next();
			PolicyDataKey key = entry.getKey();
			// A key matches when its OID equals oid, it belongs to this policy data, and its
			// domain is ALL_DOMAINS, the same domain object, or (with recursion) one for which
			// domain.isDescendant holds.
			if(key.getOID().equals(oid) && (domain == PolicyManagerImpl.ALL_DOMAINS || domain == key.getDomain()
					|| (recursion && domain != null && domain.isDescendant(key.getDomain())))
					&& key.getPolicyData().equals(this))
			{
				if(domainsToValues == null)
				{
					domainsToValues = new HashMap<Domain,ExtendedVar>();
				}
				domainsToValues.put(key.getDomain(), entry.getValue());
			}
		}

		// Transient values are added after persistent ones, so for the same domain a live
		// transient value replaces the persistent one. Cleared references are skipped.
		if(includeTransient)
		{
			Iterator<Entry<PolicyDataKey,Reference<ExtendedVar>>> transientIterator = getTransientPolicyDataMap().entrySet().iterator();
			while(transientIterator.hasNext())
			{
				Entry<PolicyDataKey,Reference<ExtendedVar>> entry = transientIterator.next();
				PolicyDataKey key = entry.getKey();
				if(key.getOID().equals(oid) && (domain == PolicyManagerImpl.ALL_DOMAINS || domain == key.getDomain()
						|| (recursion && domain != null && domain.isDescendant(key.getDomain())))
						&& key.getPolicyData().equals(this))
				{
					Reference<ExtendedVar> ref = entry.getValue();
					ExtendedVar value = ref.get();
					if(value != null)
					{
						if(domainsToValues == null)
						{
							domainsToValues = new HashMap<Domain,ExtendedVar>();
						}
						domainsToValues.put(key.getDomain(), value);
					}
				}
			}
		}
		// Null, not an empty map, when nothing matched.
		return domainsToValues;
	}

	/**
	 * Same scan as getAllValues, but the OID is tested with Pattern.matches against oidPattern.
	 * The result is a flat list of triples: domain, OID, value, one triple per match. It is null
	 * when nothing matched.
	 */
	public List getMatchingValues(Domain domain, String oidPattern, boolean recursion, boolean includeTransient)
	{
		checkPermission(oidPattern);
		List list = null;

		if(domain == PolicyManagerImpl.ALL_DOMAINS)
		{
			ensurePolicyDataLoaded(PolicyManagerImpl.ALL_DOMAINS, true);
		}
		else
		{
			ensurePolicyDataLoaded(domain, recursion);
		}

		Iterator<Entry<PolicyDataKey,ExtendedVar>> iterator = getPolicyDataMap().entrySet().iterator();
		while(iterator.hasNext())
		{
			Entry<PolicyDataKey,ExtendedVar> entry = iterator.next();
			PolicyDataKey key = entry.getKey();
			if(Pattern.matches(key.getOID(), oidPattern) && (domain == PolicyManagerImpl.ALL_DOMAINS
					|| domain == key.getDomain() || (recursion && domain != null && domain.isDescendant(key.getDomain())))
					&& key.getPolicyData().equals(this))
			{
				if(list == null)
				{
					list = new ArrayList();
				}
				list.add(key.getDomain());
				list.add(key.getOID());
				list.add(entry.getValue());
			}
		}

		if(includeTransient)
		{
			Iterator<Entry<PolicyDataKey,Reference<ExtendedVar>>> transientIterator = getTransientPolicyDataMap().entrySet().iterator();
			while(transientIterator.hasNext())
			{
				Entry<PolicyDataKey,Reference<ExtendedVar>> entry = transientIterator.next();
				PolicyDataKey key = entry.getKey();
				if(Pattern.matches(key.getOID(), oidPattern) && (domain == PolicyManagerImpl.ALL_DOMAINS
						|| domain == key.getDomain() || recursion && domain != null && domain.isDescendant(key.getDomain()))
						&& key.getPolicyData().equals(this))
				{
					Reference<ExtendedVar> ref = entry.getValue();
					ExtendedVar value = ref.get();
					if(value != null)
					{
						if(list == null)
						{
							list = new ArrayList();
						}
						list.add(key.getDomain());
						list.add(key.getOID());
						list.add(value);
					}
				}
			}
		}
		return list;
	}

	protected abstract Map<PolicyDataKey,ExtendedVar> getPolicyDataMap();

	protected abstract Map<PolicyDataKey,Reference<ExtendedVar>> getTransientPolicyDataMap();

	protected final void checkPermission(String oid)
	{
		// With no security manager installed, no check is made.
		SecurityManager securityManager = System.getSecurityManager();
		if(securityManager != null)
 		{
			securityManager.checkPermission(new PolicyPermission(oid));
 		}
	}
}
