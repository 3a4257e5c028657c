/*
 * Reads a listing stream in which each entry is a header line with a quoted name, a size and a
 * modification time, followed directly by that many body bytes. The body is read straight from the
 * underlying stream, not buffered. entrySize counts the bytes still unread, the read and skip
 * methods never go past it, and closePackage drains whatever is left so the next nextPackage finds
 * a header. In recursive mode the path in each name is split off and appended to the stream's
 * identities. A normal end of input closes the underlying stream.
 */
package com.telteno.fsa.comm.http;

import com.telteno.fsa.comm.InvalidDataFormat;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
    MultiplePackageInputStream.
*/
class HttpMultiplePackageInputStream
    extends MultiplePackageInputStream
{
    private DataInputStream in;
    private HttpManager manager;
    /**
     * Bytes of the current entry's body not yet consumed; read, skip and closePackage decrement
     * it.
     */
    private long entrySize= 0L;
    private boolean invalidDataFormat= false;
    private boolean end= false;
    /**
     * When true, the path parts of each name become extra identities of the returned location.
     */
    private boolean recursive= false;
    private long currentModified= -1;
    private long currentSize= -1;

    /** Construct new MultiplePackageInputStream.
    */
    HttpMultiplePackageInputStream(InputStream in, int packageTypeID, Object[] identities, HttpManager manager, 
        boolean recursive)
    {
        super(packageTypeID, identities);
        this.manager= manager;
        this.in= new DataInputStream(in);
        this.recursive= recursive;
    }

    /** Returns next package location.
    */
    public PackageLocation nextPackage()
    throws IOException
    {
        if (end)
        {
            return null;
        }
        // Drains the unread rest of the previous body, so the stream is positioned at the next
        // header.
        if (entrySize > 0)
        {
            closePackage();
        }
        checkState();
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
                // Only this normal end, where readLine returns null, closes the underlying stream;
                // the EOFException path leaves it open.
                closeAll();
                return null;
            }
        }
        catch (EOFException eof)
        {
            end= true;
            return null;
        }
        // Traced: for "dir/a.txt",40,1234 the last quote is at index 10, so the name is dir/a.txt.
        // The text after the quote and one separator is 40,1234, which gives size 40 and time
        // 1234.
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
        // A time of 0 and a size of 0 are both reported as -1 by the getters.
        currentModified= modifiedTime;
        currentSize= (size == 0 ? -1 : size);
        if (recursive)
        {
            Object[] ids= null;
            try
            {
                List<String> vector= new ArrayList<String>();
                StringTokenizer tok;

                // Paths use '/' when the name contains one, otherwise a backslash. StringTokenizer
                // drops empty tokens, so a//b yields a and b.
                char delimiter= '\\';
                if (name.lastIndexOf('/') != -1)
                {
                    delimiter= '/';
                }
                tok= new StringTokenizer(name, new String(new char[] {delimiter}));
                int account= tok.countTokens();
                for (int i= 0; i < account; i++)
                {
                    vector.add(tok.nextToken());
                }
                // A trailing delimiter or an empty name adds an empty last element, making the
                // final name empty: a/b/ gives parts a, b and an empty string.
                if (name.length() == 0)
                {
                    vector.add("");
                }
                else if (name.charAt(name.length() - 1) == delimiter)
                {
                    vector.add("");
                }

                // All parts but the last are appended after the existing identities. For example,
                // identities [X] and a/b/c.txt give [X, a, b] with name c.txt.
                if (getIdentities() != null)
                {
                    Object[] ident= getIdentities();
                    ids= new Object[ident.length + vector.size() - 1];
                    int i, k;
                    for (i= 0; i < ident.length; i++)
                    {
                        ids[i]= ident[i];
                    }
                    k= 0;
                    for (; i < ident.length + vector.size() - 1; i++)
                    {
                        ids[i]= vector.get(k);
                        k++;
                    }
                }
                else if (vector.size() > 1)
                {
                    // Without base identities, ids holds just the leading parts; a single part
                    // leaves ids null.
                    ids= new Object[vector.size() - 1];
                    int k;
                    k= 0;
                    for (int i= 0; i < vector.size() - 1; i++)
                    {
                        ids[i]= vector.get(k);
                        k++;
                    }
                }
                name= vector.get(vector.size() - 1);
            }
            catch (NoSuchElementException ex)
            {
                invalidDataFormat= true;
                throw new InvalidDataFormat();
            }
            return new HttpPackageLocation(name, getPackageTypeID(), ids, manager);
        }
        else
        {
            // Non-recursive mode keeps the full name, separators included, with the stream's own
            // identities.
            return new HttpPackageLocation(name, getPackageTypeID(), getIdentities(), manager);
        }
    }

    private void checkState()
    throws IOException
    {
        if (invalidDataFormat) throw new InvalidDataFormat();
    }

    /**
     * Reads and discards the remaining body in chunks of at most 100 bytes. For example, 250 bytes
     * left are consumed as 100, 100 and 50 when each read is full. If input ends first, the loop
     * stops and entrySize is still cleared.
     */
    private void closePackage()
    throws IOException
    {
        if (entrySize > 0)
        {
            byte[] buffer= new byte[100];
            int bytesRead;
            while ((bytesRead= in.read(buffer, 0, 
                ((int) entrySize > 100 ? 100 : (int) entrySize))) != -1)
            {
                entrySize-= bytesRead;
                if (entrySize == 0)
                {
                    entrySize= 0;
                    return;
                }
            }
        }
        entrySize= 0;
    }

    /**
     * Closes the underlying stream, whereas close only finishes the current entry.
     */
    public void closeAll()
    throws IOException
    {
        if (in != null)
        {
            in.close();
        }
    }

    public void close()
    throws IOException
    {
        closePackage();
    }

    /**
     * Returns -1 once the current body is used up, even if more input follows, so the next header
     * is never handed out as data.
     */
    public int read()
    throws IOException
    {
        checkState();
        int ret= -1;
        if (entrySize > 0)
        {
            ret= in.read();
            entrySize-= 1;
        }
        return ret;
    }

    public int read(byte[] b)
    throws IOException
    {
        checkState();
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len)
    throws IOException
    {
        checkState();
        int ret= -1;
        if (entrySize > 0)
        {
            // The request is capped at the bytes left in the entry.
            if (entrySize < len)
            {
                ret= in.read(b, off, (int) entrySize);
            }
            else
            {
                ret= in.read(b, off, len);
            }
            entrySize-= ret;
        }
        return ret;
    }

    /**
     * Skipping is likewise capped at the remaining entry bytes.
     */
    public long skip(long n)
    throws IOException
    {
        checkState();
        long ret;
        if (entrySize < n)
        {
            ret= in.skip(entrySize);
        }
        else
        {
            ret= in.skip(n);
        }
        entrySize-= ret;
        return ret;
    }

    /**
     * Returns 0 once the body is consumed; otherwise it returns the underlying stream's estimate.
     */
    public int available()
    throws IOException
    {
        checkState();
        if (entrySize > 0)
        {
            return in.available();
        }
        else
        {
            return 0;
        }
    }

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
        This implementations returns always -1.
    */
    public int getApproxPackagesCount()
    {
        return -1;
    }

    /** Returns package contents byte stream. This implementations
        returns always null.
    */
    public byte[] getPackageBytes()
    {
        return null;
    }
}
