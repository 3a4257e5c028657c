/*
 * Static file-system helpers for deleting, renaming, copying and creating files and directory
 * trees, plus stream copying and file-name character checks. Directory operations recurse through
 * themselves, and each file copy, whether from copyFile, copyDir or rename, ends in copyStream
 * over a caller-supplied or size-derived buffer. Failures are raised as FIOException built from
 * two Resources texts under the same key: getDefaultString supplies the message and get supplies
 * the localized message. One table of reserved characters drives both the replacement of
 * characters in names and the explanation added to write failures.
 */
package com.telteno.shaded.common.io;

import com.telteno.shaded.common.util.Pattern;
import com.telteno.shaded.common.util.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * This class provides static functions for i/o operations.
 */
public final class IOUtils {
    
    /**
     * Characters rejected in file names; replaceUnacceptableChars, isCharAcceptable and the
     * invalid-chars explanations all read this table.
     */
    private static final char[] unacceptableCharsArray =
        new char[] {'\\','/',':','*','?','"','<','>','|','\"'};
    
    /**
     * Upper bound for per-file copy buffers and the buffer size copyDir allocates; getBufferLength
     * never returns more than this.
     */
    private static final int DEFAULT_BUFFER_SIZE = 65536;
    
    public static boolean exists(String pathname) {
        return (new File(pathname)).exists();
    }
    
    public static boolean isDirectory(String pathname) {
        return (new File(pathname)).isDirectory();
    }
    
    public static boolean isDirectory(File file) {
        return file.isDirectory();
    }
    
    public static void deleteFile(String pathname) throws IOException {
        deleteFile(new File(pathname));
    }
    
    /**
     * A missing file is not an error; only an existing file that File.delete refuses to remove
     * raises FIOException.
     */
    public static void deleteFile(File file) throws IOException {
        if ((file.exists()) && (!file.delete()))
            throw new FIOException(
                    Resources.getDefaultString("cannotDelete", file.getAbsolutePath()),
                    Resources.get("cannotDelete", file.getAbsolutePath()));
    }
    
    /**
     * A plain File.renameTo is tried first, and the fallbacks run only when it returns false. A
     * directory is then moved entry by entry into a created target; a plain file is copied and
     * then deleted when tryToCopy is set, and otherwise FIOException is thrown.
     */
    public static void rename(File fromFile, File toFile, boolean tryToCopy) throws IOException {
        if (!fromFile.renameTo(toFile))
            if (fromFile.isDirectory()) {
                mkdirs(toFile);
                String fromFileName = fromFile.getPath();
                // With a trailing separator, each child path can be built by plain concatenation;
                // for example, dir plus a.txt gives dir/a.txt where the separator is a slash.
                if (!fromFileName.endsWith(File.separator)) {
                    fromFileName += File.separatorChar;
                }
                String toFileName = toFile.getPath();
                if (!toFileName.endsWith(File.separator)) {
                    toFileName += File.separatorChar;
                }
                
                // The list is null when the directory cannot be read; then nothing is moved, but
                // the delete below is still attempted.
                String[] fileList = fromFile.list();
                if (fileList != null) {
                    int i = fileList.length;
                    while (--i >= 0) {
                        // Each child goes through the full rename logic, so nested directories
                        // recurse and tryToCopy applies to files at every depth.
                        rename(new File(fromFileName + fileList[i]),
                                new File(toFileName + fileList[i]),
                                tryToCopy);
                    }
                }
                // File.delete removes only an empty directory, so the source disappears only once
                // every child has moved out; the result is not checked.
                fromFile.delete();
            } else if (tryToCopy) {
                try {
                    copyFile(fromFile, toFile);
                    // The source is removed only after the copy finishes without an exception.
                    deleteFile(fromFile);
                } catch (IOException ioe) {
                    // Copy and delete failures are wrapped alike, and the original exception is
                    // kept as the cause.
                    throw new FIOException(
                            Resources.getDefaultString("cannotRenameFile", fromFile.getAbsolutePath(), toFile.getAbsolutePath()),
                            ioe,
                            Resources.get("cannotRenameFile", fromFile.getAbsolutePath(), toFile.getAbsolutePath()));
                }
            } else {
                throw new FIOException(
                        Resources.getDefaultString("cannotRename", fromFile.getAbsolutePath(), toFile.getAbsolutePath()),
                        Resources.get("cannotRename", fromFile.getAbsolutePath(), toFile.getAbsolutePath()));
            }
    }
    
    public static void rename(String fromFilePath,
            String toFilePath,
            boolean tryToCopy) throws IOException {
        rename(new File(fromFilePath), new File(toFilePath), tryToCopy);
    }
    
    public static void deleteDir(String pathName) throws IOException {
        // This also works on a plain file: list() then returns null, so only the final deleteFile
        // runs.
        deleteDir(new File(pathName));
    }
    
    /** Delete all contents of directory and directory itself */
    public static void deleteDir(File dir) throws IOException {
        // Get a list of all the files and dirs in the specified dir

        String filelist[] = dir.list();

        // Delete all files and sub-dirs (using recursion for sub-dirs)
	if (filelist != null && filelist.length != 0) {
            // One buffer holds the parent path plus a separator. Each child name is appended after
            // resetting the length to origBufLength, so the prefix is not rebuilt for each entry.
            StringBuffer buf = new StringBuffer(dir.getPath());
            buf.append(File.separatorChar);
            int origBufLength = buf.length();

            int i = filelist.length;
            while (--i >= 0) {
		buf.setLength(origBufLength);
		buf.append(filelist[i]);

                File delFile = new File(buf.toString());
                // Symbolic links to directories are not followed: the link itself goes through
                // deleteFile, so the contents of its target survive.
                if (delFile.isDirectory() && !Files.isSymbolicLink(delFile.toPath())) {
                    deleteDir(delFile);
                } else {
                    deleteFile(delFile);
                }
            }
	}

        // Now delete the directory itself
        deleteFile(dir);
    }
    
    /**
     * Allocates one 65536-byte buffer that every file in the tree shares.
     */
    public static void copyDir(String from, String to) throws IOException {
        copyDir(from, to, new byte [DEFAULT_BUFFER_SIZE]);
    }
    
    public static void copyDir(String from, String to, byte[] buffer)
    throws IOException {
        copyDir(new File(from), new File(to), buffer);
    }
    
    private static void copyDir(File from, File to, byte[] buffer)
    throws IOException {
        // An existing target directory is reused, so files already in it stay unless a same-named
        // source overwrites them.
        if (!to.exists() && !to.mkdirs()) {
            throw new FIOException(
                    Resources.getDefaultString("cannotCreateDir", to.getAbsolutePath()),
                    Resources.get("cannotCreateDir", to.getAbsolutePath()));
        }
        // The list is null when from is not a readable directory; the target directory has still
        // been created by then.
        File[] files = from.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    // The same buffer is passed down the whole tree, so a copyDir call allocates
                    // no further buffers.
                    copyDir(file, new File(to, file.getName()), buffer);
                } else {
                    copyFile(file, new File(to, file.getName()), buffer);
                }
            }
        }
    }
    
    public static void copyFile(File from, File to) throws IOException {
        // The buffer is sized from the source length; for example, a 2000-byte file gets a
        // 2000-byte buffer.
        copyFile(from, to, getBufferLength(from));
    }
    
    public static void copyFile(File from, File to, int bufLength) throws IOException {
        copyFile(from, to, new byte[bufLength]);
    }
    
    public static void copyFile(String fromPathName, String toPathName)
    throws IOException {
        File from = new File(fromPathName);
        // As in copyFile(File, File), the buffer is sized from the source file.
        copyFile(from, new File(toPathName), new byte[getBufferLength(from)]);
    }
    
    /** Copy contents from <code>from</code> file to <code>to</code> file. */
    public static void copyFile(File from, File to, byte[] buffer) throws IOException {
        
        // When source and target name the same absolute path, ignoring case, the method returns
        // without copying, because opening the target for output would first truncate the source.
        if (from.getAbsolutePath().equalsIgnoreCase(to.getAbsolutePath()))
            return;
        
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(from);
            // FileOutputStream truncates an existing target, so the copy replaces its content
            // rather than appending to it.
            os = new FileOutputStream(to);
            
            copyStream(is, os, buffer);
            // Closing here lets a failure to close the output propagate to the caller. The finally
            // block closes again, which is harmless on closed streams, and it also covers the case
            // where an earlier step threw; it swallows its own errors.
            is.close();
            os.close();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
    
    /**
     * Reads bytes from <code>is</code> and writes them to <code>os</code>.
     *
     * @param is the input stream to read from
     * @param os the output stream to write to
     * @param bufSize the size of the buffer used for copying
     */
    public static void copyStream(InputStream is, OutputStream os, int bufSize) throws IOException {
        // Allocates a new buffer of bufSize bytes on each call; the byte[] overload lets a caller
        // reuse one.
        copyStream(is, os, new byte[bufSize]);
    }
    
    /**
     * Reads bytes from <code>is</code> and writes them to <code>os</code>.
     *
     * @param is the input stream to read from
     * @param os the output stream to write to
     * @param buffer the buffer for IO operations
     */
    public static void copyStream(InputStream is, OutputStream os, byte[] buffer) throws IOException {
        // Runs the same loop with no progress listener.
        copyStream(is, os, buffer, null);
    }
    
    /**
     * Reads bytes from <code>in</code> and writes them to <code>out</code>.
     *
     * @param in the input stream to read from
     * @param out the output stream to write to
     * @param buffer the buffer for IO operations
     * @param pls optional listener notified of the total bytes copied so far
     */
    public static void copyStream(final InputStream in, final OutputStream out, final byte[] buffer, 
            final ProgressLoadingStreamListener pls) throws IOException {
        int b;
        int bytes_copy = 0;
        
        // Loops until read returns -1; a read of zero bytes writes nothing and the loop goes on.
        while ((b = in.read(buffer)) != -1) {
            out.write(buffer, 0, b);
            bytes_copy += b;
            if(pls != null){
                // The listener receives the running total, not the chunk size; for example, chunks
                // of 4096 and 1000 bytes give calls with 4096 and then 5096.
                pls.uploaded(bytes_copy);
            }
        }
    }
    
    /**
     * Copy bytes from input stream <code>in</code> to <code>buff</code> array.
     */
    public static void copyStream(InputStream in, byte[] buff) throws IOException {
        // Reads until the array is full or the stream ends. If the stream ends early, the tail of
        // buff keeps its previous contents, and the number of bytes read is not reported.
        int offset = 0;
        int length = buff.length;
        int n;
        while (offset < length && (n = in.read(buff, offset, length - offset)) != -1) {
            offset += n;
        }
    }
    
    /** Returns appropriate buffer length for file */
    public static int getBufferLength(String filePath) {
        return getBufferLength(new File(filePath));
    }
    
    /** Returns appropriate buffer length for file */
    public static int getBufferLength(File file) {
        // File.length is 0 for a missing file as well as an empty one, so both get 512. Otherwise
        // a 1000-byte file gets 1000, and a 200000-byte file gets 65536.
        long len = file.length();
        if (len > 0) {
            return (len < DEFAULT_BUFFER_SIZE)
                    ? (int)len
                    : DEFAULT_BUFFER_SIZE;
        } else {
            return 512;
        }
    }
    
    public static void mkdirs(String path) throws IOException {
        mkdirs(new File(path));
    }
    
    public static void mkdirs(File dirFile) throws IOException {
        String dirName = dirFile.getPath();
        // One trailing separator is cut off before the existence check and mkdirs.
        if (dirName.endsWith(File.separator)) {
            dirFile = new File(dirName.substring(0, dirName.length() - File.separator.length()));
        }
        
        // An existing path passes even when it is a plain file; mkDir is the variant that rejects
        // that case.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            throw new FIOException(
                    Resources.getDefaultString("cannotCreateDir", dirFile.getAbsolutePath()),
                    Resources.get("cannotCreateDir", dirFile.getAbsolutePath()));
        }
    }
    
    public static void deleteFilesAllSubdirs(String dir, 
            String pattern,
            boolean recurse) throws IOException {
        // A trailing separator is removed first; an empty dir string makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        if (dir.charAt(dir.length() - 1) == File.separatorChar) {
            dir = dir.substring(0, dir.length() - 1);
        }
        deleteFilesAllSubdirs(new File(dir),
                pattern, recurse);
    }
    
    public static void deleteFilesAllSubdirs(File contents, 
            String pattern,
            boolean recurse) throws IOException {
        String[] flist = contents.list();
	if (flist != null && flist.length != 0) {
            for (int i=0; i<flist.length; i++) {
                File delFile = new File(contents.getPath() +
                        File.separatorChar +
                        flist[i]);
                // Only plain files are tested and deleted; directories are kept, and they are
                // entered only when recurse is true.
                if (delFile.isDirectory()) {
                    if (recurse) {
                        deleteFilesAllSubdirs(delFile, pattern, recurse);
                    }
                } else {
                    // The entry name is passed first and the pattern second.
                    if (Pattern.matches(flist[i], pattern)) {
                        deleteFile(delFile);
                    }
                }
            }
	}
    }
    
    public static boolean filesEquals(File f1, File f2) {
        boolean exist1 = f1.exists();
        boolean exist2 = f2.exists();
        // One existing and one missing file differ. Two missing files go on to the streams below,
        // where FileNotFoundException makes the result false.
        if (exist1 && !exist2) {
            return false;
        }
        if (!exist1 && exist2) {
            return false;
        }
        
        long sz1 = f1.length();
        long sz2 = f2.length();
        
        // Files of different lengths are judged unequal without reading any content.
        if (sz1 != sz2) {
            return false;
        }
        
        InputStream is1 = null;
        InputStream is2 = null;
        try {
            is1 = new FileInputStream(f1);
            is2 = new FileInputStream(f2);
            
            int ch1;
            // Compares byte by byte until both streams return -1 together; the first differing
            // byte returns false at once.
            do {
                ch1 = is1.read();
                int ch2 = is2.read();
                if (ch1 != ch2) {
                    return false;
                }
            } while (ch1 != -1);
            
            return true;
        } catch (IOException ioe) {
            // Any failure to open or read is reported as not equal rather than thrown.
            return false;
        } finally {
            if (is1 != null) {
                try {
                    is1.close();
                } catch (IOException ioe) {
                }
            }
            
            if (is2 != null) {
                try {
                    is2.close();
                } catch (IOException ioe) {
                }
            }
        }
    }
    
    /**
     * Each reserved char is replaced in turn; for example, a:b?c with '_' becomes a_b_c.
     */
    public static String replaceUnacceptableChars(String filename,
            char replacement) {
        for (int i = unacceptableCharsArray.length; --i >= 0;) {
            filename = filename.replace(unacceptableCharsArray[i], replacement);
        }
        return filename;
    }
    
    public static boolean isCharAcceptable(char ch) {
        for (int i = unacceptableCharsArray.length; --i >= 0;) {
            if (ch == unacceptableCharsArray[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Function checks that file name and path does not contain non-ASCII or 
     * unnacceptable charaters
     * @param file the file to check
     * @return boolean
     */
    public static boolean containsNonASCIIorUnnacceptableChars(File file) {
        // Checks the file's own name first, then the name of every ancestor up to the root.
        File s = file.getParentFile();
        if (containsNonASCIIorUnnacceptableChars(file.getName())) {
            return true;
        }
        while (s != null) {
            String str = s.getName();
            if (containsNonASCIIorUnnacceptableChars(str)) {
                return true;
            }
            s = s.getParentFile();
        }
        return false;
    }

    /**
     * Function checks that file name does not contain non-ASCII or 
     * unnacceptable charaters
     * @param fileName the name to check
     * @return boolean
     */
    public static boolean containsNonASCIIorUnnacceptableChars(String fileName) {
        if(fileName != null){
            for(int i = 0; i < fileName.length(); i++) {
                char character = fileName.charAt(i);
                // A char fails if it is in the reserved table or its code is above 128; a null
                // name counts as clean.
                if(!isCharAcceptable(character) || character > 128){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check that specified file can be opened for writing
     * @param file the file to check
     * @throws com.telteno.shaded.common.io.FIOException if file cannot be used for writing
     * @return boolean
     */
    public static boolean checkFileIsWritable(File file) throws IOException {
        // Either returns true or throws; it never returns false.
        try {
            boolean existed = file.exists();
            FileOutputStream fos = null;
            try {
                // Opening in append mode tests writability without truncating an existing file.
                fos = new FileOutputStream(file.getAbsolutePath(), true);
                fos.close();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            // A file that only this probe created is removed again, so the check leaves no new
            // empty file behind.
            if (!existed) {
                file.delete();
            }
            return true;
        } catch (IOException ex) {
            // If the path has reserved or non-ASCII characters, the message adds the invalidChars
            // explanation; both branches keep ex as the cause.
            if (containsNonASCIIorUnnacceptableChars(
                    file.getAbsoluteFile())) {
                throw new FIOException(
                        Resources.getDefaultString("cannotWriteFile",
                        file.getAbsolutePath(),
                        Resources.getDefaultString("invalidChars", ex)), ex,
                        Resources.get("cannotWriteFile",
                        file.getAbsolutePath(),
                        Resources.get("invalidChars", ex)));
            } else {
                throw new FIOException(
                        Resources.getDefaultString("cannotWriteFile",
                        file.getAbsolutePath(),
                        ex), ex, Resources.get("cannotWriteFile",
                        file.getAbsolutePath(), ex));
            }
        }
    }
    
    /**
     * Create directory if it does not exist; fails if a non-directory file
     * with the same name exists.
     */
    public static void mkDir(String path) throws IOException {
        // mkdirs also creates any missing parent directories.
        File f = new File(path);
        // not exist - create new
        if (!f.exists() && !f.mkdirs()) {
            // Both cases throw; the message differs only by whether the path has reserved or
            // non-ASCII characters.
            if (containsNonASCIIorUnnacceptableChars(f.getAbsoluteFile())) {
                throw new FIOException(
                        Resources.getDefaultString("cannotCreateDirectory",
                        f.getAbsolutePath(),
                        Resources.getDefaultString("invalidChars", "")),
                        Resources.get("cannotCreateDirectory", f.getAbsolutePath(),
                        Resources.get("invalidChars", "")));
            } else {
                throw new FIOException(
                        Resources.getDefaultString("cannotCreateFolder", f.getAbsolutePath()),
                        Resources.get("cannotCreateFolder", f.getAbsolutePath()));
            }
        }
        // exists and not a directory - fail
        if (!f.isDirectory()) {
            // Reached when the path already exists as a plain file; such a path fails with
            // fileAlreadyExists.
            throw new FIOException(
                    Resources.getDefaultString("cannotCreateDirectory",
                    f.getAbsolutePath(),
                    Resources.getDefaultString("fileAlreadyExists")),
                    Resources.get("cannotCreateDirectory",
                    f.getAbsolutePath(),
                    Resources.get("fileAlreadyExists")));
        }
    }
}
