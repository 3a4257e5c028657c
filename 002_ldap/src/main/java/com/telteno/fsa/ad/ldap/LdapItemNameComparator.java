/*
 * Names that differ only in case compare as 0, so a TreeSet ordered by this comparator keeps only
 * one of those items. A null name throws NullPointerException.
 */
package com.telteno.fsa.ad.ldap;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders LdapItems by name, ignoring case.
 */
public final class LdapItemNameComparator implements Comparator<LdapItem>, Serializable {

    private static final long serialVersionUID = 5934409561457260853L;

    @Override
    public int compare(LdapItem item1, LdapItem item2) {
        return String.CASE_INSENSITIVE_ORDER.compare(item1.getName(), item2.getName());
    }
}
