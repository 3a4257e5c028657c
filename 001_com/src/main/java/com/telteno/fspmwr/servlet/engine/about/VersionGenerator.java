package com.telteno.fspmwr.servlet.engine.about;

import com.telteno.fspmwr.FSPMWRVersion;
import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;

import java.io.Serializable;

import org.apache.cocoon.ProcessingException;
import org.apache.excalibur.source.SourceValidity;
import org.apache.excalibur.source.impl.validity.NOPValidity;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
* Sitemap generator which returns the current FSPMWR version components.
**/
public class VersionGenerator
extends FspmwrAbstractGenerator
{
    /**
    * {@inheritDoc}
    * It's just one time data it can't be modified for one FSPMWR run.
    *
    * @return a constant key for storing this information into
     *   the cocoon cache storage.
    **/
    public Serializable getKey()
    {    return "1";   }

    /**
    * {@inheritDoc}
    * Value is always the same.
    *
    * @return the {@link NOPValidity no perform validity}
    *         as generated content is always the same for one FSPMWR run.
    **/
    public SourceValidity getValidity()
    {   return NOPValidity.SHARED_INSTANCE;    }

    /**
    * {@inheritDoc}
    * Generates XML like:
    * 
    * <p/>
    * &lt;version&gt;<br/>
    * &nbsp;&lt;version-major&gt;...&lt;/version-major&gt;<br/>
    * &nbsp;&lt;version-minor&gt;...&lt;/version-minor&gt;<br/>
    * &nbsp;&lt;version-servicepack&gt;...&lt;/version-servicepack&gt;<br/>
    * &nbsp;&lt;version-build&gt;...&lt;/version-build&gt;<br/>
    * &lt;/version&gt;
    **/
    public void generateImpl()
    throws SAXException, ProcessingException
    {
        // Start
        contentHandler.startDocument();
        // Paired with endPrefixMapping at the end of generateImpl.
        contentHandler.startPrefixMapping( "xml", "http://www.w3.org/XML/1998/namespace" );
        // One empty attributes object is shared by every element, since nothing ever adds to it.
        AttributesImpl attrs = new AttributesImpl();
        contentHandler.startElement( "",
                                     "version",
                                     "version",
                                     attrs);
        // Reused for each component, and refilled before each element.
        char[] value;
        
        // Major   
        value = String.valueOf(FSPMWRVersion.MAJOR_VERSION).toCharArray();
        // Element order here fixes the output order: major, minor, service pack, build.
        contentHandler.startElement( "",
                                     "version-major",
                                     "version-major",
                                     attrs );
        // Writes the whole array; the length comes from the current value.
        contentHandler.characters( value, 0, value.length );
        contentHandler.endElement( "",
                                   "version-major",
                                   "version-major");
        
        // Minor
        value = String.valueOf(FSPMWRVersion.MINOR_VERSION).toCharArray();
        // Minor follows major as a sibling inside the version root.
        contentHandler.startElement( "",
                                     "version-minor",
                                     "version-minor",
                                     attrs);
        contentHandler.characters( value, 0, value.length );
        contentHandler.endElement( "",
                                   "version-minor",
                                   "version-minor");

        // Service pack
        value = String.valueOf(FSPMWRVersion.SERVICE_PACK_VERSION).toCharArray();
        // The servicepack element holds SERVICE_PACK_VERSION.
        contentHandler.startElement( "",
                                     "version-servicepack",
                                     "version-servicepack",
                                     attrs );
        contentHandler.characters( value, 0, value.length );
        contentHandler.endElement( "",
                                   "version-servicepack",
                                   "version-servicepack");
        
        // Build
        value = String.valueOf(FSPMWRVersion.BUILD_NUMBER).toCharArray();
        // Build is the last child before the root closes.
        contentHandler.startElement( "",
                                     "version-build",
                                     "version-build",
                                     attrs );
        contentHandler.characters( value, 0, value.length );
        contentHandler.endElement( "",
                                   "version-build",
                                   "version-build");

        // End
        contentHandler.endElement( "", "version", "version"  );       
        // Closed after the root element so the mapping covers the whole document.
        contentHandler.endPrefixMapping( "xml" );
        contentHandler.endDocument();    
    } //...generateImpl

} // End of 'VersionGenerator' class

// End of file
