/*
 * Adds no state to DomainDbLoadingException; its package-private constructor lets only code in
 * this package create it.
 */
package com.telteno.fsa.domain;

public final class DomainDbSignatureVerificationException
extends DomainDbLoadingException {

    DomainDbSignatureVerificationException(final Severity severity, final String reason, final String displayReason) {
        super(severity, reason, displayReason);
    }

}
