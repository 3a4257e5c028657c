/*
 * Carries, besides the severity and reasons of DomainDbLoadingException, a flag telling whether
 * conversion is possible; only code in this package can construct it.
 */
package com.telteno.fsa.domain;

public final class DomainDbVersionException
extends DomainDbLoadingException {

    private final boolean conversionPossible;

    DomainDbVersionException(final Severity severity, final String reason,
            final String displayReason, final boolean conversionPossible) {
        super(severity, reason, displayReason);
        this.conversionPossible = conversionPossible;
    }

    public boolean isConversionPossible() {
        return conversionPossible;
    }


}
