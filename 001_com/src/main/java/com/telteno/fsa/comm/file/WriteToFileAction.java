/*
 * Writes the first size bytes of a buffer to a package location's output stream, once. perform
 * clears the buffer after a successful write, so a second call fails the assertion.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public final class WriteToFileAction extends FileAction
{

    private byte[] bytes;
    private final PackageLocation location;
    private int size;

    public WriteToFileAction(final byte[] bytes, final int size, final PackageLocation location)
    {
        this.bytes = bytes;
        this.location = location;
        this.size = size;
    }

    @Override
    public void perform() throws IOException
    {
        AssertUtils.assertTrue(bytes != null, "operation already successfully completed");
        final OutputStream out = location.openOutputStream();
        try
        {
            out.write(bytes, 0, size);
            bytes = null;
            // Closing inside the try lets a close failure reach the caller; closeQuietly in
            // finally covers the path where write throws.
            out.close();
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
    }
}
