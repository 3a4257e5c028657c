/*
 * Describes a conversion from S to T that may fail with the exception type Ex.
 */
package com.telteno.common.util;

/**
 * Converts objects of one type to another; the conversion may fail with <code>Ex</code>.
 */
public interface ExceptionConverter<S, T, Ex extends Throwable> {

    public T convert(S element) throws Ex;
}
