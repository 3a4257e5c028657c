package com.telteno.fsa;

import com.telteno.common.lang.FException;

/**
 * This exception is thrown when problem in public key is detected.
 */
public final class PublicKeyFormatException extends FException
{
    /**
     * All three arguments go unchanged to FException.
     */
    public PublicKeyFormatException(String message, Throwable cause, String longMessage)
    {
        super(message, cause, longMessage);
    }
}//public final class PublicKeyFormatException extends FException
