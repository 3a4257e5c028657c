/*
 * Builds a single-file cabinet in one pass. wrap first derives every size and offset from the file
 * length and name. It then writes the header, the one folder record and the one file record, and
 * finally copies the file in uncompressed blocks. All multi-byte values go out little-endian
 * through writeInt and writeShort. The stream is always closed at the end, so one CabWrapper
 * writes one cabinet.
 */
package com.telteno.fsa.product.msi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Writes one file into a Microsoft cabinet (.cab), the form in which a Windows Installer package
 * carries its files. The file is stored uncompressed, in one folder, in data blocks of 32 KB.
 */
public final class CabWrapper
{
    /** Size of the uncompressed data in one data block. */
    private static final int BLOCK_SIZE = 32768;

    /**
     * Fixed record sizes in bytes; the offsets computed in wrap are right only while these match
     * what is written below.
     */
    private static final int HEADER_SIZE = 36;
    private static final int FOLDER_SIZE = 8;
    private static final int FILE_ENTRY_SIZE = 16;
    private static final int BLOCK_HEADER_SIZE = 8;

    /** File attribute "archive". */
    private static final int ATTRIBUTE_ARCHIVE = 0x20;

    private final OutputStream out;

    /**
     * @param out the stream the cabinet is written to; {@link #wrap(File)} closes it
     */
    public CabWrapper(OutputStream out)
    {
        this.out = out;
    }

    /**
     * Writes the cabinet holding the given file under its own name, and closes the stream.
     *
     * @param file the file to put into the cabinet
     */
    public void wrap(File file) throws IOException
    {
        try {
            final long length = file.length();
            // The file record stores the length in four bytes, so a file longer than
            // Integer.MAX_VALUE is refused.
            if (length > Integer.MAX_VALUE) {
                throw new IOException("file too large for a cabinet: " + file);
            }
            // The name is stored NUL-terminated in ASCII; getBytes turns characters outside ASCII
            // into '?'.
            final byte[] name = (file.getName() + '\0').getBytes(StandardCharsets.US_ASCII);
            // Ceiling division: a 70000-byte file gives (70000 + 32767) / 32768 = 3 blocks, and an
            // empty file gives 0.
            final int blocks = (int) ((length + BLOCK_SIZE - 1) / BLOCK_SIZE);
            final int firstBlockOffset = HEADER_SIZE + FOLDER_SIZE + FILE_ENTRY_SIZE + name.length;
            // For a.txt of 70000 bytes, the name takes 6 bytes, the first block starts at 36 + 8 +
            // 16 + 6 = 66, and the total is 66 + 3 * 8 + 70000 = 70090.
            final long cabinetSize = firstBlockOffset + (long) blocks * BLOCK_HEADER_SIZE + length;

            // CFHEADER
            write(new byte[] {'M', 'S', 'C', 'F'});
            writeInt(0);                        // reserved
            writeInt((int) cabinetSize);
            writeInt(0);                        // reserved
            writeInt(HEADER_SIZE + FOLDER_SIZE); // offset of the first file entry
            writeInt(0);                        // reserved
            write(new byte[] {3, 1});           // format version 1.3
            writeShort(1);                      // folders
            writeShort(1);                      // files
            writeShort(0);                      // flags
            writeShort(0);                      // set ID
            writeShort(0);                      // number in set

            // CFFOLDER
            writeInt(firstBlockOffset);
            writeShort(blocks);
            writeShort(0);                      // no compression

            // CFFILE
            final Calendar time = Calendar.getInstance();
            time.setTimeInMillis(file.lastModified());
            writeInt((int) length);
            writeInt(0);                        // offset in the folder
            writeShort(0);                      // folder index
            // Packed date: the year offset starts at bit 9, the month (1 to 12) at bit 5, and the
            // day sits in the low five bits; Calendar counts months from 0, hence the +1.
            writeShort(((time.get(Calendar.YEAR) - 1980) << 9) | ((time.get(Calendar.MONTH) + 1) << 5)
                    | time.get(Calendar.DAY_OF_MONTH));
            // Packed time: the hour starts at bit 11 and the minute at bit 5, and the seconds are
            // halved into the low five bits, so an odd second rounds down.
            writeShort((time.get(Calendar.HOUR_OF_DAY) << 11) | (time.get(Calendar.MINUTE) << 5)
                    | (time.get(Calendar.SECOND) / 2));
            writeShort(ATTRIBUTE_ARCHIVE);
            write(name);

            // CFDATA blocks; a checksum of 0 means "not computed"
            final byte[] buffer = new byte[BLOCK_SIZE];
            final InputStream in = new FileInputStream(file);
            try {
                for (int i = 0; i < blocks; i++) {
                    // Every block is full except possibly the last: for 70000 bytes the sizes are
                    // 32768, 32768 and 70000 - 65536 = 4464.
                    final int size = (int) Math.min(BLOCK_SIZE, length - (long) i * BLOCK_SIZE);
                    // A short read would shift every later block, so the read loops until the
                    // block is full.
                    readFully(in, buffer, size);
                    writeInt(0);
                    writeShort(size);           // compressed size
                    writeShort(size);           // uncompressed size
                    out.write(buffer, 0, size);
                }
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    private static void readFully(InputStream in, byte[] buffer, int size) throws IOException
    {
        int read = 0;
        while (read < size) {
            final int n = in.read(buffer, read, size - read);
            // Reaching the end of the stream before the expected length means the file shrank
            // after its length was taken.
            if (n < 0) {
                throw new IOException("file changed while it was read");
            }
            read += n;
        }
    }

    private void write(byte[] bytes) throws IOException
    {
        out.write(bytes);
    }

    private void writeInt(int value) throws IOException
    {
        // Low half first: 0x00012345 goes out as the bytes 45 23 01 00.
        writeShort(value & 0xffff);
        writeShort(value >>> 16);
    }

    private void writeShort(int value) throws IOException
    {
        out.write(value & 0xff);
        // Only the low 16 bits are written; any higher bits are dropped.
        out.write((value >>> 8) & 0xff);
    }
}
