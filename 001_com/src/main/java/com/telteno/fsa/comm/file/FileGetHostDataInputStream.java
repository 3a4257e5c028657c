/*
 * Delivers the contents of a package type's files one package at a time, backed by a
 * PackageStructure built with the hash and counter options. Each nextPackage closes the current
 * stream, takes the next PackageStructureNode and makes its in-memory stream current. read,
 * available and getPackageBytes then work on that package. Nodes without a stream are skipped
 * while the comm directory exists; otherwise FileNotFoundException is thrown. closeAll closes the
 * current stream, then the PackageStructure.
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
import java.util.Map;

public final class FileGetHostDataInputStream extends MultiplePackageInputStream
{
	private CommDirectory manager;
	private boolean end = false, close = false;
	private long currentSize = -1;
	private File currentFile = null;
	/**
	 * Starts as an empty stream so available and read work before the first nextPackage.
	 */
	private FByteArrayInputStream in = new FByteArrayInputStream();
	private PackageStructure packageStructure;
	
	public FileGetHostDataInputStream(final Object[] identities, 
		final CommDirectory manager, 
		final PackageType type, 
		final Map hash, final boolean counter)
	{
		super(type.getTypeID(), identities);

		this.manager = manager;
		packageStructure = new PackageStructure(manager, type,  identities, true, hash, counter);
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
		
		FilePackageLocation pack = null;

		// A missing package file is skipped while the comm directory still exists; fileOpen
		// returns null once the structure is used up, and that null ends the sequence.
		while (pack == null)
		{
			try
			{
				pack = fileOpen();
				return pack;
			}
			catch (FileNotFoundException f)
			{
				pack = null;

				if (!manager.commdirExists())
				{
					throw f;
				}
			}
			catch (IOException io)
			{
				throw io;
			}
		}

		return pack;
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
			throw new FileNotFoundException(node.location.getFile().getAbsolutePath());
		}
		else
		{
			currentFile = node.location.getFile();
			// Unlike the other streams here, a zero length is kept as 0 rather than turned into
			// -1.
			currentSize = currentFile.length();
		}
		
		return node.location;
	}
	
	private void closePackage()
	{
		if (in != null)
		{	
			in.close();
		}
	}
	
	public void close()
	{
		closePackage();
		// close is only recorded once the last package has been reached.
		if (!close && end)
			close = true;
	}
	
	public void closeAll()
	{
		try
		{
			closePackage();
		}
		finally
		{
			// Runs even if closing the current stream fails.
			packageStructure.close();
		}
	}
	
	public int available()
	{
		return in.available();
	}
	
	public boolean getClose()
	{
		return close;
	}

	public int read()
	{
		return in.read();
	}

	public int read(byte[] b) throws IOException
	{
		return in.read(b);
	}

	public int read(byte[] b, int off, int len)
	{
		return in.read(b, off, len);
	}

	public void reset()
	{

	}
	
	public void mark(int readlimit)
	{
	
	}

	public boolean markSupported()
	{
		return false;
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
		return currentSize;
	}
	
	public int getApproxPackagesCount()
	{
		return packageStructure.getApproxPackagesCount();
	}
	
	public byte[] getPackageBytes()
	{
		if (in != null)
			return in.getBytes();
		else
			return null;
	}
}
