package com.telteno.fsa.comm.file;

import com.telteno.common.io.FByteArrayInputStream;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * InputStream used when reading package entries.
 */
class FilePackageContentInputStream extends MultiplePackageInputStream  {

    private FilePackagesEvent event;
    private List vector;
    private boolean close;
    /**
     * Starts at -1 so the first nextPackage() pre-increments it to index 0.
     */
    private int currentPackage = -1;
    private FilePackageLocation currentLocation;
    /**
     * One buffer is reused for every package. nextPackage() refills it, so bytes from
     * getPackageBytes() or the read methods belong only to the current package.
     */
    private FByteArrayInputStream fIn = new FByteArrayInputStream();
    /**
     * Stays -1 until the first package has been loaded.
     */
    private long currentSize = -1;

    /**
     * Constructs a new FilePackageContentInputStream.
     *
     * @param packageTypeID The package type identifier.
     * @param identities The package identities.
     * @param event The FilePackagesEvent that this input stream was created from.
     */
    FilePackageContentInputStream(
        int packageTypeID, 
        Object[] identities, 
        FilePackagesEvent event) {
        super(packageTypeID, identities);
        this.event = event;
        vector = event.getVectorOfPackageLocations();
        // Flag 4 of the event id marks an event without package content.
        close = vector == null || vector.size() == 0 || 
            (event.getID() & PackagesEvent.DELETED) > 0;
    }

    /**
     * Always returns null for this stream.
     *
     * @return null.
     */
    public Object[] getIdentities() {
        return null;
    }

    /**
     * Swap the comm package associated with this input stream.
     *
     * @return A PackageLocation object for the new package or null if 
     *    there are no more packages.
     * @exception IOException Thrown in case non such stream could be opened.
     */
    public PackageLocation nextPackage() throws IOException {
        // Releases the previous package's buffer before anything else, even when the stream is
        // already finished.
        close();
        if(close) {
            return null;
        }
        // Once the index passes the last location, the stream is marked finished and every later
        // call returns null without reading the list.
        if(++currentPackage > vector.size() - 1) {
            close = true;
            return null;
        }
        currentLocation = (FilePackageLocation) vector.get(currentPackage);
        currentSize = currentLocation.getSize();
        InputStream fileIn = null;
        try {
            fileIn = currentLocation.openInputStream();
            fIn.fillFrom(fileIn, (int) currentSize);
            // Closed explicitly so that a failing close surfaces as an IOException. closeQuietly
            // in the finally block only covers the path where reading already threw.
            fileIn.close();
        }
        finally {
            IOUtils.closeQuietly(fileIn);
        }
        return currentLocation;
    }

    /**
     * Close the current package input stream.
     */
    public void close() throws IOException {
        if(fIn != null) {
            fIn.close();
        }
    }

    /**
     * @see InputStream#available
     */
    public int available() throws IOException {
        return fIn.available();
    }

    /**
     * @see InputStream#read
     */
    public int read() throws IOException {
        return fIn.read();
    }

    /**
     * @see InputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException {
        return fIn.read(b);
    }

    /**
     * @see InputStream#read(byte[],int,int) 
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return fIn.read(b, off, len);
    }

    /**
     * @see InputStream#mark
     */
    public void mark(int readlimit) { }

    /**
     * @see InputStream#markSupported
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * @see InputStream#reset
     */
    public void reset() throws IOException { }

    /**
     * @see MultiplePackageInputStream#getPackageSize
     */
    public long getPackageSize() {
        return this.currentSize;
    }

    /**
     * @see MultiplePackageInputStream#getPackageLastModified
     */
    public long getPackageLastModified() {
        // Returns -1 both before the first package is loaded and when reading the timestamp fails.
        try {
            if(currentLocation == null) {
                return -1;
            }
            return currentLocation.lastModified();
        }
        catch(IOException io) {
            return -1;
        }
    }

    /**
     * @see MultiplePackageInputStream#closeAll
     */
    public void closeAll() throws IOException {
        // Each package file is closed inside nextPackage(), so the shared buffer is the only thing
        // left to close here.
        close();
    }

    /**
     * Returns the approximate number of packages that this stream could contain.
     *
     * Note that implementations of this method may return large values if the
     * number of packages is not known.
     *
     * @return The approximate number of packages.
     * 
     * @see MultiplePackageInputStream#getApproxPackagesCount
     */
    public int getApproxPackagesCount() {
        // Taken from the event rather than the list; the event reports 0 for a null list.
        return event.getPackagesCount();
    }

    /**
     * @see MultiplePackageInputStream#getPackageBytes
     */
    public byte[] getPackageBytes() {
        return fIn.getBytes();
    }
}
