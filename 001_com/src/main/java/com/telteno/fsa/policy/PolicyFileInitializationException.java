/*
 * Exception for policy file initialization failures, carrying a plain and a localized message and
 * optionally a cause, all passed to FException.
 */
package com.telteno.fsa.policy;

import com.telteno.common.lang.FException;

public final class PolicyFileInitializationException extends FException {

    public PolicyFileInitializationException(final String message,
            final String localizedMessage) {
        super(message, localizedMessage);
    }

    public PolicyFileInitializationException(final String message,
            final Throwable cause, final String localizedMessage) {
        super(message, cause, localizedMessage);
    }
}
