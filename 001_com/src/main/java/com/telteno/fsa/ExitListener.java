package com.telteno.fsa;

import java.util.EventListener;

/**
 * Interface for listeners of the exit event.
 *
 * ExitAdapter provides an empty implementation that can be used as
 * base class for the listener.
 */
public interface ExitListener extends EventListener {
    /**
     * The notification about the shutdown.
     * @param event Exit event describing the exiting application.
     */
    void exiting(ExitEvent event);

    /**
     * Asks whether the application may exit.
     * @param event Exit event describing the exiting application.
     * @return true if the exit is allowed.
     */
    boolean canExit(ExitEvent event);
}
