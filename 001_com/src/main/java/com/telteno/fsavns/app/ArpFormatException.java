/*
 * Carries a default-language message and a localized message describing malformed ARP data.
 */
package com.telteno.fsavns.app;

import com.telteno.common.lang.FException;

public final class ArpFormatException extends FException
{
    public ArpFormatException(String message, String localizedMessage)
    {
        super(message, localizedMessage);
    }
}
