/*
 * A FileAction that creates an empty file at the given path if nothing exists there yet. Anything
 * already at the path, file or directory, is left as it is.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;

import java.io.File;
import java.io.IOException;

final class CreateFileAction extends FileAction
{
    private final File file;

    CreateFileAction(final File file)
    {
        this.file = file;
    }

    @Override
    void perform() throws IOException
    {
        if (!file.exists())
        {
            // createNewFile returns false if the path appeared in the meantime; that case is also
            // reported as an FIOException.
            if (!file.createNewFile())
            {
                throw new FIOException(ResourceUtils.getDefaultResourceString("cannot_create_file", file.getAbsolutePath()), // NOI18N
                                       ResourceUtils.getResourceString("cannot_create_file", file.getAbsolutePath())); // NOI18N
            }
        }
    }
}
