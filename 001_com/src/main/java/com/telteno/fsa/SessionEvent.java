/*
 * Reports one phase of a session's start or end to a SessionListener: the event source, its Type
 * and, for status updates only, a start status text. EventObject rejects a null source.
 */
package com.telteno.fsa;

import java.util.EventObject;

public final class SessionEvent extends EventObject
{
    public enum Type
    {
        SESSION_STARTS,
        SESSION_START_STATUS_UPDATE,
        SESSION_STARTED,
        SESSION_ENDS
    }

    private final Type type;
    private final String startStatus;

    SessionEvent(final Object source, final Type type, final String startStatus)
    {
        super(source);

        if(type == null)
        {
            throw new NullPointerException("type is null");
        }

        {
            // startStatus must be set exactly for SESSION_START_STATUS_UPDATE: a status update
            // without one, or any other type with one, throws NullPointerException.
            final boolean b1 = (type == Type.SESSION_START_STATUS_UPDATE);
            final boolean b2 = (startStatus != null);

            if(b1 != b2)
            {
                throw new NullPointerException(
                        "startStatus must be non-null for " +
                                Type.SESSION_START_STATUS_UPDATE + " and null for other event types");
            }
        }

        this.type = type;
        this.startStatus = startStatus;
    }

    public Type getType()
    {
        return type;
    }

    public String getStartStatus()
    {
        return startStatus;
    }
}
