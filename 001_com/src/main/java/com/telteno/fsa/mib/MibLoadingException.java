package com.telteno.fsa.mib;

import com.telteno.common.lang.FException;

/**
 * Thrown when loading MIBs fails.
 */
public final class MibLoadingException extends FException {

    /**
     * Creates a new instance of <code>MibLoadingException</code>.
     *
     * @param message the message describing thrown exception.
     * @param localizedMessage the localized message.
     */
    MibLoadingException(final String message, final String localizedMessage) {
        // The constructor is package-private, so only this package creates these exceptions. Use
        // it when there is no underlying exception to chain.
        super(message, localizedMessage);
    }

    /**
     * Creates a new instance of <code>MibLoadingException</code>.
     *
     * @param message the message describing thrown exception.
     * @param cause the original exception.
     * @param localizedMessage the localized message.
     */
    MibLoadingException(final String message, final Throwable cause, final String localizedMessage) {
        // The original exception is passed on as the cause, so its stack trace is kept.
        super(message, cause, localizedMessage);
    }
}
