/*
 * Delivers the contents of a package type's files one package at a time from a PackageStructure
 * built without the hash or counter options. nextPackage closes and drops the current stream, then
 * makes the next node's in-memory stream current. Nodes whose file is missing are skipped while
 * the comm directory exists; otherwise FileNotFoundException is thrown. With no current package,
 * reads return -1 and available returns 0. closeAll closes the current stream and then the
 * structure.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.FByteArrayInputStream;
import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FileMultiplePackageInputStream extends MultiplePackageInputStream
{
	private FByteArrayInputStream in;
	private boolean end = false, close = false;
	private CommDirectory manager;
	private File currentFile = null;
	private PackageStructure packageStructure;

	FileMultiplePackageInputStream(final Object[] identities, 
			final CommDirectory manager, 
			final PackageType type)
	{
		super(type.getTypeID(), identities);

		this.manager = manager;
		packageStructure = new PackageStructure(manager, type, identities, true);
	}

	public PackageLocation nextPackage() throws IOException
	{
		closePackage();

		if (end) return null;

		if (!packageStructure.hasMoreElements())
		{
			end = true;
			return null;
		}
		
		// Loops only on FileNotFoundException with the comm directory present; any other
		// IOException and every normal return leave at once.
		while (true)
		{
			try
			{
				return fileOpen();
			}
			catch (FileNotFoundException f)
			{
				if (!manager.commdirExists())
				{
					throw f;
				}
			}
		}
	}

	private FilePackageLocation fileOpen() throws FileNotFoundException, IOException
	{
		if (!packageStructure.hasMoreElements())
		{
			end = true;
			return null;
		}
		
		PackageStructureNode node = (PackageStructureNode)packageStructure.nextElement();
		
		if (node == null)
		{
			currentFile = null;
			throw new FIOException(ResourceUtils.getDefaultResourceString(CommDirectory.class, "internalError"), // NOI18N
					ResourceUtils.getResourceString(CommDirectory.class, "internalError")); // NOI18N
		}
		else if ((in = node.in) == null)
		{
			currentFile = null;
			// A node with neither stream nor location raises FIOException with the internal error
			// text, since there is no file path to name.
			if (node.location == null)
			{
				throw new FIOException(ResourceUtils.getDefaultResourceString(CommDirectory.class, "internalError"), // NOI18N
							ResourceUtils.getResourceString(CommDirectory.class, "internalError")); // NOI18N
			}
			else
			{
				throw new FileNotFoundException(node.location.getFile().getAbsolutePath());
			}
		}
		else
		{
			// Stored so size and modification time can be read from the file after the package was
			// opened.
			currentFile = node.location.getFile();
		}
		
		return node.location;
	}

	private void closePackage()
	{
		// Also set to null afterwards, so reads then return -1 and a second close does nothing.
		if (in != null)
		{
			in.close();
			in = null;
		}
	}

	public void close()
	{
		closePackage();

		if (!close && end)
		{
			close = true;
		}
	}

	public void closeAll()
	{
		try
		{
			closePackage();
		}
		finally
		{
			packageStructure.close();
		}
	}

	public int available()
	{
		if (in != null)
			return in.available();

		return 0;
	}

	public boolean getClose()
	{
		return close;
	}

	public int read() 
	{
		// -1 is the usual end-of-stream value, used here before the first package and after a
		// close.
		if (in == null)
		{
			return -1;
		}
		return in.read();
	}

	public int read(byte[] b) throws IOException
	{
		if (in == null)
		{
			return -1;
		}
		return in.read(b);
	}

	public int read(byte[] b, int off, int len)
	{
		if (in == null)
		{
			return -1;
		}
		return in.read(b, off, len);
	}

	public void mark(int readlimit)
	{
		if (in != null)
		{
			in.mark(readlimit);
		}
	}

	public boolean markSupported()
	{
		if (in != null)
		{
			return in.markSupported();
		}
		return false;
	}

	public void reset()
	{
		if (in != null)
		{
			in.reset();
		}
	}

	public long getPackageLastModified()
	{
		if (currentFile != null)
		{
			long modified = currentFile.lastModified();
	
			if (modified == 0)
                return -1;
            
            return modified;
		}
		else
			return -1;
	}
	
	public long getPackageSize()
	{
		if (currentFile != null)
		{
			long modified = currentFile.length();
	
			// A zero length is reported as -1, the same value used when there is no current file.
			if (modified == 0)
                return -1;
            
            return modified;
		}
		else
			return -1;
	}
	
	public int getApproxPackagesCount()
	{
		// This structure is built without counting, so no count is known and -1 is returned.
		return -1;
	}
	
	public byte[] getPackageBytes()
	{
		return null;
	}
}
