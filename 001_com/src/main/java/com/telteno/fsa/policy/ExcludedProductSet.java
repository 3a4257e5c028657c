/*
 * Stores the set of excluded product short OIDs as one comma-joined value of the property
 * fsa.policy.excludedMIBs and reads it back by splitting on commas.
 */
package com.telteno.fsa.policy;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *	Excluded product set keeps id's of all excluded products.
 */

public final class ExcludedProductSet
{
	private final PropertiesStore propertiesStore;

	public ExcludedProductSet(PropertiesStore propertiesStore)
	{
		this.propertiesStore = propertiesStore;
	}

	public void setExcludedProducts(Set<String> excludedProductShortOids)
	{
		Set<String> oldSet = getExcludedProducts();
		// Writes only when the new set differs from the stored one. An empty set writes an empty
		// string, which reads back as an empty set. A null set passes this test and then fails on
		// iteration.
		if(!oldSet.equals(excludedProductShortOids))
		{
			StringBuilder propertyValueBuffer = new StringBuilder();
			Iterator iterator = excludedProductShortOids.iterator();
			while(iterator.hasNext())
			{
				Object next = iterator.next();
				String shortProductOID = (String) next;
				if(propertyValueBuffer.length() > 0)
				{
					propertyValueBuffer.append(',');
				}
				propertyValueBuffer.append(shortProductOID);
			}
			propertiesStore.setProperty("fsa.policy.excludedMIBs", propertyValueBuffer.toString());
		}
	}

	/**
	 * Returns unmodifiable (immutable) set.
	 */
	public Set<String> getExcludedProducts()
	{
		Set<String> set = new HashSet<String>();
		String excludedMibsPropertyValue = propertiesStore.getProperty("fsa.policy.excludedMIBs");
		// Entries are not trimmed. split drops trailing empty strings, so "a,b," gives {a, b}.
		// Duplicates collapse in the set.
		if(!StringUtils.isNullOrEmpty(excludedMibsPropertyValue))
		{
			String[] excludedProductOids = excludedMibsPropertyValue.split(",");
			set.addAll(Arrays.asList(excludedProductOids));
		}
		return Collections.unmodifiableSet(set);
	}
}

//
// EOF
//
