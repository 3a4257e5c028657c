package com.telteno.fsa.domain;

/**
 * An exception thrown when retry limit has been exceeded while loading
 * the domain tree.
 */
public final class RetryLimitExceededException extends DomainDbLoadingException {
    /**
     * Creates new {@code RetryLimitExceededException} with the given details.
     *
     * The severity level will be set to {@code FATAL_ERROR}.
     *
     * @param unlocalizedMessage  Detail message in a neutral language.
     * @param localizedMessage  Detail message in the user's current locale.
     */
    RetryLimitExceededException(final String unlocalizedMessage, final String localizedMessage) {
        // Although the severity is FATAL_ERROR, the refresher swallows this type and tries again
        // after its next sleep.
        super(FATAL_ERROR, unlocalizedMessage, localizedMessage);
    }
}
