package com.telteno.fspmc.ui.advanced.hostmessage;

import com.telteno.fsa.message.MessageGroup;

/**
 * Interface of data model for layer between View and logic.
 * @see HostMessageView
 */
public interface HostMessageViewManagerPrv {

    /**
     * Set view, in which manager display data.
     * @param view to display objects
     */
    public void setView(HostMessageView view);

    /**
     * Refresh data in view.
     */
    public void refresh();
    
    /**
     * Increase updater priority.
     */
    public void increaseUpdaterPriority();

    /**
     * Decrease updater priority.
     */
    public void decreaseUpdaterPriority();

    /**
     * Stop loading data to view.
     */
    public void stopLoading();

    /**
     * Deletes the messages shown at the given model rows.
     */
    public void delete(int[] rows);

    /**
     * Set acknowledged state.
     * @param rows rows to set acknowledge
     * @param ack acknowledged state: true if acknowledged, false otherwise
     */
    public void setAck(int rows[], boolean ack);

    /**
     * Group that load and ack error messages are added to.
     */
    public MessageGroup getMessageGroup();
}
