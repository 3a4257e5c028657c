package com.telteno.fsa.mib;

import com.telteno.common.lang.FException;

/**
 * Thrown when MIB checking fails.
 */
public final class MibCheckException extends FException {

    /**
     * Creates a new instance of <code>MibCheckException</code>.
     *
     * @param message the message describing thrown exception.
     * @param localizedMessage the localized message.
     */
    MibCheckException(final String message, final String localizedMessage) {
        // The constructor is package-private, so only this package can throw this exception.
        super(message, localizedMessage);
    }
}
