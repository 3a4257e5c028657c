/*
 * Reads up to count packages from a given DataInputStream, serving each package's bytes from an
 * in-memory buffer. Each entry is a header line with a quoted host/name, a size and a modification
 * time, followed by the body. nextPackage buffers the body into fIn before returning a location
 * tied to the host's Domain. Entries without a host prefix or with an unknown host are consumed
 * and skipped in a loop, and restRead counts down for every entry, whether returned or skipped.
 * closeAll only raises a flag, and the iteration, read and getter methods are synchronized on the
 * object.
 */
package com.telteno.fsa.comm.http;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.io.FByteArrayInputStream;
import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.InvalidDataFormat;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.domain.DomainManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
    MultiplePackageInputStream.
*/
final class HttpPackageContentInputStream_4_3
    extends MultiplePackageInputStream
{
    private DataInputStream in= null;
    /**
     * Number of entries expected; it is fixed at construction and reported as the approximate
     * count.
     */
    private final int count;
    /**
     * Entries still to be read; nextPackage returns null once this reaches 0, whatever input
     * remains.
     */
    private int restRead;
    private long currentSize;
    private long currentModified;
    private final HttpManager manager;
    private final DomainManager domainManager;

    private long entrySize= 0L;
    private boolean end= false;
    private boolean invalidDataFormat= false;
    /**
     * Set by closeAll; the underlying stream itself is not closed by this class.
     */
    private boolean closed= false;

    private final FByteArrayInputStream fIn= new FByteArrayInputStream();

    /** Construct new MultiplePackageInputStream.
    */
    HttpPackageContentInputStream_4_3(HttpManager manager, DomainManager domainManager, int packageTypeID, 
        DataInputStream in, int count)
    {
        super(packageTypeID, null);
        this.manager= manager;
        this.in= in;
        this.domainManager= domainManager;
        this.restRead= count;
        this.count= count;
    }

    /** Returns null.
     */
    public Object[] getIdentities()
    {
        return null;
    }

    /** Returns next package location.
    */
    public synchronized PackageLocation nextPackage()
    throws IOException
    {
        // Skipped entries go round this loop again until a package with a Domain is found, the
        // count runs out or input ends.
        while (!end)
        {
            if (entrySize > 0)
            {
                closePackage();
            }
            // closeAll takes the same lock, so it waits for a running nextPackage to finish. The
            // following call then sees the flag and throws EOFException.
            if (closed)
            {
                throw new EOFException(ResourceUtils.getResourceString("eofException"));
            }
            // With count 3, after three entries, returned or skipped, further calls return null
            // without reading.
            if (restRead <= 0)
            {
                return null;
            }

            checkState();
            String line= null;
            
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
                    return null;
                }
            }
            catch (EOFException eof)
            {
                end= true;
                return null;
            }
            catch (IOException ex)
            {
                throw ex;
            }
            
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
            // The body is buffered with an int length, so a negative size or one above
            // Integer.MAX_VALUE marks the stream invalid.
            if (size < 0 || size > Integer.MAX_VALUE)
            {
                entrySize= 0L;
                invalidDataFormat= true;
                throw new InvalidDataFormat();
            }
            currentModified= modifiedTime;
            currentSize= (size == 0 ? -1 : size);
            int sep= name.lastIndexOf('/');
            Domain domain= null;
            if (sep != -1)
            {
                String hostName= name.substring(0, sep);
                name= name.substring(sep + 1);
                long hostID;
                try
                {
                    // Base 36 host id, so a prefix 1z gives 1*36+35 = 71. A bad prefix marks the
                    // stream invalid and throws FIOException carrying default and localized
                    // messages, with the parse error as cause.
                    hostID= Long.parseLong(hostName, 36);
                }
                catch (NumberFormatException ex)
                {
                    invalidDataFormat= true;
                    throw new FIOException(ResourceUtils.getDefaultResourceString("invalidDataFormat", 
                        new Object[] { ResourceUtils.getDefaultCauseString("invalidHostID", hostName) }), ex, 
                        ResourceUtils.getResourceString("invalidDataFormat",
                            new Object[] { ResourceUtils.getCauseString("invalidHostID", hostName) }));
                }
                domain= domainManager.findDomain(hostID);
            }
            // Read package contents into the buffer stream
            fIn.fillFrom(in, (int) size);
            entrySize= 0L;
    
            if (domain != null && sep != -1)
            {
                // The count drops only after the body has been fully buffered.
                restRead--;
                return new HttpPackageLocation(name, getPackageTypeID(), new Object[] {domain}, manager);
            }
            else
            {
                restRead--;
                // The skipped entry's buffer is released before looping.
                closePackage();
                continue;
            }
        }
        // Reached only when end was already set on entry, so nothing is read.
        return null;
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

    public synchronized void closeAll()
    {
        closed= true;
    }

    public synchronized boolean isClose()
    {
        return closed;
    }

    public synchronized void close()
    {
        closePackage();
    }

    /**
     * Reads work only on the buffered body of the current package.
     */
    public synchronized int read()
    {
        return fIn.read();
    }

    public synchronized int read(byte[] b)
    throws IOException
    {
        return fIn.read(b);
    }

    public synchronized int read(byte[] b, int off, int len)
    {
        return fIn.read(b, off, len);
    }

    public synchronized long skip(long n)
    {
        return fIn.skip(n);
    }

    public synchronized int available()
    {
        return fIn.available();
    }

    public void mark(int readlimit)
    {
    }
    
    public boolean markSupported()
    {
        return false;
    }

    public void reset()
    {
    }

    /** Returns last modified time for Package that is currently 
        read from MPI
    */
    public synchronized long getPackageLastModified()
    {
        return currentModified;
    }

    /** Returns package size for Package that is currently 
        read from MPI.
    */
    public synchronized long getPackageSize()
    {
        return currentSize;
    }

    /** Returns approximate how many packages this MPI contains.
    */
    public synchronized int getApproxPackagesCount()
    {
        return count;
    }

    /** Returns package contents byte stream.
    */
    public byte[] getPackageBytes()
    {
        return fIn.getBytes();
    }
}
