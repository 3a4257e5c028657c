/*
 * Exception with separate plain and localized messages, created only inside this package.
 */
package com.telteno.fsa.policy;

import com.telteno.common.lang.FException;

public final class PolicyDataLoadingFailureException extends FException {

    PolicyDataLoadingFailureException(final String message, final String localizedMessage) {
        super(message, localizedMessage);
    }
}
