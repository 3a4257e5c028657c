/*
 * Reads one engine section of a packet's header INI file and exposes that section's file list,
 * date list and message. getEngines takes the comma-separated Engines value from the Header
 * section and builds one Engine per name. Each constructor first validates its section through
 * checkHeaderFile and only then splits the Files and Dates values on commas. A
 * ZipVerificationException from any engine stops the whole list from being built.
 */
package com.telteno.fsav;

import NortaZo.util.SimpleVector;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.util.List;
import java.util.StringTokenizer;

final class Engine implements Debug,
                               PacketHeader {
    private String codeName;
    private String[] files;
    private String[] dates;
    private IniFile iniFile;
        
    
    Engine( IniFile iniFile, String codeName ) throws ZipVerificationException {
        this.iniFile = iniFile;
        this.codeName = codeName;
        // Validation runs before the tokenizers below read Files and Dates, so a section that
        // lacks either key is reported as a ZipVerificationException.
        checkHeaderFile();        
        String s_files = iniFile.getString( codeName, Files );
        String s_dates = iniFile.getString( codeName, Dates );
        
        StringTokenizer st = new StringTokenizer(s_files,",");
        SimpleVector el = new SimpleVector();        
        boolean isGeneralSection = codeName.equalsIgnoreCase(PacketHeader.GeneralSection);       
        while (st.hasMoreTokens()) {
            String file = st.nextToken();
            // In the general section the CPT index file is dropped, matched without case, so the
            // file list there can be one entry shorter than the date list; for example Files
            // "a.dat,dbindex.cpt" with Dates "d1,d2" gives files [a.dat] and dates [d1, d2].
            if(isGeneralSection && 
               file.equalsIgnoreCase(PacketHeader.CPTFileName)) {
                continue;
            }
            el.add(file);
        }
        
        files = new String[ el.size() ];
        files = (String[]) (String[]) el.toArray(files);
        el = new SimpleVector();
        
        st = new StringTokenizer(s_dates,",");        
        while (st.hasMoreTokens()) {
            String date = st.nextToken();
            el.add(date);
        }
        
        dates = new String[ el.size() ];
        dates = (String[]) (String[])el.toArray( dates );
        
    }
    
    final String getCodeName() {
        return codeName;
    }
    
    final String[] getFiles() {
        return files;
    }
    
    final String[] getDates() {
        return dates;
    }
    
    final String getMessage() {
        return iniFile.getString( codeName, PacketHeader.Message_Engine );
    }
    
    
    public final void checkHeaderFile() throws ZipVerificationException {
        if( iniFile == null) {
            return;
        }
        for( int i=0; i<PacketHeader.Engine_Section.length; i++ ) {
            String property = PacketHeader.Engine_Section[i];   
            String value = iniFile.getString( codeName, property );
            // Engine_Section and Engine_Optional are read as index-aligned arrays: a key whose
            // flag is true must be present, so Files and Dates are required while Message may be
            // missing.
            if( (value == null) && PacketHeader.Engine_Optional[i] )
                throw new ZipVerificationException( Resources.get( "headerIsInvalid", property, codeName ) );
        }
        
        StringTokenizer filesST = new StringTokenizer(iniFile.getString( codeName, PacketHeader.Files ),",");
        StringTokenizer datesST = new StringTokenizer(iniFile.getString( codeName, PacketHeader.Dates ),",");
        
        // StringTokenizer skips empty tokens, so "a,,b" counts as two; the counts are compared
        // before the constructor removes the CPT file.
        if( filesST.countTokens() != datesST.countTokens() )
            throw new ZipVerificationException( Resources.get( "headerIsInvalidDates",Dates, codeName ) );
    }
    
    public static final List getEngines( IniFile iniFile )
        throws ZipVerificationException
    {
        List engines = new FArrayList();


        String pr = iniFile.getString( PacketHeader.Header, PacketHeader.Engines );

        StringTokenizer st = new StringTokenizer( pr, "," );

        while ( st.hasMoreTokens() ) {
            // Names are trimmed, so "general, av" looks up sections "general" and "av"; engines
            // keep their header order.
            String newEngine = st.nextToken().trim();
            engines.add( new Engine( iniFile, newEngine ) );
        }

        return engines;
    }    
}
