/*
 * Checked exception for launcher failures that can carry its own text for getLocalizedMessage,
 * separate from the plain message.
 */
package com.telteno.common.launcher;

public final class LauncherException extends Exception
{
    private final String localizedMessage;
    public LauncherException (Throwable cause)
    {
        super (cause);
        localizedMessage = null;
    }

    public LauncherException (String message)
    {
        super (message);
        localizedMessage = null;
    }

    public LauncherException (String message, Throwable cause, String localizedMessage)
    {
        super (message, cause);
        this.localizedMessage = localizedMessage;
    }


    /**
     * Only the three-argument constructor sets the override; otherwise the inherited result is
     * returned.
     */
    @Override
    public String getLocalizedMessage ()
    {
        if (localizedMessage != null)
        {
            return localizedMessage;
        }
        return super.getLocalizedMessage ();
    }
}
