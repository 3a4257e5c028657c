/*
 * Describes one entry inside an archived package: its name, which getEntry on a PackageLocation
 * accepts, its size, time, content stream and URL. setPackageLocation rebinds the entry to a
 * different PackageLocation.
 */
package com.telteno.fsa.comm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipException;

/**
 * Entry in package zip file, obtained from a {@link PackageLocation} whose content is an archive.
 */
public abstract class PackageEntry {

    /**
     * Return the name of this entry.<p>
     *
     * Can be used as identifier in method {@link PackageLocation#getEntry(String)}.
     */
    public abstract String getName();

    public abstract long getSize();

    public abstract long lastModified();

    public abstract InputStream openInputStream() throws IOException, ZipException;

    public abstract URL getURL();

    /**
     * Notifies the entry that it has a new package location.
     */
    public abstract void setPackageLocation(PackageLocation packageLocation);

}
