/*
 * Gives empty bodies for all four SessionListener callbacks, so a subclass overrides only the
 * session phases it needs.
 */
package com.telteno.fsa;

public abstract class SessionAdapter implements SessionListener
{
    public void sessionStarts(final SessionEvent e)
    {
        // do nothing
    }

    public void sessionStartStatusUpdate(final SessionEvent e)
    {
        // do nothing
    }

    public void sessionStarted(final SessionEvent e)
    {
        // do nothing
    }

    public void sessionEnds(final SessionEvent e)
    {
        // do nothing
    }
}
