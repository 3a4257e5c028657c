package com.telteno.fspmc.ui;

/**
 * Default implementation of the {@link ViewListener} interface.
 */
public abstract class ViewAdapter implements ViewListener {

    /**
     * {@inheritDoc}
     */
    public void currentViewChanging() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void currentViewChanged() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void currentViewItemChanged()
    {
        // Do nothing
    }
}
