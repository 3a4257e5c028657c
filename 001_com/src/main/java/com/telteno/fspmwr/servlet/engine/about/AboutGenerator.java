/*
 * Emits a SAX document listing versions of the FSPMWR installation and what it runs on: the
 * application with its database version, the JRE, Cocoon, the Firebird server and driver, and
 * Jetty. generateImpl opens the document and a root element stamped with the current time, and
 * about() fills it with nested about-node elements from startNode/endNode pairs and about-leaf
 * elements from addLeaf. Each startNode must be matched by an endNode in order, or the output is
 * unbalanced. With a constant key and NOPValidity the output may be served from cache, so the date
 * shows when it was built, not when it was requested.
 */
package com.telteno.fspmwr.servlet.engine.about;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.FSPMWRVersion;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cocoon.Constants;
import org.apache.cocoon.ProcessingException;
import org.apache.excalibur.source.SourceValidity;
import org.apache.excalibur.source.impl.validity.NOPValidity;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
* Sitemap generator which returns information about components and
* plugins of the FSPMWR installation.
**/
public class AboutGenerator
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
    * &lt;about date=""&gt;<br/>
    * <br/>
    * &lt;about-node name="..."&gt;<br/>
    * &nbsp;&lt;about-leaf name="..."&gt;...&lt;/about-leaf&gt;<br/>
    * &lt;/about-node&gt;<br/>
    * <br/>
    * &lt;about-node name="..." ... (subnodes)&gt;<br/>
    * &nbsp;...<br/>
    * &lt;/about-node&gt;<br/>
    * <br/>
    * ... (another about-nodes)<br/>
    * <br/>
    * &lt;/about&gt;
    **/
    public void generateImpl()
    throws SAXException, ProcessingException
    {
        // Start
        contentHandler.startDocument();
        // The prefix mapping opened here is closed only after the root element ends, so the SAX
        // events stay properly nested.
        contentHandler.startPrefixMapping( "xml", "http://www.w3.org/XML/1998/namespace" );
        AttributesImpl attrs = new AttributesImpl();
        // A fresh formatter is built on each call and uses the JVM default time zone.
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        attrs.addAttribute("", "date", "date", "CDATA", format.format(new Date()));
        contentHandler.startElement( "",
                                     "about",
                                     "about",
                                     attrs);
        
        // Content
        about();
        
        // End
        contentHandler.endElement( "", "about", "about"  );       
        contentHandler.endPrefixMapping( "xml" );
        contentHandler.endDocument();
    } //...generate
    
    private void about()
    throws SAXException, ProcessingException
    {
        // A SQLException from any DBHelper call in this block becomes a ProcessingException, which
        // stops generation partway through the document with elements still open.
        try
        {
            startNode( "fspmwr" );
                // The four version constants and the database version are turned into strings
                // before they fill the "fullVersion" resource pattern.
                String pmwrFullVersion =
                    ResourceUtils.getResourceString(
                        "fullVersion",
                        new Object[]
                        {
                            String.valueOf(FSPMWRVersion.MAJOR_VERSION),
                            String.valueOf(FSPMWRVersion.MINOR_VERSION),
                            String.valueOf(FSPMWRVersion.SERVICE_PACK_VERSION),
                            String.valueOf(FSPMWRVersion.BUILD_NUMBER),
                            String.valueOf(DBHelper.sharedInstance()
                                                   .getFspmwrDatabaseVersion())
                        }
                        );
                addLeaf( "version", pmwrFullVersion );
            endNode();
        
            startNode( "jre" );
                // If a runtime property is absent, System.getProperty returns null and
                // StringBuilder.append writes the text "null" in its place.
                addLeaf( "version",
                         new StringBuilder( 64 )
                                .append( System.getProperty("java.runtime.name") )
                                .append( " build " )
                                .append( System.getProperty("java.runtime.version") )
                                .toString()
                );
            endNode();
            
            startNode( "cocoon" );
                addLeaf( "version", Constants.COMPLETE_NAME );
            endNode();
            
            startNode( "firebird" );
                // The firebird node holds two subnodes, so it is closed by the second of the two
                // endNode calls that follow.
                startNode( "database" );
                    addLeaf( "version",
                             DBHelper.sharedInstance().getFirebirdDatabaseVersion().getFullName()
                    );
                endNode();
                
                startNode( "driver" );
                    addLeaf( "version",
                             DBHelper.sharedInstance().getDBDriverVersion().getFullName()
                    );
                endNode();
            endNode();
            
            startNode( "jetty" );
                addLeaf( "version", getJettyVersion() );
            endNode();
        }
        catch( SQLException sqlexc )
        {   throw new ProcessingException( sqlexc );   }
        
    } //...versions

    private String getJettyVersion()
    {
        try
        {
            // Jetty is looked up by class name at run time, so the page still renders when that
            // class is absent; in that case the "unknownJettyVersion" resource text is used
            // instead.
            Class<?> jettyServerClass = Class.forName( "org.mortbay.jetty.Server" );
            // The implementation version comes from the package manifest and may be null if the
            // manifest does not declare one.
            return ResourceUtils.getResourceString(
                         "jettyVersion",
                         new Object[]{ jettyServerClass.getPackage()
                                                       .getImplementationVersion() }
                   );
        }
        catch( ClassNotFoundException clexc )
        {   return ResourceUtils.getResourceString( "unknownJettyVersion" );   }
    } //...getJettyVersion

    // Start node without attributes.
    private void startNode( final String nodeName )
    throws SAXException
    {   startNode( nodeName, null );   }

    // Start node with attributes
    private void startNode( final String nodeName, AttributesImpl attrs )
    throws SAXException
    {
        // Passing null gives a fresh attribute set; a set supplied by the caller is changed in
        // place when the name attribute is added to it.
        if( null == attrs )
            attrs = new AttributesImpl();
        attrs.addAttribute( "", "name", "name", "CDATA", nodeName );
        contentHandler.startElement( "",
                                     "about-node",
                                     "about-node",
                                     attrs );
    }

    /**
     * Closes whichever about-node was opened last; nothing here checks that nodes are nested
     * correctly.
     */
    private void endNode()
    throws SAXException
    {   contentHandler.endElement( "", "about-node", "about-node" );   }
    
    // Leaf without attributes
    private void addLeaf( final String name, final String value )
    throws SAXException
    {   addLeaf( name, value, null );   }

    // Leaf with atributes
    private void addLeaf( final String name, final String value, AttributesImpl attrs )
    throws SAXException
    {
        if( null == attrs )
            attrs = new AttributesImpl();
        attrs.addAttribute( "", "name", "name", "CDATA", name );
        contentHandler.startElement( "",
                                     "about-leaf",
                                     "about-leaf",
                                     attrs );
        // A null value produces an empty about-leaf with no CDATA section.
        if( null != value )
        {   // Add value into CDATA section.
            // The lexical handler marks the characters as CDATA, so markup characters in a version
            // string are written inside a CDATA section instead of being escaped.
            lexicalHandler.startCDATA();
                contentHandler.characters( value.toCharArray(), 0, value.length() );
            lexicalHandler.endCDATA();
        }
        // Reached whether or not a value was written, so every leaf that is opened is also closed.
        contentHandler.endElement( "", "about-leaf", "about-leaf" );
    } //...addLeaf

} // End of 'AboutGenerator' class

// End of file
