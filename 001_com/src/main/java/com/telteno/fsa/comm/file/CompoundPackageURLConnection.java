/*
 * Opens one entry of a zip archive as a stream, for a URL whose host part holds the archive path
 * and whose file part holds the entry name. No archive is touched until getInputStream runs;
 * connect only sets the connected flag. getInputStream opens the ZipFile inside a privileged block
 * and hands it to ZipEntryInputStream, which closes it together with the entry stream. The caller
 * must close the returned stream to release the archive.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class CompoundPackageURLConnection extends URLConnection
{
	private final File file;
	private final String entryName;

	CompoundPackageURLConnection(final URL uRL)
	{
		super(uRL);

		// The handler's parseURL puts the archive path before '!' into the host field, so the host
		// is used as a file path here, not a network name.
		final String fileURL = uRL.getHost();
		file = new File(fileURL);

		// The file part is the entry name, stored without a leading slash by the handler.
		entryName = uRL.getFile();
	}

	@Override // Doesn't appear to throw anything
	public void connect()
	{
		connected = true;
	}

	@Override
	public String getContentType()
	{
		return "application/octet-stream"; // NOI18N
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		try
		{
			return AccessController.doPrivileged(new PrivilegedExceptionAction<ZipEntryInputStream>()
			{
				@Override
				public ZipEntryInputStream run() throws IOException
				{
					// Kept outside the try so the catch can close an archive that opened but had
					// no such entry.
					ZipFile zipFile = null;
					try
					{
						zipFile = new ZipFile(file);
						ZipEntry entry = zipFile.getEntry(entryName);

						if (entry == null)
						{
							throw new FIOException(ResourceUtils.getDefaultResourceString("entryNotFound", entryName, file.getAbsolutePath()), // NOI18N
									ResourceUtils.getResourceString("entryNotFound", entryName, file.getAbsolutePath())); // NOI18N
						}

						// Ownership of zipFile passes to the stream here, so it must not be closed
						// on this success path.
						return new ZipEntryInputStream(zipFile, entry);
					}
					catch (IOException ex)
					{
						// Any failure after opening would otherwise leave the archive file open.
						ClosingUtils.closeQuietly(zipFile);
						throw ex;
					}
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			// Unwraps the exception thrown by run so callers see the IOException itself rather
			// than the privileged-action wrapper.
			Exception ex = e.getException();

			if (ex instanceof IOException)
			{
				throw (IOException)ex;
			}
			else if (ex instanceof RuntimeException)
			{
				throw (RuntimeException)ex;
			}

			return null;
		}
	}

	private static final class ZipEntryInputStream extends FilterInputStream
	{
		private final ZipFile zipFile;

		ZipEntryInputStream(ZipFile zipFile, ZipEntry entry) throws IOException
		{
			super(zipFile.getInputStream(entry));

			this.zipFile = zipFile;
		}

		@Override
		public void close() throws IOException
		{
			super.close();
			// Closes the archive after the entry stream, since the entry stream reads from it.
			zipFile.close();
		}
	}
}
