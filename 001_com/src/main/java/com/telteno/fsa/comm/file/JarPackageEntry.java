/*
 * Represents one named entry inside a zip archive on disk as a PackageEntry. The name, size and
 * time are fixed at construction, while the archive file can be swapped through
 * setPackageLocation. openInputStream checks the manager's connection when a manager is set, opens
 * the archive and passes the open ZipFile along with the entry's stream instead of closing it. On
 * any IOException the archive is closed quietly and the error is rethrown.
 */
package com.telteno.fsa.comm.file;

import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A <code>PackageEntry</code> wrapper for a packaged file entry.  
 */

public final class JarPackageEntry extends PackageEntry {

    /**
     * Stays null when the public constructor is used, and then openInputStream skips the
     * connection check.
     */
    private CommDirectory manager = null;
    
    private final String name;
    private final long size;
    private final long time;

   
    private File file;
   
    JarPackageEntry( CommDirectory manager, File file, String name, long size, long time) {
        this.manager = manager;
        this.file = file;
        this.name = name;
        this.size = size;
        this.time = time;
    }
    
  
	
    public JarPackageEntry(File file, String name, long size, long time) {
        this.file = file;
        this.name = name;
        this.size = size;
        this.time = time;
    }

    
   
 

    @Override
    public String getName() {
        return this.name;
    }    	
    
    
	
        @Override
	public void setPackageLocation( PackageLocation loc ){
	   // A location of any other type leaves the current archive file in place.
	   if(loc != null && loc instanceof FilePackageLocation){
               this.file = ((FilePackageLocation)loc).getFile();
	   }
	}
	
    
        @Override
    public long getSize() {
        return this.size;
    }

        @Override
    public long lastModified() {
        return this.time;
    }

        @Override
    public InputStream openInputStream() throws IOException {
        ZipFile zip = null;
        
        try {
            if(manager != null){
                manager.checkConnection();
            }
        
            zip = new ZipFile(this.file);
            ZipEntry entry = zip.getEntry(this.name);

            // A missing entry is reported with the archive path and the entry name joined by ':'.
            if (entry == null) {
                throw new FileNotFoundException(file.getAbsolutePath() + ':' + this.name);
            }

            return new JarPackageInputStream(zip.getInputStream(entry), zip);
        }catch(IOException ex){
            ClosingUtils.closeQuietly(zip);
            throw ex;
        }
    }

	
        @Override
        public URL getURL() {
            try {
                // For the archive /d/p.jar and the entry a/b.txt this gives
                // "compoundpackage:/d/p.jar!/a/b.txt". The URL constructor throws
                // MalformedURLException when no handler is known for the scheme, and that
                // exception is wrapped here.
                return new URL("compoundpackage:" + this.file.getAbsolutePath() + "!/" + this.name);
            }catch(MalformedURLException ex) {
                throw new RuntimeException(ex);
            }
        }
}
