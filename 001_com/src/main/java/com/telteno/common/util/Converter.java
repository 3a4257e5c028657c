/*
 * Narrows the exception of ExceptionConverter to RuntimeException, so calls need no try or throws.
 */
package com.telteno.common.util;

/**
 * Converts objects of one type to another; the conversion does not fail with a checked exception.
 */
public interface Converter<S, T> extends ExceptionConverter<S, T, RuntimeException> {

    public T convert(S element);
}
