/*
 * A FileAction that makes sure a directory exists at the given path, first removing a plain file
 * that occupies that path.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.FIOException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.ResourceUtils;

import java.io.File;
import java.io.IOException;

final class CreateDirAction extends FileAction
{
	private final File dir;

	CreateDirAction(final File dir)
	{
		this.dir = dir;
	}

	CreateDirAction(final String dir)
	{
		this.dir = new File(dir);
	}

	@Override
	@SuppressWarnings("BanUnsafeThrowable")
	public void perform() throws IOException
	{
		// A file in the directory's place would make mkdirs fail, so it is deleted first; a failed
		// delete is rethrown with the path in the message.
		if (dir.exists() && !dir.isDirectory())
		{
			try
			{
				IOUtils.deleteFile(dir);
			}
			catch (IOException ex)
			{
				throw new FIOException(ResourceUtils.getDefaultResourceString("directoryIsFile", dir.getAbsolutePath(), ex), ex, // NOI18N
				                       ResourceUtils.getResourceString("directoryIsFile", dir.getAbsolutePath(), ex)); // NOI18N
			}
		}

		// Also creates missing parent directories.
		IOUtils.mkdirs(dir);
	}
}
