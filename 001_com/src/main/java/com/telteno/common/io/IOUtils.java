package com.telteno.common.io;

import com.telteno.common.util.Converter;
import com.telteno.common.util.Pattern;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

/**
 * Input and output helper functions.
 */
public final class IOUtils
{
    /**
     * Default size of buffer used to read and write bytes from and to files.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;
    
    /**
     * List of the characters not allowed in file names or in files'
     * path's in Windows.
     */
    private static final char [] UNACCEPTABLE_CHARS = new char []{
        '\\', '/', ':', '*', '?', '\"', '<', '>', '|'
        };
    
    /**
     * String to File converter.
     */
    public static final Converter<String, File> PATH_TO_FILE_CONVERTER =
        new PathToFileConverter();
    
    /**
     * File path to File object converter.
     */
    private static final class PathToFileConverter 
    implements Converter<String, File>
    {
        /**
         * Creates the File object without touching the file system, so the path does not need to
         * exist.
         */
        public File convert(String path)
        {
            return new File(path);
        }
    }

    /**
     * Checks to see if a file or directory exists.
     * @param path Path to the file or directory to check.
     * @return True if the file or directory exists, false otherwise.
     */
    public static boolean exists(String path)
    {
        return new File(path).exists();
    }
    
    /**
     * Checks to see if a directory exists at the specified path.
     * @param path Path to the directory to check.
     * @return True if a directory exists at the specified path, false
     * otherwise.
     */
    public static boolean isDirectory(String path)
    {
        return new File(path).isDirectory();
    }
    
    /**
     * Checks to see if the given file is an existing directory.
     * @param file File to check.
     * @return True if the file is an existing directory, false
     * otherwise.
     */
    public static boolean isDirectory(File file)
    {
        return file.isDirectory();
    }

    /**
     * Deletes single file at the specified path.
     * If file did not exist, does not throw an exception.
     * @param path Path of the file to delete.
     * @throws IOException If the file exists but could not be deleted.
     * @see com.telteno.common.io.FIOException
     */
    public static void deleteFile(String path) throws IOException
    {
        deleteFile(new File(path));
    }

    /**
     * Deletes the specified file.
     * If file did not exist, does not throw an exception.
     * @param file File to delete.
     * @throws IOException If the file exists but could not be deleted.
     * @see com.telteno.common.io.FIOException
     */
    public static void deleteFile(File file) throws IOException
    {
        // Checking existence first makes a missing file a silent no-op. The only failure reported
        // is delete() returning false for a file that exists.
        if (file.exists())
        {
            if (!file.delete())
            {
                throw new FIOException(
                        ResourceUtils.getDefaultResourceString(
                           "cannotDelete", file.getAbsolutePath()),
                        ResourceUtils.getResourceString("cannotDelete",
                                file.getAbsolutePath()));
            }
        }
    }

    /**
     * Moves or renames or moves and renames a file or a directory.
     * Tries to move or rename with {@link java.io.File#renameTo(File)}
     * call first.
     * If that fails, and {@code tryToCopy == true}, tries to move the file
     * with copying it then deleting the source, or tries to move the 
     * directory by copying and removing its' contents.
     * If renameTo fails and {@code tryToCopy == false}, throws a 
     * {@link IOException}.
     * @param source Source file or path to move or rename.
     * @param dest Destination file path where the source file or directory
     * will be located.
     * @param tryToCopy If {@code true} and the source file or folder cannot
     * be moved with a simple rename attempt, will try and create a copy
     * of the file or folder. If {@code false} and the source file or folder
     * cannot be moved simply by renaming, an IOException will be thrown.
     * @throws IOException Thrown if source file or directory could not be
     * renamed and {@code tryToCopy == false} or there were firure copying 
     * the source file to the destination.
     */
    public static void rename(File source, File dest, boolean tryToCopy)
    throws IOException
    {
        // Try the simplest way first - rename.
        // If it worked, nothing more needs to be done.
        if (!source.renameTo(dest))
        {
            // Rename did not work.
            // Try either to move a directory tree and it's contents
            // or a single file with copying.
            if (source.isDirectory())
            {
                // Directory fallback: create the destination tree, then move each child one by
                // one. Each child again tries renameTo before copying. This branch runs whatever
                // tryToCopy is; the flag only takes effect for the files inside.
                mkdirs(dest); 
                String sourcePath = source.getPath();
                // A trailing separator lets child names be appended directly. For example,
                // "/data/src" becomes "/data/src/", and child "a.txt" then gives
                // "/data/src/a.txt".
                if (!sourcePath.endsWith(File.separator))
                {
                    sourcePath += File.separatorChar;
                }
                String destPath = dest.getPath();
                if (!destPath.endsWith(File.separator))
                {
                    destPath += File.separatorChar;
                }
                // list() returns null when the directory cannot be read; then no children are
                // moved.
                String [] fileList = source.list();
                if (fileList != null)
                {
                    for (int i = fileList.length - 1; i >= 0; i--)
                    {
                        rename(new File(sourcePath + fileList[i]),
                            new File(destPath + fileList[i]),
                            tryToCopy);
                    }
                }
                 // Only an empty directory can be deleted, so this succeeds only once every child
                 // has been moved out.
                 source.delete();
            }
            else
            {
                if (tryToCopy)
                {
                    try
                    {
                        // The copy comes before the delete. If the copy fails, the source is
                        // untouched; if only the delete fails, both copies exist. Either failure
                        // is rethrown wrapped, with both paths in the message.
                        copyFile(source, dest);
                        deleteFile(source);
                    }
                    catch (IOException ex)
                    {
                        throw new FIOException(
                            ResourceUtils.getDefaultResourceString(
                               "cannotRenameFile",
                               source.getAbsolutePath(), dest.getAbsolutePath()),
                            ex,
                            ResourceUtils.getResourceString("cannotRenameFile",
                                    source.getAbsolutePath(),
                                    dest.getAbsolutePath()));
                    }
                }
                else
                {
                    // renameTo failed on a plain file and copying was not allowed.
                    throw new FIOException(
                        ResourceUtils.getDefaultResourceString(
                           "cannotRename",
                           source.getAbsolutePath(), dest.getAbsolutePath()),
                        ResourceUtils.getResourceString("cannotRename",
                                source.getAbsolutePath(),
                                dest.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Moves or renames or moves and renames a file or a directory.
     * Tries to move or rename with {@link java.io.File#renameTo(File)}
     * call first.
     * If that fails, and {@code tryToCopy == true}, tries to move the file
     * with copying it then deleting the source, or tries to move the 
     * directory by copying and removing its' contents.
     * If renameTo fails and {@code tryToCopy == false}, throws a 
     * {@link IOException}.
     * @param source Path to the source file or directory to move
     * or rename.
     * @param dest Destination file path where the source file or directory
     * will be located.
     * @param tryToCopy If {@code true} and the source file or folder cannot
     * be moved with a simple rename attempt, will try and create a copy
     * of the file or folder. If {@code false} and the source file or folder
     * cannot be moved simply by renaming, an IOException will be thrown.
     * @throws IOException Thrown if source file or directory could not be
     * renamed and {@code tryToCopy == false} or there were firure copying 
     * the source file to the destination.
     */
    public static void rename(String source, String dest, boolean tryToCopy)
    throws IOException
    {
        rename(new File(source), new File(dest), tryToCopy);
    }

    /**
     * Deletes a directory and all its' contents.
     * If the path does not exist, then does not throw an exception.
     * @param path Path to the directory which, with its' contents, to delete.
     * @throws IOException If one of the files could not be deleted.
     * @see com.telteno.common.io.FIOException
     */
    public static void deleteDir(String path) throws IOException
    {
        deleteDir(new File(path));
    }

    /**
     * Deletes a directory and all its' contents.
     * If the path does not exist, then does not throw an exception.
     * If the directory or a file could not be deleted because of read-only
     * protection or because there were insufficient file system
     * permissions, this results in an {@link FIOException} being thrown.
     * @param dir Directory which, with its' contents, to delete.
     * @throws IOException If one of the files could not be deleted.
     * @see com.telteno.common.io.FIOException
     */
    public static void deleteDir(File dir) throws IOException
    {
        // list() returns null if dir does not exist or is not a directory. Then only the final
        // deleteFile runs, which deletes a plain file or does nothing for a missing path.
        String [] fileList = dir.list();
        if ((fileList != null) && (fileList.length != 0)) {
            StringBuilder builder = new StringBuilder(dir.getPath());
            builder.append(File.separatorChar);
            // The builder holds the directory path plus a separator. Its length is restored on
            // each pass, so one buffer builds every child path.
            int origBuilderLength = builder.length();
            for (int i = fileList.length; --i >= 0; ) {
                builder.setLength(origBuilderLength);
                builder.append(fileList[i]);
                File file = new File(builder.toString());
                // Subdirectories are emptied recursively first, because a directory can only be
                // deleted once it is empty. A link to a directory is deleted as the link itself.
                if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
                    deleteDir(file);
                } else {
                    deleteFile(file);
                }
            }
        }
        // Removes dir itself once its contents are gone; throws if anything left inside stops the
        // deletion.
        deleteFile(dir);
    }

    /**
     * Copies the whole directory contents to the specified destination.
     * @param from Source directory from which to copy.
     * @param to Destination directory to where to copy.
     * @throws IOException If one of the files could not be created,
     * or read or written to.
     */
    public static void copyDir(String from, String to) throws IOException
    {
        // One buffer of DEFAULT_BUFFER_SIZE is allocated here and reused for every file in the
        // tree.
        copyDir(from, to, new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copies the whole directory contents to the specified destination.
     * @param from Source directory from which to copy.
     * @param to Destination directory to where to copy.
     * @throws IOException If one of the files could not be created,
     * or read or written to.
     */
    public static void copyDir(String from, String to, byte [] buffer)
    throws IOException
    {
        copyDir(new File(from), new File(to), buffer);
    }

    /**
     * Copies the whole directory contents to the specified destination.
     * @param from Source directory from which to copy.
     * @param to Destination directory to where to copy.
     * @throws IOException If one of the files could not be created,
     * or read or written to.
     */
    public static void copyDir(File from, File to) throws IOException
    {
        copyDir(from, to, new byte [DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copies the whole directory contents to the specified destination.
     * @param from Source directory from which to copy.
     * @param to Destination directory to where to copy.
     * @throws IOException If one of the files could not be created,
     * or read or written to.
     */
    public static void copyDir(File from, File to, byte [] buffer)
    throws IOException
    {
        // The destination is created first, so an empty source directory still yields an empty
        // copy. An existing destination is reused, and files in it with the same names are
        // overwritten.
        if (!to.exists() && !to.mkdirs())
        {
            throw new FIOException(
                    ResourceUtils.getDefaultResourceString(
                       "cannotCreateDir", to.getAbsolutePath()),
                    ResourceUtils.getResourceString("cannotCreateDir",
                            to.getAbsolutePath()));
        }
        // listFiles() returns null if from is not a readable directory. Nothing is copied then,
        // though the destination has already been created.
        File [] files = from.listFiles();
        if (files != null)
        {
            for (File file : files) {
                if (file.isDirectory()) {
                    copyDir(file, new File(to, file.getName()), buffer);
                } else {
                    copyFile(file, new File(to, file.getName()), buffer);
                }
            }
        }
    }

    /**
     * Copies one file to another.
     * @param from Source file to copy.
     * @param to Path where the file will be copied.
     * @throws IOException If the files could not be read or written.
     */
    public static void copyFile(File from, File to) throws IOException
    {
        // The buffer is sized from the source file's length; see getBufferLength.
        copyFile(from, to, getBufferLength(from));
    }

    /**
     * Copies one file to another.
     * @param from Source file to copy.
     * @param to Path where the file will be copied.
     * @param allocate Length of buffer to use to read from
     * and write to the file.
     * @throws IOException If the files could not be read or written.
     */
    public static void copyFile(File from, File to, int allocate)
    throws IOException
    {
        copyFile(from, to, new byte [allocate]);
    }

    /**
     * Copies one file to another.
     * @param from Source file to copy.
     * @param to Path where the file will be copied.
     * @throws IOException If the files could not be read or written.
     */
    public static void copyFile(String from, String to) throws IOException
    {
        File fromFile = new File(from);
        copyFile(fromFile, new File(to), new byte [getBufferLength(fromFile)]);
    }

    /**
     * Copies one file to another.
     * @param from Source file to copy.
     * @param to Path where the file will be copied.
     * @param buffer Buffer to use to read from and write to the file.
     * @throws IOException If the files could not be read or written.
     */
    public static void copyFile(File from, File to, byte [] buffer)
    throws IOException
    {
        // Paths that differ only in letter case count as the same file, so nothing is copied.
        // Without this check, opening the destination for writing would truncate the source before
        // it is read.
        if (from.getAbsolutePath().equalsIgnoreCase(
                to.getAbsolutePath()))
        {
            // Source and destination are the same.
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(from);
            // Opening the output creates the file or truncates an existing one.
            out = new FileOutputStream(to);
            copyStream(in, out, buffer);
            // Closing inside the try lets a close failure, such as an unflushed write, propagate.
            // The quiet closes in finally only matter on the exception path; closing an already
            // closed stream has no effect.
            in.close();
            out.close();
        }
        finally
        {
            ClosingUtils.closeQuietly(in);
            ClosingUtils.closeQuietly(out);
        }
    }
    
    /**
     * Streams all bytes from the input stream to the output stream.
     * @param in Input stream from which to read the bytes.
     * @param out Output stream to which to write the bytes.
     * @param bufferSize Size of the byte array internally created to 
     * read and then mediate the bytes to the output stream.
     * @throws IOException If there was a problem reading the bytes from the
     * input stream or writing the bytes to the output stream.
     */
    public static void copyStream(InputStream in, OutputStream out,
        int bufferSize) throws IOException
    {
        // A new buffer is allocated on every call.
        copyStream(in, out, new byte [bufferSize]);
    }
   
    /**
     * Streams all bytes from the input stream to the output stream.
     * @param in Input stream from which to read the bytes.
     * @param out Output stream to which to write the bytes.
     * @param buffer Buffer to use between the input and output streams.
     * @throws IOException If there was a problem reading the bytes from the
     * input stream or writing the bytes to the output stream.
     */
    public static void copyStream(InputStream in, OutputStream out,
        byte [] buffer) throws IOException
    {
        // Same copy without progress reporting.
        copyStream(in, out, buffer, null);
    }
   
    /**
     * Streams all bytes from the input stream to the output stream.
     * @param in Input stream from which to read the bytes.
     * @param out Output stream to which to write the bytes.
     * @param buffer Buffer to use between the input and output streams.
     * @param listener Listener to which to report the total number of
     * bytes copied so far after each written chunk.
     * @throws IOException If there was a problem reading the bytes from the
     * input stream or writing the bytes to the output stream.
     */
    public static void copyStream(InputStream in, OutputStream out,
        byte [] buffer, ProgressLoadingStreamListener listener)
        throws IOException
    {
        // The buffer must have a length above zero: with an empty buffer read returns 0, never -1,
        // and the loop does not end. Sizes from getBufferLength are never 0.
        int len;
        int total = 0;
        while ((len = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, len);
            // total is cumulative. For example, chunks of 8192, 8192 and 100 bytes report 8192,
            // 16384 and 16484 in turn.
            total += len;
            if (listener != null)
            {
                listener.uploaded(total);
            }
        }
    }
    
    /**
     * Reads bytes from the stream into the buffer.
     * @param in Input stream from which to read the bytes.
     * The bytes are streamed to the buffer until the
     * buffer has been filled or the stream ends.
     * @param buffer Buffer to which to store the read bytes.
     * @throws IOException If there was an error in reading the
     * bytes from the input stream.
     */
    public static void copyStream(InputStream in, byte [] buffer)
    	throws IOException {
    	// A read may return fewer bytes than asked, so reading continues at offset total until the
    	// buffer is full or the stream ends. The count is not returned; after an early end, bytes
    	// past total keep their old values. An empty buffer causes no read at all.
    	int size = buffer.length;
    	int read = 0;
    	int total = 0;
    	while ((size > total) &&
    		((read = in.read(buffer, total, size - total)) != -1)) {
    		total += read;
    	}
    }
    
    /**
     * Gets the recommended buffer length for reading from and writing to
     * a file.
     * @param filePath Path to the file.
     * @return Allocation to use to read from and write to the file.
     * @see com.telteno.common.io.IOUtils#getBufferLength(File)
     */
    public static int getBufferLength(String filePath)
    {
    	return getBufferLength(new File(filePath));
    }

    /**
     * Gets the recommended buffer length for reading from and writing to
     * a file.
     * @param file File to operate on.
     * @return Allocation to use to read from and write to the file.
     */
    public static int getBufferLength(File file)
    {
        // length() is 0 for a missing file or a directory as well as an empty file. Examples: 3000
        // bytes gives 3000, 100000 gives 8192, and 0 gives 512. The result is never 0.
        long fileSize = file.length();
        if (fileSize > 0)
        {
            if (fileSize < DEFAULT_BUFFER_SIZE)
            {
                // The cast cannot overflow because fileSize is below 8192 here.
                return (int)fileSize; 
            }
            else
            {
                return DEFAULT_BUFFER_SIZE;
            }
        }
        else
        {
            // For some files, file length returns 0.
            // Use a small fixed-size buffer in this case.
            return DEFAULT_BUFFER_SIZE / 16;
        }
    }
    
    /**
     * Makes all the required directories to create the specified directory
     * path. If the destination already exists as a directory, then does
     * nothing and does not throw an exception.
     * If the directory cannot be created because of read-only
     * protection or because there were insufficient file system
     * permissions, this results in an {@link com.telteno.common.io.FIOException}
     * being thrown.
     * @param dir Path of the directory to create or which to ensure that
     * exists.
     * @throws IOException If the directory could not be created.
     * @see com.telteno.common.io.FIOException
     */
    public static void mkdirs(String dir) throws IOException
    {
        mkdirs(new File(dir));
    }

    /**
     * Makes all the required directories to create the specified directory
     * path. If the destination already exists as a directory, then does
     * nothing and does not throw an exception.
     * If the directory cannot be created because of read-only
     * protection or because there were insufficient file system
     * permissions, this results in an {@link com.telteno.common.io.FIOException}
     * being thrown.
     * @param dir Path of the directory to create or which to ensure that
     * exists.
     * @throws IOException If the directory could not be created.
     * @see com.telteno.common.io.FIOException
     */
    public static void mkdirs(File dir) throws IOException
    {
        String path = dir.getPath();
        // Drops one trailing separator, e.g. "logs/" becomes "logs".
        if (path.endsWith(File.separator))
        {
            dir = new File(path.substring(0,
                    path.length() - File.separator.length()));
        }
        // Any existing entry is accepted, including a plain file of that name. Only a failed
        // mkdirs() on a missing path throws.
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                throw new FIOException(
                       ResourceUtils.getDefaultResourceString(
                           "cannotCreateDir", dir.getAbsolutePath()),
                       ResourceUtils.getResourceString("cannotCreateDir",
                               dir.getAbsolutePath()));
            }
        }
    }

    /**
     * Deletes files in this directory and all its' sub-directories,
     * and all their sub-directories, whose file name matches the pattern.
     * @param path Path to the directory in which to delete the files
     * if their name matches the pattern.
     * @param pattern Pattern indicating the files to delete.
     * For format of the pattern, @see com.telteno.common.util.Pattern
     * @param recurse If {@code true}, will recurse into sub-directories
     * of the directory at specified path and delete files based on the
     * pattern in them.
     * @throws IOException If there was an error deleting a file.
     * @see com.telteno.common.util.Pattern
     * @see com.telteno.common.io.FIOException
     */
    public static void deleteFilesAllSubdirs(
        String path, String pattern, boolean recurse)
        throws IOException
    {
        // Drops one trailing separator. path must not be empty, because charAt(-1) throws
        // StringIndexOutOfBoundsException.
        if (path.charAt(path.length() - 1) == File.separatorChar)
        {
            path = path.substring(0, path.length() - 1);
        }
        deleteFilesAllSubdirs(new File(path), pattern, recurse);
    }

    /**
     * Deletes files in this directory and all its' sub-directories,
     * and all their sub-directories, whose file name matches the pattern.
     * @param contents The directory in which to delete the files
     * if their name matches the pattern.
     * @param pattern Pattern indicating the files to delete.
     * For format of the pattern, @see com.telteno.common.util.Pattern
     * @param recurse If {@code true}, will recurse into sub-directories
     * of the directory and delete files based on the pattern in them.
     * @throws IOException If there was an error deleting a file.
     * @see com.telteno.common.util.Pattern
     * @see com.telteno.common.io.FIOException
     */
    public static void deleteFilesAllSubdirs(
            File contents, String pattern, boolean recurse)
    throws IOException
    {
        // Only plain files are deleted; directories are never removed, even when empty or
        // matching. list() returns null for a missing or unreadable directory, and nothing is
        // deleted then.
        String [] flist = contents.list();
        if (flist != null && flist.length != 0)
        {
            for (String fileName : flist)
            {
                File delFile = new File(
                        contents.getPath() + File.separatorChar + fileName);
                if (delFile.isDirectory())
                {
                    // With recurse false, subdirectories are skipped entirely.
                    if (recurse)
                    {
                        deleteFilesAllSubdirs(delFile, pattern, recurse);
                    }
                }
                else
                {
                    // The pattern is matched against the bare file name, not the path.
                    if (Pattern.matches(
                        fileName, pattern))
                    {
                        deleteFile(delFile);
                    }
                }
            }
        }
    }

    /**
     * Checks to see if the file contents of one file are equal
     * to those of the second's.
     * @param count File which contents to compare to the second file's.
     * @param count2 File which contents to compare to the first file's.
     * @return True if both files exist and their contents are equal.
     * False if one exists and other does not, if neither can be read,
     * or if their contents are different.
     */
    public static boolean isFilesContentEqual(File count, File count2)
    {
        // Two missing files both have length 0 and pass the length check. They then fail to open,
        // and the method returns false.
        boolean count1ex = count.exists();
        boolean count2ex = count2.exists();

        if (count1ex && !count2ex)
        {
            return false;
        }
        if (!count1ex && count2ex)
        {
            return false;
        }

        long file1Length = count.length();
        long file2Length = count2.length();

        // Different lengths settle the answer without reading either file.
        if (file1Length != file2Length)
        {
            return false;
        }

        // file1Length == file2Length
        InputStream is1 = null;
        InputStream is2 = null;
        try
        {
            is1 = new FileInputStream(count);
            is2 = new FileInputStream(count2);
            int file1Contents;
            int file2Contents;

            while (true)
            {
                file1Contents = is1.read();
                file2Contents = is2.read();
                // Bytes are compared one at a time. read() returns -1 at the end, so equal values
                // of -1 mean both files ended together. If a file changes length during the read,
                // the values differ and false is returned.
                if (file1Contents != file2Contents)
                {
                    return false;
                }
                else if (file1Contents == -1)
                {
                    return true;
                }
            }
        }
        catch (IOException ex)
        {
            return false;
        }
        finally
        {
            ClosingUtils.closeQuietly(is1);
            ClosingUtils.closeQuietly(is2);
        }
    }

    /**
     * Replaces characters in file names, not allowed in Windows NT
     * and Windows 95/98/ME,
     * with the specified character in an input String. This is useful for
     * creating directories or writing a file in a portable Windows format.
     * Also replaces the path separator characters, so only file or
     * directory names should be passed in, not whole paths.
     * @param str String in which to replace unacceptable file and directory
     * path characters.
     * @param replaceWith Character with which to replace the unacceptable
     * characters.
     * @return Given string where all occurrences of the unacceptable file
     * and directory path characters have been replaced with
     * the given character with for replacement {@code replaceWith}.
     */
    public static String replaceUnacceptableChars(String str, char replaceWith)
    {
        // Both path separators are in the list, so a whole path would lose its structure; pass
        // single names only. With '_', "a:b?.txt" becomes "a_b_.txt".
        for (int i = UNACCEPTABLE_CHARS.length; --i >= 0; )
        {
            str = str.replace(UNACCEPTABLE_CHARS[i], replaceWith);
        }
        return str;
    }

    /**
     * Checks to see whether the given character is a valid file or directory
     * character in Windows/DOS. Characters such as the pipe or star
     * are never allowed as file names or directory names in
     * Windows/DOS. If a file or directory path is ever passed in,
     * it must not contain the path
     * separator character "/" since that character is also unacceptable.
     * @return {@code true} the character is valid as a file or directory
     * path character in Windows/DOS, {@code false} otherwise.
     */
    public static boolean isCharAcceptable(char ch)
    {
        for (int i = UNACCEPTABLE_CHARS.length; --i >= 0; )
        {
            // Only the nine listed characters are rejected; control and non-ASCII characters pass
            // this check.
            if (ch == UNACCEPTABLE_CHARS[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see whether the given path has a part or any of its' parent
     * directories names containing non-ascii and unacceptable file and
     * directory path characters.
     * @param file File to check for the unacceptable characters.
     * If this method returns false, the path is
     * most likely a Windows-compatible file path with no characters
     * except what is used in the Latin alphabet and in English language.
     * If the file or directory at the given path does not exist,
     * still checks the names of its' possible parents' directories.
     * @return {@code true} if the file or one of its' parent directories
     * contains a character which is not valid in Windows/DOS in one of their
     * path parts names, {@code false} otherwise.
     */
    public static boolean containsNonAsciiOrUnnacceptableChars(File file)
    {
        // Checks the file's own name, then every parent name up to the root. A root such as "C:\"
        // has an empty name, so its drive colon is not flagged. For a relative file the walk stops
        // at the first path segment; the callers here pass absolute files.
        File parent = file.getParentFile();
        String str;

        if (containsNonASCIIorUnnacceptableChars(file.getName()))
        {
            return true;
        }

        while (parent != null)
        {
            str = parent.getName();
            if (containsNonASCIIorUnnacceptableChars(str))
            {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }

    /**
     * Checks whether the given name contains a non-ASCII character or
     * a character not acceptable in Windows file names.
     * @param str Name to check, may be {@code null}.
     * @return {@code true} if such a character was found.
     */
    public static boolean containsNonASCIIorUnnacceptableChars(String str)
    {
        // A null name contains nothing and gives false.
        if (str != null)
        {
            char ch;
            for (int i = 0; i < str.length(); i++)
            {
                ch = str.charAt(i);
                // Any value from 128 up lies outside 7-bit ASCII.
                if ((!isCharAcceptable(ch)) || (ch >= 128))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks to see whether a file can be written to disk.
     * Creates an output stream with the file's name, and then removes
     * the file if it was created.
     * @param file File to check to see if it can be written.
     * @return True if a file can be written, according to the name
     * of the file.
     * @throws IOException If the file cannot be written.
     * @see com.telteno.common.io.FIOException
     */
    public static boolean checkFileIsWritable(File file)
    throws IOException
    {
        try
        {
            // Existence is recorded first, so only a file this check created is removed
            // afterwards.
            boolean existed = file.exists();
            FileOutputStream out = null;
            try
            {
                // Append mode leaves an existing file's content untouched; the open itself creates
                // a missing file.
                out = new FileOutputStream(file.getAbsolutePath(), true);
                out.close();
            }
            finally
            {
                ClosingUtils.closeQuietly(out);
            }
            if (!existed) {
                file.delete();
            }
            // Never returns false: a file that cannot be opened throws FIOException instead.
            return true;
        }
        catch (IOException ex)
        {
            // When the path has non-ASCII or unacceptable characters, the message names them as a
            // likely cause.
            if (IOUtils.containsNonAsciiOrUnnacceptableChars(
                    file.getAbsoluteFile()))
            {
                throw new FIOException(
                        ResourceUtils.getDefaultResourceString(
                            "cannotWriteFile", file.getAbsolutePath(),
                            ResourceUtils.getDefaultResourceString(
                                "invalidChars", ex)), ex,
                        ResourceUtils.getResourceString(
                            "cannotWriteFile", file.getAbsolutePath(),
                            ResourceUtils.getResourceString(
                                "invalidChars", ex)));
            }
            throw new FIOException(
                    ResourceUtils.getDefaultResourceString("cannotWriteFile",
                        file.getAbsolutePath(), ex), ex,
                    ResourceUtils.getResourceString("cannotWriteFile",
                        file.getAbsolutePath(), ex));
        }
    }

    /**
     * Makes all the required directories to create the specified directory
     * path. If the destination already exists as a directory, then does
     * nothing and does not throw an exception.
     * If creation fails, the error message tells whether the given file
     * path contains names which are not 7-bit ASCII characters.
     * @param path Path of the directory to create or which to ensure that
     * exists.
     * @throws java.io.IOException If the directory could not be created or if the
     * path leads to a file.
     */
    public static void mkDir(String path) throws IOException
    {
        File file = new File(path);
        // Both an existing path and a successful mkdirs() reach the else branch, which rejects a
        // path that is a plain file. The mkdirs methods accept such a path silently.
        if (!file.exists() && !file.mkdirs())
        {
            // When the path has non-ASCII or unacceptable characters, the message names them as a
            // possible reason.
            if (containsNonAsciiOrUnnacceptableChars(
                    file.getAbsoluteFile()))
            {
                throw new FIOException(
                        ResourceUtils.getDefaultResourceString(
                            "cannotCreateDirReason",
                            file.getAbsolutePath(),
                            ResourceUtils.getDefaultResourceString(
                                "invalidChars", "")),
                        ResourceUtils.getResourceString(
                            "cannotCreateDirReason",
                            file.getAbsolutePath(),
                            ResourceUtils.getResourceString(
                                "invalidChars", "")));
            }
            else
            {
                throw new FIOException(
                        ResourceUtils.getDefaultResourceString(
                            "cannotCreateDir",
                            file.getAbsolutePath()),
                        ResourceUtils.getResourceString(
                            "cannotCreateDir",
                            file.getAbsolutePath()));
            }
        }
        else
        {
            if (!file.isDirectory())
            {
                // The destination path is not a directory but a file.
                throw new FIOException(
                        ResourceUtils.getDefaultResourceString(
                            "cannotCreateDirReason",
                            file.getAbsolutePath(),
                            ResourceUtils.getDefaultResourceString(
                                "fileAlreadyExists")),
                        ResourceUtils.getResourceString(
                            "cannotCreateDirReason",
                            file.getAbsolutePath(),
                            ResourceUtils.getResourceString(
                                "fileAlreadyExists")));
            }
        }
    }
    
    /**
     * Serializes the given object to a byte array.
     * @param obj Object that implements Serializable to serialize to a
     * byte array.
     * @return Byte array contents of the serialized object.
     * @throws RuntimeException Propagated {@link IOException} if
     * something with writing to byte array output stream went wrong.
     */
    public static ByteArray serialize(Object obj)
    {
        // Throws RuntimeException wrapping NotSerializableException when obj, or an object it
        // references, is not Serializable.
        ByteArray bytes = new ByteArray();
        serialize(obj, bytes);
        return bytes;
    }
    
    /**
     * Deserializes an object from the byte array.
     * @param bytes Byte array containing an object in serialized
     * state.
     * @return Deserialized object.
     * @throws RuntimeException Propagated {@link IOException} or
     * {@link ClassNotFoundException} if something with
     * reading from byte array input stream or the
     * object's class definition (.class file) on disk
     * went wrong.
     */
    public static <T> T deserialize(
        ByteArray bytes, Class<T> clazz)
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(bytes.getInputStream());
            // Class.cast throws ClassCastException, unwrapped, when the stored object is not an
            // instance of clazz. A stored null comes back as null.
            return clazz.cast(in.readObject());
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Serializes and then deserializes the given object
     * (which implements {@link java.io.Serializable}) by the
     * two respective calls of {@link #serialize(Object)}
     * and {@link #deserialize(ByteArray, Class)}.
     * @param <T> Type of the given object.
     * @param obj Object that implements {@link java.io.Serializable}
     * to pass through the serialization and deserialization
     * process.
     * @param clazz Class of the object passed through
     * the serialization and deserialization process.
     * @return If the given object passes through
     * the serialization and deserialization process
     * without exceptions being thrown, returns
     * the deserialized copy of the given object.
     * @throws RuntimeException Propagated if something
     * along the serialization or deserialization
     * process failed.
     */
    public static <T> T passThroughSerialization(T obj, Class<T> clazz)
    {
        // Yields a deep copy made through Java serialization; clazz checks the type of the copy.
        return deserialize(serialize(obj), clazz);
    }
    
    /**
     * Serializes the given object.
     * @param obj Object that implements Serializable to serialize.
     * @param out Output stream to which to serialize the object.
     * @throws RuntimeException Propagated {@link IOException} if
     * something with writing to the output stream went wrong.
     */
    public static void serialize(Object obj, OutputStream out)
    {
        ObjectOutputStream objOut;
        try
        {
            // ObjectOutputStream writes its stream header as soon as it is created. Closing it
            // also closes out, so out cannot be written to afterwards.
            objOut = new ObjectOutputStream(out);
            objOut.writeObject(obj);
            objOut.close();            
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Loads a file from a relative path to the file.
     * This looks at first to 'IOUtils.class.getResourceAsStream(...)',
     * then in to 'IOUtils.class.getClassLoader().getResourceAsStream(...)',
     * and at last, it tries to get the file from an absolute location
     * that is relative to the directory from where the Java application
     * was executed.
     * @param relativePath Path relative to the program's current
     * classpath directory.
     * @return Stream of the file from the relative path.
     * @throws FileNotFoundException Thrown in the case that the
     * file was not found in the class path.
     */
    public static InputStream loadFileFromPath(String relativePath)
    throws FileNotFoundException
    {
        // Lookup order: first relative to this class's package (a leading '/' makes the name
        // absolute), then from the class loader root, then the working directory joined with the
        // platform separator. Only the last step can throw FileNotFoundException. The caller must close the
        // returned stream.
        InputStream inputStream = IOUtils.class.getResourceAsStream(relativePath);
        if (inputStream == null)
        {
            inputStream = IOUtils.class.getClassLoader().getResourceAsStream(
                    relativePath);
        }
        if (inputStream == null)
        {
            File file = new File(System.getProperty("user.dir")
                + File.separator + relativePath);
            if (!file.exists())
            {
                throw new FileNotFoundException("File '" + relativePath 
                    + "' not found in relation to the classpath");
            }
            inputStream = new FileInputStream(file);
        }
        return inputStream;
    }
    
    /**
     * Creates a byte array representation out of the file.
     * It is important to note that the byte array
     * should reflect all of the files contents.
     * @param file Source file to read data from.
     * @return Contents of the file.
     * @throws IOException If the file was not found or
     * there was an error reading from the file.
     */
    public static ByteArray getFileBytes(File file)
    throws IOException
    {
        InputStream in;
        in = null;
        try
        {
            in = new FileInputStream(file);
            // 2048 is only the starting capacity given to ByteArray.
            ByteArray bytes = new ByteArray(2048);
            bytes.addAllStreamBytes(in);
            // Closing inside the try lets a close failure propagate; the quiet close in finally
            // covers the exception path.
            in.close();
            return bytes;
        }
        finally
        {
            ClosingUtils.closeQuietly(in);
        }
    }
    
    /**
     * Writes all bytes of the given byte array to the output file.
     * @param bytes Source byte array to write to a file.
     * @param file File to which to write the bytes.
     * @throws IOException In the case of an IO problem
     * when writing to the file.
     */
    public static void writeToFile(
        ByteArray bytes, File file)
    throws IOException
    {
        writeToFile(
            bytes.getBytes(), 0, bytes.getSize(), file);
    }
    
    /**
     * Writes all bytes of the given byte array to the output file.
     * @param bytes Source byte array to write to a file.
     * @param file File to which to write the bytes.
     * @throws IOException In the case of an IO problem
     * when writing to the file.
     */
    public static void writeToFile(byte[] bytes, File file)
        throws IOException
    {
        writeToFile(
            bytes, 0, bytes.length, file);
    }
    
    /**
     * Writes specified amount of bytes from the input
     * byte array offset by {@code offset} bytes to the output file.
     * @param bytes Source byte array to write to a file.
     * @param offset Offset in of {@code bytes} at which
     * to start writing to the file.
     * @param length Length of bytes to write.
     * @param file File to which to write the bytes.
     * @throws IOException In the case of an IO problem
     * when writing to the file.
     */
    public static void writeToFile(
        byte[] bytes, int offset, int length, File file)
    throws IOException
    {
        // Parent directories are created first. An existing file is truncated and overwritten.
        mkdirs(file.getAbsoluteFile().getParentFile());
        
        OutputStream out;
        out = null;
        try
        {
            out = new FileOutputStream(file);
            out.write(
                bytes, offset, length);
            // Closing inside the try lets a failing close, which may mean lost data, propagate.
            out.close();
        }
        finally
        {
            ClosingUtils.closeQuietly(out);
        }        
    }
    
    /**
     * Gets the total computed length of all the files in the
     * collection. If one of the files is a directory, then its'
     * whole contents are included in the returned size, even if the
     * contents are deep in the file system.
     * @param files Files in the collection.
     * @return Total the length of contents in all the files
     * in the collection.
     */
    public static long getLength(Collection<File> files)
    {
        File [] children;
        long length = 0;
        // A directory adds the lengths of its contents, recursively; its own entry length is not
        // counted. An unreadable directory adds 0, and so does a missing file.
        for (File file : files) {
        	if (file.isDirectory()) {
        		children = file.listFiles();
        		if (children != null) {
        			length += getLength(Arrays.asList(children));
        		}
        		continue;
        	}
    		length += file.length();
        }
        return length;
    }

    /**
     * Resolves a path to a possible parent as a path <b>relative to that
     * parent</b>.
     * 
     * This code will fail with paths such as "this/is/my/test/../path/file.txt". The 
     * target path must be an absolute path name of a file <b>within</b> the 
     * branch of the filesystem rooted at the parent. For example if the target
     * is "/this/is/my/test/" then parent could be "/this/" or "/this/is/" etc.
     * 
     * @param target The target path
     * @param parent The parent under which we want to resolve the target
     * @return The path of that target relative to the parent OR null if the
     * above conditions are not met
     */
    public static String getRelativePath(File target, File parent) {
        String parentPath  = parent.getAbsolutePath();
        String targetPath  = target.getAbsolutePath();
        String relativePath = null;
        // Example: parent "/this" and target "/this/is/file.txt" give "is/file.txt"; the +1 skips
        // the separator after the parent path. A target whose path does not start with the parent
        // path followed by a separator gives null.
        if (targetPath.startsWith(parentPath + File.separator)) {
            relativePath = targetPath.substring(parentPath.length() + 1);
        }
        return relativePath;
    }
    
    /**
     * Resolves a relative path to an absolute file based at the given
     * base directory, if the path isn't already aboslute. Otherwise,
     * returns the absolute file for that path.
     * @param relativePath A path to resolve (either relative or absolute)
     * @param base The base directory at which to resolve relative paths
     * @return An absolute file representing the given path
     */
    public static File relativeToAbsolute(
        String relativePath, File base) {
        // An absolute path ignores base; a relative one is resolved against base.
        File file = new File(relativePath);
        return file.isAbsolute() ? file:
            new File(base, relativePath);
    }
	
    /**
     * Just a utility class.
     */
    private IOUtils()
    {
    }
}
