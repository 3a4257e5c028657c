package com.telteno.fsa;

import java.util.EventListener;

/**
 * Clients should implement and register this listener if they require
 * notifications of session's startup phase.
 *
 * @see SessionEvent
 */
public interface SessionListener extends EventListener
{
    /**
     * The methods are named after the four SessionEvent.Type values. Only status updates carry a
     * start status.
     */
    void sessionStarts(final SessionEvent e);

    void sessionStartStatusUpdate(final SessionEvent e);

    void sessionStarted(final SessionEvent e);

    void sessionEnds(final SessionEvent e);
}
