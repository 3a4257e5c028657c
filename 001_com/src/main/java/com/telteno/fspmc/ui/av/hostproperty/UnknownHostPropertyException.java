/*
 * Signals that no host property pattern accepts a given parameter string.
 */
package com.telteno.fspmc.ui.av.hostproperty;

public final class UnknownHostPropertyException extends RuntimeException
{
    public UnknownHostPropertyException( final String message )
    {
        super( message );
    }
}
