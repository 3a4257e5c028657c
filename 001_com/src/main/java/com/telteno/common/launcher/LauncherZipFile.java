/*
 * Opens a zip file only after checking its structure by hand. The end record is located by
 * scanning back from the file's end, its fields are checked against one another, and each central
 * directory header is walked for signature and bounds. A failed check throws a ZipException with a
 * localized message from LauncherUtil. Multi-byte fields are read little-endian through get16 and
 * get32.
 */
package com.telteno.common.launcher;

import com.telteno.commons.java.io.ClosingUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

final class LauncherZipFile extends ZipFile
{
    /**
     * Sizes, offsets and signatures of the zip end record (END...) and central directory header
     * (CEN...). INBUFSIZ is the chunk size of the backwards scan for the end record.
     */
    private static final int INBUFSIZ = 64;
    private static final int ENDHDR = 22;
    private static final int ENDCOM = 20;
    private static final int ENDOFF = 16;
    private static final int ENDSIZ = 12;
    private static final int ENDTOT = 10;
    private static final int CENHDR = 46;
    private static final int ENDSUB = 8;
    private static final long ENDSIG = 101010256l;
    private static final long CENSIG = 33639248l;
    private static final int CENNAM = 28;
    private static final int CENEXT = 30;
    private static final int CENCOM = 32;
    private static final int CENOFF = 42;
    private static final int CENSIZ = 20;

    /**
     * Every check throws rather than returning false, so a return of true means all checks passed.
     */
    private static boolean testZipFile (File file)
    throws IOException
    {
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile (file, "r");
            // findEND leaves the file positioned at the end record, which is what the next
            // readFully reads.
            long endpos = findEND (raf);
            byte endbuf[] = new byte[ENDHDR];
            raf.readFully(endbuf);
            if (get32(endbuf, 0) != ENDSIG)
            {
                throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidENDHeaderSignature"));
            }
            // The central directory must end exactly where the end record starts; offset 900 with
            // size 78 requires the end record at 978.
            long cenpos = get32(endbuf, ENDOFF);
            int cenlen = (int)get32(endbuf, ENDSIZ);
            if (cenpos + cenlen != endpos)
            {
                throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidENDHeaderFormat"));
            }
            // Each central header takes at least CENHDR bytes, so a count that cannot fit in
            // cenlen is rejected, and the end record's two entry-count fields must agree.
            int nent = get16(endbuf, ENDTOT);
            if (nent * CENHDR > cenlen)
            {
                throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidENDHeaderFormat"));
            }
            if (get16(endbuf, ENDSUB) != nent)
            {
                throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidENDHeaderFormat"));
            }
            raf.seek (cenpos);
            byte cenbuf[] = new byte[cenlen];
            raf.readFully (cenbuf);
            int entriesCount = 0;
            int off = 0;
            // Headers lie back to back: a fixed part, then the name, the extra data and the
            // comment. Each length is read from the header and checked against cenlen before off
            // moves past it.
            while (off < cenlen)
            {
                if (get32 (cenbuf, off) != CENSIG)
                {
                    throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidCENHeaderSignature"));
                }
                // The entry's recorded offset plus its size field must not reach into the central
                // directory.
                if (get32 (cenbuf, off + CENOFF) + get32 (cenbuf, off + CENSIZ) > cenpos)
                {
                    throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidCENEntrySize"));
                }
                int baseoff = off;
                off += CENHDR;
                int len = get16 (cenbuf, baseoff + CENNAM);
                if (len == 0 || off + len > cenlen)
                {
                    throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidCENEntryName"));
                }
                off += len;
                len = get16 (cenbuf, baseoff + CENEXT);
                if (len > 0)
                {
                    if (off + len > cenlen)
                    {
                        throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidCENEntryExtraData"));
                    }
                    byte[] b = new byte [len];
                    System.arraycopy (cenbuf, off, b, 0, len);
                    off += len;
                }
                len = get16 (cenbuf, baseoff + CENCOM);
                if (len > 0)
                {
                    if (off + len > cenlen)
                    {
                        throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidCENEntryComment"));
                    }
                    off += len;
                }
                entriesCount++;
            }
            // The number of headers walked must equal the count in the end record.
            if (entriesCount != nent)
            {
                throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "invalidCENHeaderFormat"));
            }
        }
        finally
        {
            ClosingUtils.closeQuietly (raf);
        }
        return true;
    }

    /**
     * Scans back over at most the last 65535 bytes of the file, in chunks of INBUFSIZ bytes.
     */
    private static long findEND (RandomAccessFile raf)
    throws IOException
    {
        long len = raf.length();
        raf.seek (len);
        long markpos = Math.max (0l, len - 65535l);
        byte buf[] = new byte[68];
        long pos = len;
        while (pos > markpos)
        {
            int n  = (int)Math.min (pos - markpos, INBUFSIZ);
            pos -= n;
            // Moves the first four bytes of the previous chunk to just after the new one, so a
            // signature that straddles a chunk boundary is still found; this is why buf holds 68
            // bytes.
            System.arraycopy (buf, 0, buf, n, 4);
            raf.seek (pos);
            raf.readFully (buf, 0, n);
            // A candidate counts only if a whole record fits and its comment length makes it end
            // exactly at the file's end. In a 1000-byte file with no comment, the first chunk
            // covers bytes 936 to 999, and the match at n = 42 gives endpos 978 because 978 + 22 +
            // 0 = 1000.
            while (--n >= 0)
            {
                if (get32 (buf, n) == ENDSIG)
                {
                    long endpos = pos + n;
                    if (len - endpos < ENDHDR)
                    {
                        continue;
                    }
                    raf.seek(endpos);
                    byte endbuf[] = new byte[ENDHDR];
                    raf.readFully (endbuf);
                    int comlen = get16 (endbuf, ENDCOM);
                    if (endpos + ENDHDR + comlen != len)
                    {
                        continue;
                    }
                    raf.seek (endpos);
                    return endpos;
                    
                }
            }
        }
        throw new ZipException (LauncherUtil.getResource (LauncherZipFile.class, "notJARFile"));
    }

    /**
     * Joins two little-endian 16-bit halves into an unsigned 32-bit value held in a long.
     */
    private static long get32 (byte b[], int off)
    {
        return (long)get16 (b, off) | (long)get16 (b, off + 2) << 16;
    }

    /**
     * Reads two bytes little-endian as an unsigned value; the bytes 0x34 and 0x12 give 0x1234.
     */
    private static int get16 (byte b[], int off)
    {
        return ((int)b[off] & 0xff) | (((int)b[off + 1] & 0xff) << 8);
    }

    LauncherZipFile (String name)
    throws ZipException, IOException
    {
        // testZipFile returns true or throws, so the superclass receives the name only after every
        // check has passed.
        super ((testZipFile (new File (name))) ? name : null);
    }
}
