/*
 * Unchecked IllegalStateException with a fixed message, for operations refused in read-only mode.
 */
package com.telteno.fsa;

public final class ReadOnlyModeException extends IllegalStateException
{
    public ReadOnlyModeException()
    {
        super("Operation is not allowed in read-only mode");
    }
}
