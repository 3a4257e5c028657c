/*
 * Reads a stream that lists packages of one type grouped by host, handing them out one at a time
 * through nextPackage while the bytes of the current package come from an in-memory buffer. When
 * counter is set, the constructor first reads a package-count line. After that, each entry is a
 * header line with a quoted name, a size and a modification time, followed by that many body
 * bytes. nextPackage parses the header, resolves the host prefix to a Domain and buffers the body
 * into fIn, and the read methods then drain fIn. A format error is remembered, so later
 * nextPackage calls fail too.
 */
package com.telteno.fsa.comm.http;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.io.FByteArrayInputStream;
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

/**
    MultiplePackageInputStream.
*/
public class HttpGetHostInputStream
    extends MultiplePackageInputStream
{
    private DataInputStream in;
    private HttpManager manager;
    private DomainManager domainManager;
    /**
     * Size of the entry whose header has been parsed but whose body is not yet buffered; it is set
     * back to 0 once fillFrom has run.
     */
    private long entrySize= 0L;
    /**
     * Sticky error flag: once set, checkState makes every later nextPackage call throw
     * InvalidDataFormat.
     */
    private boolean invalidDataFormat= false;
    /**
     * Set when input is exhausted; nextPackage then returns null without reading.
     */
    private boolean end= false;
    /**
     * A value of -1 means unknown: a header time or size of 0 is stored as -1 by nextPackage.
     */
    private long currentModified= -1;
    private long currentSize= -1;
    /**
     * Count from the first line when counter is true, otherwise -1; getApproxPackagesCount returns
     * it.
     */
    private int packagesCount= -1;
    private boolean counter;
    private boolean closed= false;

    /**
     * Holds the body of the current package; read, skip, available and getPackageBytes all work on
     * it.
     */
    private FByteArrayInputStream fIn= new FByteArrayInputStream();

    /** Construct new MultiplePackageInputStream.
    */
    public HttpGetHostInputStream(InputStream in, int packageTypeID, DomainManager domainManager, HttpManager manager, boolean counter)
    throws IOException
    {
        super(packageTypeID, null);
        this.manager= manager;
        this.domainManager= domainManager;
        this.in= new DataInputStream(in);
        this.counter= counter;
        // The count line comes before the first entry header, so it must be consumed here, before
        // any nextPackage call.
        if (counter)
        {
            packagesCount= 0;
            readCount();
        }
        else
        {
            packagesCount= -1;
        }
    }

    /**
     * Skips blank or whitespace-only lines and parses the next line as an int, so "  \n12\n" gives
     * packagesCount 12. End of input marks the stream ended and is reported as InvalidDataFormat,
     * as is a line that is not a number.
     */
    private void readCount()
    throws IOException
    {
        if (counter)
        {
            String line;
            try
            {
                line= in.readLine();
                boolean blank= false;
                if (line != null && line.trim().length() == 0)
                {
                    blank= true;
                }
                while (blank)
                {
                    line= in.readLine();
                    if (line != null && line.trim().length() == 0)
                    {
                        blank= true;
                    }
                    else
                    {
                        blank= false;
                    }
                }
                if (line == null)
                {
                    end= true;
                }
            }
            catch (EOFException eof)
            {
                end= true;
                // end is set before rethrowing, so a later nextPackage returns null instead of
                // reading again.
                throw eof;
            }
            if (line == null)
            {
                invalidDataFormat= true;
                throw new InvalidDataFormat();
            }
            try
            {
                packagesCount= IntegerUtils.parseInt(line);
            }
            catch (FNumberFormatException nfnf)
            {
                invalidDataFormat= true;
                throw new InvalidDataFormat();
            }
        }
    }

    /** Returns next package location.
    */
    public PackageLocation nextPackage()
    throws IOException
    {
        String line;
        try
        {
            if (end)
            {
                return null;
            }
            // Releases the previous package's buffer before the next header is read.
            if (entrySize > 0)
            {
                closePackage();
            }
            checkState();
            // Blank lines between entries are skipped; reaching end of input here is the normal
            // finish and yields null.
            line= in.readLine();
            boolean blank= false;
            if (line != null && line.trim().length() == 0)
            {
                blank= true;
            }
            while (blank)
            {
                line= in.readLine();
                if (line != null && line.trim().length() == 0)
                {
                    blank= true;
                }
                else
                {
                    blank= false;
                }
            }
            if (line == null)
            {
                end= true;
                return null;
            }
        }
        catch (EOFException eof)
        {
            end= true;
            return null;
        }
        // The first character is taken to be the opening quote. Traced: for "ab/readme.txt",120,0
        // the last quote is at index 14, so the name is ab/readme.txt. The text after the quote
        // and one separator is 120,0, which gives size 120, and modification 0 becomes -1.
        int last= line.lastIndexOf('"');
        if (last == -1) throw new InvalidDataFormat();
        String name= line.substring(1, last);
        line= line.substring(last + 2);
        String strSize= line.substring(0, line.lastIndexOf(','));
        String strMod= line.substring(line.lastIndexOf(',') + 1);
        long size;
        long modifiedTime;
        try
        {
            long modified= Long.parseLong(strMod);
            size= Long.parseLong(strSize);
            entrySize= size;
            modifiedTime= modified == 0 ? -1 : modified;
        }
        catch (NumberFormatException nf)
        {
            invalidDataFormat= true;
            throw new InvalidDataFormat();
        }
        // The body is buffered with an int length, so the size must fit an int. A negative or
        // larger size clears entrySize and marks the stream invalid.
        if (size < 0 || size > Integer.MAX_VALUE)
        {
            entrySize= 0L;
            invalidDataFormat= true;
            throw new InvalidDataFormat();
        }
        currentModified= modifiedTime;
        currentSize= (size == 0 ? -1 : size);
        // Text before the last slash is a host id in base 36, for example ab gives 10*36+11 = 371,
        // which is looked up as a Domain; the rest becomes the package name.
        int sep= name.lastIndexOf('/');
        Domain domain= null;
        if (sep != -1)
        {
            String hostName= name.substring(0, sep);
            name= name.substring(sep + 1);
            long hostID;
            try
            {
                hostID= Long.parseLong(hostName, 36);
            }
            catch (NumberFormatException ex)
            {
                invalidDataFormat= true;
                throw new InvalidDataFormat();
            }
            domain= domainManager.findDomain(hostID);
        }
        // Read package contents into the buffer stream
        fIn.fillFrom(in, (int) size);
        // The body is fully buffered at this point, so closing this package later needs no reads
        // from in.
        entrySize= 0L;

        // Entries with no host prefix, or whose host has no Domain, are skipped by calling
        // nextPackage again. Their bodies are already consumed, so the next header is in place.
        if (domain != null && sep != -1)
        {
            return new HttpPackageLocation(name, getPackageTypeID(), new Object[] {domain}, manager);
        }
        else
        {
            return nextPackage();
        }
    }

    private void checkState()
    throws IOException
    {
        if (invalidDataFormat) throw new InvalidDataFormat();
    }

    private void closePackage()
    {
        fIn.close();
    }

    /**
     * Closes the underlying stream only once. closed is set in finally, so a failing close is not
     * repeated.
     */
    public void closeAll()
    throws IOException
    {
        if (!closed)
        {
            try
            {
                in.close();
            }
            finally
            {
                closed= true;
            }
        }
    }

    /**
     * Releases only the current package buffer; the underlying stream stays open for the next
     * nextPackage.
     */
    public void close()
    throws IOException
    {
        closePackage();
    }

    /**
     * Reads come from the buffered body, so they cannot run into the next entry's header.
     */
    public int read()
    throws IOException
    {
        return fIn.read();
    }

    public int read(byte[] b)
    throws IOException
    {
        return fIn.read(b);
    }

    public int read(byte[] b, int off, int len)
    throws IOException
    {
        return fIn.read(b, off, len);
    }

    public long skip(long n)
    throws IOException
    {
        return fIn.skip(n);
    }

    public int available()
    throws IOException
    {
        return fIn.available();
    }

    /**
     * Marks are not supported; mark and reset do nothing.
     */
    public void mark(int readlimit)
    {
    }
    
    public boolean markSupported()
    {
        return false;
    }

    public void reset()
    throws IOException
    {
    }

    /** Returns last modified time for Package that is currently 
        read from MPI
    */
    public long getPackageLastModified()
    {
        return currentModified;
    }

    /** Returns package size for Package that is currently 
        read from MPI.
    */
    public long getPackageSize()
    {
        return currentSize;
    }

    /** Returns approximate how many packages this MPI contains.
    */
    public int getApproxPackagesCount()
    {
        return packagesCount;
    }

    /** Returns package contents byte stream.
    */
    public byte[] getPackageBytes()
    {
        return fIn.getBytes();
    }
}
