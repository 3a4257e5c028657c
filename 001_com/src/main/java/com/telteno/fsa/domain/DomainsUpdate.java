/*
 * Plain mutable holder, with package access and no methods, for updated domains, updated property
 * bits, an old index, and expansion and selection flags.
 */
package com.telteno.fsa.domain;

import com.telteno.shaded.common.util.FArrayList;

import java.util.BitSet;

final class DomainsUpdate
{
    final FArrayList updatedDomains = new FArrayList(10);
    final BitSet updatedProperties = new BitSet();
    int oldDomainIndex = -1;
    boolean domainExpanded = false;
    final FArrayList expandedSubdomains = new FArrayList(3);	
    boolean domainSelected = false;
}
