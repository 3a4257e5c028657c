package com.telteno.fsa.status;

import java.util.EventObject;

/**
 * Event describing a change in initial parsing.
 */
public class InitialParsingEvent extends EventObject
{
    /**
     * Only the source is carried; no parsing details are attached.
     */
    public InitialParsingEvent(Object source)
    {
        super(source);
    }
}
