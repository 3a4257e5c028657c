package com.telteno.fsa.domain;

import com.telteno.common.lang.FException;

/**
 * Exceptions of this class are thrown when conversion of domain
 * database failed. 
 *
 */
public final class DomainDbConvertingException extends FException {

    /**
     * The constructor is package-private, so only this package creates these exceptions. The
     * message, cause and localized message are passed through as given.
     */
    DomainDbConvertingException(String message, Throwable cause,
                                String localizedMessage) {
        super(message, cause, localizedMessage);
    }

}
