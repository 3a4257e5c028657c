/*
 * Wraps an entry stream together with the archive it came from, so one close releases both.
 */
package com.telteno.fsa.comm.file;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Stream of one entry of a package archive; closing it closes the archive too.
 */
final class JarPackageInputStream extends FilterInputStream
{
    private final ZipFile zip;

    JarPackageInputStream(InputStream in, ZipFile zip)
    {
        super(in);
        this.zip = zip;
    }

    @Override
    public void close() throws IOException
    {
        try {
            // The archive is closed in finally even if closing the entry stream throws; if both
            // throw, the archive's exception is the one that propagates.
            super.close();
        } finally {
            zip.close();
        }
    }
}
