package com.telteno.fspmc.ui;

/**
 * Listener for view related events.
 */
public interface ViewListener {
    /**
     * Called before current view changes.
     */
    void currentViewChanging();

    /**
     * Called when the view has changed.
     */
    void currentViewChanged();

    /**
     * Called when current view item changes.
     */
    void currentViewItemChanged();
}
