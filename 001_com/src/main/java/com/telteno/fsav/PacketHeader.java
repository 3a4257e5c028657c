/*
 * Key and section names for a packet's header INI file, shared by the classes that implement this
 * interface, such as Engine. The arrays named Section and Optional form index-aligned pairs: a
 * true flag marks a key whose absence makes validation throw, as Engine.checkHeaderFile does for
 * engine sections.
 */
package com.telteno.fsav;

public interface PacketHeader {
    /**
     * This settings should be stored in section [SectionEngineName] also.
     */
    public static final String Files                          = "Files";
    /**
     * Comma-separated dates; Engine requires as many entries here as in Files.
     */
    public static final String Dates                          = "Dates";
    /**
     * Same key string as Message, so both name the one optional message entry.
     */
    public static final String Message_Engine                 = "Message";
    public static final int CURRENT_PACKET_FORMAT_VERSION = 1;
    public static final String Header                         = "Header";
    public static final String Packetformat                   = "Packetformat";
    public static final String Timestamp                      = "Timestamp";
    public static final String Product_version                = "Product_version";
    public static final String Title                          = "Title";
    public static final String Message                        = "Message";
    public static final String Engines                        = "Engines";
    /**
     * Engine compares section names with this one without case and then leaves CPTFileName out of
     * that section's file list.
     */
    public static final String GeneralSection                 = "general";
    
    public static final String FSAVDBVersionSection           = "FSAV_Database_Version";
    public static final String FSAVDBVersionKey               = "Version";
    
    /**
     * CPT file for AV packages
     */    
    public static final String CPTFileName                    = "dbindex.cpt";
    
    /*
     * The header file name.
     */
    public static final String headerFileName                 = "header.ini";

    public static final String[] Header_Section               = {        
                                       Packetformat,
                                       Timestamp,
                                       Product_version,
                                       Title,
                                       Message,
                                       Engines
    };    
    
    /**
     * Index-aligned with Header_Section; Message is the only entry whose flag is false, so it is
     * the only key that may be absent.
     */
    public static final boolean[] Headert_Optional              = {        
                                                     true,
                                                     true,
                                                     true,
                                                     true,
                                                     false,
                                                     true
    };    
    
    public static final String[] Sections = {
        Header
    };
    
    public static final String[] Engine_Section = {
        Files,
        Dates,
        Message
    };

    /**
     * Index-aligned with Engine_Section: Files and Dates must be present, Message may be absent.
     */
    public static final boolean[] Engine_Optional = {
        true,
        true,
        false
    };   
    
}
