/*
 * Signing runs in a fixed order of calls: for each entry, startSigningEntry, then
 * processEntryBytes any number of times, then endSigningEntry with the entry's path. Once every
 * entry is done, one of the write methods puts the signature files into a directory or an archive
 * stream.
 */
package com.telteno.common.util.jar;

import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;

/**
 * Collects the digests of a JAR's entries, one entry at a time, and writes the signature files
 * (manifest, signature file and signature block) into a directory tree or an archive.
 */
public interface JarSignature {

    public void startSigningEntry();

    /**
     * off and len select the slice of bytes that is taken into the current entry's digest.
     */
    public void processEntryBytes(byte[] bytes, int off, int len);

    public void endSigningEntry(String filePath);

    public void write(File path) throws IOException;

    public void write(FZipOutputStream out) throws IOException;
}
