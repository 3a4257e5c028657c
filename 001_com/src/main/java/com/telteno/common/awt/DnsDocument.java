package com.telteno.common.awt;

import com.telteno.common.net.DNSName;

/**
 * Document for editing DNS-compatible input.
 */
public class DnsDocument extends FPlainDocument{

    public DnsDocument(int maxLen) {
        // Limits input to maxLen characters.
        super(maxLen, false);
    }

    /**
     * A character must also pass the FPlainDocument check.
     */
    @Override
    public boolean isAllowed(char ch) {
        // Space is allowed in addition to valid DNS characters.
        return (DNSName.isValidChar(ch) || ch == ' ') && super.isAllowed(ch);
    }

}
