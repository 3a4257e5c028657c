/*
 * Reads and writes the whole content of Commons VFS file objects as strings, byte arrays or
 * streams, and copies a file object to local disk. The string methods convert with the given
 * encoding and pass bytes to the byte-array methods. Each writer opens the file's content output
 * stream, writes, closes it explicitly, and closes it again quietly in a finally block.
 */
package com.telteno.commons.java.vfs;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileUtil;
import org.apache.commons.vfs.Selectors;

public final class FileObjectUtils {

    public static String readFileToString(final FileObject fileObject, final String encoding) throws IOException {
        final ByteArray bytes = readFileToByteArray(fileObject);
        // Only the first getSize() bytes are decoded, because the backing array of a ByteArray may
        // be longer than its content.
        return new String(bytes.getBytes(), 0, bytes.getSize(), encoding);
    }

    public static ByteArray readFileToByteArray(final FileObject fileObject) throws IOException {
        return new ByteArray(FileUtil.getContent(fileObject));
    }

    public static void writeStringToFile(final FileObject fileObject, final String content, final String encoding) throws IOException {
        writeByteArrayToFile(fileObject, content.getBytes(encoding));
    }

    public static void writeByteArrayToFile(final FileObject fileObject, final byte[] content) throws IOException {
        writeByteArrayToFile(fileObject, new ByteArray(content));
    }

    public static void writeByteArrayToFile(final FileObject fileObject, final ByteArray content) throws IOException {
        OutputStream out = null;
        try {
            out = fileObject.getContent().getOutputStream();
            out.write(content.getBytes(), 0, content.getSize());
            // The explicit close lets a failed flush or close throw to the caller; the quiet close
            // in finally matters only when the write threw first.
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    public static void writeStreamToFile(final FileObject fileObject, final InputStream in) throws IOException {
        OutputStream out = null;
        try {
            out = fileObject.getContent().getOutputStream();
            IOUtils.copyStream(in, out, 8192);
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    // Copies the file into the local file system and returns the local copy.
    public static File toFile(final FileObject fileObject) throws FileSystemException {
        // SELECT_SELF limits replication to this file alone, not to any children.
        return fileObject.getFileSystem().replicateFile(fileObject, Selectors.SELECT_SELF);
    }

    private FileObjectUtils() {
    }

}
