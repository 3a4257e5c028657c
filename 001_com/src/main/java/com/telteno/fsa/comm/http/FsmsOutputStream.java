/*
 * Wraps another OutputStream so that any IOException from write, flush or close is first reported
 * to an FsmsStreamEventHandler and then rethrown unchanged. Every call is passed straight through,
 * and the class adds no buffering of its own.
 */
package com.telteno.fsa.comm.http;

import java.io.IOException;
import java.io.OutputStream;

class FsmsOutputStream
    extends OutputStream
{
    private OutputStream stream;
    private FsmsStreamEventHandler eventHandler;

    FsmsOutputStream(OutputStream outStream, FsmsStreamEventHandler eventHandler)
    {
        this.stream= outStream;
        this.eventHandler= eventHandler;
    }

    @Override
    public void write(int b)
    throws IOException
    {
        try
        {
            stream.write(b);
        }
        catch (IOException ex)
        {
            // The handler is told before the exception is rethrown, so it learns of the failure
            // even when a caller catches and ignores it.
            eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public void write(byte[] buffer, int off, int len) 
    throws IOException
    {
        try
        {
            stream.write(buffer, off, len);
        }
        catch (IOException ex)
        {
            eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public void close()
    throws IOException
    {
        try
        {
            stream.close();
        }
        catch (IOException ex)
        {
            eventHandler.ioException(ex);
            throw ex;
        }
    }

    @Override
    public void flush()
    throws IOException
    {
        try
        {
            stream.flush();
        }
        catch (IOException ex)
        {
            eventHandler.ioException(ex);
            throw ex;
        }
    }
}
