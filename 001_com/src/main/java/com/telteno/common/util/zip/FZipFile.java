package com.telteno.common.util.zip;

import com.telteno.common.util.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * A <code>java.util.zip.ZipFile</code> that first checks the END header and
 * the central directory of the file and throws a <code>ZipException</code>
 * if they are malformed.
 */
public class FZipFile extends ZipFile {

     // Size of the chunks read while scanning backwards for the END header.

    private static final int INBUFSIZ = 64;

    private static final int ENDHDR = 22; // END header size
    private static final int ENDCOM = 20; // Offset of comment length
    private static final int ENDOFF = 16; // Offset of central directory
    private static final int ENDSIZ = 12; // Size of central directory
    private static final int ENDTOT = 10; // Offset of total entries
    private static final int CENHDR = 46; // Central directory header size
    private static final int ENDSUB =  8; // Offset of entries in central
                                          // directory

    private static final long ENDSIG = 101010256L; // "PK\005\006"
    private static final long CENSIG = 33639248L; // "PK\001\002"

    private static final int CENNAM = 28; // Offset of filename length
    private static final int CENEXT = 30; // Offset of extra field length
    private static final int CENCOM = 32; // Offset of comment length
    private static final int CENOFF = 42; // Offset of LOC header offset
    private static final int CENSIZ = 20; // Offset of compressed size

    /**
     * Returns true or throws; it never returns false. Runs before ZipFile opens the file, so a
     * malformed archive is rejected first.
     */
    private static boolean testZipFile(final File file) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            int entriesCount = 0;
            long endpos = findEND(raf), cenpos;
            byte[] endbuf = new byte[ENDHDR];
            // findEND leaves the file pointer at the END header, so this read needs no seek.
            raf.readFully(endbuf);
            if (get32(endbuf, 0) != ENDSIG) {
                throw new ZipException(ResourceUtils.getResourceString("invalidENDHeaderSignature"));
            }
            cenpos = get32(endbuf, ENDOFF);
            int cenlen = (int)get32(endbuf, ENDSIZ);
            // The central directory must end exactly where the END header starts.
            if (cenpos + cenlen != endpos) {

                  throw new ZipException(ResourceUtils.getResourceString("invalidENDHeaderFormat"));
            }
            int nent = get16(endbuf, ENDTOT);
            // Each central entry takes at least CENHDR bytes, so 3 entries need at least 138.
            if (nent * CENHDR > cenlen) {
                  throw new ZipException(ResourceUtils.getResourceString("invalidENDHeaderFormat"));
            }
            // The entries on this disk must equal the total, so split archives are rejected.
            if (get16(endbuf, ENDSUB) != nent) {

                 throw new ZipException(ResourceUtils.getResourceString("invalidENDHeaderFormat"));
            }

            raf.seek(cenpos);
            byte[] cenbuf = new byte[cenlen];
            raf.readFully(cenbuf);
            // Walks the central headers until cenlen is used up. Each step advances off by the
            // fixed header plus the name, extra and comment lengths.
            for (int off = 0, len; off < cenlen; entriesCount++) {
                if (get32(cenbuf, off) != CENSIG) {
                    throw new ZipException(ResourceUtils.getResourceString("invalidCENHeaderSignature"));
                }
                // An entry's local header offset plus its compressed size must not reach past the
                // start of the central directory.
                if (get32(cenbuf, off + CENOFF) + get32(cenbuf, off + CENSIZ) > cenpos) {
                    throw new ZipException(ResourceUtils.getResourceString("invalidCENEntrySize"));
                }
                final int baseoff = off;
                off += CENHDR;
                len = get16(cenbuf, baseoff + CENNAM);
                // Empty names are rejected, as are names that run past the directory.
                if (len == 0 || off + len > cenlen) {
                    throw new ZipException(ResourceUtils.getResourceString("invalidCENEntryName"));
                }
                off += len;
                len = get16(cenbuf, baseoff + CENEXT);
                if (len > 0) {
                    if (off + len > cenlen) {
                        throw new ZipException(ResourceUtils.getResourceString("invalidCENEntryExtraData"));
                    }
                    byte[] dummyArea = new byte[len];
                    System.arraycopy(cenbuf, off, dummyArea, 0, len);
                    off += len;
                }
                len = get16(cenbuf, baseoff + CENCOM);
                if (len > 0) {
                    if (off + len > cenlen) {
                        throw new ZipException(ResourceUtils.getResourceString("invalidCENEntryComment"));
                    }
                    off += len;
                }
            }
            // The walked count must match the END total, which catches both extra and missing
            // headers.
            if (entriesCount != nent) {
                throw new ZipException(ResourceUtils.getResourceString("invalidCENHeaderFormat")); }
        }finally {
            // Close errors are ignored so they cannot replace the result or an exception already
            // thrown.
            if (raf != null) try { raf.close(); } catch (final IOException ioe) { }
        }
        return true;
    }

    /**
     * Returns the END offset with the file pointer positioned there, or throws if no END is found
     * in the last 65535 bytes.
     */
    private static long findEND(final RandomAccessFile raf) throws IOException {
        // Scan backwards from the end of the file looking for the END
        // signature.

        // Only search back at most the maximum length of an END comment

        final long len = raf.length();
        long pos = len;
        raf.seek(len);
        // 65535 is the largest comment a 16-bit length can describe.
        final long markpos = Math.max(0L, len - 65535L);

        // Four spare bytes let get32 read at the last index of a full chunk without leaving the
        // array.
        final byte[] buf = new byte[INBUFSIZ + 4];

        while (pos > markpos) {
              final int n = Math.min((int) (pos - markpos), INBUFSIZ);
              pos -= n;
              System.arraycopy(buf, 0, buf, n, 4);
              raf.seek(pos);
              raf.readFully(buf, 0, n);

            for (int i = n; --i >= 0; ) {
                  if (get32(buf, i) != ENDSIG) {
                    continue;
                }
                  final long endpos = pos + i;

                  // A signature too close to the file end to hold a full END header is skipped.
                  if ((len - endpos) < ENDHDR) {
                        continue;
                  }

                  //Read the END and validate comment length.
                  raf.seek(endpos);
                  byte[] endbuf = new byte[ENDHDR];
                  raf.readFully(endbuf);

                  // The comment length must reach exactly to the end of the file. This skips
                  // signature bytes that appear inside a comment.
                  if ( (endpos + ENDHDR
                        + get16(endbuf, ENDCOM))
                        != len) {
                        continue;
                  }
                  else {
                        // Found END!
                        raf.seek(endpos);
                        pos = endpos;
                        return endpos;
                  }
              }
          }
        throw new ZipException(ResourceUtils.getResourceString("notJARFile"));
    }

    /**
     * Unsigned little-endian 32-bit value, returned as long so values above 2^31 stay positive.
     */
    private static long get32(final byte[] b, final int off) {
        return (get16(b, off) | ((long)get16(b, off+2) << 16));
    }

    /**
     * Unsigned little-endian 16-bit value: bytes 0x34, 0x12 give 0x1234.
     */
    private static int get16(final byte[] b, final int off) {
        return ((int) b[off] & 0xff) |
               (((int) b[off+1] & 0xff) << 8);
    }

    /**
     * Constructor. Tests the file and opens it for reading.
     * @param name The name of the file to which a ZipFile is opened for reading.
     * @throws ZipException if a ZIP format error has occurred
     * @throws IOException if an I/O error has occurred
     */
    public FZipFile(final String name) throws ZipException, IOException {
        // testZipFile only returns true or throws, so null is never passed. The check sits inside
        // the super call so it runs before the file is opened.
        super(testZipFile(new File(name)) ? name : null);
    }

    /**
     * Constructor. Tests the file and opens it for reading.
     * @param file The file to open for reading.
     * @throws ZipException if a ZIP format error has occurred
     * @throws IOException if an I/O error has occurred
     */
    public FZipFile(final File file) throws ZipException, IOException {
        super(testZipFile(file) ? file : null);
    }

    /**
     * Constructor. Tests the file and opens it in the given mode.
     * @param file The file to open for reading.
     * @param mode The mode in which the file is opened, as for <code>ZipFile</code>.
     * @throws ZipException if a ZIP format error has occurred
     * @throws IOException if an I/O error has occurred
     */
    public FZipFile(final File file, final int mode) throws ZipException, IOException {
        super(testZipFile(file) ? file : null, mode);
    }
}
