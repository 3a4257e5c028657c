/*
 * Zip file whose getEntry ignores case: the constructor maps each lowercased entry name to its
 * stored name once, and each lookup goes through that map.
 */
package com.telteno.fsav;

import com.telteno.shaded.common.util.zip.FZipFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

final class IgnoreCaseZipFile extends FZipFile 
{
    
    HashMap     namesMap = new HashMap();    
    IgnoreCaseZipFile( String name ) throws ZipException, IOException {
        super(name);
        String             zeName;
        ZipEntry           ze;        
        Enumeration        en  = this.entries();
        
        while( en.hasMoreElements() )
        {
            ze      = (ZipEntry) en.nextElement();
            zeName  = ze.getName();
            // If two entries differ only by case, the one enumerated later replaces the earlier
            // one in the map.
            namesMap.put(zeName.toLowerCase(),zeName);            
        }
        
    }
    
    public final ZipEntry getEntry( String name )
    {        
        if( name != null )
        {
            String realName = (String)namesMap.get(name.toLowerCase());            
            if( realName != null )
                return super.getEntry(realName);
            else
                return null;
        }
        
        // A null name skips the map and is passed to the superclass unchanged.
        return super.getEntry(null);
    }
}
