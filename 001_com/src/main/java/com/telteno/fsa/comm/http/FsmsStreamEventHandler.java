/*
 * Callback told of each IOException that FsmsOutputStream sees.
 */
package com.telteno.fsa.comm.http;

import java.io.IOException;

public interface FsmsStreamEventHandler
{
    public void ioException(IOException ex);
}
