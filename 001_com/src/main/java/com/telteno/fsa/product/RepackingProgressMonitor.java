package com.telteno.fsa.product;

/**
 * This interface is used to update repacking progress.
 */
public interface RepackingProgressMonitor {
    /**
     * Sets repacking thread to which is possible to cancel.
     *
     * @param repackingThread repacking thread to which is possible to cancel.
     */
    public void setRepackingThread(Thread repackingThread);

    /**
     * Shows progress monitor.
     */
    public void show();

    /**
     * Sets total percents count to maximum.
     *
     * @param maximum total percents count to maximum.
     */
    public void setMaximum(int maximum);

    /**
     * Sets current percent.
     *
     * @param progress current percent.
     */
    public void setProgress(int progress);

    /**
     * Gets current percent.
     * 
     * @return current percent.
     */
    public int getProgress();

    /**
     * Sets status message.
     *
     * @param status status message.
     */
    public void setStatus(String status);

    /**
     * Sets current file status message.
     *
     * @param fileStatus current file status message.
     */
    public void setFileStatus(String fileStatus);

    /**
     * Cancels and disposes dialog with progress.
     */
    public void dispose();
}
