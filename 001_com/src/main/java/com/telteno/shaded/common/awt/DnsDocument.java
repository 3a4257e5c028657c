package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.net.DNSName;

/**
 * <code>FPlainDocument</code> for DNS names.
 * Note, the name doesn't have to be valid or resolvable.
 */
public class DnsDocument extends FPlainDocument {

    /** Creates a new instance of DnsDocument */
    public DnsDocument(final int maxSize) {
        super(maxSize, false);
    }

    
    /*
     * Checks that the given character might be part of a DNS name.
     * Blank is allowed here too.
     */
    public boolean isAllowed(final char ch) {
        // A character must pass both the DNS character check and the superclass checks. Spaces are
        // also accepted.
        return (DNSName.isValidChar(ch) || ch == ' ')
                && super.isAllowed(ch);
    } // isAllowed(char)
} // class DnsDocument
