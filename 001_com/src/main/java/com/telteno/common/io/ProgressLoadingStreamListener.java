/*
 * Callback that copyStream notifies with its running byte count after each written chunk.
 */
package com.telteno.common.io;

public interface ProgressLoadingStreamListener
{
    /**
     * Receives the cumulative number of bytes copied so far, not the size of the last chunk.
     */
    void uploaded(int total);
}
