/*
 * Exception carrying a Severity that is fixed at construction. The enum ranks problems from
 * warning to fatal. The constructors take a technical reason and a separate display reason for the
 * user, with or without a cause.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.FException;

/**
 * Thrown when the domain database cannot be loaded, or is passed to the
 * {@link DomainDbLoadingErrorHandler} when a part of it cannot be loaded. The severity tells how
 * bad the problem is.
 */
public class DomainDbLoadingException extends FException {

    /**
     * How bad a loading problem is.
     */
    public enum Severity {
        /** The database was loaded; something was repaired or ignored. */
        WARNING,
        /** A part of the database could not be loaded. */
        ERROR,
        /** The database could not be loaded. */
        FATAL_ERROR
    }

    /**
     * Aliases of the enum constants, so callers can write DomainDbLoadingException.ERROR instead
     * of going through Severity.
     */
    public static final Severity WARNING = Severity.WARNING;
    public static final Severity ERROR = Severity.ERROR;
    public static final Severity FATAL_ERROR = Severity.FATAL_ERROR;

    private final Severity severity;

    /**
     * The constructors are package-private, so only code in this package creates these exceptions.
     */
    DomainDbLoadingException(final Severity severity, final String reason,
            final String displayReason) {
        super(reason, displayReason);
        this.severity = severity;
    }

    DomainDbLoadingException(final Severity severity, final String reason,
            final Throwable cause, final String displayReason) {
        super(reason, cause, displayReason);
        this.severity = severity;
    }

    public Severity getSeverity() {
        return severity;
    }
}
