package com.telteno.shaded.common.io;

/**
 * Interface to provide notification about progress of stream copying.
 */
public interface ProgressLoadingStreamListener {
    
    /**
     * Receives the running total of bytes copied so far, not the size of the last chunk.
     */
    public void uploaded(int bytes);
    
}
