/*
 * Callback contract for the initial parsing lifecycle, covering its start, completion, suspension
 * and resumption, each with an event.
 */
package com.telteno.fsa.status;

import java.util.EventListener;

/**
 * Listener for initial parsing events.
 */
public interface InitialParsingListener extends EventListener
{
    void initialParsingStart(InitialParsingEvent event);

    void initialParsingComplete(InitialParsingEvent event);

    void initialParsingSuspend(InitialParsingEvent event);

    void initialParsingResume(InitialParsingEvent event);
}
