package com.telteno.fsa;

import com.telteno.common.lang.FException;

/**
 * This exception is thrown when problem in private key is detected.
 */
public final class PrivateKeyFormatException extends FException
{
    /**
     * All three arguments go unchanged to FException.
     */
    public PrivateKeyFormatException(String message, Throwable cause, String longMessage)
    {
        super(message, cause, longMessage);
    }
}
