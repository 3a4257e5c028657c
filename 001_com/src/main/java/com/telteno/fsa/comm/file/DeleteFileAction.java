/*
 * A FileAction that removes a path if it exists, using the directory or the file delete of IOUtils
 * as fits. A missing path is not an error, so running the action again after success does nothing.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.IOUtils;

import java.io.File;
import java.io.IOException;

final class DeleteFileAction extends FileAction
{
    private final File file;

    DeleteFileAction(final String file)
    {
        this.file = new File(file);
    }

    DeleteFileAction(final File file)
    {
        this.file = file;
    }

    @Override
    public void perform() throws IOException
    {
        if (file.exists())
        {
            if (file.isDirectory())
            {
                IOUtils.deleteDir(file);
            }
            else
            {
                IOUtils.deleteFile(file);
            }
        }
    }
}
