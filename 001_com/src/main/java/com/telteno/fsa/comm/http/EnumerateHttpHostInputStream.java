/*
 * Reads a line-based package listing from an HTTP response and turns each entry into an
 * HttpPackageLocation bound to a domain. When counter is set, the constructor first reads a
 * leading count line. nextPackage then parses one entry per call, skipping blank lines, names
 * without a host prefix and hosts the DomainManager does not find. Size and modification time of
 * the last returned entry stay in fields for the getters. On a parse failure the underlying stream
 * is closed and an InvalidDataFormat is thrown; byte reads are unsupported, and close does
 * nothing, so closeAll is what releases the stream.
 */
package com.telteno.fsa.comm.http;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.comm.InvalidDataFormat;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.domain.DomainManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class EnumerateHttpHostInputStream extends MultiplePackageInputStream 
{
	private DataInputStream		in;
	private HttpManager 		manager;
	private DomainManager 		domainManager;
	
	/**
	 * Once set, checkState makes every later nextPackage call throw.
	 */
	private boolean				invalidDataFormat = false;
	private boolean				end = false;
	private long 				currentModified = -1;
	private long 				currentSize = -1;
	
	/**
	 * Holds the count read from the header line, or -1 when no count line is expected.
	 */
	private int					packagesCount = -1;
	private boolean 			counter;
	private boolean 			closed = false;

	
	public EnumerateHttpHostInputStream(InputStream in, int packageTypeID, DomainManager domainManager, HttpManager manager, boolean counter) throws IOException
	{
		super(packageTypeID, null);
		
		this.manager = manager;
		this.domainManager = domainManager;
		this.in = new DataInputStream(in);
		this.counter = counter;
		
		if (counter)
		{
			packagesCount = 0;
        	readCount();
		}
        else {
            packagesCount = -1;
        }
	}
	
	private void readCount() throws IOException     
	{
		if (counter)
		{
			String str;
			try
			{
				str = in.readLine();
				
				// Blank or whitespace-only lines before the count are skipped; a null line means
				// the stream ended first.
				boolean needsNext = (str != null && str.trim().length() == 0);
				
				while (needsNext)
				{
					str = in.readLine();
					needsNext = (str != null && str.trim().length() == 0);
				}
				if (str == null)
					end = true;
			}
			catch(EOFException ex)
			{
				end = true;
                closeAllPrv();
				throw ex;
			}
			
			// A missing count line is treated as a format error, even though end has also been
			// set.
			if (str == null)
			{
				invalidDataFormat = true;
                closeAllPrv();
				throw new InvalidDataFormat();
			}
	
			try
			{
				packagesCount = IntegerUtils.parseInt(str);
			}
			catch (FNumberFormatException ex)
			{
				invalidDataFormat = true;
                closeAllPrv();
				throw new InvalidDataFormat();
			}
		}
	}
	
	public PackageLocation nextPackage() throws IOException
	{
		// no further packages
		if (end)
			return null;
		
		// Fails fast if an earlier parse error left the listing in an unknown position.
		checkState();
		
		long size;
		long modified;
		String str;
		try
        {        
            str = in.readLine();
            boolean needsNext = (str != null && str.trim().length() == 0);
		
            while (needsNext)
            {
        	    str = in.readLine();
        	    needsNext = (str != null && str.trim().length() == 0);
            }
            if (str == null)
            {
                end = true;
                return null;
            }
        }
        catch(EOFException ex)
        {
            end = true;
            closeAllPrv();
            return null;
        }
        catch(IOException ex)
        {
            closeAllPrv();
            throw ex;
        }
				
		// An entry looks like "abc/pkg.dat",120,0: the quoted name is taken between the first
		// character and the last quote, and the substring after quote plus comma, "120,0", is
		// split at its last comma into size "120" and modified "0".
		int lastQuote = str.lastIndexOf('"');
		if (lastQuote == -1)
		{
            closeAllPrv();
			throw new InvalidDataFormat();
		}
		
		String name = str.substring(1, lastQuote);
		str = str.substring(lastQuote + 2);
		String strSize = str.substring(0, str.lastIndexOf(','));
		String strMod = str.substring(str.lastIndexOf(',') + 1);
		try
		{
			long modified2= Long.parseLong(strMod);
			
			size = Long.parseLong(strSize);
			// A zero modification time or size is reported as -1, marking it as unknown to callers
			// of the getters.
			modified = (modified2 == 0) ? -1 : modified2;
		}
		catch(NumberFormatException ex)
		{
			invalidDataFormat = true;
            closeAllPrv();
			throw new InvalidDataFormat();
		}
		
		this.currentModified = modified;
		this.currentSize = (size == 0) ? -1 : size;
		
		int index = name.lastIndexOf('/');
		
		Domain domain = null;
		if (index != -1)
		{
			String hostname = name.substring(0, index);
			name = name.substring(index + 1);
			long hostID = 0;
			try
			{
				// The host prefix is a base-36 number; for example "abc" gives 10*1296 + 11*36 +
				// 12 = 13368, which is looked up as a domain ID.
				hostID = Long.parseLong(hostname, 36);
			}
			catch(NumberFormatException ex)
			{
				invalidDataFormat = true;
                closeAllPrv();
				throw new InvalidDataFormat();
			}
			
			domain = domainManager.findDomain(hostID);
		}
		
		// Entries without a host prefix or with an unknown host are skipped by recursing to the
		// following line, so a call returns only a resolvable entry or null at the end.
		if (domain == null || index == -1)
			return nextPackage();
		
		// The resolved domain travels to the location as the single element of its parameter
		// array.
		return new HttpPackageLocation(name, getPackageTypeID(), new Object[] {domain}, manager);
	}

	private void checkState() throws IOException
	{
		if (invalidDataFormat)
			throw new InvalidDataFormat();
	}
	
    /**
     * Swallows close errors so that the exception the caller is about to throw is the one that
     * surfaces.
     */
    private void closeAllPrv()
    {
        try
        {
            closeAll();
        }
        catch(IOException ex)
        {          
        }
    }
    
    /**
     * The closed flag makes repeated calls harmless.
     */
    public void closeAll() throws IOException
    {
        if (!closed)
        {
    		in.close();
            closed = true;
        }
    }
    
    /**
     * Intentionally leaves the underlying stream open; callers must use closeAll to release it.
     */
    public void close()
    {        
    }

	/**
	 * This stream yields package locations, not bytes, so every byte-level read, skip, available
	 * or reset throws EOFException.
	 */
	public int read() throws IOException
	{
		throw new java.io.EOFException(com.telteno.common.util.ResourceUtils.getResourceString("cannotRead"));
	}

	public int read(byte b[]) throws IOException
	{
		throw new java.io.EOFException(com.telteno.common.util.ResourceUtils.getResourceString("cannotRead"));
	}

	public int read(byte b[], int off, int len) throws IOException
	{
		throw new java.io.EOFException(com.telteno.common.util.ResourceUtils.getResourceString("cannotRead"));
	}

	public long skip(long n) throws IOException
	{
		throw new java.io.EOFException(com.telteno.common.util.ResourceUtils.getResourceString("cannotRead"));
	}

	public int available() throws IOException
	{
		throw new java.io.EOFException(com.telteno.common.util.ResourceUtils.getResourceString("cannotRead"));
	}

	public void mark(int readlimit)
	{
	}
	
	public boolean markSupported()
	{
		return false;
	}
	
	public void reset() throws IOException
	{
		throw new java.io.EOFException(com.telteno.common.util.ResourceUtils.getResourceString("cannotRead"));
	}

	public long getPackageLastModified()
	{
		return currentModified;
	}

    public long getPackageSize()
    {
        return currentSize;
    }
    
    /**
     * Returns the count from the header line, or -1 when the stream was built without counter.
     */
    public int getApproxPackagesCount()
    {
        return packagesCount;
    }

    /**
     * Entries carry no inline content, so there are never bytes to return.
     */
    public byte[] getPackageBytes()
    {
        return null;
    }
}
