package com.telteno.fsa.domain;

/**
 * An exception thrown in the case when the domain database does not contain
 * active policy data.
 */
public final class NoActivePolicyDataException extends DomainDbLoadingException {
    /**
     * Creates new {@code NoActivePolicyDataException} with the given details.
     *
     * The severity level will be set to {@code FATAL_ERROR}.
     *
     * @param unlocalizedMessage  Detail message in a neutral language.
     * @param localizedMessage  Detail message in the user's current locale.
     */
    NoActivePolicyDataException(final String unlocalizedMessage, final String localizedMessage) {
        // The severity is fixed; callers cannot pick a lower level for this condition.
        super(FATAL_ERROR, unlocalizedMessage, localizedMessage);
    }
}
