/*
 * Empty implementation of all four initial parsing callbacks, so a listener can extend it and
 * override only the events it needs.
 */
package com.telteno.fsa.status;

/**
 * Adapter used with InitialParsing listener.
 */
public class InitialParsingAdapter implements InitialParsingListener
{
    public void initialParsingStart(InitialParsingEvent event)
    {
    }

    public void initialParsingComplete(InitialParsingEvent event)
    {
    }

    public void initialParsingSuspend(InitialParsingEvent event)
    {
    }

    public void initialParsingResume(InitialParsingEvent event)
    {
    }
}
