/*
 * Parses a distinguished name into its RDN texts, entry first and root last, and builds the DN of
 * the containing entry. Parsing splits at commas and semicolons outside quotes, skipping any
 * character after a backslash. getContainerDn drops the first RDN, and toDnString joins the rest
 * with commas.
 */
package com.telteno.common.util.ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A distinguished name such as "CN=PC1,OU=Sales,DC=corp,DC=local", held as its RDNs from the
 * entry itself up to the root. RDNs keep their text as given; a comma escaped with a backslash or
 * inside quotes does not separate them.
 */
public final class DistinguishedName {

    /**
     * Index 0 is the entry itself and the last element is the root.
     */
    private final List<String> rdns;

    private DistinguishedName(List<String> rdns) {
        this.rdns = rdns;
    }

    public static DistinguishedName parseDN(String dn) {
        List<String> rdns = new ArrayList<>();
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            if (c == '\\') {
                // Skips the character after the backslash, so an escaped comma or quote neither
                // splits nor toggles quoting.
                i++;
            }
            else if (c == '"') {
                quoted = !quoted;
            }
            else if ((c == ',' || c == ';') && !quoted) {
                // Spaces around separators are trimmed, so "CN=a; OU=b" gives "CN=a" and "OU=b".
                rdns.add(dn.substring(start, i).trim());
                start = i + 1;
            }
        }
        // An empty or blank DN gives no RDNs, which is the empty DN.
        if (!dn.trim().isEmpty()) {
            rdns.add(dn.substring(start).trim());
        }
        return new DistinguishedName(rdns);
    }

    /**
     * The DN of the entry holding this one; the root's container is the empty DN.
     */
    public DistinguishedName getContainerDn() {
        // E.g. "CN=PC1,OU=Sales,DC=corp" gives "OU=Sales,DC=corp". The sublist is a view of this
        // DN's list, not a copy.
        return new DistinguishedName(rdns.isEmpty() ? Collections.<String>emptyList() : rdns.subList(1, rdns.size()));
    }

    public String toDnString() {
        // Always joins with commas and no spaces, so "CN=a; OU=b" becomes "CN=a,OU=b".
        return String.join(",", rdns);
    }

    @Override
    public String toString() {
        return toDnString();
    }
}
